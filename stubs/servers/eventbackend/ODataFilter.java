/*
 * Part of the replacement of the event backend (see EventBackend): evaluates the OData $filter of
 * an Azure Mobile Services table query against a row.
 */
package eventbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Grammar: expr = term (("and" | "or") term)*, "and" binding tighter; term = "not" term |
 * "(" expr ")" | field op literal, op one of eq ne gt ge lt le; a literal is a number, 'text'
 * (quote doubled inside), datetime'ISO-8601', true, false or null. Field names match the row's
 * keys without regard to case.
 */
final class ODataFilter {

    interface Condition {
        boolean test(JsonObject row);
    }

    private final List<String> tokens;
    private int position;

    private ODataFilter(final String text) {
        tokens = tokenize(text);
    }

    /**
     * An empty or missing filter lets every row through.
     */
    static Condition parse(final String text) {
        if (text == null || text.trim().isEmpty()) {
            return row -> true;
        }
        final ODataFilter parser = new ODataFilter(text);
        final Condition condition = parser.orExpression();
        if (parser.position != parser.tokens.size()) {
            throw new IllegalArgumentException("Unexpected '" + parser.tokens.get(parser.position) + "' in $filter");
        }
        return condition;
    }

    private Condition orExpression() {
        Condition left = andExpression();
        while (accept("or")) {
            final Condition a = left;
            final Condition b = andExpression();
            left = row -> a.test(row) || b.test(row);
        }
        return left;
    }

    private Condition andExpression() {
        Condition left = term();
        while (accept("and")) {
            final Condition a = left;
            final Condition b = term();
            left = row -> a.test(row) && b.test(row);
        }
        return left;
    }

    private Condition term() {
        if (accept("not")) {
            final Condition inner = term();
            return row -> !inner.test(row);
        }
        if (accept("(")) {
            final Condition inner = orExpression();
            expect(")");
            return inner;
        }
        // Only comparisons of a field with a literal are read, unlike OData filters, which also
        // allow function calls such as startswith(Name,'a'); such a call is read as field
        // "startswith", operator "(" and a literal, and the number parse in literal() then throws.
        final String field = next();
        final String operator = next().toLowerCase();
        final Object literal = literal(next());
        return row -> compare(value(row, field), operator, literal);
    }

    private static Object literal(final String token) {
        if (token.startsWith("datetime'") || token.startsWith("datetimeoffset'")) {
            return Dates.parse(token.substring(token.indexOf('\'') + 1, token.length() - 1));
        }
        if (token.startsWith("'")) {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        if ("null".equals(token)) {
            return null;
        }
        if ("true".equals(token) || "false".equals(token)) {
            return Boolean.valueOf(token);
        }
        // Any other literal goes to Double.valueOf, so OData number forms with a type suffix such
        // as 5L or 1.5M throw NumberFormatException here instead of being read as a number.
        return Double.valueOf(token);
    }

    private static JsonElement value(final JsonObject row, final String field) {
        for (final Map.Entry<String, JsonElement> entry : row.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(field)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static boolean compare(final JsonElement value, final String operator, final Object literal) {
        final boolean missing = value == null || value.isJsonNull();
        if (literal == null || missing) {
            final boolean same = missing && literal == null;
            if ("eq".equals(operator)) {
                return same;
            }
            if ("ne".equals(operator)) {
                return !same;
            }
            return false;
        }
        final int order;
        if (literal instanceof Long) {
            order = Long.compare(Dates.parse(value.getAsString()), (Long) literal);
        } else if (literal instanceof Double) {
            order = Double.compare(value.getAsDouble(), (Double) literal);
        } else if (literal instanceof Boolean) {
            order = Boolean.compare(value.getAsBoolean(), (Boolean) literal);
        } else {
            order = value.getAsString().compareTo((String) literal);
        }
        switch (operator) {
            case "eq": return order == 0;
            case "ne": return order != 0;
            case "gt": return order > 0;
            case "ge": return order >= 0;
            case "lt": return order < 0;
            case "le": return order <= 0;
            default: throw new IllegalArgumentException("Unknown operator " + operator);
        }
    }

    private boolean accept(final String token) {
        if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(token)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(final String token) {
        if (!accept(token)) {
            throw new IllegalArgumentException("Expected '" + token + "' in $filter");
        }
    }

    private String next() {
        if (position >= tokens.size()) {
            throw new IllegalArgumentException("Unexpected end of $filter");
        }
        return tokens.get(position++);
    }

    private static List<String> tokenize(final String text) {
        final List<String> result = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            final char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(' || c == ')') {
                result.add(String.valueOf(c));
                i++;
            } else {
                final int start = i;
                while (i < text.length() && !Character.isWhitespace(text.charAt(i))
                        && text.charAt(i) != '(' && text.charAt(i) != ')') {
                    if (text.charAt(i) == '\'') {
                        // a quoted part runs to the closing quote; '' inside stands for one quote
                        i++;
                        while (i < text.length()) {
                            if (text.charAt(i) == '\'') {
                                if (i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                                    i += 2;
                                    continue;
                                }
                                break;
                            }
                            i++;
                        }
                    }
                    i++;
                }
                result.add(text.substring(start, Math.min(i, text.length())));
            }
        }
        return result;
    }
}
