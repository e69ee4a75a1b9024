/*
 * Shows a phone notification banner with an app icon, title and description, and hides it five
 * seconds after the latest call to showNotification. The constructor finds the banner views and
 * starts the banner hidden. showNotification stores the app name, fills the views and rearms the
 * hide timer. A tap on a banner whose app name is "whatsApp" opens the phone through native code
 * and the controller, then finds the chat whose name matches the banner title. The description is
 * rewritten for voice calls and voice messages, and the tap handler relies on that rewritten call
 * text.
 */
package com.selnorex.phone;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nvidia.devtech.NvEventQueueActivity;
import com.playvicio.game.R;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;

import chat.ChatItem;
import o8.UserSettings;

public class Notification {
    private View rootView;
    private ConstraintLayout layout;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private String appName;
    /**
     * Bound to the main looper so the delayed hide runs on the UI thread, where views may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    public Notification(NvEventQueueActivity activity, PhoneController controller) {

        layout = activity.findViewById(R.id.notification_layout);
        rootView = layout;
        // Starts hidden, and only showNotification makes it visible, so appName is always set
        // before a tap can reach the listener.
        rootView.setVisibility(View.GONE);

        iconView = rootView.findViewById(R.id.iconApp);
        titleView = rootView.findViewById(R.id.titleNotification);
        descriptionView = rootView.findViewById(R.id.descriptionNotification);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Only banners for "whatsApp" react to a tap; a tap on any other banner does
                 // nothing.
                 if (Notification.this.appName.equals("whatsApp")) {
                     UserSettings settings = new UserSettings();
                     String chatName = "";
                     try {
                        // On a JSONException chatName stays empty, and the phone still opens with
                        // an empty byte array.
                        chatName = settings.getSettings().getString("nickname");
                     } catch (JSONException e) {
                          e.printStackTrace();
                     }
                     MostrarCelular();
                     activity.showCelular(chatName.getBytes(StandardCharsets.UTF_8));
                     controller.resetState();

                     // The chat is looked up by the banner title, so the title passed to
                     // showNotification must be the chat name.
                     ChatItem chat = controller.findChat(titleView.getText().toString());
                     controller.addChat(chat);

                     if (controller.session.getRoom().getId() > 0) {
                         controller.session.getPlayer().setPosition(controller.session.getRoom().getId());
                     }

                     // Matches the label that showNotification substitutes for a voice call, so
                     // both literals must stay identical; only a call banner opens the chat with
                     // false.
                     if (descriptionView.getText().toString().equals("\uD83D\uDCDE Chamada de Voz")) {
                         controller.openChat(chat, false);
                     }
                 }
            }
        });

    }

    private native void MostrarCelular();

    /**
     * Maps an app name to its icon; any unknown name, including an empty one, falls back to
     * ic_chrome.
     */
    private int iconForApp(String appName) {
        switch (appName){
            case "telefoneApp":
                return R.drawable.ic_telefone_round;
            case "whatsApp":
                return R.drawable.ic_whats;
            case "instagramApp":
                return R.drawable.ic_instagram;
            case "twitterApp":
                return R.drawable.ic_twitter_round;
            case "nubankApp":
                return R.drawable.ic_nubank_round;
            case "facebookApp":
                return R.drawable.ic_facebook_round;
            case "youtubeApp":
                return R.drawable.ic_youtube;
            case "playstoreApp":
                return R.drawable.ic_playstore;
            case "messageApp":
                return R.drawable.ic_message;
            case "youtubeMusicApp":
                return R.drawable.ic_youtube_music_round;
            case "spotifyApp":
                return R.drawable.ic_spotify_round;
            default:
                return R.drawable.ic_chrome;
        }
    }

    public void showNotification(String appName, String title, String description) {
        this.appName = appName;

        layout.setVisibility(View.VISIBLE);
        iconView.setImageResource(iconForApp(appName));
        titleView.setText(title);
        // This is an exact match. A description that starts with the voice message prefix is the
        // file name ChatWhats sends after a recording, and it is shown with a voice message label
        // instead.
        if (description.equals("290874 Chamada de Voz")) {
            description = "\uD83D\uDCDE Chamada de Voz";
        } else if (description.startsWith("ascxzy231bndsfbx_")) {
            description = "\uD83C\uDFA4 Mensagem de voz";
        }
        descriptionView.setText(description);

        // Cancels any pending hide so each new banner gets its full five seconds. For example, a
        // banner shown at 0 s and again at 3 s hides at 8 s, not at 5 s.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.setVisibility(View.GONE);
            }
        }, 5000);
    }
}
