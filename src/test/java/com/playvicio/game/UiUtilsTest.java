/*
 * Pins UiUtils' text conversions to literal expected strings.
 */
package com.playvicio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UiUtilsTest {
    @Test
    public void colourTagsBecomeFontTagsAndLineBreaksBrTags() {
        // Hex digits match in either case, while "{GG0000}" is left as text because G is not a hex
        // digit.
        assertEquals("<font color=\"#FF0000\">Vermelho<br><font color=\"#00ff00\">verde {GG0000}",
                UiUtils.toHtml("{FF0000}Vermelho\n{00ff00}verde {GG0000}"));
    }

    @Test
    public void plainTextDropsColourTagsAndBreaksAtTabs() {
        // "{12345}" has only five digits, so it is not a colour tag and stays in the text.
        assertEquals("Infernus\n500000\n{12345}", UiUtils.toPlainText("{FF0000}Infernus\t{FFFFFF}500000\t{12345}"));
    }
}
