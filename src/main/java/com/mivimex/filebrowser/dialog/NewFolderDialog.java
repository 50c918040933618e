/*
 * Dialog that asks for a new folder name, blocks typed or pasted text that matches a character
 * pattern, and passes Cancel and Confirm taps to a ButtonListener. The two buttons are wired only
 * once setClickListener gets a non-null listener. The caller reads the result through
 * getInputText, which falls back to the field's hint when nothing was typed.
 */
package com.mivimex.filebrowser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivimex.filebrowser.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewFolderDialog extends Dialog implements View.OnClickListener {


    private EditText inputView;
    private View clearView;
    private ButtonListener clickListener;
    private TextView cancelView;
    private TextView confirmView;

    public NewFolderDialog(Context context) {
        super(context, R.style.dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_newfolder, null);
        cancelView = (TextView) contentView.findViewById(R.id.dialog_custom_cancel);
        inputView = (EditText) contentView.findViewById(R.id.edit_input);
        clearView = contentView.findViewById(R.id.btn_clear);
        confirmView = (TextView) contentView.findViewById(R.id.dialog_custom_confirm);
        // The clear button only empties the field and is wired here in the constructor,
        // independent of setClickListener.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.setText("");
            }
        });
        // Rejects input containing special characters or emoji
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String speChat="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f  ]|[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                // Returning an empty string drops the whole inserted chunk if any one of its
                // characters matches, so pasting "ab#c" inserts nothing; returning null keeps the
                // input as typed.
                if (matcher.find())
                    return "";
                else
                    return null;
            }
        };
        inputView.setFilters(new InputFilter[]{inputFilter});

        setContentView(contentView);
    }

    public void focusInput() {
        inputView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; only the two buttons registered in setClickListener reach here, and
        // clickListener is set by then.
        if (v.getId() == R.id.dialog_custom_cancel) {
            clickListener.onCancel(v);
        } else if (v.getId() == R.id.dialog_custom_confirm) {
            clickListener.onConfirm(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public String getInputText() {
        String text = inputView.getText().toString().trim();
        // Whitespace-only input trims to empty and so also falls through to the hint.
        if (text != null && !text.equals("")) {
            return text;
        } else {
            // A blank entry yields the trimmed hint text as the folder name.
            return inputView.getHint().toString().trim();
        }
    }

    public void setClickListener(ButtonListener listener) {
        // A null listener leaves the buttons unwired and keeps any earlier listener.
        if (listener != null) {
            confirmView.setOnClickListener(this);
            cancelView.setOnClickListener(this);
            this.clickListener = listener;
        }
    }

    public interface ButtonListener {
        void onConfirm(View view);
        void onCancel(View view);
    }


}
