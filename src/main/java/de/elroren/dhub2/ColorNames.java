/*
 * Maps hex colour text to the key of an equal entry in libGDX's shared Colors table, keeping no
 * state of its own, so results follow whatever that table holds at call time.
 */
package de.elroren.dhub2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Names colours after libGDX's named colours.
 */
public final class ColorNames {
    private ColorNames() {
    }

    /**
     * Returns the name of a colour given as #RRGGBB or #RRGGBBAA, where #RRGGBB has alpha FF, or
     * an empty string when the colour has no name or the text is not of those forms.
     */
    public static String nameOf(String hex) {
        String normalized = hex == null ? "" : hex.trim();
        // Only a # followed by six or eight hex digits passes, so "#FFF" or "FF0000" returns an
        // empty string before Color.valueOf is reached.
        if (!normalized.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")) {
            return "";
        }
        Color color = Color.valueOf(normalized);
        // The first equal entry in the table's iteration order wins when two names share one
        // colour.
        for (ObjectMap.Entry<String, Color> named : Colors.getColors()) {
            if (named.value.equals(color)) {
                return named.key;
            }
        }
        return "";
    }
}
