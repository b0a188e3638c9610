/*
 * Static helpers that build a platform AlertDialog and show it at once, with button clicks going
 * to the listeners passed in. The first form cannot be dismissed without pressing a button and
 * takes its button texts from string resources. The second form takes its button texts from the
 * caller and keeps the builder's default cancellable setting.
 */
package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import apollo.hos.R;

/**
 * Message dialogs with one or two buttons.
 */
public class DialogHandler {

    /**
     * Message with an OK button and, when showCancel is set, a Cancel button.
     */
    public static void showMessage(Context context, String title, String message, boolean showCancel,
                                   DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), okListener);
        // Without showCancel only the OK button exists, so cancelListener is never called.
        if (showCancel) {
            builder.setNegativeButton(context.getString(R.string.cancel), cancelListener);
        }
        builder.show();
    }

    /**
     * Message with two buttons of the given texts.
     */
    public static void showMessage(Context context, String title, String message, String positiveText, String negativeText,
                                   DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // A null listener is allowed here; that button then only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }
}
