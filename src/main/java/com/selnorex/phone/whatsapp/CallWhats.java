/*
 * Drives one voice call screen for a single contact, either placed by the user or received. An
 * outgoing call notifies native code as soon as it is constructed, and setupViews then binds the
 * views and listeners. One button either answers a ringing incoming call or ends the call.
 * answerCall and endCall take a flag that decides whether native code is told, and ending always
 * hands the contact to the controller's hangUp. The microphone button toggles the native VoIP
 * microphone, while the mute button changes only its own flag and icon.
 */
package com.selnorex.phone.whatsapp;

import android.app.Activity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import chat.ChatItem;
import com.selnorex.phone.PhoneController;
import com.playvicio.game.R;

import java.nio.charset.StandardCharsets;

public class CallWhats {
    private Activity activity;
    private View rootView;
    private ChatItem contact;
    private TextView nameView;
    private ImageView answerButton, phoneIcon;
    private Chronometer callTimer;
    private PhoneController controller;
    /**
     * answered switches the main button from answering to hanging up; outgoing is fixed at
     * construction.
     */
    private boolean answered, muted, outgoing;
    private ImageView muteButton, micButton;
    private boolean micMuted;


    public CallWhats(View rootView, Activity activity, PhoneController controller, ChatItem chat, boolean outgoing) {
        this.rootView = rootView;
        this.activity = activity;
        this.controller = controller;
        this.contact = chat;
        this.outgoing = outgoing;
        this.micMuted = false;

        // Only outgoing calls signal native code here; an incoming call reaches native code
        // through AtenderChamada when it is answered.
        if (this.outgoing)
            Calling(chat.getName().getBytes(StandardCharsets.UTF_8));
        setupViews();
    }

    private native void DesligarChamada(byte[] name);
    private native void AtenderChamada(byte[] name);
    private native void Calling(byte[] name);
    private native void OpenVoipMic();
    private native void CloseVoipMic();

    private void setupViews() {
        this.answerButton = this.rootView.findViewById(R.id.imageView27);
        this.phoneIcon = this.rootView.findViewById(R.id.ivTelefone);
        this.nameView = this.rootView.findViewById(R.id.tvNomeCall);
        this.callTimer = this.rootView.findViewById(R.id.timeCall);
        this.muteButton = this.rootView.findViewById(R.id.ic_mute);
        this.micButton = this.rootView.findViewById(R.id.ic_mic);
        this.nameView.setText(this.contact.getName());

        // Only a ringing incoming call gets the green answer look and call icon. An outgoing call
        // keeps the layout's look, since its button can only hang up.
        if (!this.outgoing) {
            this.answerButton.setColorFilter(this.activity.getResources().getColor(R.color.light_green));
            this.phoneIcon.setImageResource(R.drawable.ic_baseline_call_24);
        }


        this.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an outgoing call the button always hangs up. For an incoming call the first
                // tap answers and later taps hang up.
                if (outgoing || answered)
                    endCall(true);
                else
                    answerCall(true);
            }
        });

        this.muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!muted) {
                    muted = true;
                    muteButton.setImageResource(R.drawable.ic_baseline_volume_off_24);
                } else {
                    muted = false;
                    muteButton.setImageResource(R.drawable.ic_baseline_volume_up_24);
                }
            }
        });

        this.micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // micMuted starts false, so the first tap closes the microphone and the next tap
                // reopens it.
                if (!micMuted) {
                    micMuted = true;
                    micButton.setImageResource(R.drawable.ic_baseline_mic_off_24);
                    CloseVoipMic();
                } else {
                    micMuted = false;
                    micButton.setImageResource(R.drawable.ic_baseline_mic_24);
                    OpenVoipMic();
                }
            }
        });
    }

    /**
     * With sendMessage false only the screen and timer change, so a caller can show an answer
     * without sending it to native code.
     */
    public void answerCall(boolean sendMessage) {

        this.answered = true;
        this.answerButton.setColorFilter(this.activity.getResources().getColor(R.color.red));
        this.phoneIcon.setImageResource(R.drawable.ic_baseline_call_end_24);
        if ( sendMessage )
            AtenderChamada(this.contact.getName().getBytes(StandardCharsets.UTF_8));
        this.callTimer.start();
    }

    /**
     * Native code is told only when sendMessage is true; the timer stop and controller.hangUp
     * happen either way.
     */
    public void endCall(boolean sendMessage) {
        if ( sendMessage )
            DesligarChamada(this.contact.getName().getBytes(StandardCharsets.UTF_8));
        this.callTimer.stop();
        controller.hangUp(contact);
    }
}
