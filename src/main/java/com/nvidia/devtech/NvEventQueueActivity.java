/*
 * Base activity that stores itself in a static instance during onCreate, so other code can reach
 * the running activity. It also declares the native calls that send events, show the menu and
 * toggle the player. showCelular hands the decoded name to phoneController, which a subclass must
 * assign first.
 */
package com.nvidia.devtech;

import android.app.Activity;
import android.os.Bundle;

import com.selnorex.phone.PhoneController;

import java.nio.charset.StandardCharsets;

/**
 * The activity that hosts the native game engine; the UI reaches the engine through its native
 * methods and the engine reaches the UI through the instance.
 */
public class NvEventQueueActivity extends Activity {
    private static NvEventQueueActivity instance;
    public PhoneController phoneController;

    public static NvEventQueueActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance returns null until the first onCreate, and after that the most recently
        // created activity.
        instance = this;
    }

    public native void strEmitEvent(String event);

    public native void showMenu();

    public native void togglePlayer(int state);

    /** Opens the phone of the player whose name is given as UTF-8. */
    public void showCelular(byte[] name) {
        // phoneController is null here unless a subclass assigned it during onCreate.
        phoneController.show(new String(name, StandardCharsets.UTF_8));
    }
}
