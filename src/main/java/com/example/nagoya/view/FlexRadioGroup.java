/*
 * Gives a FlexboxLayout the single-selection behaviour of a radio group for its RadioButton
 * children, tracking the selection by view id in checkedId. A hierarchy proxy attaches a shared
 * checked-change relay to each RadioButton as it is added and detaches it on removal. When the
 * user checks another button, the relay unchecks the previous selection. The checking flag is
 * raised around this class's own unchecking so the relay ignores the callbacks that unchecking
 * causes, and each change reaches the OnCheckedListener through setCheckedId.
 */
package com.example.nagoya.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.google.android.flexbox.FlexboxLayout;

public class FlexRadioGroup extends FlexboxLayout {
    /**
     * -1 means nothing is selected.
     */
    private int checkedId = -1;
    private FlexRadioGroup.CheckedChangeRelay checkedRelay;
    private FlexRadioGroup.OnCheckedListener onCheckedListener;
    private FlexRadioGroup.HierarchyChangeProxy hierarchyProxy;
    /**
     * Guard that is true only while this class itself is changing a button's checked state.
     */
    private boolean checking = false;

    public FlexRadioGroup(Context context) {
        super(context);
        init();
    }

    public FlexRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        checkedRelay = new FlexRadioGroup.CheckedChangeRelay();
        hierarchyProxy = new FlexRadioGroup.HierarchyChangeProxy();
        // Installed through super so the overridden setter below cannot replace it; a listener set
        // from outside becomes the proxy's delegate instead.
        super.setOnHierarchyChangeListener(hierarchyProxy);
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        this.hierarchyProxy.delegate = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            // A button that arrives already checked takes over the selection, and the previously
            // checked one is unchecked before the new view is attached.
            if (button.isChecked()) {
                this.checking = true;
                if (this.checkedId != -1) {
                    this.setChildChecked(this.checkedId, false);
                }

                this.checking = false;
                this.setCheckedId(button.getId());
            }
        }

        super.addView(child, index, params);
    }

    private void setChildChecked(int id, boolean checked) {
        // findViewById also searches deeper descendants, not only direct children.
        View view = this.findViewById(id);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }

    }

    private void setCheckedId(@IdRes int mId) {
        this.checkedId = mId;
        if (this.onCheckedListener != null) {
            this.onCheckedListener.onCheckedChanged(this.checkedId);
        }

    }

    public void setOnCheckedChangeListener(FlexRadioGroup.OnCheckedListener listener) {
        this.onCheckedListener = listener;
    }

    public void check(@IdRes int id) {
        // Checking the current id again does nothing and fires no callback, while -1 always runs,
        // so clearCheck notifies the listener even when nothing was selected.
        if (id == -1 || id != this.checkedId) {
            this.checking = true;
            if (this.checkedId != -1) {
                this.setChildChecked(this.checkedId, false);
            }

            if (id != -1) {
                this.setChildChecked(id, true);
            }

            this.checking = false;
            this.setCheckedId(id);
        }
    }

    public void clearCheck() {
        this.check(-1);
    }

    @IdRes
    public int getCheckedRadioButtonId() {
        return this.checkedId;
    }

    private class HierarchyChangeProxy implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == FlexRadioGroup.this && child instanceof RadioButton) {
                // Selection is tracked by id, so a button without one gets an id from
                // ViewIdFactory.generateId.
                if (child.getId() == -1) {
                    child.setId(ViewIdFactory.generateId());
                }

                ((RadioButton) child).setOnCheckedChangeListener(FlexRadioGroup.this.checkedRelay);
            }

            if (this.delegate != null) {
                this.delegate.onChildViewAdded(parent, child);
            }

        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == FlexRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }

            if (this.delegate != null) {
                this.delegate.onChildViewRemoved(parent, child);
            }

        }
    }

    private class CheckedChangeRelay implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Callbacks raised while the old button is being unchecked arrive here with checking
            // true and are skipped, which keeps the unchecking from recursing.
            if (!FlexRadioGroup.this.checking) {
                FlexRadioGroup.this.checking = true;
                if (FlexRadioGroup.this.checkedId != -1) {
                    FlexRadioGroup.this.setChildChecked(FlexRadioGroup.this.checkedId, false);
                }

                FlexRadioGroup.this.checking = false;
                int newId = buttonView.getId();
                FlexRadioGroup.this.setCheckedId(newId);
            }

        }
    }

    public interface OnCheckedListener {
        void onCheckedChanged(@IdRes int checkedId);
    }
}
