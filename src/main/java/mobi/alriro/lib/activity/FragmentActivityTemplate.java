/*
 * A FragmentActivity base class that shares one non-cancelable progress dialog across its show and
 * dismiss calls.
 */
package mobi.alriro.lib.activity;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens: a FragmentActivity with a modal wait dialog.
 */
public class FragmentActivityTemplate extends FragmentActivity {

    private ProgressDialog processDialog;

    public void showProcessDialog() {
        // The dialog is created on the first call and reused after that. Because it is not
        // cancelable, the back key cannot close it.
        if (processDialog == null) {
            processDialog = new ProgressDialog(this);
            processDialog.setCancelable(false);
        }
        // Does not show the dialog while the activity is finishing, since its window is going
        // away.
        if (!isFinishing()) {
            processDialog.show();
        }
    }

    public void dismissProcessDialog() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity is destroyed, so the dialog's window is not
        // left attached to it.
        dismissProcessDialog();
        super.onDestroy();
    }
}
