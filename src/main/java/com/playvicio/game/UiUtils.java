/*
 * Static helpers for the game's UI text and sizes. They turn colour-tagged text into HTML or plain
 * text, convert dp to pixels, and measure text width rounded up.
 */
package com.playvicio.game;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

import java.util.regex.Pattern;

public final class UiUtils {
    /** A colour tag of the game's texts: {RRGGBB} colours what follows it. */
    private static final Pattern COLOR_TAG = Pattern.compile("\\{([0-9a-fA-F]{6})\\}");

    private UiUtils() {
    }

    /** The text for Html.fromHtml: colour tags become font tags and line breaks br tags. */
    public static String toHtml(String text) {
        // Each tag becomes an opening font tag with no closing tag, e.g. "{FF0000}Hi\nx" becomes
        // "<font color=\"#FF0000\">Hi<br>x".
        return COLOR_TAG.matcher(text).replaceAll("<font color=\"#$1\">").replace("\n", "<br>");
    }

    /** The text without colour tags, each tab a line break. */
    public static String toPlainText(String text) {
        // For example, "{FF0000}Car\t500" becomes "Car\n500".
        return COLOR_TAG.matcher(text).replaceAll("").replace('\t', '\n');
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int measureTextWidth(String text, Paint paint) {
        // Rounding up means a fractional width such as 70.2 px gives 71, so the last glyph is
        // never cut off.
        return (int) Math.ceil(paint.measureText(text));
    }
}
