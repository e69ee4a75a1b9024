/*
 * Manages the player-list overlay: a panel with a header and a RecyclerView of PlayerInfo rows.
 * The constructor finds the root, builds the list and adapter in initViews, and then hides the
 * root. show and hide only toggle visibility. updatePlayers replaces the rows from a JSON payload,
 * but only while the panel is shown. Taps on a row are forwarded by id to the native
 * OnClickPlayer.
 */
package com.selnorex.tab;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.playvicio.game.R;
import com.playvicio.game.SpeedyLinearLayoutManager;
import com.playvicio.game.view.CustomRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import playerdata.PlayerInfo;

public class TabManager {
    private final Activity activity;

    private PlayerAdapter playerAdapter;

    /**
     * Handed to PlayerAdapter in initViews and refilled in place by updatePlayers. It is never
     * reassigned.
     */
    private ArrayList<PlayerInfo> players = new ArrayList<>();

    private CustomRecyclerView playerList;

    private final ConstraintLayout tabRoot;

    private Animation showAnim;
    private Animation hideAnim;
    private Animation scaleAnim;

    private TextView hostnameText;

    private TextView playersText;

    public TabManager(Activity activity) {
        this.activity = activity;

        tabRoot = activity.findViewById(R.id.tab);

        initViews();

        // Hidden after initViews, so the adapter is attached before the panel is first shown.
        tabRoot.setVisibility(View.GONE);
    }

    public void hide() {
        // Does nothing when already hidden; show mirrors this check.
        if (tabRoot.getVisibility() != View.VISIBLE) return;

        tabRoot.setVisibility(View.GONE);
    }

    public void show() {
        if (tabRoot.getVisibility() == View.VISIBLE) return;

        tabRoot.setVisibility(View.VISIBLE);
    }


    public interface PlayerClickListener {
        void onPlayerClick(int playerId);
    }

    private native void OnClickPlayer(int id);

    void initViews() {
        showAnim = AnimationUtils.loadAnimation(activity, R.anim.button_show_alpha);
        hideAnim = AnimationUtils.loadAnimation(activity, R.anim.button_hide_alpha);
        scaleAnim = AnimationUtils.loadAnimation(activity, R.anim.scale);

        hostnameText = activity.findViewById(R.id.tab_hostname);
        playersText = activity.findViewById(R.id.tab_players);

        playerList = activity.findViewById(R.id.tab_rows);
        // With change animations off, rows refreshed by notifyDataSetChanged redraw without a
        // cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) playerList.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
            playerList.setItemAnimator(animator);
        }

        playerList.setLayoutManager(new SpeedyLinearLayoutManager(activity, SpeedyLinearLayoutManager.VERTICAL, false));
        playerAdapter = new PlayerAdapter(players, activity, showAnim, hideAnim, scaleAnim);
        // Bridges adapter row clicks to native code by player id.
        playerAdapter.setOnPlayerClickListener(new PlayerClickListener() {
            @Override
            public void onPlayerClick(int playerId) {
                OnClickPlayer(playerId);
            }
        });
        playerList.setAdapter(playerAdapter);
    }

    public void setHeader(String hostname, int players) {
        hostnameText.setText(hostname);
        // For example, 12 gives "Players: 12".
        playersText.setText("Players: " + players);
    }

    public void updatePlayers(byte[] data, int size) {
        // Updates that arrive while the panel is hidden are dropped, so the rows stay stale until
        // an update comes in after show.
        if (tabRoot.getVisibility() != View.VISIBLE) return;

        players.clear();
        // Decodes the whole array with the default charset; size plays no part in the decoding.
        String jsonString = new String(data);
        try {
            // Parse JSON
            JSONObject jsonObject = new JSONObject(jsonString);

            // Obter lista de dados
            JSONArray dataArray = jsonObject.getJSONArray("data");

            // Iterar sobre os dados e criar instâncias de PlayerInfo
            for (int i = 0; i < dataArray.length(); i++) {
                // Per-row catch: a row missing id, name, score, ping or color is logged and
                // skipped, and the other rows are kept.
                try {
                    JSONObject playerData = dataArray.getJSONObject(i);

                    int playerId = playerData.getInt("id");
                    String playerName = playerData.getString("name");
                    int playerScore = playerData.getInt("score");
                    int playerPing = playerData.getInt("ping");
                    int playerColorHex = playerData.getInt("color");

                    PlayerInfo playerInfo = new PlayerInfo(playerId, playerName, playerScore, playerPing, playerColorHex);
                    players.add(playerInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a top-level parse failure, so a malformed payload shows an empty list
        // because of the clear above.
        playerAdapter.notifyDataSetChanged();
    }
}
