// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.sql;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFilter;

public class SQLUtils {
    /**
     * Splits on the delimiter where it stands outside quotes. Each part loses its enclosing quote
     * pair unless keepQuotes is set.
     */
    public static String[] splitFullIdentifier(String fullName, String nameDelimiter, String[][] quoteStrings, boolean keepQuotes) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        String closeQuote = null;
        for (int i = 0; i < fullName.length(); i++) {
            if (closeQuote != null) {
                if (fullName.startsWith(closeQuote, i)) {
                    i += closeQuote.length() - 1;
                    closeQuote = null;
                }
                continue;
            }
            for (String[] quote : quoteStrings) {
                if (fullName.startsWith(quote[0], i)) {
                    closeQuote = quote[1];
                    i += quote[0].length() - 1;
                    break;
                }
            }
            if (closeQuote == null && fullName.startsWith(nameDelimiter, i)) {
                parts.add(fullName.substring(start, i));
                start = i + nameDelimiter.length();
                i = start - 1;
            }
        }
        parts.add(fullName.substring(start));
        if (!keepQuotes) {
            for (int i = 0; i < parts.size(); i++) {
                String part = parts.get(i);
                for (String[] quote : quoteStrings) {
                    if (part.length() >= quote[0].length() + quote[1].length() && part.startsWith(quote[0]) && part.endsWith(quote[1])) {
                        parts.set(i, part.substring(quote[0].length(), part.length() - quote[1].length()));
                        break;
                    }
                }
            }
        }
        return parts.toArray(new String[0]);
    }

    public static void appendConditionString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, StringBuilder query, boolean inlineCriteria) {
        // Appends only the filter's raw WHERE text and ignores the other arguments, while the
        // platform also builds the condition from the filter's constraints.
        query.append(filter.getWhere());
    }
}
