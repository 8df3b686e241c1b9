// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.sql.parser;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class SQLSemanticProcessor {
    public static Expression parseCondExpression(String condition) throws DBException {
        try {
            return CCJSqlParserUtil.parseCondExpression(condition);
        } catch (JSQLParserException e) {
            throw new DBException("Bad condition: " + condition, e);
        }
    }

    /**
     * Adds the filter's condition to the WHERE of a plain SELECT, joined by AND.
     */
    public static String injectFiltersToQuery(DBRProgressMonitor monitor, DBPDataSource dataSource, String sql, DBDDataFilter dataFilter) throws DBException {
        Statement statement;
        try {
            statement = CCJSqlParserUtil.parse(sql);
        } catch (JSQLParserException e) {
            throw new DBException("Bad query: " + sql, e);
        }
        if (!(statement instanceof PlainSelect)) {
            throw new DBException("Filters can be added only to a plain SELECT: " + sql);
        }
        PlainSelect select = (PlainSelect) statement;
        // Only the filter's WHERE text is applied here, while the platform's processor also
        // applies the filter's ordering.
        Expression condition = new ParenthesedExpressionList<>(parseCondExpression(dataFilter.getWhere()));
        select.setWhere(select.getWhere() == null ? condition : new AndExpression(new ParenthesedExpressionList<>(select.getWhere()), condition));
        return select.toString();
    }
}
