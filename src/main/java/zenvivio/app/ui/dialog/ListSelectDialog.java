/*
 * Shows a list of strings as a dialog; tapping any item dismisses it, and the tapped index is not
 * used.
 */
package zenvivio.app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.List;

/**
 * Lists the given strings; a tap on one closes the dialog.
 */
public class ListSelectDialog extends DialogFragment {
    private final List<String> list;

    public ListSelectDialog(List<String> list) {
        this.list = list;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Items appear in the list's order, and the list is read only when the dialog is created.
        return new AlertDialog.Builder(getActivity())
                .setItems(list.toArray(new String[0]), (dialog, which) -> dismiss())
                .create();
    }
}
