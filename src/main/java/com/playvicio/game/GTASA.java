/*
 * Main activity. Its static block loads the native library, and onCreate builds each UI manager
 * over the main layout and links the keyboard height to the dialog. It also stores itself in
 * gtasaSelf, which UserSettings reads, and through super.onCreate in the base class's instance.
 * Both therefore point at this activity once onCreate has begun.
 */
package com.playvicio.game;

import android.Manifest;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;

import com.nvidia.devtech.NvEventQueueActivity;
import com.selnorex.dialog.DialogManager;
import com.selnorex.phone.Notification;
import com.selnorex.phone.PhoneController;
import com.selnorex.tab.TabManager;
import com.selnorex.voice.VoiceButton;
import com.selnorex.weapon_hud.HudManager;

import o8.UserSettings;

/** The start: loads the game engine and builds the in-game UI over it. */
public class GTASA extends NvEventQueueActivity {
    public static GTASA gtasaSelf;

    public DialogManager dialogManager;
    public HudManager hudManager;
    public TabManager tabManager;
    public VoiceButton voiceButton;
    public Notification notification;

    static {
        // The static initializer loads the library when the class is first used, before any native
        // method can be called.
        System.loadLibrary("gtasa");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set straight after super.onCreate so that code reaching gtasaSelf, such as UserSettings
        // during manager setup, finds this activity.
        gtasaSelf = this;
        // the phone's call history is fetched on the UI thread
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        // The permission answer arrives asynchronously, and setup carries on without waiting for
        // it.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        // The content view must be set before the managers are built, since PhoneController looks
        // up its phone view in this layout.
        setContentView(R.layout.main);

        dialogManager = new DialogManager(this);
        hudManager = new HudManager(this);
        tabManager = new TabManager(this);
        voiceButton = new VoiceButton(this);
        // This assigns the base class's field that showCelular uses. It is built before
        // Notification because Notification receives it.
        phoneController = new PhoneController(this);
        notification = new Notification(this, phoneController);

        // the dialog makes room for the soft keyboard: it gets the height that the keyboard covers
        final View root = findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            // The covered height is the root view's height minus the bottom of the visible frame.
            // A 2000 px root with the visible bottom at 1400 gives 600; with the keyboard closed
            // it is about 0.
            dialogManager.adjustLayoutHeight(root.getRootView().getHeight() - visible.bottom);
        });
    }

    /** The game server's host or host:port, from the settings' "ip". */
    public String getServerIP() {
        // The settings file is read again on each call; a missing "ip" key gives an empty string.
        return new UserSettings().getSettings().optString("ip");
    }
}
