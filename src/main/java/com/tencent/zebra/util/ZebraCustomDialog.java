/*
 * Builds the plug-in's two-button alert; the three public factories all return the same dialog
 * through newCustomDialog, and bindButton gives each button its text and its dismiss-then-listener
 * click.
 */
package com.tencent.zebra.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.obdevio.R;

/**
 * The plug-in's alert (layout qcamer_zebra_custom_dialog): a title, a message, the negative button on the left and
 * the positive one on the right. Either button dismisses the dialog, then runs its listener if there is one. The
 * caller shows it.
 */
public class ZebraCustomDialog {

    public static Dialog newCustomDialog(Context context, String title, String message, String posText,
            View.OnClickListener posListener, String negText, View.OnClickListener negListener) {
        final Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView or the platform throws; the
        // layout draws its own title view instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.qcamer_zebra_custom_dialog);
        ((TextView) dialog.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialogText)).setText(message);
        // The views are looked up in the content set above, so setContentView must come first;
        // positive maps to the right button, negative to the left.
        bindButton(dialog, R.id.dialogRightBtn, posText, posListener);
        bindButton(dialog, R.id.dialogLeftBtn, negText, negListener);
        return dialog;
    }

    /**
     * Another name for newCustomDialog, with the same arguments and result.
     */
    public static Dialog createDialog(Context context, String title, String message, String posText,
            View.OnClickListener posListener, String negText, View.OnClickListener negListener) {
        return newCustomDialog(context, title, message, posText, posListener, negText, negListener);
    }

    /**
     * A third name for newCustomDialog, again with the same arguments and result.
     */
    public static Dialog create(Context context, String title, String message, String posText,
            View.OnClickListener posListener, String negText, View.OnClickListener negListener) {
        return newCustomDialog(context, title, message, posText, posListener, negText, negListener);
    }

    /**
     * The listener is optional: with null the button still dismisses the dialog.
     */
    private static void bindButton(final Dialog dialog, int id, String text, final View.OnClickListener listener) {
        TextView button = (TextView) dialog.findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal runs before the listener, so a listener that shows a new dialog does
                // so after this one is closed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
