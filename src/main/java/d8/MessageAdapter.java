/*
 * Draws one chat's messages in list order from the ChatItem's live list, so appended messages show
 * after notifyDataSetChanged without passing a new list. A message is the phone's own when its
 * sender equals PhoneController's static number. That decides its side, END or START gravity on
 * the row's root view (which must be a LinearLayout), and its background colour.
 */
package d8;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import chat.ChatItem;
import chat.ChatMessage;

import com.playvicio.game.R;
import com.selnorex.phone.PhoneController;

/** The messages of one chat: those sent from this phone's number on the right, in their colour. */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
    private final ChatItem chat;
    private final Activity activity;

    public MessageAdapter(ChatItem chat, Activity activity) {
        this.chat = chat;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(activity).inflate(R.layout.whats_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        ChatMessage message = chat.getMessages().get(position);
        // The number is whatever show last set, so rows bound before show compare senders against
        // an empty string.
        boolean own = message.getSender().equals(PhoneController.getPhoneNumber());
        ((LinearLayout) holder.itemView).setGravity(own ? Gravity.END : Gravity.START);
        holder.text.setBackgroundResource(own ? R.color.whats_own : R.color.whats_received);
        holder.text.setText(message.getText());
        holder.time.setText(message.getTimeText());
    }

    @Override
    public int getItemCount() {
        // Counts the live list, so the count always matches what has been appended to the
        // ChatItem.
        return chat.getMessages().size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView time;

        MessageHolder(View view) {
            super(view);
            text = view.findViewById(R.id.message_text);
            time = view.findViewById(R.id.message_time);
        }
    }
}
