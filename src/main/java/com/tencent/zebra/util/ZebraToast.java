/*
 * Builds toasts with a custom look: a base layout inflated from resources, a content row with a
 * background, and a centred white TextView. The static makeText factories store the text and
 * duration on a new instance; show then builds the view each time and displays it, or does nothing
 * when inflation fails or no text was set. dipToPx converts the fixed dp sizes using the context's
 * display density.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.obdevio.R;
import com.tencent.zebra.util.log.ZebraLog;

/**
 * Toast封装类
 */
public class ZebraToast {
    public static final String TAG = "ZebraToast";

    //toast显示的时长
    public static final int DURATION_NONE = -1;
    /**
     * The platform's short and long durations.
     */
    public static final int DURATION_SHORT = Toast.LENGTH_SHORT;
    public static final int DURATION_LONG = Toast.LENGTH_LONG;
    public static final int DURATION_EXTRA = 2;

    //Toast显示的文本信息
    private CharSequence text = null;
    /**
     * Short unless setDuration changes it; the value goes straight to Toast.setDuration.
     */
    private int duration = DURATION_SHORT;
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;

    /**
     * Private, so instances come only from the static factories, which set the text and duration.
     */
    private ZebraToast(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
    }

    private void setText(CharSequence text) {
        this.text = text;
    }

    private void setTextFromRes(int res_id) {
        this.setText(resources.getString(res_id));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returns null when the base layout fails to inflate or no text was set; location is the
     * vertical offset from screen centre, in pixels.
     */
    private Toast createView(int location) {
        ViewGroup toastBaseLayout = null;
        try {
            toastBaseLayout = (ViewGroup) inflater.inflate(R.layout.qcamer_zebra_padqq_toast_base, null);
        } catch (InflateException e) {
            ZebraLog.log(TAG, "create", e);
        }
        // Only null text is rejected; an empty string still yields a toast.
        if ((toastBaseLayout == null) || (this.text == null)) {
            ZebraLog.error(TAG, "mInflater.inflate(R.layout.qcamer_zebra_padqq_toast_base, null) is null");
            return null;
        }

        LinearLayout contentLayout = new LinearLayout(context);
        // Full width and wrapped height, with 10dp side margins inside the base layout.
        LayoutParams contentLp = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        contentLp.width = ViewGroup.LayoutParams.FILL_PARENT;
        contentLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setMinimumHeight(dipToPx(context, 42.0F));
        contentLp.gravity = Gravity.TOP;

        contentLp.leftMargin = dipToPx(context, 10.0F);
        contentLp.rightMargin = dipToPx(context, 10.0F);

        /* 设置 content 的背景 */
        contentLayout.setBackgroundResource(R.drawable.qcamer_zebra_tips_popup_win_bg);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setLayoutParams(contentLp);

        TextView textView = new TextView(context);
        ViewGroup.LayoutParams textLp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        textLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Long text is cut with an ellipsis at its end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setMinHeight(dipToPx(context, 10.0F));
        textView.setPadding(dipToPx(context, 10.0F), dipToPx(context, 13.0F), dipToPx(context, 10.0F),
                dipToPx(context, 13.0F));
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(textLp);
        textView.setText(this.text);

        contentLayout.addView(textView);
        toastBaseLayout.addView(contentLayout);

        // The Toast itself is built on the application context, while its view comes from the
        // caller's context.
        Toast toast = new Toast(context.getApplicationContext());
        // Centred on screen and shifted vertically by location, which is 0 when called from show.
        toast.setGravity(Gravity.CENTER, 0, location);
        toast.setView(toastBaseLayout);
        toast.setDuration(duration);

        return toast;
    }

    public void show() {
        // A null toast is skipped silently, so a failure shows nothing.
        Toast toast = createView(0);
        if (toast != null) {
            toast.show();
        }
    }

    private void showAt(int location) {
        Toast toast = createView(location);
        if (toast != null) {
            toast.show();
        }
    }

    private static ZebraToast makeText(Context context, int location, CharSequence text, int duration) {
        // Only the text and duration are stored here; the toast view is built later, when show is
        // called.
        ZebraToast toastHelper = new ZebraToast(context);
        toastHelper.setText(text);
        toastHelper.setDuration(duration);
        return toastHelper;
    }

    private static ZebraToast makeTextFromRes(Context context, int location, int res_id, int duration) {
        // The text is looked up as a string resource right away, so an unknown id fails here
        // rather than at show.
        ZebraToast toastHelper = new ZebraToast(context);
        toastHelper.setTextFromRes(res_id);
        toastHelper.setDuration(duration);
        return toastHelper;
    }

    public static ZebraToast makeText(Context ctx, CharSequence text, int duration) {
        // Public entry point; chain it with show() to display the toast.
        return makeText(ctx, 0, text, duration);
    }

    private static ZebraToast makeTextFromRes(Context ctx, int resId, int duration) {
        return makeTextFromRes(ctx, 0, resId, duration);
    }

    /**
     * 单位dip转换为px
     */
    private static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive sizes; 13dp at
        // density 1.5 gives 19.5 + 0.5 = 20px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * 单位px转换为dip
     */
    private static int pxToDip(Context context, float px) {
        // The inverse of dipToPx, with the same rounding; 31px at density 2 gives 15.5 + 0.5 =
        // 16dp.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
