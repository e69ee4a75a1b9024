/*
 * Holds one conversation: a contact name and a message list. getMessages hands out the live list,
 * so adapters read it and append to it directly. getLastTime scans every message for the largest
 * numeric time.
 */
package chat;

import java.util.ArrayList;

/** A WhatsApp chat: the other party and the messages, in the order that they came. */
public class ChatItem {
    private final String contact;
    private final ArrayList<ChatMessage> messages;

    public ChatItem(String contact, ArrayList<ChatMessage> messages) {
        this.contact = contact;
        this.messages = messages;
    }

    public String getName() {
        return contact;
    }

    public String getContact() {
        return contact;
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }

    /** The newest message's time; 0 where there is none or no time is a number (call rows). */
    public int getLastTime() {
        // Starting at 0 means an empty list, or one where no time parses, gives 0. For example,
        // times "100", a call marker and "250" give 250.
        int last = 0;
        for (ChatMessage message : messages) {
            try {
                last = Math.max(last, Integer.parseInt(message.getTime()));
            } catch (NumberFormatException e) {
                // a call row's time is a marker, not a time
            }
        }
        return last;
    }
}
