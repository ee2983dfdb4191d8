// Stand-in for com.kaopiz.kprogresshud.KProgressHUD (KProgressHUD, not served here): a dialog with
// a spinning indicator on a rounded dark panel over a dimmed screen, built in code.
package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class KProgressHUD {

    /**
     * Only the indeterminate spinner exists in this stub, whereas KProgressHUD also has pie,
     * annular and bar styles for determinate progress.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private boolean cancellable;
    private int animateSpeed = 1;
    private float dimAmount;
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /**
     * The speed is stored but never read here, so the spinner keeps its default pace, whereas in
     * KProgressHUD it scales the spinner's speed.
     */
    public KProgressHUD setAnimationSpeed(int scale) {
        this.animateSpeed = scale;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return this;
        }
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int size = (int) (100 * context.getResources().getDisplayMetrics().density);
            FrameLayout panel = new FrameLayout(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#b0000000"));
            background.setCornerRadius(size / 10f);
            panel.setBackground(background);
            ProgressBar spinner = new ProgressBar(context);
            spinner.setIndeterminate(true);
            panel.addView(spinner, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
            dialog.setContentView(panel, new FrameLayout.LayoutParams(size, size));
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dimAmount);
            window.setGravity(Gravity.CENTER);
        }
        dialog.setCancelable(cancellable);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
