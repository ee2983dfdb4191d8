/*
 * Dialog that shows an address selector from the jdaddressselector library as a bottom sheet. Each
 * constructor creates the selector with its context. showSelector must then be called to attach an
 * address provider, set the selector's view as content and size the window.
 * setOnAddressSelectedListener passes the callback through to the selector.
 */
package com.example.nagoya.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import chihane.jdaddressselector.AddressProvider;
import chihane.jdaddressselector.AddressSelector;
import chihane.jdaddressselector.OnAddressSelectedListener;

import com.example.nagoya.R;

import mlxy.utils.Dev;

@Keep
public class AddressSelectorDialog extends Dialog {

    /**
     * Created in every constructor, so it is non-null once construction returns.
     */
    private AddressSelector addressSelector;
    private Context context;

    public AddressSelectorDialog(Context context) {
        // Only this form applies the bottom_dialog style; the other forms use the caller's theme
        // or the default one.
        super(context, R.style.bottom_dialog);
        initSelector(context);
    }

    public AddressSelectorDialog(Context context, int themeResId) {
        super(context, themeResId);
        initSelector(context);
    }

    public AddressSelectorDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initSelector(context);
    }

    private void initSelector(Context context) {
        addressSelector = new AddressSelector(context);
        this.context = context;
    }

    public void showSelector(AddressProvider provider) {
        addressSelector.setAddressProvider(provider);
        // The dialog has no content until showSelector runs, because the content is set here and
        // not in a constructor.
        setContentView(addressSelector.getView());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Fixed 360 height, converted by Dev.dp2px with this context; width fills the screen and the
        // sheet sits at the bottom.
        lp.height = Dev.dp2px(context, 360.0F);

        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);

    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        addressSelector.setOnAddressSelectedListener(listener);
    }
}
