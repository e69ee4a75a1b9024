/*
 * Controls the voice-chat overlay: a tappable mic panel that toggles a talking flag, plus a
 * frequency button and its label. Tapping the panel flips talking, sends a setTalking event
 * through NvEventQueueActivity and refreshes the mic indicator. That refresh also calls native
 * initSpeak and plays a click when the channel mentions Radio. Every element starts hidden.
 * showVoice and hideVoice animate the panel, setChannel reveals the frequency controls, and
 * hideControls hides them again.
 */
package com.selnorex.voice;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nvidia.devtech.NvEventQueueActivity;
import com.playvicio.game.R;

public class VoiceButton {
    private Activity activity;
    private ConstraintLayout voicePanel;
    private ImageView micSpeak;
    private ImageView walkieIcon;
    private TextView frequencyText;
    private Button frequencyButton;
    /**
     * Starts false, and only the panel's click listener flips it.
     */
    private boolean talking;
    /**
     * Null until setChannel runs; hideControls leaves it set.
     */
    private String channel;

    public native void changeChannel();

    public native void initSpeak();

    public VoiceButton(NvEventQueueActivity act) {

        activity = act;

        // Inicializando as views
        voicePanel = activity.findViewById(R.id.ui_voice);
        ImageView micBackground = activity.findViewById(R.id.mic_background);
        ImageView micIcon = activity.findViewById(R.id.mic_icon);
        micSpeak = activity.findViewById(R.id.mic_speak);
        walkieIcon = activity.findViewById(R.id.walkie_talkie);
        frequencyText = activity.findViewById(R.id.tvFreq);
        frequencyButton = activity.findViewById(R.id.button_Frequency);

        // Configurando o OnClickListener para o painel de voz
        voicePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click));

                // Flipped before the command is built so the event carries the new state, e.g.
                // false becomes "setTalking(true)".
                talking = !talking;

                final String command = "setTalking(" + talking + ")";

                NvEventQueueActivity.getInstance().strEmitEvent(command);

                updateMicState();
            }
        });

        // Configurando o OnClickListener para o botão de frequência
        frequencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeChannel();
                MediaPlayer player = MediaPlayer.create(activity, R.raw.mic_click_off);
                // A new player is created on every click, so each one is released when its clip
                // ends.
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        });

        // Inicializando o estado da interface
        micSpeak.setVisibility(View.GONE);
        voicePanel.setVisibility(View.GONE);
        walkieIcon.setVisibility(View.GONE);
        frequencyText.setVisibility(View.GONE);
        frequencyButton.setVisibility(View.GONE);
    }

    public void hideVoice() {
        if (voicePanel.getVisibility() != View.GONE) {
            // Starts the hide animation and sets GONE in the same step.
            voicePanel.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup_hide_notification));
            voicePanel.setVisibility(View.GONE);
        }
    }

    public void hideControls() {
        walkieIcon.setVisibility(View.GONE);
        frequencyText.setVisibility(View.GONE);
        frequencyButton.setVisibility(View.GONE);
    }

    public void showVoice() {
        // Made visible before animating so the show animation can be seen.
        if (voicePanel.getVisibility() != View.VISIBLE) {
            voicePanel.setVisibility(View.VISIBLE);
            voicePanel.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup_show_notification));
        }
    }

    public void setChannel(String freq) {
        walkieIcon.setVisibility(View.VISIBLE);
        frequencyText.setVisibility(View.VISIBLE);
        frequencyButton.setVisibility(View.VISIBLE);

        frequencyText.setText(freq);
        channel = freq;
    }

    /**
     * The visibility checks skip setVisibility when the indicator already matches talking.
     */
    public void updateMicState() {
        if (talking) {
            if (micSpeak.getVisibility() != View.VISIBLE)
                micSpeak.setVisibility(View.VISIBLE);
        } else {
            if (micSpeak.getVisibility() != View.GONE)
                micSpeak.setVisibility(View.GONE);
        }

        // Called on every refresh, whether talking has just started or just stopped.
        initSpeak();

        if (channel != null) {
            // Only channels whose text contains "Radio" get the click sound; a null channel gets
            // none.
            if (channel.contains("Radio")) {
                MediaPlayer player = MediaPlayer.create(activity, R.raw.mic_click_on);
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        }
    }
}
