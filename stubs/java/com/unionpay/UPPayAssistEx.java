// Stand-in for com.unionpay.UPPayAssistEx (UnionPay payment control, an outside service not
// available here): startPay never pays. It answers the activity, on the main thread, through its
// onActivityResult with an intent whose "pay_result" is "cancel" (unpaid), unless a test has set
// another answer with setPayResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;
    private static String payResult = "cancel";

    /** For tests only: the pay_result the next startPay calls answer with. */
    public static void setPayResult(String result) {
        payResult = result;
    }

    /**
     * The spId, sysProvide, tn and mode arguments are ignored in this stub, while the real
     * UnionPay control starts payment of the order given by tn in the environment given by mode.
     */
    public static int startPay(final Activity activity, String spId, String sysProvide, String tn, String mode) {
        final Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new IllegalStateException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return 0;
    }
}
