/*
 * Wraps one ProgressDialog made for an activity, so show and dismiss act on the same dialog each
 * time.
 */
package zenvivio.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A progress dialog with a message.
 */
public class LoadingUtils {
    private final ProgressDialog dialog;

    public LoadingUtils(Activity activity, String message) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
    }

    public void showPD() {
        dialog.show();
    }

    public void dismissPD() {
        dialog.dismiss();
    }
}
