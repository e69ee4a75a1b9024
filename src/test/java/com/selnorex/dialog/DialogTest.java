/*
 * Drives game.dialogManager and checks both the views it fills and the responses it reports, read
 * back through engineCalls(). Each test calls show(id, style, caption, text, button1, button2),
 * then taps buttons or list rows. Every expected response has the form "DialogManager
 * OnDialogResponse <button> <row> <text>", with 1 for the positive button, 0 for the negative one,
 * and -1 as the row when the dialog has no list.
 */
package com.selnorex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.playvicio.game.GameTest;
import com.playvicio.game.R;

import java.util.List;

import org.junit.Test;

public class DialogTest extends GameTest {
    private TextView text(int id) {
        return game.findViewById(id);
    }

    /**
     * Calls idle() first because findViewHolderForAdapterPosition only finds holders for rows that
     * are already laid out. For any other row it gives null, and reading itemView would then
     * throw.
     */
    private View row(int index) {
        idle();
        RecyclerView list = game.findViewById(R.id.dialog_list_recycler);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * Reads the text of one cell view, chosen by its id, in the list row at that adapter position.
     */
    private String cell(int row, int cell) {
        return ((TextView) row(row).findViewById(cell)).getText().toString();
    }

    private void click(int id) {
        game.findViewById(id).performClick();
    }

    @Test
    public void messageDialogShowsColouredTextAndAnswersWithItsButtons() throws Exception {
        // Style 0 shows plain text. The {FF0000} tag is removed from the caption and becomes a
        // span of 0xFFFF0000, which is the given RGB with full alpha added. The tag inside the
        // text is also removed, and the empty second button text shows as "X".
        game.dialogManager.show(1, 0, "{FF0000}Regras", "Linha 1\n{00FF00}Linha 2", "Aceitar", "");
        assertEquals(View.VISIBLE, game.findViewById(R.id.dialog_game).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.dialog_list_layout).getVisibility());
        Spanned caption = (Spanned) text(R.id.dialog_caption).getText();
        assertEquals("Regras", caption.toString());
        assertEquals(0xFFFF0000, caption.getSpans(0, caption.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("Linha 1\nLinha 2", text(R.id.dialog_text).getText().toString());
        assertEquals("X", text(R.id.button_negative_text).getText().toString());

        // The positive button reports 1 and the negative one reports 0. Both carry row -1 and an
        // empty input, which is why each expected line ends in a space. The negative tap is still
        // recorded after the positive one.
        click(R.id.button_positive);
        click(R.id.button_negative);
        assertEquals(List.of("DialogManager OnDialogResponse 1 -1 ", "DialogManager OnDialogResponse 0 -1 "), engineCalls());
    }

    @Test
    public void inputAndPasswordDialogsSendTheTypedText() throws Exception {
        // Style 1 takes typed text and drops the line break, so "Ana\nSilva" goes out as
        // "AnaSilva".
        game.dialogManager.show(1, 1, "Nome", "Digite", "OK", "Sair");
        text(R.id.dialog_input).setText("Ana\nSilva");
        click(R.id.button_positive);
        // Style 3 clears the input left over from the previous dialog and sets the password
        // variation. The negative button also sends the typed text, with 0.
        game.dialogManager.show(2, 3, "Senha", "Digite", "OK", "Sair");
        assertEquals("", text(R.id.dialog_input).getText().toString());
        int variation = text(R.id.dialog_input).getInputType() & InputType.TYPE_MASK_VARIATION;
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, variation);
        text(R.id.dialog_input).setText("segredo");
        click(R.id.button_negative);
        assertEquals(List.of("DialogManager OnDialogResponse 1 -1 AnaSilva", "DialogManager OnDialogResponse 0 -1 segredo"), engineCalls());
    }

    @Test
    public void listDialogSelectsThenConfirmsARow() throws Exception {
        // Style 2 gives one row per line of the text, with colour tags removed (so the row reads
        // "Faca"), and it hides the tablist header row.
        game.dialogManager.show(3, 2, "Loja", "Pistola\n{FFFF00}Faca\nTaco", "Comprar", "Sair");
        RecyclerView list = game.findViewById(R.id.dialog_list_recycler);
        idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, game.findViewById(R.id.dialog_tablist_row).getVisibility());
        // Row 0 starts out marked, so a positive tap before any row tap answers with row 0,
        // "Pistola".
        int marked = ((ColorDrawable) row(0).getBackground()).getColor();
        click(R.id.button_positive);
        // A first tap on row 1 only moves the mark and clears row 0's background to 0. In the
        // tablist test below, one tap followed by the positive button gives a single response. So
        // here the second tap, on the already marked row, adds one "Faca" entry and the positive
        // button adds the other.
        row(1).performClick();
        assertEquals(marked, ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) row(0).getBackground()).getColor());
        row(1).performClick();
        click(R.id.button_positive);
        assertEquals(List.of("DialogManager OnDialogResponse 1 0 Pistola", "DialogManager OnDialogResponse 1 1 Faca",
                "DialogManager OnDialogResponse 1 1 Faca"), engineCalls());
    }

    @Test
    public void tablistsCollapseTabsAndSendTheFirstColumn() throws Exception {
        // Style 5 takes the first line as headers: "Modelo\tPreco" fills two header fields and the
        // unused third one is hidden. A run of tabs counts as one separator, so in
        // "Infernus\t\t\t500000" the price lands in the second cell.
        game.dialogManager.show(4, 5, "Carros", "Modelo\tPreco\n{FF0000}Infernus\t\t\t500000\nSultan\t90000", "OK", "X");
        assertEquals(View.VISIBLE, game.findViewById(R.id.dialog_tablist_row).getVisibility());
        assertEquals("Preco", text(R.id.dialog_field2).getText().toString());
        assertEquals(View.GONE, game.findViewById(R.id.dialog_field3).getVisibility());
        assertEquals("500000", cell(0, R.id.dialog_cell2));
        // each header is as wide as the widest cell of its column, and the cells take that width
        int nameWidth = text(R.id.dialog_field1).getLayoutParams().width;
        assertTrue(nameWidth > text(R.id.dialog_field2).getLayoutParams().width);
        assertEquals(nameWidth, row(1).findViewById(R.id.dialog_cell1).getLayoutParams().width);
        // One tap marks Sultan, and the positive button then sends only the first column,
        // "Sultan", with row 1.
        row(1).performClick();
        click(R.id.button_positive);

        // Style 4 is a tablist without a header line, so the header row is hidden and the first
        // line becomes row 0. With no tap, the positive button answers with that row's first
        // column, "Grove".
        game.dialogManager.show(5, 4, "Casas", "Grove\t\t1\nIdlewood\t2", "OK", "X");
        assertEquals(View.GONE, game.findViewById(R.id.dialog_tablist_row).getVisibility());
        assertEquals("1", cell(0, R.id.dialog_cell2));
        click(R.id.button_positive);
        assertEquals(List.of("DialogManager OnDialogResponse 1 1 Sultan", "DialogManager OnDialogResponse 1 0 Grove"), engineCalls());
    }

    @Test
    public void anotherDialogReplacesTheShownOneAndInputDialogsMakeRoomForTheKeyboard() {
        // Showing the same id again while that dialog is up leaves the displayed text unchanged,
        // while a different id replaces it.
        game.dialogManager.show(1, 0, "Um", "Primeiro", "OK", "X");
        game.dialogManager.show(1, 0, "Um", "Outro texto", "OK", "X");
        assertEquals("Primeiro", text(R.id.dialog_text).getText().toString());
        game.dialogManager.show(2, 1, "Dois", "Segundo", "OK", "X");
        assertEquals("Segundo", text(R.id.dialog_text).getText().toString());

        View dialog = game.findViewById(R.id.dialog_game);
        // With a keyboard height of 400, the dialog moves to the top (vertical bias 0) and the
        // text area gets a fixed positive height. Passing 0 puts it back at the centre, with bias
        // 0.5.
        game.dialogManager.adjustLayoutHeight(400);
        assertEquals(0f, ((ConstraintLayout.LayoutParams) dialog.getLayoutParams()).verticalBias, 0);
        assertTrue(game.findViewById(R.id.dialog_text_layout).getLayoutParams().height > 0);
        game.dialogManager.adjustLayoutHeight(0);
        assertEquals(0.5f, ((ConstraintLayout.LayoutParams) dialog.getLayoutParams()).verticalBias, 0);

        game.dialogManager.dismiss();
        assertFalse(game.dialogManager.isShowing());
        assertEquals(View.GONE, dialog.getVisibility());
    }
}
