/*
 * Fills the scoreboard from a list of PlayerInfo, one row per player, with the id, name, score and
 * ping as text. The name is tinted from the player's colour. A row tap plays the click animation
 * and passes the player's id to the listener from setOnPlayerClickListener, which must be set
 * before any tap. The constructor does not keep its show and hide animations.
 */
package com.selnorex.tab;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.playvicio.game.R;

import java.util.ArrayList;

import playerdata.PlayerInfo;

/** The scoreboard's rows: id, name in the player's colour, score and ping; a tap reports the id. */
public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerHolder> {
    private final ArrayList<PlayerInfo> players;
    private final Activity activity;
    private final Animation clickAnimation;
    private TabManager.PlayerClickListener listener;

    public PlayerAdapter(ArrayList<PlayerInfo> players, Activity activity, Animation showAnimation, Animation hideAnimation,
                         Animation clickAnimation) {
        this.players = players;
        this.activity = activity;
        this.clickAnimation = clickAnimation;
    }

    public void setOnPlayerClickListener(TabManager.PlayerClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PlayerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayerHolder(LayoutInflater.from(activity).inflate(R.layout.tab_player_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerHolder holder, int position) {
        PlayerInfo player = players.get(position);
        holder.id.setText(String.valueOf(player.getId()));
        holder.name.setText(player.getName());
        // the game's colour is RRGGBBAA: shown opaque
        holder.name.setTextColor(0xFF000000 | (player.getColor() >>> 8));
        holder.score.setText(String.valueOf(player.getScore()));
        holder.ping.setText(String.valueOf(player.getPing()));
        holder.itemView.setOnClickListener(v -> {
            v.startAnimation(clickAnimation);
            // The player object is captured when the row is bound, so the reported id is the one
            // this row shows.
            listener.onPlayerClick(player.getId());
        });
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    static class PlayerHolder extends RecyclerView.ViewHolder {
        final TextView id;
        final TextView name;
        final TextView score;
        final TextView ping;

        PlayerHolder(View view) {
            super(view);
            id = view.findViewById(R.id.player_id);
            name = view.findViewById(R.id.player_name);
            score = view.findViewById(R.id.player_score);
            ping = view.findViewById(R.id.player_ping);
        }
    }
}
