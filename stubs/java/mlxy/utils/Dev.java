// Stand-in for mlxy.utils.Dev (the dp helper shipped with JDAddressSelector, not served here):
// converts dp to pixels with the context's display density.
package mlxy.utils;

import android.content.Context;

public class Dev {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
