/*
 * Converts between CouchDB JSON and the values DBeaver works with, and turns SQL WHERE clauses
 * into CouchDB Mango selector JSON. Gson trees are turned into nested DBMapValue maps, lists and
 * Java scalars by getMapAttributeValue, makeMapValue and makeRawList, which call one another
 * recursively. The unwrap methods walk the other way, from documents and map values back to plain
 * LinkedHashMaps and ArrayLists. injectSQLExpression walks a JSqlParser expression tree and
 * streams the matching selector fields into a JsonWriter through parseBinaryExpression,
 * makeObjectCondition and parseValueExpression. It expects the caller to have opened the enclosing
 * JSON object already.
 */
package com.renritor.db.couchdb;

import com.renritor.db.couchdb.data.CouchDBDocument;
import com.renritor.db.couchdb.exec.CouchDBDatabaseStatement;
import com.renritor.db.couchdb.model.CouchDBDataSource;
import com.renritor.model.document.data.DBMapValue;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.schema.Column;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.sql.SQLUtils;

public class CouchDBUtils {

    private static final Log log = Log.getLog(CouchDBUtils.class);

    /**
     * Mango selector operator keys; makeObjectCondition writes each one as the single key inside a
     * field's condition object.
     */
    private static final String OPER_NE = "$ne";
    private static final String OPER_GT = "$gt";
    private static final String OPER_GTE = "$gte";
    private static final String OPER_LT = "$lt";
    private static final String OPER_LTE = "$lte";
    private static final String OPER_REGEX = "$regex";
    private static final String OPER_IN = "$in";
    private static final String OPER_NIN = "$nin";
    private static final String OPER_NOT = "$not";
    private static final String OPER_AND = "$and";
    private static final String OPER_EXISTS = "$exists";

    /**
     * Maps a value to a DBeaver data kind by its runtime type, checked in this order; null and any
     * unlisted type fall through to OBJECT.
     */
    public static DBPDataKind getAttributeKind(Object value) {
        if (value instanceof String) {
            return DBPDataKind.STRING;
        } else if (value instanceof Number) {
            return DBPDataKind.NUMERIC;
        } else if (value instanceof Boolean) {
            return DBPDataKind.BOOLEAN;
        } else if (value instanceof Date) {
            return DBPDataKind.DATETIME;
        } else if (value instanceof JsonObject) {
            return DBPDataKind.STRUCT;
        } else if (value instanceof JsonArray) {
            return DBPDataKind.ARRAY;
        } else {
            return DBPDataKind.OBJECT;
        }
    }

    /**
     * Recursively converts one Gson element into a Java value: objects become DBMapValue, arrays
     * become Lists, and primitives become Boolean, Long, Double, BigDecimal or String. The same
     * parent is passed to every nested map and list, however deep it sits.
     */
    public static Object getMapAttributeValue(CouchDBDataSource dataSource, Object parent, Object value) {
        if (value instanceof JsonObject) {
            return makeMapValue(dataSource, parent, (JsonObject) value);
        } else if (value instanceof JsonArray) {
            return makeRawList(dataSource, parent, (JsonArray) value);
        } else if (value instanceof JsonPrimitive) {
            JsonPrimitive primitive = (JsonPrimitive) value;
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            } else if (primitive.isNumber()) {
                // Integers are tried first so that 42 stays exact as Long 42; 4.5 fails
                // Long.parseLong and becomes Double 4.5, and BigDecimal is the last numeric
                // fallback.
                try {
                    return Long.parseLong(primitive.getAsString());
                }catch (Exception ignored) {
                } try {
                    return primitive.getAsDouble();
                }catch (Exception ignored) {
                } try {
                    return primitive.getAsBigDecimal();
                }catch (Exception ignored) {
                }
            }
            // Strings, and numbers that no numeric conversion accepted, are returned as their
            // string form.
            return primitive.getAsString();
        } else if (value instanceof JsonElement) {
            // Any other Gson element, such as JsonNull, is returned as its JSON text rather than
            // as a Java null.
            return value.toString();
        }
        // Values that are not Gson elements pass through unchanged.
        return value;
    }

    /**
     * Converts each array element in order, so nested arrays and objects are converted recursively
     * as well.
     */
    private static List<Object> makeRawList(CouchDBDataSource dataSource, Object parent, JsonArray list) {
        List<Object> rawList = new ArrayList<>();
        for (Object av : list) {
            rawList.add(CouchDBUtils.getMapAttributeValue(dataSource, parent, av));
        }
        return rawList;
    }

    /**
     * A LinkedHashMap keeps the JSON key order, so the columns of a document appear in the order
     * the server sent them.
     */
    public static DBMapValue<CouchDBDataSource> makeMapValue(CouchDBDataSource dataSource, Object parent, JsonObject item) {
        Map<String, Object> rawMap = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
            rawMap.put(entry.getKey(), CouchDBUtils.getMapAttributeValue(dataSource, parent, entry.getValue()));
        }
        return new DBMapValue<>(dataSource, parent, rawMap);
    }

    /**
     * Reverse of makeMapValue: strips the DBMapValue wrappers so that only plain maps, lists and
     * scalars remain.
     */
    public static Map<String, Object> unwrapMapValue(DBMapValue<CouchDBDataSource> value) {
        return unwrapPlainMap(value.getRawValue());
    }

    /**
     * A null raw map yields an empty map, not null.
     */
    private static Map<String, Object> unwrapPlainMap(Map<String, Object> value) {
        Map<String, Object> plainMap = new LinkedHashMap<>();
        if (value != null) {
            for (Map.Entry<String, Object> me : value.entrySet()) {
                plainMap.put(me.getKey(), unwrapPlainValue(me.getValue()));
            }
        }
        return plainMap;
    }

    private static List<Object> unwrapPlainList(List<?> value) {
        List<Object> plainList = new ArrayList<>();
        for (Object item : value) {
            plainList.add(unwrapPlainValue(item));
        }
        return plainList;
    }

    /**
     * A document is unwrapped through its root node, and a DBMapValue through its raw map. Plain
     * Maps and Lists are copied with their members unwrapped, and scalars are returned as they
     * are.
     */
    public static Object unwrapPlainValue(Object value) {
        if (value instanceof CouchDBDocument) {
            return unwrapMapValue(((CouchDBDocument) value).getRootNode());
        } else if (value instanceof DBMapValue) {
            return unwrapMapValue((DBMapValue) value);
        } else if (value instanceof Map) {
            return unwrapPlainMap((Map<String, Object>) value);
        } else if (value instanceof List) {
            return unwrapPlainList((List<?>) value);
        }
        return value;
    }

    /**
     * Writes a SQL WHERE expression as fields of a Mango selector into the JSON object the caller
     * has already opened. Each side of AND gets its own object, so a > 1 AND a < 5 becomes
     * "$and": [{"a": {"$gt": 1}}, {"a": {"$lt": 5}}] and no field name is written twice.
     */
    public static void injectSQLExpression(JsonWriter json, Expression expr) throws DBCException, IOException {
        // JSqlParser groups AND from the left, so a = 1 AND b = 2 AND c = 3 becomes "$and":
        // [{"$and": [{"a": 1}, {"b": 2}]}, {"c": 3}].
        if (expr instanceof AndExpression) {
            json.name(OPER_AND);
            json.beginArray();
            json.beginObject();
            injectSQLExpression(json, ((AndExpression) expr).getLeftExpression());
            json.endObject();
            json.beginObject();
            injectSQLExpression(json, ((AndExpression) expr).getRightExpression());
            json.endObject();
            json.endArray();
        } else if (expr instanceof InExpression) {
            // x IN (1, 2) becomes "x": {"$in": [1, 2]}; NOT IN writes "$nin".
            Expression leftExpression = ((InExpression) expr).getLeftExpression();
            // Only a plain column may be tested, because its name becomes the selector key.
            if (!(leftExpression instanceof Column)) {
                throw new DBCException("IN conditions mast have column on the left side");
            }
            Expression rightExpression = ((InExpression) expr).getRightExpression();
            if (!(rightExpression instanceof ExpressionList<?>)) {
                throw new DBCException("IN conditions mast have expression list on the right side");
            }
            Column column = (Column) leftExpression;
            String fieldName = unquote(column.getFullyQualifiedName());
            List<Object> values = new ArrayList<>();
            ExpressionList<?> itemsList = (ExpressionList<?>) rightExpression;
            // Each list item must be a literal that parseValueExpression accepts; any other item
            // aborts the whole condition.
            for (Expression exp : itemsList) {
                Object fieldValue = parseValueExpression(exp);
                values.add(fieldValue);
            }
            makeObjectCondition(json, fieldName, values, ((InExpression) expr).isNot() ? OPER_NIN : OPER_IN);
        } else if (expr instanceof OrExpression) {
            // Or expression is not supported...
            throw new DBCException("OR conditions not supported: " + expr);
        } else if (expr instanceof BinaryExpression) {
            // AND and OR are BinaryExpression subclasses in JSqlParser, so they are tested above
            // this generic branch, which would otherwise treat them as comparisons with a
            // non-column left side.
            parseBinaryExpression(json, (BinaryExpression) expr);
        } else if (expr instanceof ParenthesedExpressionList<?>) {
            ParenthesedExpressionList<?> parenthesis = (ParenthesedExpressionList<?>) expr;
            // A parenthesized single expression is unwrapped, so (a = 1) produces the same JSON as
            // a = 1.
            if (parenthesis.size() == 1) {
                injectSQLExpression(json, parenthesis.get(0));
            } else {
                throw new DBCException("Unsupported expression: " + expr);
            }
        } else if (expr instanceof IsNullExpression) {
            Expression leftExpression = ((IsNullExpression) expr).getLeftExpression();
            if (!(leftExpression instanceof Column)) {
                throw new DBCException("Null check condition mast have column on the left side");
            }
            Column column = (Column) leftExpression;
            String fieldName = unquote(column.getFullyQualifiedName());
            // IS NULL writes "x": {"$exists": false}, and IS NOT NULL writes "x": {"$exists":
            // true}.
            makeObjectCondition(json, fieldName, ((IsNullExpression) expr).isNot(), OPER_EXISTS);
        } else {
            // Any other construct, such as function calls or NOT applied to a condition, is
            // rejected with its SQL text in the message.
            throw new DBCException("Unsupported expression: " + expr);
        }
    }

    /**
     * Handles column-versus-literal comparisons; the literal must be on the right, so 5 < a is
     * rejected while a > 5 is accepted.
     */
    private static void parseBinaryExpression(JsonWriter json, BinaryExpression expr) throws DBCException, IOException {
        Expression left = expr.getLeftExpression();
        if (!(left instanceof Column)) {
            throw new DBCException("Unsupported left operand: " + left);
        }
        Column column = (Column) left;
        String fieldName = unquote(column.getFullyQualifiedName());
        Expression right = expr.getRightExpression();
        // The value is parsed before the operator is checked, so a bad literal is reported even
        // when the operator is supported.
        Object fieldValue = parseValueExpression(right);
        String operator;
        if (expr instanceof EqualsTo) {
            // Equality uses no operator key, so a = 1 is written as "a": 1.
            operator = null;
        } else if (expr instanceof NotEqualsTo) {
            operator = OPER_NE;
        } else if (expr instanceof GreaterThan) {
            operator = OPER_GT;
        } else if (expr instanceof GreaterThanEquals) {
            operator = OPER_GTE;
        } else if (expr instanceof MinorThan) {
            operator = OPER_LT;
        } else if (expr instanceof MinorThanEquals) {
            operator = OPER_LTE;
        } else if (expr instanceof LikeExpression) {
            // A LIKE pattern becomes an anchored $regex: % matches any run of characters, _ any
            // one, and the rest is matched literally. Other keywords, such as REGEXP, are sent
            // unchanged. NOT wraps the condition in "$not".
            operator = OPER_REGEX;
            if (fieldValue instanceof String && ((LikeExpression) expr).getLikeKeyWord() == LikeExpression.KeyWord.LIKE) {
                // Regex metacharacters are escaped before % and _ are replaced, so the dot
                // produced for _ stays a wildcard; 'a.b_%' becomes "^a\\.b..*$".
                fieldValue = "^" + ((String) fieldValue).replaceAll("[\\\\^$.|?*+()\\[\\]{}]", "\\\\$0").replace("%", ".*").replace("_", ".") + "$";
            }
            if (((LikeExpression) expr).isNot()) {
                // a NOT LIKE 'x%' is written as "$not": {"a": {"$regex": "^x.*$"}}.
                json.name(OPER_NOT);
                json.beginObject();
                makeObjectCondition(json, fieldName, fieldValue, operator);
                json.endObject();
                return;
            }
        } else {
            // Operators such as arithmetic or bitwise ones are rejected with their SQL symbol in
            // the message.
            throw new DBCException("Unsupported operation: " + expr.getStringExpression());
        }
        makeObjectCondition(json, fieldName, fieldValue, operator);
    }

    /**
     * Writes one field condition. With an operator, a > 1 becomes "a": {"$gt": 1}; without one,
     * only "a": 1 is written. The value's Java type decides how it is serialized.
     */
    private static void makeObjectCondition(JsonWriter json, String fieldName, Object value, String operator) throws IOException, DBCException {
        if (operator != null) {
            json.name(fieldName);
            json.beginObject();
            // From here on, the operator key is written as the field name inside the object opened
            // for the real field.
            fieldName = operator;
        }
        if (value instanceof String) {
            JSONUtils.field(json, fieldName, (String) value);
        } else if (value instanceof Collection) {
            // IN lists arrive here as a Collection and are serialized as a JSON array.
            JSONUtils.serializeObjectList(json, fieldName, (Collection) value);
        } else if (value instanceof Number) {
            JSONUtils.field(json, fieldName, (Number) value);
        } else if (value instanceof Boolean) {
            JSONUtils.field(json, fieldName, ((Boolean) value).booleanValue());
        } else {
            // Any other type is rejected, including the Date, Time and Timestamp objects that
            // parseValueExpression returns for date and time literals.
            throw new DBCException("Unsupported field value: " + value);
        }
        if (operator != null) {
            json.endObject();
        }
    }

    /**
     * Turns an SQL literal into a Java value: quoted strings become String, integers become Long
     * and decimals become Double. The date and time literal types yield their java.sql value.
     */
    private static Object parseValueExpression(Expression expr) throws DBCException {
        if (expr instanceof StringValue) {
            return ((StringValue) expr).getValue();
        } else if (expr instanceof LongValue) {
            return ((LongValue) expr).getValue();
        } else if (expr instanceof DoubleValue) {
            return ((DoubleValue) expr).getValue();
        } else if (expr instanceof TimestampValue) {
            return ((TimestampValue) expr).getValue();
        } else if (expr instanceof TimeValue) {
            return ((TimeValue) expr).getValue();
        } else if (expr instanceof DateValue) {
            return ((DateValue) expr).getValue();
        } else if (expr instanceof Column) {
            // Boolean?
            String literal = unquote(((Column) expr).getFullyQualifiedName());
            // JSqlParser parses bare true and false as column names; only these exact lower-case
            // spellings are accepted, so TRUE or any other identifier raises DBCException.
            if (literal.equals("true") || literal.equals("false")) {
                return Boolean.valueOf(literal);
            }
            throw new DBCException("Unexpected literal: " + expr);
        } else {
            throw new DBCException("Unsupported value: " + expr);
        }
    }

    /**
     * Splits a qualified name using the statement's quote strings, drops the quoting and joins the
     * parts with dots. The result is a nested field path such as address.city.
     */
    private static String unquote(String name) {
        String[] attrNameParts = SQLUtils.splitFullIdentifier(name, ".", CouchDBDatabaseStatement.QUOTE_STRINGS, false);
        return String.join(".", attrNameParts);
    }

}
