/*
 * Lists the signed-in user's shipping addresses and lets each row be made the default, edited or
 * deleted. When the screen is opened for selection, tapping a row returns that address to the
 * caller. The list comes from one network call, and its result becomes a fresh adapter; row
 * actions call the update and delete endpoints and then change the adapter's list in place.
 * selectedPosition is shared between the activity and the adapter and tracks the row shown as
 * default, so the old default can be cleared when another row is chosen. Adding and editing happen
 * in ShippingAddressNewActivity, and an OK result from either request reloads the whole list.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.AddressListResult;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.Subscription;

import java.util.List;

public class ShippingAddressManagementActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult reloads the list for either
     * one when the result is RESULT_OK.
     */
    public final static int REQUEST_NEW_ADDRESS = 1;
    public final static int REQUEST_EDIT_ADDRESS = 2;

    /**
     * True only when the launching intent carried the "isFinish" extra as true; tapping a row's
     * select area then returns that address, and otherwise the tap does nothing.
     */
    private boolean finishOnSelect;
    private RelativeLayout toolBarLayout;
    private TextView backTextView;
    private TextView titleTextView;
    private TextView newAddressTextView;
    private RecyclerView addressRecyclerView;
    /**
     * Index in the adapter's list of the row marked default. It starts at 0 and changes whenever a
     * default row is bound, after a successful default change, and after a deletion shifts rows.
     */
    private int selectedPosition = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, ShippingAddressManagementActivity.class);
    }

    /**
     * Builds the launch intent for picking an address; pass true to have the screen return the
     * tapped address as its result and close.
     */
    public static Intent createFinishIntent(Context context, boolean isFinish) {
        Intent intent = new Intent(context, ShippingAddressManagementActivity.class);
        intent.putExtra("isFinish", isFinish);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing extra or a null intent leaves finishOnSelect false, so the screen behaves as a
        // plain manager.
        Intent intent = getIntent();
        if (intent != null) {
            finishOnSelect = intent.getBooleanExtra("isFinish", false);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shipping_address_management);
        bindViews();
    }

    @Override
    protected void markInitialized() {
        // Loading is tied to this hook, so calling markInitialized again, as onActivityResult
        // does, refetches the list.
        super.markInitialized();
        loadAddresses();
    }

    private void loadAddresses() {
        // Shows the loading dialog and fetches the address list; on a 200 code with at least one
        // entry it installs a new adapter over that list. The request runs on the io scheduler and
        // is observed on the main thread, so the callbacks may touch views and show toasts. The
        // dialog is dismissed in onNext and onError; onCompleted does nothing.
        LoadingDialog.show(this);
        ApiUrls.AddressListApi listApi = ApiClient.create(ApiUrls.AddressListApi.class, UserSession.GETINSTANCE.getSession());
        // postAddressData gets the fixed arguments 1 and 15 on every load.
        Subscription listSubscription = listApi.postAddressData(1, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The cast assumes the list endpoint emits an AddressListResult.
                        AddressListResult result = (AddressListResult) o;
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            List<AddressListResult.DataBean.ListBean> list = result.getData().getList();
                            // An empty list leaves the current adapter untouched, so rows from an
                            // earlier load stay on screen.
                            if (list.size() > 0) {
                                AddressListAdapter adapter = new AddressListAdapter(list);
                                addressRecyclerView.setAdapter(adapter);
                            }
                        } else {
                            ToastUtils.show(ShippingAddressManagementActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        // Kept in the subscriptions collection inherited from BaseActivity, together with the
        // adapter's update and delete calls.
        subscriptions.add(listSubscription);
    }

    private void bindViews() {
        toolBarLayout = findViewById(R.id.tool_bar_layout);
        backTextView = findViewById(R.id.back_text_view);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleTextView = findViewById(R.id.title_text_view);
        newAddressTextView = findViewById(R.id.new_address_text_view);
        newAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ShippingAddressNewActivity.createIntent(ShippingAddressManagementActivity.this);
                startActivityForResult(intent, REQUEST_NEW_ADDRESS);
            }
        });

        addressRecyclerView = findViewById(R.id.address_list_recycler_view);
        // Change animations are turned off on the next line so that the notifyItemChanged calls
        // made when switching the default rebind rows without a cross-fade. The cast assumes the
        // RecyclerView still has its default animator, which is a SimpleItemAnimator.
        addressRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));
        ((SimpleItemAnimator) addressRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Adapter over the list from a single load. It keeps that list reference and changes it in
     * place on default changes and deletions rather than refetching.
     */
    class AddressListAdapter extends RecyclerView.Adapter {

        private List<AddressListResult.DataBean.ListBean> addressList;

        public AddressListAdapter(List<AddressListResult.DataBean.ListBean> addressList) {
            this.addressList = addressList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public ViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(ShippingAddressManagementActivity.this).inflate(R.layout.activity_shipping_address_management_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        /**
         * Fills a row and wires its four click targets. position and item are captured by the
         * listeners at bind time, so each listener acts on the row as it was last bound.
         */
        public void bindItem(final ViewHolder viewHolder, final int position) {
            final AddressListResult.DataBean.ListBean item = addressList.get(position);
            viewHolder.nameTextView.setText(item.getConsignee());
            viewHolder.addressTextView.setText(item.getRegionName() + "　" + item.getAddress());
            viewHolder.phoneTextView.setText(item.getMob());
            // Binding a default row also records its index in selectedPosition, which keeps that
            // field in step after any rebind.
            if (item.getIsDefault() == 1) {
                selectedPosition = position;
                Drawable drawable = getResources().getDrawable(R.drawable.morendizhi);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.defaultTextView.setCompoundDrawables(drawable, null, null, null);
                viewHolder.defaultTextView.setText("默认地址");
                viewHolder.defaultTextView.setTextColor(getResources().getColor(R.color.colorTextRed));
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.morendizhinormal);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.defaultTextView.setCompoundDrawables(drawable, null, null, null);
                viewHolder.defaultTextView.setText("设为默认地址");
                viewHolder.defaultTextView.setTextColor(getResources().getColor(R.color.colorTextBlack));
            }
            viewHolder.selectLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only return the chosen address when opened for selection
                    if (finishOnSelect) {
                        // The caller reads the tapped address from the "listbean" extra.
                        Intent intent = new Intent();
                        intent.putExtra("listbean", item);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            viewHolder.defaultTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the label of a row that is already default does nothing. Otherwise
                    // the address is resent unchanged except for the default flag 1, with an empty
                    // string as the last argument.
                    if (item.getIsDefault() != 1) {
                        LoadingDialog.show(ShippingAddressManagementActivity.this);
                        ApiUrls.AddressUpdateApi updateApi = ApiClient.create(ApiUrls.AddressUpdateApi.class, UserSession.GETINSTANCE.getSession());
                        Subscription updateSubscription = updateApi.updateAddress(item.getAddress(), item.getConsignee(), item.getId() + "", 1, item.getMob(), item.getRegion(), "")
                                .subscribeOn(Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        LoadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        CommonResult result = (CommonResult) o;
                                        LoadingDialog.dismiss();
                                        if ("200".equals(result.getResult().getCode())) {
                                            // Clear the previous default item and remember the new one
                                            if (addressList.size() != 1) {
                                                addressList.get(selectedPosition).setIsDefault(0);
                                                // The second argument is a payload object; this
                                                // adapter only implements the two-argument
                                                // onBindViewHolder, so the row is fully rebound.
                                                notifyItemChanged(selectedPosition, selectedPosition);
                                                selectedPosition = position;
                                            }
                                            item.setIsDefault(1);
                                            notifyItemChanged(position, position);
                                        } else {
                                            ToastUtils.show(ShippingAddressManagementActivity.this, result.getResult().getMessage());
                                        }
                                    }
                                });
                        subscriptions.add(updateSubscription);
                    }
                }
            });
            viewHolder.editTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the same form in edit mode with this address id; an OK result triggers
                    // a reload in onActivityResult.
                    Intent intent = ShippingAddressNewActivity.createIntent(ShippingAddressManagementActivity.this);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("editmode", true);
                    startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
                }
            });
            viewHolder.deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request is sent only after the user confirms; the negative button
                    // just closes the dialog.
                    new AlertDialog.Builder(ShippingAddressManagementActivity.this).setCancelable(true).setMessage("真的要删除收货地址吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoadingDialog.show(ShippingAddressManagementActivity.this);
                            ApiUrls.AddressDeleteApi deleteApi = ApiClient.create(ApiUrls.AddressDeleteApi.class, UserSession.GETINSTANCE.getSession());
                            Subscription deleteSubscription = deleteApi.deleteAddress(item.getId())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber() {

                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LoadingDialog.dismiss();
                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            CommonResult result = (CommonResult) o;
                                            LoadingDialog.dismiss();
                                            if ("200".equals(result.getResult().getCode())) {
                                                addressList.remove(position);
                                                // Keeps selectedPosition on the same default row and
                                                // within range. Example with five rows: default at
                                                // 3, delete 1; 3 > 1, so it becomes 2. Default at 4,
                                                // delete 4; the size is now 4, equal to
                                                // selectedPosition, so it becomes 3. If the list
                                                // empties from index 0, it stays 0.
                                                if (selectedPosition > position || (selectedPosition == addressList.size() && selectedPosition > 0)) {
                                                    selectedPosition--;
                                                }
                                                notifyItemRemoved(position);
                                                // Rebinds every row from the removed index to the
                                                // end, so their listeners capture their shifted
                                                // positions. For example, removing index 1 and
                                                // leaving four rows rebinds indices 1 to 3.
                                                notifyItemRangeChanged(position, addressList.size() - position);
                                            } else {
                                                ToastUtils.show(ShippingAddressManagementActivity.this, result.getResult().getMessage());
                                            }
                                        }
                                    });
                            subscriptions.add(deleteSubscription);
                        }
                    }).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return addressList.size();
        }

        /**
         * Caches the row's views. defaultTextView is the view with id select_text_view; it is both
         * the default indicator and the tap target for making the row default.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView nameTextView;
            private TextView phoneTextView;
            private TextView addressTextView;
            private TextView defaultTextView;
            private TextView deleteTextView;
            private TextView editTextView;
            private LinearLayout selectLinearLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.name_text_view);
                phoneTextView = itemView.findViewById(R.id.phone_text_view);
                addressTextView = itemView.findViewById(R.id.address_text_view);
                defaultTextView = itemView.findViewById(R.id.select_text_view);
                deleteTextView = itemView.findViewById(R.id.delete_text_view);
                editTextView = itemView.findViewById(R.id.edit_text_view);
                selectLinearLayout = itemView.findViewById(R.id.select_linear_layout);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or non-OK result from the form leaves the list as it is; either OK result
        // refetches the whole list through markInitialized.
        if (requestCode == REQUEST_NEW_ADDRESS && resultCode == RESULT_OK) {
            markInitialized();
        } else if (requestCode == REQUEST_EDIT_ADDRESS && resultCode == RESULT_OK) {
            markInitialized();
        }
    }

}
