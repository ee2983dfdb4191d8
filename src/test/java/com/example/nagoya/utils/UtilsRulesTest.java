/*
 * Unit tests for the shared helpers: exact cart totals from PriceCalculator, PriceFormatter's "￥"
 * text and span, PhoneUtils' eleven-digit rule, CountdownButton's sixty-second lock and RxBus
 * filtering by type. The countdown is driven by moving Robolectric's paused main-looper clock, so
 * ticks happen only when the test idles it. The RxBus subscription is removed in finally, because
 * the bus is a singleton shared with other tests.
 */
package com.example.nagoya.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.example.nagoya.bean.CartNotifyRxBean;
import com.example.nagoya.view.CountdownButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscription;
import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cartLineTotalsAreExactAndFormattedToCents() {
        // CartPager uses calculate(price, qty); CartListActivity uses multiply(price, qty).
        assertEquals(37.5, PriceCalculator.calculate(12.5, 3), 0.0);
        // Plain doubles give 0.1 × 3 = 0.30000000000000004, so an exact 0.3 with a delta of 0
        // shows that calculate and multiply do not just multiply doubles.
        assertEquals(0.3, PriceCalculator.calculate(0.1, 3), 0.0);
        assertEquals(0.3, PriceCalculator.multiply(0.1, 3d), 0.0);
        assertEquals(19.98, PriceCalculator.calculate(9.99, 2), 0.0);

        CharSequence total = PriceFormatter.format(context, PriceCalculator.calculate(12.5, 3), 11);
        assertEquals("￥37.50", total.toString());
        assertEquals("￥0.50", PriceFormatter.format(context, 0.5, 11).toString());
        assertEquals("￥0.30", PriceFormatter.format(context, PriceCalculator.calculate(0.1, 3), 11).toString());
        // No thousands separator: 1234 is written "1234.00".
        assertEquals("￥1234.00", PriceFormatter.format(context, 1234, 11).toString());
        // Only the "￥" sign is resized, to 11 (dip).
        AbsoluteSizeSpan[] spans = ((Spanned) total).getSpans(0, total.length(), AbsoluteSizeSpan.class);
        assertEquals(1, spans.length);
        assertEquals(11, spans[0].getSize());
        assertTrue(spans[0].getDip());
        // The span covers index 0 to 1, which is the "￥" alone.
        assertEquals(0, ((Spanned) total).getSpanStart(spans[0]));
        assertEquals(1, ((Spanned) total).getSpanEnd(spans[0]));
    }

    @Test
    public void onlyElevenDigitMobileNumbersAreAccepted() {
        for (String ok : new String[] {"13812345678", "15900000000", "19912345678"}) {
            assertTrue(ok, PhoneUtils.isMobileNumber(ok));
        }
        // Rejected: null, 10 and 12 digits, second digits 2 and 0, a leading 2, letters, inner and
        // leading spaces. Null must give false, not an exception.
        for (String bad : new String[] {null, "", "1381234567", "138123456789", "12812345678",
                "10812345678", "23812345678", "1381234567a", "abcdefghijk", "138 1234 567", " 13812345678"}) {
            assertFalse(String.valueOf(bad), PhoneUtils.isMobileNumber(bad));
        }
    }

    @Test
    public void countdownDisablesButtonShowsSecondsAndRestoresAfterSixty() {
        CountdownButton button = new CountdownButton(context);
        button.setText("获取验证码");
        final int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);

        // The caller's listener still runs on the click, and the button then locks and shows 60s.
        button.performClick();
        assertEquals(1, clicks[0]);
        assertFalse(button.isEnabled());
        assertEquals("60s", button.getText().toString());

        // Each idleFor moves the paused clock and runs the ticks that fall due, so 1 s gives 59s
        // and 30 s more gives 29s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("29s", button.getText().toString());

        // 1 + 30 + 30 = 61 s passes the sixty, so the button is enabled again and shows its own
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());

        // A caller that rejects the number calls setEnabled(true): countdown ends at once.
        button.performClick();
        button.setEnabled(true);
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
        // Five more seconds show that no tick left from the cut countdown rewrites the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void cartSubscriberReceivesOnlyCartNotifyEvents() {
        final List<Object> received = new ArrayList<>();
        // Subscribed the way CartPager does: raw Action1 on toObservable(CartNotifyRxBean.class).
        Subscription subscription = RxBus.getInstance().toObservable(CartNotifyRxBean.class)
                .subscribe((Action1<CartNotifyRxBean>) received::add);
        try {
            CartNotifyRxBean bean = new CartNotifyRxBean();
            bean.setInitData(true);
            // A String is dropped by toObservable's type filter, so only the bean arrives.
            RxBus.getInstance().post("not a cart event");
            RxBus.getInstance().post(bean);
            assertEquals(1, received.size());
            // Compared by identity: the bus hands on the posted object itself.
            assertTrue(received.get(0) == bean);
        } finally {
            // In finally, so a failed assertion does not leave this listener on the shared bus.
            subscription.unsubscribe();
        }
        RxBus.getInstance().post(new CartNotifyRxBean());
        // After unsubscribe the list stays at one, so nothing arrives once the listener is
        // removed.
        assertEquals(1, received.size());
    }
}
