/*
 * Checks that straight after start the dialog is not showing and every overlay view, from the
 * dialog to the phone, is GONE.
 */
package com.playvicio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void startsWithTheOverlayHidden() {
        assertFalse(game.dialogManager.isShowing());
        for (int id : new int[]{R.id.dialog_game, R.id.hud_menu, R.id.hud_weapon, R.id.tab, R.id.ui_voice,
                R.id.notification_layout, R.id.phone}) {
            assertEquals(View.GONE, game.findViewById(id).getVisibility());
        }
    }
}
