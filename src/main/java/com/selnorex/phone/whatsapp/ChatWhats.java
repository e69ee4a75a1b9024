/*
 * Runs one chat screen for a contact inside a view tree and activity passed in by the caller,
 * sending text and recorded voice messages. The constructor marks the contact's messages read
 * through native code and sets the keyboard to pan. bindViews then finds the views, setupListeners
 * wires them and setupChat attaches the message list. The send button has two roles: with text in
 * the field it sends the text through native code, and with an empty field it starts or finishes a
 * voice recording. A finished recording is uploaded by SendAudioTask on a background thread and
 * its file name is sent as the message; a cancelled recording is deleted.
 */
package com.selnorex.phone.whatsapp;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.playvicio.game.GTASA;
import com.playvicio.game.R;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;

import chat.ChatItem;
import com.selnorex.phone.PhoneController;
import d8.MessageAdapter;
import q8.StringDecoder;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatWhats extends Activity implements MediaRecorder.OnInfoListener {

    /**
     * True between a successful startRecording and finishRecording or cancelRecording; it picks
     * which half of the send button's empty-input role runs.
     */
    private boolean recording = false;
    private View rootView;
    private Activity activity;
    private PhoneController controller;

    private RecyclerView messageList;
    private ChatItem contact;
    private TextView nameView;
    private MessageAdapter adapter;
    private ImageView emojiButton, attachButton, cameraButton, recordIcon,
            cancelButton, callButton;
    private EditText messageInput;
    private FloatingActionButton sendButton;
    private Chronometer recordTimer;
    /**
     * Null whenever no recording is set up. prepareRecorder creates a fresh recorder for every
     * recording because a released MediaRecorder cannot be used again.
     */
    private MediaRecorder recorder = null;
    /**
     * Set by prepareRecorder and read later to find, upload, send or delete the same file.
     */
    private String audioFileName;
    public ChatWhats(View rootView, Activity activity, ChatItem contact, PhoneController controller) {
        this.rootView = rootView;
        this.activity = activity;
        this.contact = contact;
        this.controller = controller;
        try {
            // UTF-8 is a standard charset that Java always supports, so this catch only satisfies
            // the checked exception.
            MarkerRead(contact.getName().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Pan rather than resize keeps the chat layout's size and shifts it so the focused input
        // stays above the keyboard.
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        bindViews();
    }

    private void bindViews() {
        this.messageList = this.rootView.findViewById(R.id.recyclerChat);
        this.nameView = this.rootView.findViewById(R.id.tvNomeChat);
        this.sendButton = this.rootView.findViewById(R.id.voiceRecordingOrSend);
        this.callButton = this.rootView.findViewById(R.id.imageView9);
        this.messageInput = this.rootView.findViewById(R.id.messageInput);
        this.emojiButton = this.rootView.findViewById(R.id.addEmoticon);
        this.attachButton = this.rootView.findViewById(R.id.addAttachment);
        this.cameraButton = this.rootView.findViewById(R.id.takePicture);
        this.recordIcon = this.rootView.findViewById(R.id.micRecord);
        this.recordTimer = this.rootView.findViewById(R.id.chronometer);
        this.cancelButton = this.rootView.findViewById(R.id.cancel_audio);

        setupListeners();
        setupChat();
    }

    private void setupListeners() {

        // Installed before the popup is built so the popup has emoji to show.
        EmojiManager.install(new GoogleEmojiProvider());

        final EmojiPopup emojiPopup = EmojiPopup.Builder
                .fromRootView(this.rootView.findViewById(R.id.root_view))
                .build(this.messageInput);

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                } else {
                    // toggle on a hidden popup opens it, and a showing popup is closed by dismiss
                    // above.
                    emojiPopup.toggle();
                }
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact with true, the same call that Notification makes with false
                // for a voice call banner.
                controller.openChat(contact, true);

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRecording();
            }
        });

        this.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon follows the field: a microphone while it is empty, since a tap then
                // records, and a send arrow otherwise.
                if (s.toString().equals("")) {
                    sendButton.setImageResource(R.drawable.ic_mic_black_24dp);

                } else {
                    sendButton.setImageResource(R.drawable.ic_send_black_24dp);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageInput.getText().toString();
                // No trimming is done, so a message of only spaces is sent as text rather than
                // starting a recording.
                if (message.isEmpty()) {
                    if (recording) {
                        finishRecording();

                        recording = false;
                    } else {
                        prepareRecorder();
                        // A failed start returns false, so the next tap prepares a new recorder
                        // instead of trying to finish this one.
                        recording = startRecording();
                    }
                } else {
                    try {
                        SendWhatsMessage(contact.getName().getBytes("UTF-8"),
                                messageInput.getText().toString().getBytes("UTF-8"));
                        // Clearing the field fires the text watcher, which switches the icon back
                        // to the microphone.
                        messageInput.setText("");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public native void SendWhatsMessage(byte[] sender, byte[] message);
    public native void MarkerRead(byte[] sender);

    private void setupChat() {

        this.nameView.setText(contact.getName());

        this.sendButton.setImageResource(R.drawable.ic_mic_black_24dp);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity,
                RecyclerView.VERTICAL, false);

        this.messageList.setHasFixedSize(true);
        // Fills the list from the bottom so the latest messages are the ones in view.
        layoutManager.setStackFromEnd(true);
        this.messageList.setLayoutManager(layoutManager);

        this.adapter = new MessageAdapter(this.contact, this.activity);
        this.messageList.setAdapter(this.adapter);
    }

    private void prepareRecorder() {
        String rec_path = this.activity.getExternalFilesDir("/media/audio/").getAbsolutePath();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss", Locale.CANADA);
        Date date = new Date();

        // The prefix marks the message as a voice message for Notification. For a contact named
        // "a/b" the name becomes "ascxzy231bndsfbx_", then the id, "_a-b_", the date with a
        // 12-hour clock from hh, and "_audio.3gp".
        this.audioFileName = "ascxzy231bndsfbx_" + PhoneController.createId() + "_" + fileNamePart(this.contact.getName()) + "_"
                + dateFormat.format(date) + "_audio.3gp";

        this.recorder = new MediaRecorder();
        this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        this.recorder.setOutputFile(rec_path + "/" + this.audioFileName);
        // 600000 ms is ten minutes. On reaching it the recorder reports to onInfo, which finishes
        // and sends the recording.
        this.recorder.setMaxDuration(600000);
        this.recorder.setOnInfoListener(this);
    }

    /**
     * Replaces slash, backslash and NUL so the contact name stays a single file name component;
     * "a/b\c" becomes "a-b-c".
     */
    private static String fileNamePart(String name) {
        return name.replace('/', '-').replace('\\', '-').replace('\0', '-');
    }

    private boolean startRecording() {
        try {
            // The UI switches to recording mode before prepare, so a failure below must restore
            // it, and cancelRecording does that.
            this.sendButton.setImageResource(R.drawable.ic_send_black_24dp);
            this.messageInput.setVisibility(View.GONE);
            this.emojiButton.setVisibility(View.GONE);
            this.attachButton.setVisibility(View.GONE);
            this.cameraButton.setVisibility(View.GONE);
            this.recordIcon.setVisibility(View.VISIBLE);
            this.recordTimer.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);

            // Resetting the base makes the timer count from zero for each recording.
            this.recordTimer.setBase(SystemClock.elapsedRealtime());
            this.recordTimer.start();

            this.recorder.prepare();
            this.recorder.start();
            return true;
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            this.recorder.release();
            cancelRecording();
            return false;
        }
    }

    private void finishRecording() {
        try {
            this.recordTimer.stop();

            this.sendButton.setImageResource(R.drawable.ic_mic_black_24dp);

            this.messageInput.setVisibility(View.VISIBLE);
            this.emojiButton.setVisibility(View.VISIBLE);
            this.attachButton.setVisibility(View.VISIBLE);
            this.cameraButton.setVisibility(View.VISIBLE);

            this.recordIcon.setVisibility(View.GONE);
            this.recordTimer.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);

            // Stop and release sit inside the catch, so a recorder that fails to stop still leaves
            // the UI restored and the upload and send attempted below.
            this.recorder.stop();
            this.recorder.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        try {
            byte[] contact = this.contact.getName().getBytes("UTF-8");
            byte[] audioFileNameBytes = this.audioFileName.getBytes("UTF-8");

            String filePath = this.activity.getExternalFilesDir("/media/audio/").getAbsolutePath();
            // The upload runs on a background thread and is not awaited, so the native message
            // carrying the file name may go out before the file reaches the server.
            new SendAudioTask().execute(filePath + "/" + this.audioFileName);
            SendWhatsMessage(contact, audioFileNameBytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        this.recorder = null;
        this.recording = false;
    }

    protected void cancelRecording() {
        try {
            this.recordTimer.stop();

            this.sendButton.setImageResource(R.drawable.ic_mic_black_24dp);

            this.messageInput.setVisibility(View.VISIBLE);
            this.emojiButton.setVisibility(View.VISIBLE);
            this.attachButton.setVisibility(View.VISIBLE);
            this.cameraButton.setVisibility(View.VISIBLE);

            this.recordIcon.setVisibility(View.GONE);
            this.recordTimer.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);

            this.recorder.stop();
            this.recorder.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Deletes the partial file; delete only returns false when there is no file, for example
        // when recording never started.
        String filePath = this.activity.getExternalFilesDir("/media/audio/").getAbsolutePath();
        File file = new File(filePath + "/" + this.audioFileName);
        file.delete();

        this.recorder = null;
        this.recording = false;
    }

    public MessageAdapter getAdapter() {
        return this.adapter;
    }

    public ChatItem getContact() {
        return this.contact;
    }

    public RecyclerView getMessageList() {
        return this.messageList;
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Only the max duration event is handled; other info codes are ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            System.out.println("VIDEOCAPTURE: Maximum Duration Reached");
            finishRecording();
        }
    }

    private class SendAudioTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Uploads the recorded audio file to the game server as multipart form data
            try {
                String path = strings[0];
                File file = new File(path);

                // A missing file ends the task without contacting the server.
                if(!file.isFile()) {
                    return "Executed";
                }

                try {
                    // The host is the running game's server IP, and the path part is decoded at
                    // run time.
                    String url = "http://" + GTASA.gtasaSelf.getServerIP() + StringDecoder.decode("B0zMoZ3JkSgVh+3hKtAiCJDqg1nLlwZVBt78+OTKF5Y=");

                    FileInputStream fileInputStream = new FileInputStream(file);
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();

                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection.setUseCaches(false);

                    httpUrlConnection.setRequestMethod("POST");
                    httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpUrlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
                    // The boundary must match the "*****" markers written around the file part
                    // below.
                    httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                    // The full local path is sent both in this header and as the part's filename.
                    httpUrlConnection.setRequestProperty("bill", path);

                    DataOutputStream dataOutputStream = new DataOutputStream(httpUrlConnection.getOutputStream());
                    dataOutputStream.writeBytes("--" + "*****" + "\r\n");

                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"bill\";filename=\""
                            + path + "\"" + "\r\n");
                    dataOutputStream.writeBytes("\r\n");

                    // Each chunk's size is what available() reports, capped at 1 MiB. A 2.5 MiB
                    // file goes as 1 MiB, 1 MiB and 0.5 MiB; then available() gives 0, a read of
                    // zero bytes returns 0, and the loop ends.
                    int bytesAvailable = fileInputStream.available();
                    int maxBufferSize = 1024 * 1024;
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {
                        dataOutputStream.write(buffer, 0, bufferSize);
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }

                    dataOutputStream.writeBytes("\r\n");
                    dataOutputStream.writeBytes("--" + "*****" + "--" + "\r\n");

                    // Asking for the response code completes the request. The body is read only on
                    // a 200 response, and each line is printed.
                    int serverResponseCode = httpUrlConnection.getResponseCode();
                    String serverResponseMessage = httpUrlConnection.getResponseMessage();

                    if (serverResponseCode == 200) {
                        String msg = "";
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(httpUrlConnection.getInputStream()));
                        String inputLine = "";

                        while ((inputLine = in.readLine()) != null) {
                            msg = inputLine;
                            System.out.println("Server Responde " + msg);
                        }
                    }

                    fileInputStream.close();
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

}
