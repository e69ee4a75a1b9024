/*
 * Drives one in-game dialog overlay, built from views already in the activity layout, for dialog
 * types 0 to 5: text (0), text input (1), masked input (3), and lists (2, 4, and 5, whose first
 * row is a header). show records the request, makes the overlay visible and runs prepare, which
 * resets state, fills the text or list rows, wires the buttons, builds a fresh list adapter and
 * sizes the list after layout. selectedIndex and selectedText are shared state. The input watcher,
 * the list listeners and fillContent write them, and every button press or confirmed item sends
 * them through the native OnDialogResponse. adjustLayoutHeight is called separately to move input
 * dialogs out of the keyboard's way.
 */
package com.selnorex.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.nvidia.devtech.NvEventQueueActivity;
import com.playvicio.game.R;
import com.playvicio.game.SpeedyLinearLayoutManager;
import com.playvicio.game.UiUtils;
import com.playvicio.game.view.CustomRecyclerView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DialogManager {
    private final NvEventQueueActivity activity;
    private final View dialogView;
    private final View bodyView;
    private final View textLayout;
    private final View inputLayout;
    private final View listLayout;
    private final View tabRow;
    private final View listView;
    private final TextView captionText;
    private final TextView bodyText;
    private final EditText inputField;
    private final CustomRecyclerView recyclerView;
    /**
     * Four header cells, used only by type 5. Header columns beyond the fourth are dropped.
     */
    private final TextView[] fieldTexts = new TextView[4];
    private final View positiveButton;
    private final View negativeButton;
    private final TextView positiveText;
    private final TextView negativeText;
    /**
     * Raw row strings for list dialogs. reset clears them, fillContent refills them, and setUpList
     * hands them to the new adapter.
     */
    private final ArrayList<String> items = new ArrayList<>();
    private DialogListAdapter adapter;
    /**
     * Click, show and hide are loaded from resources and passed on to the list adapter. Expand and
     * collapse are built in code.
     */
    private Animation clickAnimation = null, showAnimation = null, hideAnimation = null, expandAnimation = null, collapseAnimation = null;

    private boolean showing = false;
    /**
     * Compared in show to decide whether an incoming request replaces the dialog already on
     * screen.
     */
    private int dialogId = 0;
    private int dialogType = 0;
    private String title = "";
    private String content = "";
    private String positiveLabel = "";
    private String negativeLabel = "";
    /**
     * Stays -1 for text and input dialogs. fillContent sets it to 0 for lists, and it is sent
     * unchanged with every response.
     */
    private int selectedIndex = -1;
    private String selectedText = "";
    /**
     * Pixel width per header column. It is seeded from the header text in fillContent and then
     * widened by adapter.measureColumns in sizeLayouts.
     */
    private int[] columnWidths = {0, 0, 0, 0};

    public DialogManager(NvEventQueueActivity activity) {
        this.activity = activity;
        this.dialogView = activity.findViewById(R.id.dialog_game);
        this.bodyView = dialogView.findViewById(R.id.dialog_body);

        clickAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.scale);
        showAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.button_show_alpha);
        hideAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.button_hide_alpha);

        // Animates the vertical bias from 0 (top) to 0.5 (centred) over 200 ms. For example,
        // interpolatedTime 0.5 gives a bias of 0.25, and setFillAfter keeps the final value when
        // the animation ends.
        expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) dialogView.getLayoutParams();
                params.verticalBias = 0 + (0.5f * interpolatedTime);
                dialogView.setLayoutParams(params);
            }
        };
        expandAnimation.setDuration(200);
        expandAnimation.setFillAfter(true);

        // The reverse movement: the bias goes from 0.5 down to 0, so at interpolatedTime 0.5 it is
        // 0.25.
        collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) dialogView.getLayoutParams();
                params.verticalBias = 0.5f - (0.5f * interpolatedTime);
                dialogView.setLayoutParams(params);
            }
        };
        collapseAnimation.setDuration(200);
        collapseAnimation.setFillAfter(true);

        this.textLayout = dialogView.findViewById(R.id.dialog_text_layout);
        this.inputLayout = dialogView.findViewById(R.id.dialog_input_layout);
        this.listLayout = dialogView.findViewById(R.id.dialog_list_layout);
        this.tabRow = dialogView.findViewById(R.id.dialog_tablist_row);
        this.listView = dialogView.findViewById(R.id.dialog_list);
        dialogView.findViewById(R.id.dialog_buttons);
        this.captionText = dialogView.findViewById(R.id.dialog_caption);
        this.bodyText = dialogView.findViewById(R.id.dialog_text);
        this.inputField = dialogView.findViewById(R.id.dialog_input);
        this.fieldTexts[0] = dialogView.findViewById(R.id.dialog_field1);
        this.fieldTexts[1] = dialogView.findViewById(R.id.dialog_field2);
        this.fieldTexts[2] = dialogView.findViewById(R.id.dialog_field3);
        this.fieldTexts[3] = dialogView.findViewById(R.id.dialog_field4);
        this.recyclerView = dialogView.findViewById(R.id.dialog_list_recycler);
        this.positiveButton = dialogView.findViewById(R.id.button_positive);
        this.negativeButton = dialogView.findViewById(R.id.button_negative);
        this.positiveText = dialogView.findViewById(R.id.button_positive_text);
        this.negativeText = dialogView.findViewById(R.id.button_negative_text);

        // Starts hidden. Only show makes it visible.
        dialogView.setVisibility(View.GONE);
    }

    /**
     * Only acts while a type 1 or 3 dialog is showing. At 150 or less, the text area returns to
     * wrap-content and the dialog is centred. Above 150 (for example 300), the text area is capped
     * at 104 dp and the dialog is pinned to the top with bias 0.
     */
    public void adjustLayoutHeight(int popOverHeight) {
        // only the input dialogs (types 1 and 3) move up for the keyboard
        if (isShowing() && (dialogType == 1 || dialogType == 3)) {
            if (popOverHeight <= 150) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) textLayout.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textLayout.setLayoutParams(params);

                ConstraintLayout.LayoutParams dialogParams = (ConstraintLayout.LayoutParams) dialogView.getLayoutParams();
                dialogParams.verticalBias = 0.5f;
                dialogView.setLayoutParams(dialogParams);
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) textLayout.getLayoutParams();
                params.height = (int) UiUtils.dpToPx(activity, 104);
                textLayout.setLayoutParams(params);

                ConstraintLayout.LayoutParams dialogParams = (ConstraintLayout.LayoutParams) dialogView.getLayoutParams();
                dialogParams.verticalBias = 0f;
                dialogView.setLayoutParams(dialogParams);
            }
        }
    }

    /**
     * Receives the button code (1 positive, 0 negative), the selected list index and the encoded
     * text.
     */
    private native void OnDialogResponse(int type, int selectedIndex, byte[] selectedText);

    /**
     * Newlines are stripped before encoding to windows-1252. String.getBytes substitutes
     * characters that charset cannot hold. If the charset were unsupported, the exception is
     * printed and no response is sent at all.
     */
    private void sendResponse(int type, int selectedIndex, String selectedText) {
        try {
            OnDialogResponse(type, selectedIndex, selectedText.replace("\n", "").getBytes("windows-1252"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 1 and 3 differ only in input type: 3 adds the password variation, so typed text is
     * masked. Types 2 and 4 hide the header row, while 5 shows it. Any other value matches no case
     * and leaves the visibility from the previous dialog unchanged.
     */
    void applyDialogType(int type) {
        switch (type) {
            case 0:
                textLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                break;
            case 1:
                textLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.VISIBLE);
                inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
                listLayout.setVisibility(View.GONE);
                break;
            case 3:
                textLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.VISIBLE);
                inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                listLayout.setVisibility(View.GONE);
                break;
            case 2:
            case 4:
                textLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                tabRow.setVisibility(View.GONE);
                break;
            case 5:
                textLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                tabRow.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * When a dialog is already showing with the same id, the call does nothing, so its content is
     * not refreshed. With a different id, dismiss clears showing first, so the recursive call
     * takes the first branch and recurses only once.
     */
    public void show(int dialogId, int dialogType, String title, String content, String positiveLabel, String negativeLabel) {
        if (!isShowing()) {
            this.dialogId = dialogId;
            this.dialogType = dialogType;
            this.title = title;
            this.content = content;
            this.positiveLabel = positiveLabel;
            this.negativeLabel = negativeLabel;

            // The overlay is made visible before prepare so that the post in sizeLayouts measures
            // real widths. A GONE view reports width 0.
            dialogView.setVisibility(View.VISIBLE);
            showing = true;

            prepare();
        } else if (this.dialogId != dialogId) {
            dismiss();
            show(dialogId, dialogType, title, content, positiveLabel, negativeLabel);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Hides the soft keyboard and any running animation, but keeps the selection and rows. Those
     * are cleared by reset on the next show.
     */
    public void dismiss() {
        if (isShowing()) {
            if (activity.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
            dialogView.clearAnimation();
            dialogView.setVisibility(View.GONE);
            showing = false;
        }
    }

    /**
     * Undoes what adjustLayoutHeight and earlier dialogs changed: restores wrap-content height and
     * centre bias, and clears rows, input, selection and column widths.
     */
    void reset() {
        textLayout.clearAnimation();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) textLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textLayout.setLayoutParams(params);

        dialogView.clearAnimation();
        ConstraintLayout.LayoutParams dialogParams = (ConstraintLayout.LayoutParams) dialogView.getLayoutParams();
        dialogParams.verticalBias = 0.5f;
        dialogView.setLayoutParams(dialogParams);

        items.clear();
        // Setting the text can fire TextWatchers added by earlier shows, which write selectedText.
        // Resetting selectedText afterwards overrides whatever they wrote.
        inputField.setText("");
        selectedIndex = -1;
        selectedText = "";
        columnWidths[0] = 0;
        columnWidths[1] = 0;
        columnWidths[2] = 0;
        columnWidths[3] = 0;
    }

    /**
     * An empty negative label is shown as "X". Both buttons send the current selection: positive
     * with code 1, negative with code 0. For input dialogs, selectedText holds the field contents
     * through the watcher.
     */
    void bindButtons() {
        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        positiveText.setText(positiveLabel);
        negativeText.setText(negativeLabel);
        if (negativeLabel.length() == 0) {
            negativeText.setText("X");
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                sendResponse(1, selectedIndex, selectedText);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                sendResponse(0, selectedIndex, selectedText);
            }
        });
        // Each edit copies the whole field into selectedText, so a button press sends exactly what
        // is typed.
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedText = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Text types render the content as HTML in the body. List types split it into rows, keep the
     * type 5 header out of items, and preselect the first data row.
     */
    void fillContent() {
        applyDialogType(dialogType);

        this.captionText.setText(Html.fromHtml(UiUtils.toHtml(title)));

        switch (dialogType) {
            case 0:
            case 1:
            case 3:
                this.bodyText.setText(Html.fromHtml(UiUtils.toHtml(content)));
                break;
            default:
                // list dialogs other than type 2 collapse runs of tabs into one
                if (dialogType != 2) {
                    StringBuilder stringBuilder = new StringBuilder(content);
                    // For example, "Name\t\t\tScore" becomes "Name\tScore", so a later split on
                    // tabs yields no empty columns.
                    for (int i = 0; i < stringBuilder.length(); i++) {
                        if (stringBuilder.charAt(i) == '\t') {
                            while (i + 1 < stringBuilder.length() && stringBuilder.charAt(i + 1) == '\t')
                                stringBuilder.deleteCharAt(i + 1);
                        }
                    }
                    content = stringBuilder.toString();
                }
                // Lists start with the first item preselected, so pressing the positive button
                // without tapping a row sends index 0.
                selectedIndex = 0;
                // String.split drops trailing empty strings, so a trailing newline adds no blank
                // row.
                String[] rows = content.split("\n");
                for (int i = 0; i < rows.length; i++) {
                    if (i == 0 && dialogType == 5) {
                        // first row of a tablist holds the column headers
                        String[] columns = rows[i].split("\t");
                        int numColumns = columns.length;
                        // For example, "Name\tScore\tLevel" gives 3 columns, and the fourth header
                        // cell is hidden.
                        numColumns = numColumns > 4 ? 4 : numColumns;
                        for (int col = 0; col < 4; col++) {
                            if (numColumns <= col) {
                                fieldTexts[col].setVisibility(View.GONE);
                            } else {
                                fieldTexts[col].setVisibility(View.VISIBLE);
                                // Width is 32 dp of padding plus the measured width of the
                                // rendered header text in that cell's paint.
                                columnWidths[col] = (int) UiUtils.dpToPx(activity, 32) + UiUtils.measureTextWidth(Html.fromHtml(UiUtils.toHtml(columns[col])).toString(), fieldTexts[col].getPaint());
                                fieldTexts[col].setText(Html.fromHtml(UiUtils.toHtml(columns[col])));
                            }
                        }
                    } else {
                        // The initial selectedText comes from the first data row: row 1 for type 5
                        // (row 0 is the header) and row 0 otherwise. Types 4 and 5 keep only the
                        // first line of the plain-text conversion.
                        if ((i == 1 && dialogType == 5) || i == 0) {
                            String rowText = UiUtils.toPlainText(rows[i]);
                            if (dialogType == 5 || dialogType == 4) {
                                rowText = rowText.split("\n")[0];
                            }
                            selectedText = rowText;
                        }
                        // The type 5 header is never added, so adapter index 0 is content row 1.
                        items.add(rows[i]);
                    }
                }
        }
    }

    /**
     * Change animations are turned off so rebinding a row does not cross-fade. A new adapter is
     * created on each prepare, and its last flag is true for types 4 and 5.
     */
    void setUpList() {
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (null != animator) {
            animator.setSupportsChangeAnimations(false);
            recyclerView.setItemAnimator(animator);
        }

        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(activity, SpeedyLinearLayoutManager.VERTICAL, false));
        adapter = new DialogListAdapter(items, activity, showAnimation, hideAnimation, clickAnimation, dialogType == 4 || dialogType == 5);
        this.adapter.setOnItemSelectedListener(new DialogListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String selected) {
                selectedIndex = index;
                selectedText = selected;
            }
        });
        this.adapter.setOnItemConfirmedListener(new DialogListAdapter.OnItemConfirmedListener() {
            @Override
            public void onItemConfirmed() {
                // A confirmed item answers exactly as the positive button does, with code 1 and
                // the current selection.
                sendResponse(1, selectedIndex, selectedText);
            }
        });
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * All three list containers are first set to wrap-content so they measure to their rows. The
     * post runs after that layout pass.
     */
    void sizeLayouts() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) listLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        listLayout.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        listView.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        recyclerView.setLayoutParams(layoutParams);

        // measure after layout, then stretch the list if the body is wider
        bodyView.post(new Runnable() {
            public void run() {
                // If the body is wider than the list, the containers get width 0, which a
                // ConstraintLayout child treats as stretch-to-constraints. The adapter is then
                // told to fill the width. Otherwise the rows stay at their natural width.
                if (bodyView.getWidth() > listView.getWidth()) {
                    if (bodyView.getWidth() > listLayout.getWidth()) {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) listLayout.getLayoutParams();
                        params.width = 0;
                        listLayout.setLayoutParams(params);
                    }
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) listView.getLayoutParams();
                    params.width = 0;
                    listView.setLayoutParams(params);

                    params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
                    params.width = 0;
                    recyclerView.setLayoutParams(params);

                    adapter.setFillWidth(true);
                } else {
                    adapter.setFillWidth(false);
                }
                // For tablists, the adapter returns the final column widths, and the header cells
                // are sized to them so headers line up with the row columns.
                if (dialogType == 5) {
                    columnWidths = adapter.measureColumns(columnWidths);
                    for (int i = 0; i < 4; i++) {
                        ViewGroup.LayoutParams params = fieldTexts[i].getLayoutParams();
                        params.width = columnWidths[i];
                        fieldTexts[i].setLayoutParams(params);
                    }
                }
            }
        });
    }

    /**
     * The order matters. reset must run before fillContent appends rows and writes the selection.
     * setUpList needs the filled rows, and sizeLayouts uses the adapter that setUpList creates.
     */
    void prepare() {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        reset();
        fillContent();
        bindButtons();
        setUpList();
        sizeLayouts();
    }
}
