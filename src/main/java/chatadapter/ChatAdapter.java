/*
 * Backs the chat list's RecyclerView. It keeps the caller's list of chats plus a separate shown
 * list of those that match the current filter, and filter rebuilds shown after every change.
 * addMessage sends a message to the chat of the other party, appending that chat when findChat
 * returns a fresh one. onBindViewHolder draws each shown chat from its last message. In call mode,
 * or when the last message carries the call mark, it hides the time and shows the call icon. A row
 * tap asks the phone controller to open that chat.
 */
package chatadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import chat.ChatItem;
import chat.ChatMessage;

import com.playvicio.game.R;
import com.selnorex.phone.whatsapp.MainWhatsApp;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The WhatsApp list: chats (mode 0) or the call history (mode 1, where a message's time
 * "Mudar_Icone" marks a call row). It works on the very list that it is given and shows the
 * chats whose name holds the filter's text.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {
    private static final String CALL_MARK = "Mudar_Icone";

    /**
     * This is the caller's list itself, not a copy. setChats and addMessage change it in place, so
     * the caller sees those changes.
     */
    private final ArrayList<ChatItem> chats;
    /**
     * Only filter rebuilds this list from chats; RecyclerView positions index this list, not
     * chats.
     */
    private final ArrayList<ChatItem> shown = new ArrayList<>();
    private final Activity activity;
    private final MainWhatsApp whats;
    /**
     * 0 shows chats and 1 shows the call history; setMode rebinds every row so the change shows at
     * once.
     */
    private int mode;
    private String filterText = "";

    public ChatAdapter(ArrayList<ChatItem> chats, Activity activity, MainWhatsApp whats) {
        this.chats = chats;
        this.activity = activity;
        this.whats = whats;
        // Builds shown straight away with the empty filter, which every name contains, so all
        // chats start visible.
        filter(filterText);
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public ArrayList<ChatItem> getChats() {
        return chats;
    }

    public void setChats(ArrayList<ChatItem> newChats) {
        // Clearing and refilling, rather than replacing the field, keeps the list reference that
        // the caller holds in step with the adapter.
        chats.clear();
        chats.addAll(newChats);
        filter(filterText);
    }

    /** Adds the message to the chat of the other party, a new chat where there is none. */
    public void addMessage(String sender, String recipient, String message, String timestamp, int status, int isUnread) {
        // The other party is the recipient when this phone's local number sent the message,
        // otherwise the sender.
        ChatItem chat = findChat(sender.equals(whats.getLocalNumber()) ? recipient : sender);
        // findChat returns a new chat outside the list when none matches. contains, using
        // ChatItem's default identity equality, therefore tells whether to append it.
        if (!chats.contains(chat)) {
            chats.add(chat);
        }
        chat.getMessages().add(new ChatMessage(sender, recipient, message, timestamp, status, isUnread));
        // Refilters so a newly added chat appears if it matches the current filter text, and the
        // view is notified.
        filter(filterText);
    }

    /** The chat with that name, or a new empty one that is not in the list. */
    public ChatItem findChat(String name) {
        for (ChatItem chat : chats) {
            if (chat.getName().equals(name)) {
                return chat;
            }
        }
        // The returned chat is not added to chats here; callers append it when it must be kept.
        return new ChatItem(name, new ArrayList<>());
    }

    public void filter(String text) {
        filterText = text;
        shown.clear();
        for (ChatItem chat : chats) {
            // Both sides are lower-cased with Locale.ROOT, so "ana" matches "Ana", and an empty
            // text matches every name.
            if (chat.getName().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                shown.add(chat);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatHolder(LayoutInflater.from(activity).inflate(R.layout.whats_chat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
        ChatItem chat = shown.get(position);
        ArrayList<ChatMessage> messages = chat.getMessages();
        ChatMessage last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        // && binds tighter than ||. In mode 1 every row is therefore a call row; in mode 0 only
        // chats whose last message has the call mark as its time are.
        boolean callRow = mode == 1 || last != null && CALL_MARK.equals(last.getTime());
        holder.name.setText(chat.getName());
        holder.message.setText(last == null ? "" : last.getText());
        holder.time.setText(last == null || callRow ? "" : last.getTimeText());
        holder.callIcon.setVisibility(callRow ? View.VISIBLE : View.GONE);
        // The chat is captured when the row is bound, and each rebind of a recycled holder sets a
        // fresh listener for its new chat.
        holder.itemView.setOnClickListener(v -> whats.getPhone().openChat(chat));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView message;
        final TextView time;
        final ImageView callIcon;

        ChatHolder(View view) {
            super(view);
            name = view.findViewById(R.id.chat_name);
            message = view.findViewById(R.id.chat_message);
            time = view.findViewById(R.id.chat_time);
            callIcon = view.findViewById(R.id.chat_call_icon);
        }
    }
}
