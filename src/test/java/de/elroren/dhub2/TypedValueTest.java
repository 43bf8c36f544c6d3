/*
 * Pins the text form of TypedValue for each ValueType through one helper that builds a value and
 * calls toString; every expected string starts with the type name and a colon.
 */
package de.elroren.dhub2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TypedValueTest {
    private static String text(ValueType type, Object value) {
        return new TypedValue(type, value).toString();
    }

    @Test
    void stringsAreQuotedAndEscapedAndNullIsEmpty() {
        // The Java literal is the value a"b\, printed in quotes with both the quote and the
        // backslash escaped.
        assertEquals("STRING: \"a\\\"b\\\\\"", text(ValueType.STRING, "a\"b\\"));
        // A null value prints <empty>, shown here for a COLOR.
        assertEquals("COLOR: <empty>", text(ValueType.COLOR, null));
    }

    @Test
    void decimalsKeepTheirScaleAndNumbersDropTrailingZeros() {
        assertEquals("DECIMAL: 2.50", text(ValueType.DECIMAL, new BigDecimal("2.50")));
        // A double 0.1 and a float 0.1f both print 0.1, not the long binary expansion of either.
        assertEquals("DECIMAL: 0.1", text(ValueType.DECIMAL, 0.1));
        assertEquals("DECIMAL: 0.1", text(ValueType.DECIMAL, 0.1f));
        // Exponent text "1E+3" is read as a number and printed plainly as 1000, while text that is
        // not a number prints unchanged.
        assertEquals("DECIMAL: 1000", text(ValueType.DECIMAL, "1E+3"));
        assertEquals("DECIMAL: abc", text(ValueType.DECIMAL, "abc"));
        // NUMBER drops trailing zeros, so 2.50 becomes 2.5 and 100.0 becomes 100; NaN prints as
        // NaN.
        assertEquals("NUMBER: 2.5", text(ValueType.NUMBER, new BigDecimal("2.50")));
        assertEquals("NUMBER: 100", text(ValueType.NUMBER, 100.0));
        assertEquals("NUMBER: 0.1", text(ValueType.NUMBER, 0.1f));
        assertEquals("NUMBER: NaN", text(ValueType.NUMBER, Double.NaN));
    }

    @Test
    void colorsShowTheirNameWhenTheyHaveOneAndTheirChannels() {
        // Channels are listed 0 to 255 in RGBA order, six digits give alpha 255, and a name
        // appears only when ColorNames finds one.
        assertEquals("COLOR: RED #FF0000 (255, 0, 0, 255)", text(ValueType.COLOR, "#FF0000"));
        assertEquals("COLOR: #123456 (18, 52, 86, 255)", text(ValueType.COLOR, "#123456"));
        // Eight digits carry alpha, here hex 80 giving 128, and the hex text keeps its original
        // case.
        assertEquals("COLOR: #ff000080 (255, 0, 0, 128)", text(ValueType.COLOR, "#ff000080"));
        // Three-digit shorthand is not parsed, so the text shows with (?) in place of channels.
        assertEquals("COLOR: #FFF (?)", text(ValueType.COLOR, "#FFF"));
    }

    @Test
    void collectionsAreCountedOnlyWhenTheyAreCollections() {
        assertEquals("LIST: (2 items)", text(ValueType.LIST, List.of(1, 2)));
        assertEquals("MAP: (1 entries)", text(ValueType.MAP, Map.of("a", 1)));
        // A LIST holding a non-collection prints the value itself, and SQL_CONNECTOR shows fixed
        // text instead of its value.
        assertEquals("LIST: x", text(ValueType.LIST, "x"));
        assertEquals("SQL_CONNECTOR: SQL connection", text(ValueType.SQL_CONNECTOR, "jdbc:x"));
    }
}
