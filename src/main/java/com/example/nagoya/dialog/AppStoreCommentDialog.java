/*
 * Dialog fragment that asks the user to rate the app, offering three choices from one inflated
 * layout. The first two choices set the appstoreversion preference to false, then one opens the
 * market page for this package and the other starts TeaseActivity. The third choice stores a later
 * timestamp under appstorecomment instead. Every choice then dismisses the dialog, which back or
 * an outside tap cannot cancel.
 */
package com.example.nagoya.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.activity.TeaseActivity;
import com.example.nagoya.utils.PreferenceUtils;

/**
 * 显示是否去应用市场评价的dialog
 */

public class AppStoreCommentDialog extends DialogFragment {

    private TextView likeTextView;
    private TextView teaseTextView;
    private TextView finishTextView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the dialog window's background transparent so only the inflated layout shows; the
        // returned view comes from the base class, and the visible content is set on the dialog in
        // onCreateDialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View versionPromptLayout = LayoutInflater.from(getActivity()).inflate(R.layout.goto_appstore_comment_layout, null);
        likeTextView = (TextView) versionPromptLayout.findViewById(R.id.like_text_view);
        likeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissVersionPrompt();
                openAppStore(getActivity(), getActivity().getPackageName());
                dismiss();
            }
        });
        teaseTextView = (TextView) versionPromptLayout.findViewById(R.id.tease_text_view);
        teaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissVersionPrompt();
                startActivity(new Intent(getActivity(), TeaseActivity.class));
                dismiss();
            }
        });
        finishTextView = (TextView) versionPromptLayout.findViewById(R.id.finish_text_view);
        finishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //评价期限
                int more = 2;
                // With more = 2, this adds 2 × 604800000 = 1209600000 ms to the current time, and
                // the resulting epoch-millisecond value is stored under appstorecomment.
                long dismissTime = System.currentTimeMillis() + more * 604800000L;
                PreferenceUtils.putLong(getActivity(), "appstorecomment", dismissTime);
                dismiss();
            }
        });

        // Not cancelable and built with a full-screen style, so the three text views are the only
        // way to close it; the window animation comes from dialogWindowAnim.
        final AlertDialog versionPromptDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.Dialog_FullScreen)
                .setView(versionPromptLayout)
                .setCancelable(false)
                .create();
        versionPromptDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        return versionPromptDialog;
    }

    private void dismissVersionPrompt() {
        PreferenceUtils.putBoolean(getActivity(), "appstoreversion", false);
    }

    /**
     * Opens the market details page for the given package id; if no app handles market URIs, the
     * ActivityNotFoundException is printed and the caller goes on to dismiss the dialog.
     */
    public void openAppStore(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
