/*
 * Shows one demonstration farm from a serialized record and offers submit, edit, delete or end
 * actions according to its status. newInstance packs the record and a name into the arguments,
 * onCreate unpacks them, and initViews fills the text views and chooses which action groups to
 * show from the status. Each action button passes an action code to showConfirmDialog. Code 100
 * opens the terminate screen and finishes the host activity. Other codes go to submitAction, which
 * posts the action to the server; on a delete it also posts a refresh event on RxBus and finishes
 * the host with RESULT_OK.
 */
package com.example.nagoya.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.activity.AddDemonstrationFarmsActivity;
import com.example.nagoya.activity.AddDemonstrationFarmsDetailsActivity;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.activity.TerminateDemonstrationPlotActivity;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.DemonstrationFarmsDetailResult;
import com.example.nagoya.bean.UpdateMyDemonstrationFarmsListBean;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.utils.RxBus;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.Subscription;

public class DemonstrationFarmsDetailsFragment extends BaseFragment {

    /**
     * Shared by newInstance and onCreate, so the record is stored and read under the same key.
     */
    public static final String DETAIL_ARG_KEY = "DemonstrationFarmsDetailsFragment.detail";

    /**
     * Unpacked in onCreate and used both to fill the views and to supply the id for every action
     * request.
     */
    private DemonstrationFarmsDetailResult.DataBean detail;

    private LinearLayout modifyAllLayout;

    private RelativeLayout deleteModifySubmitLayout;

    private LinearLayout demonstrationLayout;

    private LinearLayout deleteLayout;

    private LinearLayout modifyLayout;

    private LinearLayout submitLayout;

    private LinearLayout deleteOneLineLayout;

    private LinearLayout deleteOverLayout;

    private LinearLayout deleteBottomLayout;

    private LinearLayout overBottomLayout;

    /**
     * Passed on to the terminate screen only.
     */
    private String name;

    public static DemonstrationFarmsDetailsFragment newInstance(DemonstrationFarmsDetailResult.DataBean detail, String name) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DETAIL_ARG_KEY, detail);
        bundle.putString("name", name);
        DemonstrationFarmsDetailsFragment fragment = new DemonstrationFarmsDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView, because initViews dereferences detail right away.
        detail = (DemonstrationFarmsDetailResult.DataBean) getArguments().getSerializable(DETAIL_ARG_KEY);
        name = getArguments().getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demonstration_farms_details, container, false);
        initViews(view);
        return view;
    }

    private TextView managerNameText;

    private TextView browseNumText;

    private TextView commentNumText;

    private TextView cropNameText;

    private TextView itemNameText;

    private ImageView wannaBuyImage;


    
    private TextView areaText;
    
    private TextView addressText;
    
    private TextView seasonText;
    
    private TextView climateText;
    
    private TextView soilText;

    private void initViews(View view) {

        modifyAllLayout = (LinearLayout) view.findViewById(R.id.modify_all_layout);
        deleteModifySubmitLayout = (RelativeLayout) view.findViewById(R.id.delete_modify_sumbit_layout);
        demonstrationLayout = (LinearLayout) view.findViewById(R.id.demonstratino_layout1);
        deleteLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -4 is the delete code. Three different delete buttons in separate layout groups
                // all send it.
                showConfirmDialog(-4);
            }
        });
        modifyLayout = (LinearLayout) view.findViewById(R.id.modify_layout);
        modifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-farm screen with the current record for editing; nothing is sent
                // to the server from here.
                Intent intent = AddDemonstrationFarmsActivity.createEditIntent(getActivity(), detail);
                startActivity(intent);
            }
        });
        submitLayout = (LinearLayout) view.findViewById(R.id.submit_layout);
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(1);
            }
        });

        deleteOneLineLayout = (LinearLayout) view.findViewById(R.id.delete_one_line_layout);
        deleteOneLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(-4);
            }
        });
        deleteOverLayout = (LinearLayout) view.findViewById(R.id.delete_over_layout);

        deleteBottomLayout = (LinearLayout) view.findViewById(R.id.delete_bottom_layout);
        deleteBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(-4);
            }
        });
        overBottomLayout = (LinearLayout) view.findViewById(R.id.over_bottom_layout);
        overBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 100 is the end code. showConfirmDialog handles it locally and never sends it to
                // submitAction.
                showConfirmDialog(100);
            }
        });

        managerNameText = (TextView) view.findViewById(R.id.manager_name_text_view);
        // Concatenating with "" also shows a null field as the text "null" instead of throwing.
        managerNameText.setText("" + detail.getManager());

        browseNumText = (TextView) view.findViewById(R.id.browser_num_text_view);
        browseNumText.setText("" + detail.getBrowseNum());

        commentNumText = (TextView) view.findViewById(R.id.comment_num_text_view);
        commentNumText.setText("" + detail.getCommentNum());

        cropNameText = (TextView) view.findViewById(R.id.crop_name_text_view);
        cropNameText.setText("" + detail.getCropName());

        itemNameText = (TextView) view.findViewById(R.id.item_name_text_view);
        itemNameText.setText("" + detail.getItemName());

        wannaBuyImage = (ImageView) view.findViewById(R.id.wanna_buy_image_view);
        // The buy icon appears only when the record links to a product id above zero. The listener
        // is set either way, but a GONE view gets no clicks.
        if (detail.getItemId() > 0) {
            wannaBuyImage.setVisibility(View.VISIBLE);
        } else {
            wannaBuyImage.setVisibility(View.GONE);
        }
        wannaBuyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ProductInfoActivtiy.createIntent(getActivity(), "" + detail.getItemId());
                startActivity(intent);
            }
        });

        // The plots detail is dereferenced without a check, so a record without it throws
        // NullPointerException.
        DemonstrationFarmsDetailResult.DataBean.PlotsDetailBean plotsDetailBean = detail.getPlotsDetail();
        areaText = (TextView) view.findViewById(R.id.area_text_view);
        areaText.setText("" + plotsDetailBean.getArea());

        addressText = (TextView) view.findViewById(R.id.address_text_view);
        addressText.setText("" + plotsDetailBean.getAddress());

        seasonText = (TextView) view.findViewById(R.id.season_text_view);
        // The season string must have a year, a space, then a second part whose last character is
        // dropped: "2020 05x" gives "2020年 05月播". With fewer than two parts the array index
        // throws, and an empty second part makes substring throw.
        String[] serson = detail.getSerson().split(" ");
        seasonText.setText(serson[0] + "年 " + serson[1].substring(0, serson[1].length() -1) + "月播");

        climateText = (TextView) view.findViewById(R.id.climate_text_view);
        climateText.setText("" + plotsDetailBean.getClimate());

        soilText = (TextView) view.findViewById(R.id.soil_text_view);
        soilText.setText("" + plotsDetailBean.getSoil());


        // The whole action area is shown first, then each branch hides groups. A status matching
        // no listed value, like 9 and 7, hides the whole area.
        String status = "" + detail.getStatus();
        modifyAllLayout.setVisibility(View.VISIBLE);
        // Statuses 0, -2 and -1 show the demonstration group. Statuses 1 and -3 show only the
        // one-line delete, and 2 and 8 show the delete/end group.
        if ("0".equals(status) || "-2".equals(status) || "-1".equals(status)) {
            demonstrationLayout.setVisibility(View.VISIBLE);
            deleteOneLineLayout.setVisibility(View.GONE);
            deleteOverLayout.setVisibility(View.GONE);
        } else if ("1".equals(status)) {
            demonstrationLayout.setVisibility(View.GONE);
            deleteOneLineLayout.setVisibility(View.VISIBLE);
            deleteOverLayout.setVisibility(View.GONE);
        } else if ("9".equals(status)) {
            modifyAllLayout.setVisibility(View.GONE);
        } else if ("2".equals(status) || "8".equals(status)) {
            deleteOverLayout.setVisibility(View.VISIBLE);
            demonstrationLayout.setVisibility(View.GONE);
            deleteOneLineLayout.setVisibility(View.GONE);
        } else if ("-3".equals(status)) {
            deleteOverLayout.setVisibility(View.GONE);
            demonstrationLayout.setVisibility(View.GONE);
            deleteOneLineLayout.setVisibility(View.VISIBLE);
        } else if ("7".equals(status)) {
            modifyAllLayout.setVisibility(View.GONE);
        } else {
            modifyAllLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a code to its prompt: 1 submit, -4 delete, 100 end. Any other code leaves the message
     * and button text empty but still shows the dialog.
     */
    public void showConfirmDialog(final int action) {
        String content = "";
        String positiveText = "";
        if (action == 1) {
            content = "是否提交示范田";
            positiveText = "提交";
        } else if (action == -4) {
            content = "是否删除示范田？（删除后不能恢复）";
            positiveText = "删除";
        } else if (action == 100) {
            content = "是否结束示范田";
            positiveText = "结束";
        }
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(content)
                .setNegativeButton("取消", null)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (action == 100) {
                            Intent intent = TerminateDemonstrationPlotActivity.newIntent(getActivity(), detail.getId(), name);
                            startActivity(intent);
                            // Finishing the host closes this screen once the terminate screen
                            // opens.
                            getActivity().finish();
                        } else {
                            // Codes 1 and -4 go to the server; the dialog is dismissed only after
                            // this call starts.
                            submitAction(action);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void submitAction(final int action){
        UserSession userSession = UserSession.GETINSTANCE;
        LoadingDialog.show(getActivity());
        // Sends the farm id, the action code and the session user's name and account.
        Subscription subscription = ApiClient.create(ApiUrls.DemonstrationFarmsOptionApi.class, UserSession.GETINSTANCE.getSession())
                .setFarmOption(detail.getId(), action, userSession.getName(), userSession.getAccount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error only closes the loading dialog, with no message to the
                        // user.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        CommonResult result = (CommonResult) o;
                        handleResult(result);
                    }

                    public void handleResult(CommonResult result) {
                        LoadingDialog.dismiss();
                        // With a non-200 code no views change, and only the server's message is
                        // shown.
                        if ("200".equals(result.getResult().getCode())) {
                            if (action == 1) {
                                // A successful submit swaps the demonstration group for the
                                // one-line delete, the same layout as status 1 in initViews.
                                demonstrationLayout.setVisibility(View.GONE);
                                deleteOneLineLayout.setVisibility(View.VISIBLE);
                            } else if (action == 7) {
                                modifyAllLayout.setVisibility(View.GONE);
                            } else if (action == -7) {
                                demonstrationLayout.setVisibility(View.GONE);
                                deleteOneLineLayout.setVisibility(View.VISIBLE);
                            } else if (action == -4) {
                                // A successful delete posts an update bean for any RxBus
                                // subscriber that refreshes the farm list. It then returns
                                // RESULT_OK to the caller and finishes the host.
                                UpdateMyDemonstrationFarmsListBean bean = new UpdateMyDemonstrationFarmsListBean();
                                bean.setUpdate(true);
                                RxBus.getInstance().post(bean);
                                Intent intent = new Intent(getActivity(), AddDemonstrationFarmsDetailsActivity.class);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                                // Returning here skips the toast, since the host activity is
                                // already finishing.
                                return;
                            }
                        }
                        // Shown for error codes and for every successful action except delete.
                        ToastUtils.show(getActivity(), result.getResult().getMessage());
                    }
                });
        subscriptions.add(subscription);
    }
}
