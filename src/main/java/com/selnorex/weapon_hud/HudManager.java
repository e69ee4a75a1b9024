/*
 * Drives a weapon HUD inside an Android activity: a menu control, a current-weapon image, ammo and
 * clip counters, and twelve weapon-selection buttons. The constructor looks up every view and
 * hides them all. show and hide switch the main elements, while update refreshes the image and
 * counters and attaches the click listeners. Tapping the weapon image flips the button row through
 * the weaponsVisible flag. Showing the row and selecting a weapon both ask native code for a
 * comma-separated list of weapon IDs, and selecting passes the ID at the tapped button's index
 * back to native code.
 */
package com.selnorex.weapon_hud;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nvidia.devtech.NvEventQueueActivity;
import com.playvicio.game.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.stream.Collectors;

public class HudManager {

    private final Activity activity;
    private ConstraintLayout menuLayout;
    private ImageView weaponImage;
    private ArrayList<FloatingActionButton> weaponButtons;
    private TextView ammoText;
    private TextView reloadText;
    /**
     * True only between showWeaponButtons and the next hideWeaponButtons; onWeaponToggleClick
     * reads it to decide which of the two to call.
     */
    private Boolean weaponsVisible;

    /**
     * Manages the self-contained HUD of the Application.
     * Has Weapon Buttons, a Menu Button and Ammo Strings
     */
    public HudManager(Activity activity) {
        this.activity = activity;

        // Buttons, Text & ImageViews
        menuLayout = activity.findViewById(R.id.hud_menu);
        menuLayout.setOnClickListener(this::onMenuClick);
        weaponImage = activity.findViewById(R.id.hud_weapon);
        ammoText = activity.findViewById(R.id.tvMunicoes);
        reloadText = activity.findViewById(R.id.tvRecarregadores);
        weaponButtons = new ArrayList<>();
        // Insertion order matters: the button at position i shows, and selects, entry i of the
        // native weapon list.
        weaponButtons.add(activity.findViewById(R.id.tvWeapon0));
        weaponButtons.add(activity.findViewById(R.id.tvWeapon1));
        weaponButtons.add(activity.findViewById(R.id.tvWeapon2));
        weaponButtons.add(activity.findViewById(R.id.tvWeapon3));
        weaponButtons.add(activity.findViewById(R.id.tvWeapon4));
        weaponButtons.add(activity.findViewById(R.id.tvWeapon5));
        weaponButtons.add(activity.findViewById(R.id.tvWeapon6));
        weaponButtons.add(activity.findViewById(R.id.tvWeapon7));
        weaponButtons.add(activity.findViewById(R.id.tvWeapon8));
        weaponButtons.add(activity.findViewById(R.id.tvWeapon9));
        weaponButtons.add(activity.findViewById(R.id.tvWeapon10));
        weaponButtons.add(activity.findViewById(R.id.tvWeapon11));

        // They are initially set to invisible.
        menuLayout.setVisibility(View.GONE);
        weaponImage.setVisibility(View.GONE);
        ammoText.setVisibility(View.GONE);
        reloadText.setVisibility(View.GONE);
        for (FloatingActionButton weaponButton : weaponButtons) {
            weaponButton.setVisibility(View.GONE);
        }

        weaponsVisible = false;
    }

    /**
     * Fetches the list again on every tap rather than caching it, so the ID sent matches what
     * native code reports now; an index past the list's end throws IndexOutOfBoundsException.
     */
    private void selectWeapon(int index) {
        String result = requestPlayerWeapons();
        System.out.println("Weapons = " + result);
        List<Integer> weapons;
        // Streams exist only from API 24, so older devices take the loop; both give the same list,
        // e.g. "22,31,0" becomes [22, 31, 0], and a non-numeric entry throws
        // NumberFormatException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            weapons = Arrays.stream(result.split(",")).map(Integer::parseInt).collect(Collectors.toList());
        } else {
            weapons = new ArrayList<>();
            for (String s : result.split(",")) {
                weapons.add(Integer.parseInt(s));
            }
        }
        equipeWeapon(weapons.get(index));
    }

    private void onMenuClick(View view) {
        // Plays the click animation on the tapped view, then hands control to the native activity
        // singleton.
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click));
        NvEventQueueActivity.getInstance().showMenu();
        NvEventQueueActivity.getInstance().togglePlayer(1);
    }

    private void onWeaponToggleClick(View view) {
        if (!weaponsVisible) {
            showWeaponButtons();
        } else {
            hideWeaponButtons();
        }
    }

    private void onWeaponButtonClick(int index, View view) {
        selectWeapon(index);
    }

    /**
     * Sets the visibility of the Hud to invisible
     */
    public void hide() {
        // Goes through hideWeaponButtons so weaponsVisible is reset as well; show does not bring
        // the row back, only the toggle does.
        hideWeaponButtons();
        menuLayout.setVisibility(View.GONE);
        weaponImage.setVisibility(View.GONE);
        ammoText.setVisibility(View.GONE);
        reloadText.setVisibility(View.GONE);
    }

    /**
     * Sets the visibility of the Hud to visible
     */
    public void show() {
        menuLayout.setVisibility(View.VISIBLE);
        weaponImage.setVisibility(View.VISIBLE);
        ammoText.setVisibility(View.VISIBLE);
        reloadText.setVisibility(View.VISIBLE);
    }

    /** native method **/
    public native void equipeWeapon(int weaponID);

    /** Hides all the Weapon related Buttons */
    public void hideWeaponButtons() {
        for (FloatingActionButton weaponButton : weaponButtons) {
            // The hide animation starts, but visibility becomes GONE in the same pass.
            weaponButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup_hide_notification));
            weaponButton.setVisibility(View.GONE);
        }
        weaponsVisible = false;
    }

    /**
     * Update the Hud Numeric Values
     * @param weaponID  the ID of the Player selected weapon
     * @param bullets   the amount of left bullets
     * @param clips     the amount of left bullet clips
     */
    public void update(int weaponID, int bullets, int clips) {
        Resources resources = activity.getResources();
        // Builds the drawable name from the ID, e.g. weaponID 24 gives "weapon_24"; getIdentifier
        // returns 0 when no such drawable exists.
        int imageResource = resources.getIdentifier(new Formatter().format("weapon_%d", weaponID).toString(), "drawable", activity.getPackageName());
        weaponImage.setImageResource(imageResource);
        // Listeners are attached only here, so tapping the image or the buttons does nothing
        // before the first update; each call replaces the previous listeners.
        weaponImage.setOnClickListener(this::onWeaponToggleClick);
        // The copy into finalI is needed because the lambda may capture only an effectively final
        // variable, giving each button its own fixed index from 0 to 11.
        for (int i=0; i<weaponButtons.size(); i++) { int finalI = i;
            weaponButtons.get(i).setOnClickListener(view -> onWeaponButtonClick(finalI, view));
        }
        ammoText.setText(String.valueOf(bullets));
        reloadText.setText(String.valueOf(clips));
    }

    /**
     * Displays the weapons of the player, changing the animation and
     * the flag of the button visibilities
     */
    public void showWeaponButtons() {
        String result = requestPlayerWeapons();
        System.out.println("Weapons = " + result);
        List<Integer> weapons;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            weapons = Arrays.stream(result.split(",")).map(Integer::parseInt).collect(Collectors.toList());
        } else {
            weapons = new ArrayList<>();
            for (String s : result.split(",")) {
                weapons.add(Integer.parseInt(s));
            }
        }
        int weaponIndex = 0;
        for (FloatingActionButton weaponButton : weaponButtons) {
            // Reads one entry per button, so the native list needs at least twelve entries or get
            // throws; the image is set even on slots that stay hidden.
            weaponButton.setImageResource(activity.getResources().getIdentifier(new Formatter().format("weapon_%d", weapons.get(weaponIndex)).toString(), "drawable", activity.getPackageName()));
            // An ID of 0 marks an empty slot and is not shown, except slot 0, which always is; for
            // "0,22,0,…" buttons 0 and 1 appear.
            if (weapons.get(weaponIndex) != 0 || weaponIndex == 0) {
                weaponButton.setVisibility(View.VISIBLE);
                weaponButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup_show_notification));
            }
            weaponIndex++;
        }
        weaponsVisible = true;
    }

    /** native method **/
    public native String requestPlayerWeapons();

}
