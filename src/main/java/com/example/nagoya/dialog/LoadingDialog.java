/*
 * Shows one shared spinner HUD through static methods. show creates the HUD on first use with the
 * given context. dismiss hides it and drops it, so the next show builds a new HUD with the new
 * caller's context.
 */
package com.example.nagoya.dialog;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class LoadingDialog {
    private static KProgressHUD progressHud;

    private static void createProgressHud(Context context) {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.4f);
        }
    }

    public static void show(Context context) {
        createProgressHud(context);
        if (progressHud != null) {
            progressHud.show();
        }
    }

    public static void dismiss() {
        if (progressHud != null) {
            progressHud.dismiss();
            progressHud = null;
        }
    }
}
