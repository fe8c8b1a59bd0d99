/*
 * A small helper with no instances around Color.parseColor; a bad string throws instead of
 * returning a default.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.graphics.Color;

/** Parses colour strings such as "#bebebe" into colour ints. */
final class ColorParser {
    private ColorParser() {
    }

    /** Throws IllegalArgumentException for a string that is not a colour. */
    static int parse(String color) {
        return Color.parseColor(color);
    }
}
