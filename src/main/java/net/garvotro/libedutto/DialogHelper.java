/*
 * Builds and shows the app's alert, confirm and check-box option dialogs with AlertDialog.Builder.
 * Each button goes through forward, which turns the dialog's click into a View.OnClickListener
 * call that receives the pressed button. Every method shows the dialog at once and returns it.
 */
package net.garvotro.libedutto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Builds the app's dialogs. A button's listener gets the button's view.
 */
public class DialogHelper {

    /**
     * One button; listener may be null.
     */
    public static AlertDialog showAlert(Context context, String title, String message, String buttonText,
            boolean cancelable, final View.OnClickListener listener) {
        // A null title leaves the dialog with no title area; cancelable decides whether back or an
        // outside touch can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton(buttonText, forward(listener));
        // show builds and displays the dialog in one step, so the caller gets a dialog that is
        // already visible.
        return builder.show();
    }

    public static AlertDialog showConfirm(Context context, String title, String message, String cancelText,
            View.OnClickListener cancelListener, String confirmText, View.OnClickListener confirmListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(cancelText, forward(cancelListener))
                .setPositiveButton(confirmText, forward(confirmListener)).show();
    }

    /**
     * A confirm dialog with a check box under the message; checkListener hears each change.
     */
    public static AlertDialog showOption(Context context, String title, String message, String checkText,
            View.OnClickListener cancelListener, View.OnClickListener okListener, final OnCheckListener checkListener) {
        // The check box becomes the dialog's custom view, placed below the message.
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(checkText);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // checkListener must not be null; each toggle calls exactly one of its two
                // methods.
                if (checked) {
                    checkListener.onChecked();
                } else {
                    checkListener.onUnchecked();
                }
            }
        });
        // The button labels come from the platform's cancel and OK strings, not from the caller.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(checkBox)
                .setNegativeButton(android.R.string.cancel, forward(cancelListener))
                .setPositiveButton(android.R.string.ok, forward(okListener)).show();
    }

    /**
     * A null listener gives a button that only closes the dialog, because AlertDialog buttons
     * dismiss on click by default.
     */
    private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is the pressed button's constant, for example BUTTON_POSITIVE, so
                    // getButton returns that button's view.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }

    public interface OnCheckListener {
        void onChecked();

        void onUnchecked();
    }
}
