/*
 * Runs the messaging screen of the in-game phone. It ties three panes (chats, status, calls) to a
 * tab strip, feeds a shared ChatItem list into a ChatAdapter for the chats pane, and builds a
 * separate adapter from a server call log for the calls pane. The constructor calls the native
 * RequestDate first, then binds views and loads the chats pane, so chatAdapter exists once
 * construction ends. Incoming messages go through addMessage to the current adapter and are
 * re-sorted newest first. Contact picks come back through addCall, which opens the matching chat
 * via PhoneController.
 */
package com.selnorex.phone.whatsapp;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.ChatItem;
import chat.ChatMessage;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.selnorex.phone.PhoneController;
import com.playvicio.game.GTASA;
import com.playvicio.game.R;

import chatadapter.ChatAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainWhatsApp {
    private View root;
    private Activity activity;
    private PhoneController phone;
    private ImageView searchButton;
    private RecyclerView recyclerChats;
    private ChatAdapter chatAdapter;
    private FloatingActionButton addButton;
    /**
     * Backing list for the chats pane. loadChats hands it to each new ChatAdapter and addCall
     * appends to it. Selecting the calls tab replaces it with whatever chatAdapter.getChats
     * returns.
     */
    ArrayList<ChatItem> chats;

    private RecyclerView recyclerCalls;

    private TabLayout tabLayout;

    private CoordinatorLayout chatsPane;
    private ConstraintLayout statusPane;
    private CoordinatorLayout callsPane;

    /**
     * Native hook, invoked once before any view is bound.
     */
    private native void RequestDate();

    public MainWhatsApp(View rootView, Activity act, PhoneController phoneController) {
        root = rootView;
        activity = act;
        phone = phoneController;

        RequestDate();

        initViews();
    }

    private void initViews() {
        searchButton = root.findViewById(R.id.procurarConversas);
        recyclerChats = root.findViewById(R.id.recyclerConversas);
        addButton = root.findViewById(R.id.fab);

        recyclerCalls = root.findViewById(R.id.recyclerCalls);

        tabLayout = root.findViewById(R.id.tabLayout2);

        chatsPane = root.findViewById(R.id.phone_whats_chats);
        statusPane = root.findViewById(R.id.phone_whats_status);
        callsPane = root.findViewById(R.id.phone_whats_calls);

        // Only the chats pane starts visible, matching tab 0 as the default.
        statusPane.setVisibility(View.GONE);
        callsPane.setVisibility(View.GONE);

        // Captured so the anonymous listeners below can pass this instance to openContacts.
        final MainWhatsApp self = this;

        // The search icon and the floating button both lead to the same contacts call.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone.openContacts(self);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone.openContacts(self);
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reads the position from the TabLayout rather than the tab argument. Cases 0 and
                // 1 break out, so the line after the switch hides the calls pane. Case 2 returns
                // early so the calls pane stays visible, and unknown positions change nothing.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        // Builds a fresh chat adapter over the current list on every visit to this
                        // tab, resetting it to chat mode.
                        loadChats();

                        chatsPane.setVisibility(View.VISIBLE);
                        statusPane.setVisibility(View.GONE);
                        break;
                    case 1:
                        chatsPane.setVisibility(View.GONE);
                        statusPane.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // Copies the adapter's current list into the field before the call history
                        // is loaded.
                        chats = chatAdapter.getChats();
                        loadCalls(chats);

                        chatsPane.setVisibility(View.GONE);
                        statusPane.setVisibility(View.GONE);
                        callsPane.setVisibility(View.VISIBLE);

                        return;
                    default:
                        return;
                }
                callsPane.setVisibility(View.GONE);
            }
        });

        // Initialize chats list
        chats = new ArrayList<>();
        // Runs last so every pane and listener is in place before the first adapter is attached.
        loadChats();
    }

    /**
     * Orders by getLastTime, descending, so a chat with last time 500 comes before one with 300.
     * The sorted result is a new list, passed back through setChats.
     */
    private void sortChatsByTime() {
        ArrayList<ChatItem> sortedChats = chatAdapter.getChats().stream().sorted(Comparator.comparingInt(ChatItem::getLastTime).reversed()).collect(Collectors.toCollection(ArrayList::new));
        chatAdapter.setChats(sortedChats);
    }

    /**
     * Fetches the call log synchronously over HTTP, with the local number as the query. Each row
     * becomes a one-message ChatItem, and a new adapter is installed on the calls list. A non-200
     * response leaves the calls list as it was. JSON and I/O errors are only logged, and because
     * the adapter is attached after the loop, one bad row leaves the previous list untouched.
     */
    private void loadCalls(ArrayList<ChatItem> chats) {
        OkHttpClient client = new OkHttpClient();

        final String callsUrl = "http://" + GTASA.gtasaSelf.getServerIP() + "/server/whatsapp.php?getcalls=" + PhoneController.getPhoneNumber();

        Request request = new Request.Builder().url(callsUrl).build();
        try {
            Response response = client.newCall(request).execute();
            ArrayList<ChatItem> callHistory = new ArrayList<>();
            if (response.code() == 200) {
                String body = response.body().string();

                JSONObject objectTop = new JSONObject(body);
                JSONArray objectsCalls = objectTop.getJSONArray("data");
                for(int i = 0; i < objectsCalls.length(); i++) {
                    JSONObject row = objectsCalls.getJSONObject(i);
                    String caller = row.getString("Ligou");
                    String receiver = row.getString("Recebeu");

                    // Temp is in seconds, and appending three zeros as text turns it into
                    // milliseconds, e.g. 90 becomes "90000".
                    String millis = row.getInt("Temp") + "000";

                    Date dt = new Date(Long.parseLong(millis));

                    String agoTime;

                    Date dateNow = new Date();

                    long diffInMillies = dateNow.getTime() - dt.getTime();
                    long diff = TimeUnit.MILLISECONDS.toDays(diffInMillies);

                    // Labels by elapsed whole days. 50 hours ago gives toDays 2 and a
                    // day-month-time label. 30 hours gives 1 and, being over 60 minutes, "Ontem"
                    // plus the time. 5 hours gives 0 and "Hoje" plus the time. 30 minutes gives
                    // "Há 30 minutos". Today and yesterday follow elapsed 24-hour spans, not
                    // calendar days.
                    if (diff > 1) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd 'de' MMMM, HH:mm");

                        agoTime = simpleDateFormat.format(dt);
                    }
                    else {
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(diffInMillies);

                        if (minutes > 60) {
                            if (TimeUnit.MILLISECONDS.toDays(diffInMillies) == 0) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

                                agoTime = "Hoje " + simpleDateFormat.format(dt);
                            } else {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

                                agoTime = "Ontem " + simpleDateFormat.format(dt);
                            }
                        } else {
                            agoTime = "H\u00e1 " + TimeUnit.MILLISECONDS.toMinutes(diffInMillies) + " minutos";
                        }
                    }

                    ArrayList<ChatMessage> calls = new ArrayList<>();

                    String name;

                    // The contact shown is the other party. When the local number placed the call
                    // the receiver is used, otherwise the caller, and each direction gets its own
                    // text prefix.
                    if(caller.equals(PhoneController.getPhoneNumber())) {
                        name = receiver;
                        calls.add(new ChatMessage(receiver, PhoneController.getPhoneNumber(), "\uD83D\uDCE4 " + agoTime, "Mudar_Icone", 0, 0));
                    } else {
                        name = caller;
                        calls.add(new ChatMessage(caller, PhoneController.getPhoneNumber(), "\uD83D\uDCE5 " + agoTime, "Mudar_Icone", 0, 0));
                    }

                    // Every call row becomes its own ChatItem, so repeated calls with one contact
                    // appear as separate entries.
                    callHistory.add(new ChatItem(name, calls));
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                recyclerCalls.setLayoutManager(layoutManager);

                // A separate adapter from chatAdapter. Mode 1 below switches its rows to
                // call-history display.
                ChatAdapter callsAdapter = new ChatAdapter(callHistory, activity, MainWhatsApp.this);
                recyclerCalls.setAdapter(callsAdapter);

                // Setar que estamos no Call Story
                callsAdapter.setMode(1);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    private void loadChats() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerChats.setLayoutManager(layoutManager);

        chatAdapter = new ChatAdapter(chats, activity, MainWhatsApp.this);
        recyclerChats.setAdapter(chatAdapter);

        // Setar que estamos nos Chats
        chatAdapter.setMode(0);
    }

    public void addMessage(String sender, String recipient, String message, String timestamp, int status, int isUnread) {
        if (chatAdapter != null) {
            chatAdapter.addMessage(sender, recipient, message, timestamp, status, isUnread);

            // Sorting uses the stream API, which needs API 24. On older devices, chats keep
            // whatever order the adapter gives them.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sortChatsByTime();
            }
        }
    }

    /**
     * Has no null check, unlike addMessage, and depends on loadChats having run in the
     * constructor.
     */
    public ChatItem findChat(String senderRecipient) {
        return chatAdapter.findChat(senderRecipient);
    }

    public PhoneController getPhone() {
        return phone;
    }

    public String getLocalNumber() {
        return PhoneController.getPhoneNumber();
    }

    /**
     * Looks for an existing chat whose contact equals the new item's. If one is found, that chat
     * is opened and the new item is dropped. Otherwise the item is appended to chats and opened.
     */
    public void addCall(ChatItem call) {
        ChatItem target = call;
        boolean dup = false;
        for(ChatItem chat : chats) {
            if(chat.getContact().equals(call.getContact())) {
                target = chat;
                dup = true;
                break;
            }
        }
        if(!dup)
            chats.add(call);

        phone.openChat(target);
    }

    /**
     * Does nothing before an adapter exists; the matching itself is done by ChatAdapter.
     */
    public void filterChats(String substring) {
        if (chatAdapter != null) {
            chatAdapter.filter(substring);
        }
    }

}
