/*
 * Wraps one message's sender, text and time string; getText and getTimeText turn the raw values
 * into what a row shows. The constructor drops its recipient, status and unread arguments.
 */
package chat;

import java.text.SimpleDateFormat;
import java.util.Date;

/** One WhatsApp message; time is the engine's timestamp in unix seconds, as text. Recipient, status and unread aren't shown. */
public class ChatMessage {
    /** The start of a voice message's file name. */
    public static final String VOICE_PREFIX = "ascxzy231bndsfbx_";

    private final String sender;
    private final String message;
    private final String time;

    public ChatMessage(String sender, String recipient, String message, String time, int status, int unread) {
        this.sender = sender;
        this.message = message;
        this.time = time;
    }

    public String getSender() {
        return sender;
    }

    public String getTime() {
        return time;
    }

    /** The message as the phone shows it: a voice message's file name reads as a voice message. */
    public String getText() {
        // Only the prefix is tested, so any text that begins with VOICE_PREFIX is replaced by the
        // fixed voice label, whatever follows it.
        return message.startsWith(VOICE_PREFIX) ? "\uD83C\uDFA4 Mensagem de voz" : message;
    }

    /** The time as HH:mm; a time that is not a number is shown as it is. */
    public String getTimeText() {
        try {
            // The time is in seconds, so it is multiplied by 1000 for Date's milliseconds, as a
            // long to avoid int overflow. SimpleDateFormat formats it in the default time zone; a
            // time of "90" becomes 90000 ms.
            return new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(time) * 1000));
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
