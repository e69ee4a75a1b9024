/*
 * Adds nothing to LinearLayoutManager: the constructor passes the context, orientation and reverse
 * flag straight through.
 */
package com.playvicio.game;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The layout manager of the dialog and scoreboard lists. */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
