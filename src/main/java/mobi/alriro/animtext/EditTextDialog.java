/*
 * A dialog with one text field and back and done buttons, which opens the soft keyboard shortly
 * after it is created. onCreate inflates the layout, looks up the three views and adds a watcher
 * that stores the latest Editable, which getText returns later. setOnClickListener and setText use
 * views that are only looked up in onCreate. They therefore need the dialog to have been created
 * first, for example by show(), because until then the view fields are null.
 */
package mobi.alriro.animtext;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextDialog extends Dialog {
    private EditText editText;
    /**
     * Set by the watcher after each change and left null until the text changes at least once,
     * either by typing or through setText.
     */
    private Editable editable;
    private View backButton;
    private View doneButton;

    public EditTextDialog(Context context) {
        super(context);
    }

    public EditTextDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 弹出软件盘
     */
    private void showKeyBoard() {
        // new Handler() posts to the calling thread's looper. The 300 ms delay runs the focus and
        // keyboard request after the dialog's window is up rather than during onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //显示输入
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput toggles rather than forces the keyboard, so if the keyboard is
                // already visible this call hides it.
                inputManager.toggleSoftInput(0, 1);
            }
        }, 300L);
    }

    /**
     * Returns the field's live Editable as captured by afterTextChanged, or null when no change
     * has been seen yet.
     */
    public CharSequence getText() {
        if (editable != null) {
            return editable;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_text);
        editText = findViewById(R.id.edit_text);
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.btn_done);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editable = s;
            }
        });
        showKeyBoard();
    }

    /**
     * One listener serves both buttons, so it has to tell them apart by the clicked view.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
        doneButton.setOnClickListener(listener);
    }

    /**
     * Setting the text fires the watcher, so getText reflects it. The cursor is then moved to the
     * end: for "abc" the selection becomes 3.
     */
    public void setText(CharSequence text) {
        editText.setText(text);
        if (editText.getText() != null) {
            editText.setSelection(editText.getText().length());
        }
    }
}
