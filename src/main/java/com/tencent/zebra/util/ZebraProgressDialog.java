/*
 * Builds and immediately shows a ProgressDialog styled from app resources, with a custom layout
 * whose text view shows the message; show is an alias for createProgressDialog. Any failure is
 * logged and null is returned, so callers must check the result.
 */
package com.tencent.zebra.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

import com.tencent.obdevio.R;
import com.tencent.zebra.util.log.ZebraLog;

public class ZebraProgressDialog extends ProgressDialog {
    public static final String TAG = "ZebraProgressDialog";

    public ZebraProgressDialog(Context context) {
        super(context);
    }

    public ZebraProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressDialog createProgressDialog(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        try {
            ProgressDialog dialog = new ProgressDialog(context, R.style.qZoneInputDialog);
            dialog.setIndeterminate(indeterminate);
            dialog.setCancelable(cancelable);
            // The dialog is shown before its layout is set because the first show runs the
            // dialog's own creation, which installs the stock layout; setting the custom one
            // afterwards replaces it.
            dialog.show();
            dialog.getWindow().setContentView(R.layout.qcamer_zebra_progress_dialog);

            dialog.setContentView(R.layout.qcamer_zebra_progress_dialog);

            // Only the message is displayed, in the layout's text view.
            TextView t = (TextView) dialog.findViewById(R.id.progress_dialog_text);

            t.setText(message);
            return dialog;
        } catch (Throwable e) {
            // Any Throwable, such as a missing view, is logged and yields null.
            ZebraLog.log(TAG, "show", e);
        }

        return null;
    }

    /** The styled dialog, under the platform's name that its callers use. */
    public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        return createProgressDialog(context, title, message, indeterminate, cancelable);
    }
}
