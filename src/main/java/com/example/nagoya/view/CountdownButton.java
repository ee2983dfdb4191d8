/*
 * Wraps the click listener so each click starts a one-second-tick CountDownTimer before the
 * caller's code runs. The timer field doubles as the running flag. The saved label is restored on
 * finish or on reset. setEnabled(true) is routed to reset while the timer runs, and the class's
 * own enable and disable calls go straight to super to avoid that path.
 */
package com.example.nagoya.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "get SMS code" button. A click disables it and starts a 60 second countdown shown on the
 * button ("59s", "58s", ...) before the caller's listener runs; when it ends the original label
 * comes back and the button is enabled again. The caller re-enables it with setEnabled(true)
 * (which also ends a running countdown) when the number is invalid, and calls reset() when the
 * request fails, so another code can be asked for at once.
 */
public class CountdownButton extends AppCompatButton {
    private static final long TOTAL_MILLIS = 60 * 1000;

    private CountDownTimer timer;
    /**
     * Text before the countdown, put back by reset.
     */
    private CharSequence label;

    public CountdownButton(Context context) {
        super(context);
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The countdown starts first, so the caller's listener can already call setEnabled(true)
        // or reset() to undo it.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountdown();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    private void startCountdown() {
        // Drops any earlier timer so two can never tick at once.
        cancel();
        label = getText();
        // super skips the override, which only acts on enabling.
        super.setEnabled(false);
        // Shows "60s" at once instead of waiting for the first tick.
        setText(TOTAL_MILLIS / 1000 + "s");
        timer = new CountDownTimer(TOTAL_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 58,990 ms left shows "59s" and the last tick never shows "0s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // The finished timer is cancelled again and cleared, so setEnabled works normally
                // afterwards.
                reset();
            }
        };
        timer.start();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling while the countdown runs ends it, so the label is not left as "NNs".
        if (enabled && timer != null) {
            reset();
            return;
        }
        super.setEnabled(enabled);
    }

    /** Ends the countdown, puts the label back and enables the button. */
    public void reset() {
        cancel();
        if (label != null) {
            setText(label);
        }
        // super keeps this from going back through the setEnabled override.
        super.setEnabled(true);
    }

    /** Stops the countdown (e.g. when the screen is destroyed). */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            // A null timer means no countdown is running, which setEnabled relies on.
            timer = null;
        }
    }

    public void setButtonBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
    }
}
