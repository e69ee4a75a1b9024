/*
 * Backs a dialog's list. Each item string is one cell or, when tablist is set, is split at tabs
 * into up to four cells. A tap moves the selection and reports the row's plain text through
 * OnItemSelectedListener, while a tap on the already selected row calls OnItemConfirmedListener
 * instead. measureColumns computes shared column widths from all items, and every later bind
 * applies them so the columns line up across rows. Both listeners must be set before any row is
 * tapped, since onRowClick calls them directly.
 */
package com.selnorex.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.playvicio.game.R;
import com.playvicio.game.UiUtils;

import java.util.ArrayList;

/**
 * The rows of a list dialog: one text each, or for tablists up to four tab-separated columns.
 * Row 0 starts selected; tapping a row selects and marks it, tapping the selected row confirms it.
 */
public class DialogListAdapter extends RecyclerView.Adapter<DialogListAdapter.RowHolder> {
    public interface OnItemSelectedListener {
        void onItemSelected(int index, String text);
    }

    public interface OnItemConfirmedListener {
        void onItemConfirmed();
    }

    private final ArrayList<String> items;
    private final Activity activity;
    private final Animation clickAnimation;
    private final boolean tablist;
    /**
     * Index of the highlighted row; it starts at 0 even when the list is empty.
     */
    private int selected = 0;
    private boolean fillWidth = false;
    /**
     * Stays null until measureColumns runs, and while it is null the cells keep the widths from
     * their layout.
     */
    private int[] columnWidths = null;
    private OnItemSelectedListener selectedListener;
    private OnItemConfirmedListener confirmedListener;

    public DialogListAdapter(ArrayList<String> items, Activity activity, Animation showAnimation, Animation hideAnimation,
                             Animation clickAnimation, boolean tablist) {
        this.items = items;
        this.activity = activity;
        this.clickAnimation = clickAnimation;
        this.tablist = tablist;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    public void setOnItemConfirmedListener(OnItemConfirmedListener listener) {
        confirmedListener = listener;
    }

    /** Rows as wide as the list (true) or as their content (false). */
    public void setFillWidth(boolean fill) {
        fillWidth = fill;
        notifyDataSetChanged();
    }

    private String[] columns(int position) {
        // Only tablists are split; a plain dialog's item stays one column even when it contains
        // tabs.
        return tablist ? items.get(position).split("\t") : new String[]{items.get(position)};
    }

    /**
     * Widens the given column widths to the widest cell of each column, measured as the header
     * is (32dp and the text), and gives the rows' cells those widths.
     */
    public int[] measureColumns(int[] widths) {
        // A detached row is inflated only to borrow the cell's Paint, so measured widths match the
        // font that rows draw with.
        View row = LayoutInflater.from(activity).inflate(R.layout.dialog_list_item, null, false);
        Paint paint = ((TextView) row.findViewById(R.id.dialog_cell1)).getPaint();
        int padding = (int) UiUtils.dpToPx(activity, 32);
        for (int i = 0; i < items.size(); i++) {
            String[] columns = columns(i);
            // Columns beyond the widths array are skipped: with 4 widths, an item of 5 tab parts
            // measures only its first 4.
            for (int col = 0; col < columns.length && col < widths.length; col++) {
                // The text goes through toHtml and Html.fromHtml first, so colour tags are not
                // measured: "{FF0000}Car" measures as "Car".
                String text = Html.fromHtml(UiUtils.toHtml(columns[col])).toString();
                // Widths only grow. With 32dp of padding at density 2 (64 px), a starting width of
                // 120 and a 70 px text give max(120, 134) = 134.
                widths[col] = Math.max(widths[col], padding + UiUtils.measureTextWidth(text, paint));
            }
        }
        // The array passed in is stored and returned, not copied, so the caller and the adapter
        // share the same widths.
        columnWidths = widths;
        notifyDataSetChanged();
        return widths;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(activity).inflate(R.layout.dialog_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        String[] columns = columns(position);
        for (int col = 0; col < holder.cells.length; col++) {
            TextView cell = holder.cells[col];
            // Unused cells are hidden and cleared so a recycled row never shows an earlier item's
            // columns.
            cell.setVisibility(col < columns.length ? View.VISIBLE : View.GONE);
            cell.setText(col < columns.length ? Html.fromHtml(UiUtils.toHtml(columns[col])) : "");
            if (columnWidths != null) {
                // Once widths are measured, this indexes all four cells, so the array given to
                // measureColumns must hold at least four entries.
                cell.getLayoutParams().width = columnWidths[col];
            }
        }
        holder.itemView.getLayoutParams().width = fillWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setBackgroundResource(position == selected ? R.color.dialog_selected : android.R.color.transparent);
        // The position is read when the click happens, not captured at bind time, so it stays
        // right after rows move.
        holder.itemView.setOnClickListener(v -> onRowClick(v, holder.getAdapterPosition()));
    }

    private void onRowClick(View view, int index) {
        view.startAnimation(clickAnimation);
        // A tap on the selected row confirms rather than reselects, so row 0 confirms on its very
        // first tap.
        if (index == selected) {
            confirmedListener.onItemConfirmed();
            return;
        }
        int previous = selected;
        selected = index;
        // Both the old and the new row are rebound so only the new one keeps the selected
        // background.
        notifyItemChanged(previous);
        notifyItemChanged(index);
        String text = UiUtils.toPlainText(items.get(index));
        // For tablists only the first column is reported, because toPlainText turned tabs into
        // line breaks: "{FF0000}Infernus\t500000" reports "Infernus".
        selectedListener.onItemSelected(index, tablist ? text.split("\n")[0] : text);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView[] cells = new TextView[4];

        RowHolder(View view) {
            super(view);
            cells[0] = view.findViewById(R.id.dialog_cell1);
            cells[1] = view.findViewById(R.id.dialog_cell2);
            cells[2] = view.findViewById(R.id.dialog_cell3);
            cells[3] = view.findViewById(R.id.dialog_cell4);
        }
    }
}
