package net.garvotro.libedutto.dialog;

import android.view.View;

/**
 * Told when the button of a dialog is pressed.
 */
public interface OnDialogClickListener {
    void onClick(View view);
}
