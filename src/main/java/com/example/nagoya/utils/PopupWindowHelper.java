/*
 * Shows a layout in a PopupWindow over an Activity and hands a view holder to a callback that
 * fills in its views. The constructor shows the popup at once through PopupViewHolder.show. That
 * method inflates the layout, dims the Activity window to 0.4 alpha and restores it to 1 on
 * dismiss. The window is kept in one static field, so every holder's dismiss acts on the popup
 * shown most recently. Holder setters find views through a per-holder id cache and return the
 * holder for chaining.
 */
package com.example.nagoya.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 弹窗工具类
 */
public class PopupWindowHelper {
    private Context context;
    private int layoutId;
    private int width;
    private int height;
    private PopupCallback listener;

    /**
     * The context must be an Activity and the listener must not be null, because show uses both.
     */
    public PopupWindowHelper(Context context, int layoutID, int width, int height, View parentView, int gravity, int x, int y, PopupCallback listener) {
        this.context = context;
        this.layoutId = layoutID;
        this.width = width;
        this.height = height;
        setListener(listener);
        PopupViewHolder.show(context, layoutID, width, height, parentView, gravity, x, y, this.listener);
    }

    private void setListener(PopupCallback listener) {
        this.listener = listener;
    }

    public interface PopupCallback {
        void onViewCreated(PopupViewHolder holder);
    }

    public static class PopupViewHolder {

        private SparseArray<View> viewCache = new SparseArray<>();
        private View rootView;

        private PopupCallback listener;
        /**
         * Shared by all holders; each show replaces it, and the dismiss listener sets it back to
         * null.
         */
        private static PopupWindow popupWindow;


        private PopupViewHolder(Context context, View rootView, PopupCallback listener) {
            this.rootView = rootView;
            this.listener = listener;
        }

        public static PopupViewHolder show(final Context context, int layoutID, int width, int height, View parentView, int gravity, int x, int y, PopupCallback listener) {
            // These casts throw ClassCastException if the context is not an Activity.
            LayoutInflater inflater = (LayoutInflater) ((Activity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(layoutID, null);            // 创建弹出界面
            final PopupViewHolder holder = new PopupViewHolder(context, popupView, listener);
            popupWindow = new PopupWindow(popupView, width, height);     // 创建弹出窗口
            popupWindow.setFocusable(true);                                 // 设置弹出窗体可获取焦点
            popupWindow.setTouchable(true);                                 // 设置弹出窗体可触摸
            popupWindow.setOutsideTouchable(true);                          // 设置非PopupWindow区域可触摸
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Undoes the dimming applied below and drops the static reference once the window
            // closes.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                    lp.alpha = 1f;
                    ((Activity) context).getWindow().setAttributes(lp);
                }
            });
            ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.showAtLocation(parentView, gravity, x, y);
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = 0.4f;
            ((Activity) context).getWindow().setAttributes(lp);//设置窗口的透明度

            // The callback runs after the popup is visible, so the holder's setters can fill its
            // views.
            if (popupWindow != null) {
                listener.onViewCreated(holder);
            }
            return holder;
        }

        /**
         * The first lookup of an id searches the inflated root and stores the result. The cast is
         * unchecked, so a wrong type fails at the caller's assignment.
         */
        public <T extends View> T findView(int viewId) {
            View view = viewCache.get(viewId);
            if (view == null) {
                view = rootView.findViewById(viewId);
                viewCache.put(viewId, view);
            }
            return (T) view;
        }

        /**
         * Closes whatever popup the static field holds, which may not be this holder's own.
         */
        public PopupViewHolder dismiss() {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            return this;
        }

        public PopupViewHolder setViewVisibility(int viewId, int visibility) {
            findView(viewId).setVisibility(visibility);
            return this;
        }

        /**
         * Targets that are not ImageViews get the resource as their background instead.
         */
        public PopupViewHolder setViewImageResource(int viewId, int resId) {
            View view = findView(viewId);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(resId);
            } else {
                view.setBackgroundResource(resId);
            }
            return this;
        }

        /**
         * Views that are not TextViews are left untouched.
         */
        public PopupViewHolder setViewText(int viewId, CharSequence text) {
            View view = findView(viewId);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }
    }
}
