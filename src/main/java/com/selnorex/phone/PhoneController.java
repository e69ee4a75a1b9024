/*
 * Runs the in-game phone inside the activity's phone view. show opens it for a player and builds
 * the list screen; the two openChat methods and hangUp build or remove the chat and call screens.
 * Each screen is inflated fresh into its slot of screens, replacing any earlier one, and
 * Session.setPosition then leaves only the current slot visible. Messages from the engine go
 * through addMessage to the list and refresh the open chat when it matches. show must run before
 * findChat, addChat, addMessage or openContacts, since they use the whats it creates.
 */
package com.selnorex.phone;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import chat.ChatItem;

import com.playvicio.game.R;
import com.selnorex.phone.whatsapp.CallWhats;
import com.selnorex.phone.whatsapp.ChatWhats;
import com.selnorex.phone.whatsapp.MainWhatsApp;

import java.util.UUID;

/**
 * The phone, in the main layout's phone view: the WhatsApp list, a chat and a call, each a screen
 * that is built when it opens. session tells which screen is open and brings a screen to the front.
 */
public class PhoneController {
    public static final int LIST = 0, CHAT = 1, CALL = 2;

    /**
     * Static so MessageAdapter can compare senders without a controller reference; each call to
     * show sets it.
     */
    private static String phoneNumber = "";

    private final Activity activity;
    private final FrameLayout phoneView;
    /**
     * Indexed by LIST, CHAT and CALL; a null slot means that screen is not built.
     */
    private final View[] screens = new View[3];
    public final Session session = new Session();
    private MainWhatsApp whats;
    ChatWhats chat;
    /** The open call, which the engine answers or ends when the other side does. */
    public CallWhats call;

    public PhoneController(Activity activity) {
        this.activity = activity;
        phoneView = activity.findViewById(R.id.phone);
        // The phone stays hidden until show is called.
        phoneView.setVisibility(View.GONE);
    }

    /** The phone owner's name, which is the phone's number in the game. */
    public static String getPhoneNumber() {
        return phoneNumber;
    }

    /** A new id for a voice message's file. */
    public static String createId() {
        // The first 8 characters of a random UUID string are 8 hex digits, e.g. "3f2a9c1e", so ids
        // are short but can repeat.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /** Opens the phone of that player at the WhatsApp list, which asks the engine for the messages. */
    public void show(String name) {
        phoneNumber = name;
        phoneView.setVisibility(View.VISIBLE);
        // resetState closes any chat or call left from an earlier opening before the list screen
        // is rebuilt.
        resetState();
        whats = new MainWhatsApp(open(LIST, R.layout.whats_main), activity, this);
    }

    private View open(int id, int layout) {
        close(id);
        screens[id] = LayoutInflater.from(activity).inflate(layout, phoneView, false);
        phoneView.addView(screens[id]);
        // setPosition runs after addView, so the freshly added screen is the one left visible.
        session.setPosition(id);
        return screens[id];
    }

    private void close(int id) {
        phoneView.removeView(screens[id]);
        // Clearing the slot stops setPosition from touching a view that is no longer in the phone
        // view.
        screens[id] = null;
    }

    /** The chat screen. */
    public void openChat(ChatItem contact) {
        chat = new ChatWhats(open(CHAT, R.layout.whats_chat), activity, contact, this);
    }

    /** The call screen: an outgoing call, or an incoming one that waits to be answered. */
    public void openChat(ChatItem contact, boolean outgoing) {
        call = new CallWhats(open(CALL, R.layout.whats_call), activity, this, contact, outgoing);
    }

    /** Closes the call screen, back to that contact's chat. */
    public void hangUp(ChatItem contact) {
        close(CALL);
        call = null;
        // The contact is compared by identity. Only the same ChatItem object reuses the open chat
        // screen; any other contact gets a new chat screen.
        if (chat != null && chat.getContact() == contact) {
            session.setPosition(CHAT);
        } else {
            openChat(contact);
        }
    }

    /** Closes chat and call, back to the WhatsApp list. */
    public void resetState() {
        close(CHAT);
        close(CALL);
        chat = null;
        call = null;
        // Position LIST shows the list screen and hides every other screen that is still built.
        session.setPosition(LIST);
    }

    public ChatItem findChat(String name) {
        return whats.findChat(name);
    }

    public void addChat(ChatItem contact) {
        whats.addCall(contact);
    }

    /** A message from the engine: into the WhatsApp list and, where its chat is open, into the chat. */
    public void addMessage(String sender, String recipient, String message, String timestamp, int status, int isUnread) {
        whats.addMessage(sender, recipient, message, timestamp, status, isUnread);
        // The open chat refreshes when its contact is either party, since a message sent from this
        // phone names the contact as recipient.
        if (chat != null && (chat.getContact().getName().equals(sender) || chat.getContact().getName().equals(recipient))) {
            chat.getAdapter().notifyDataSetChanged();
            // Scrolling to the last index brings the newest message into view.
            chat.getMessageList().scrollToPosition(chat.getAdapter().getItemCount() - 1);
        }
    }

    /** The field for a contact's name: typing filters the list, confirming opens that chat. */
    public void openContacts(MainWhatsApp whats) {
        EditText field = screens[LIST].findViewById(R.id.contactName);
        field.setVisibility(View.VISIBLE);
        field.requestFocus();
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters the chat list with the field's whole text.
                whats.filterChats(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        field.setOnEditorActionListener((v, actionId, event) -> {
            // trim makes a name of only spaces count as empty, so it opens nothing.
            String name = field.getText().toString().trim();
            field.setVisibility(View.GONE);
            if (!name.isEmpty()) {
                // findChat yields the existing chat with that name or a new one outside the list,
                // and addCall receives either.
                whats.addCall(whats.findChat(name));
            }
            // Clearing the field fires onTextChanged with empty text, which refilters the list
            // back to every chat.
            field.setText("");
            return true;
        });
    }

    /** The phone's navigation: the room is the open screen, and the player moves between screens. */
    public class Session {
        /**
         * Records which screen slot is visible. getRoom and getPlayer both return this same
         * object, so either path reads and sets one position.
         */
        private int position = LIST;

        public Session getRoom() {
            return this;
        }

        public Session getPlayer() {
            return this;
        }

        public int getId() {
            return position;
        }

        public void setPosition(int id) {
            position = id;
            // Null slots are skipped, so a position whose screen is not built leaves every built
            // screen hidden.
            for (int i = 0; i < screens.length; i++) {
                if (screens[i] != null) {
                    screens[i].setVisibility(i == id ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
}
