/*
 * Builds a bottom-level choice dialog in code from three stacked text rows: take a photo, pick
 * from the album, or cancel. The first two start another app through the host activity and then
 * close the dialog. The photo comes back to the activity's onActivityResult, not to this fragment.
 */
package com.example.nagoya.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * The avatar source choice of the account screen: take a photo or pick one from the album.
 * The activity's onActivityResult handles request 10 (photo written to userIcon.jpg on external
 * storage, the file the activity uploads) and 11 (picked image in the result's data).
 */
public class SetIconDialog extends DialogFragment {
    /**
     * These codes must equal the ones the activity's onActivityResult tests; changing one here
     * alone makes its result go unhandled.
     */
    private static final int REQUEST_CAMERA = 10;
    private static final int REQUEST_ALBUM = 11;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog whose content is the LinearLayout below, so no layout resource is
        // involved.
        Dialog dialog = new Dialog(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(option("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT asks the camera to write the photo to this fixed file, overwriting
                // any earlier one, which is why the activity reads the file rather than the result
                // data.
                File file = new File(Environment.getExternalStorageDirectory(), "userIcon.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                // Started through the activity, not the fragment, so the request code reaches the
                // activity unchanged.
                getActivity().startActivityForResult(intent, REQUEST_CAMERA);
                // Closed right after launching; the dialog holds no state that the result needs.
                dismiss();
            }
        }));
        layout.addView(option("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image's URI comes back in the result Intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                getActivity().startActivityForResult(intent, REQUEST_ALBUM);
                dismiss();
            }
        }));
        layout.addView(option("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Makes one clickable row. Padding is 14dp converted to pixels, e.g. 14 × 3.0 density = 42px
     * on each side.
     */
    private TextView option(String text, View.OnClickListener listener) {
        TextView view = new TextView(getActivity());
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        view.setText(text);
        view.setOnClickListener(listener);
        return view;
    }
}
