/*
 * Checks game.tabManager: the player count in the header, the rows built from a JSON byte array,
 * and the report sent when a row is tapped.
 */
package com.selnorex.tab;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.playvicio.game.GameTest;
import com.playvicio.game.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class ScoreboardTest extends GameTest {
    /**
     * There are three players, but "sem pontos" has no score, ping or colour and gets no row.
     * Colours are read as RRGGBBAA: -16776961 is 0xFF0000FF, which is opaque red, hence Ana's text
     * colour 0xFFFF0000.
     */
    private static final byte[] PLAYERS = ("{\"data\":[{\"id\":7,\"name\":\"Ana\",\"score\":12,\"ping\":40,\"color\":-16776961},"
            + "{\"id\":8,\"name\":\"sem pontos\"},{\"id\":9,\"name\":\"Bia\",\"score\":3,\"ping\":90,\"color\":16711935}]}")
            .getBytes(StandardCharsets.UTF_8);

    @Test
    public void showsThePlayersAndReportsATappedOne() throws Exception {
        RecyclerView rows = game.findViewById(R.id.tab_rows);
        game.tabManager.setHeader("Servidor RP", 2);
        assertEquals("Players: 2", ((TextView) game.findViewById(R.id.tab_players)).getText().toString());
        // Players sent while the board is hidden are not kept. After show, the same bytes give two
        // rows, and tapping row 1, Bia, reports her id 9.
        game.tabManager.updatePlayers(PLAYERS, PLAYERS.length);
        assertEquals(0, rows.getAdapter().getItemCount());

        game.tabManager.show();
        game.tabManager.updatePlayers(PLAYERS, PLAYERS.length);
        idle();
        assertEquals(2, rows.getAdapter().getItemCount());
        TextView name = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.player_name);
        assertEquals("Ana", name.getText().toString());
        assertEquals(0xFFFF0000, name.getCurrentTextColor());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(List.of("TabManager OnClickPlayer 9"), engineCalls());
    }
}
