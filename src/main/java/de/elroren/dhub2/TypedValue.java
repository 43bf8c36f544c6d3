/*
 * Holds a value together with its ValueType and the moment it was constructed, and renders it as a
 * one-line label of the form "TYPE: text". toString puts the type name before formatValue, which
 * picks a formatter from the declared type. Lists and maps are summarized by size and SQL
 * connectors by a fixed label. Any other case falls back to String.valueOf, including a LIST or
 * MAP whose value is not actually a List or Map.
 */
package de.elroren.dhub2;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

public class TypedValue {
    private final ValueType type;
    private final Object value;
    private final LocalDateTime createdAt;

    public TypedValue(ValueType type, Object value) {
        this.type = type;
        this.value = value;
        this.createdAt = LocalDateTime.now();
    }
    public ValueType getType() {
        return type;
    }
    public Object getValue() {
        return value;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        return type.name() + ": " + formatValue();
    }

    private String formatValue() {
        if (value == null) {
            return "<empty>";
        }
        if (type == ValueType.STRING) {
            return "\"" + escapeString(String.valueOf(value)) + "\"";
        }
        if (type == ValueType.DECIMAL) {
            return formatDecimal(value);
        }
        if (type == ValueType.NUMBER) {
            return formatNumber(value);
        }
        if (type == ValueType.COLOR) {
            return describeColor(String.valueOf(value));
        }
        // The pattern match guards the cast, so a LIST whose value is not a java.util.List skips
        // this branch and reaches the fallback below.
        if (type == ValueType.LIST && value instanceof List<?> list) {
            return "(" + list.size() + " items)";
        }
        if (type == ValueType.MAP && value instanceof Map<?, ?> map) {
            return "(" + map.size() + " entries)";
        }
        if (type == ValueType.SQL_CONNECTOR) {
            return "SQL connection";
        }

        return String.valueOf(value);
    }

    /**
     * Strips trailing zeros and avoids exponent notation. BigDecimal 1.500 gives 1.5, Double 2.0
     * gives 2, and Double 1.0E20 is reparsed from its string and gives 100000000000000000000. NaN
     * and infinities print as is, and so do integer types.
     */
    private String formatNumber(Object value) {
        if (value instanceof BigDecimal bigDecimal) {
            return bigDecimal.stripTrailingZeros().toPlainString();
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            if (Double.isNaN(number) || Double.isInfinite(number)) {
                return String.valueOf(value);
            }
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }

    /**
     * Keeps the scale rather than stripping it, so Double 2.0 gives 2.0 and 1.0E-5 gives 0.000010.
     * Other values are parsed as decimal text, so "1e3" gives 1000 and unparsable text is returned
     * unchanged.
     */
    private String formatDecimal(Object value) {
        if (value instanceof BigDecimal bigDecimal) {
            return bigDecimal.toPlainString();
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            if (Double.isNaN(number) || Double.isInfinite(number)) {
                return String.valueOf(value);
            }
            return new BigDecimal(value.toString()).toPlainString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        try {
            return new BigDecimal(String.valueOf(value)).toPlainString();
        } catch (NumberFormatException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again: a"b becomes a\"b.
     */
    private String escapeString(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private String describeColor(String value) {
        String name = ColorNames.nameOf(value);
        return (name.isEmpty() ? "" : name + " ") + value + " " + toRgbaTuple(value);
    }

    /**
     * Accepts only #RRGGBB or #RRGGBBAA after trimming, with alpha defaulting to 255. #FF8000
     * gives (255, 128, 0, 255) and #FF800080 gives (255, 128, 0, 128); anything else, including
     * null, gives (?).
     */
    private String toRgbaTuple(String hex) {
        String normalized = hex == null ? "" : hex.trim();
        if (!normalized.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")) {
            return "(?)";
        }
        int red = Integer.parseInt(normalized.substring(1, 3), 16);
        int green = Integer.parseInt(normalized.substring(3, 5), 16);
        int blue = Integer.parseInt(normalized.substring(5, 7), 16);
        int alpha = normalized.length() == 9 ? Integer.parseInt(normalized.substring(7, 9), 16) : 255;
        return "(" + red + ", " + green + ", " + blue + ", " + alpha + ")";
    }
}
