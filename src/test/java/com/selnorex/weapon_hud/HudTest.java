/*
 * Tests game.hudManager. After show, update(24, 17, 3) shows the weapon_24 drawable, 17 in
 * tvMunicoes and 3 in tvRecarregadores, and hide removes them. Tapping the weapon image toggles a
 * list of slot views for the player's weapons, and tapping a slot equips its weapon. The menu
 * button reports to the engine. SLOTS holds the twelve slot views, with the index matching the
 * slot number.
 */
package com.selnorex.weapon_hud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.playvicio.game.GameTest;
import com.playvicio.game.R;

import java.util.List;

import org.junit.Test;

/** The engine stand-in lists the weapons 1, 22 and 46 in slots 0, 2 and 11 (GTASA_WEAPONS in the pom). */
public class HudTest extends GameTest {
    private static final int[] SLOTS = {R.id.tvWeapon0, R.id.tvWeapon1, R.id.tvWeapon2, R.id.tvWeapon3, R.id.tvWeapon4,
            R.id.tvWeapon5, R.id.tvWeapon6, R.id.tvWeapon7, R.id.tvWeapon8, R.id.tvWeapon9, R.id.tvWeapon10, R.id.tvWeapon11};

    private int imageOf(int id) {
        return shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheWeaponAndAmmoAndHides() {
        game.hudManager.show();
        game.hudManager.update(24, 17, 3);
        assertEquals(View.VISIBLE, game.findViewById(R.id.hud_menu).getVisibility());
        assertEquals(R.drawable.weapon_24, imageOf(R.id.hud_weapon));
        assertEquals("17", ((TextView) game.findViewById(R.id.tvMunicoes)).getText().toString());
        assertEquals("3", ((TextView) game.findViewById(R.id.tvRecarregadores)).getText().toString());
        game.hudManager.hide();
        assertEquals(View.GONE, game.findViewById(R.id.hud_weapon).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.tvMunicoes).getVisibility());
    }

    @Test
    public void weaponImageTogglesThePlayersWeaponsAndASlotEquipsItsWeapon() throws Exception {
        game.hudManager.show();
        // Only slots 0, 2 and 11 hold a weapon, so the rest stay GONE. Slot 2 shows weapon_22 and
        // slot 11 shows weapon_46.
        game.hudManager.update(1, 0, 0);
        game.findViewById(R.id.hud_weapon).performClick();
        for (int slot = 0; slot < SLOTS.length; slot++) {
            boolean shown = slot == 0 || slot == 2 || slot == 11;
            assertEquals("slot " + slot, shown ? View.VISIBLE : View.GONE, game.findViewById(SLOTS[slot]).getVisibility());
        }
        assertEquals(R.drawable.weapon_22, imageOf(R.id.tvWeapon2));
        assertEquals(R.drawable.weapon_46, imageOf(R.id.tvWeapon11));
        // Tapping slot 2 equips weapon 22, reported as the third engine call, and a second tap on
        // the weapon image hides the slots again.
        game.findViewById(R.id.tvWeapon2).performClick();
        game.findViewById(R.id.hud_weapon).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.tvWeapon0).getVisibility());
        assertEquals("HudManager equipeWeapon 22", engineCalls().get(2));
    }

    @Test
    public void menuButtonOpensTheGameMenu() throws Exception {
        game.hudManager.show();
        // The menu button reports showMenu and then togglePlayer 1, in that order.
        game.findViewById(R.id.hud_menu).performClick();
        assertEquals(List.of("NvEventQueueActivity showMenu", "NvEventQueueActivity togglePlayer 1"), engineCalls());
    }
}
