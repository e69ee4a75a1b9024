/*
 * Behaves as a plain RecyclerView; its only constructor is the context-and-attributes form that
 * layout inflation calls.
 */
package com.playvicio.game.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The list view of the dialog and scoreboard layouts. */
public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
