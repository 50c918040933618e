/*
 * Lets the user type text and mirrors it live into a ShowTextView preview.
 */
package com.renravo.clipcut.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.animtext.ShowTextView;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class ClipTextActivity extends FragmentActivityTemplate {
    private EditText editText;
    private InputMethodManager imm;
    private ShowTextView showTextView;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_text);
        editText = (EditText) findViewById(R.id.edit_text);
        // The preview view id comes from a different generated R class than the layout does.
        showTextView = (ShowTextView) findViewById(com.mivimex.giphy.R.id.show_text_view);
        imm = (InputMethodManager) editText.getContext().getSystemService("input_method");
        // After every edit, the preview receives the current Editable directly and is invalidated
        // so it redraws with the new text; the other two callbacks are left empty.
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                showTextView.charSequence = editable;
                showTextView.invalidate();
                Log.i("MyData", " char Sequence ");
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
    }
}
