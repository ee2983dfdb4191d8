/*
 * Lets the user pick planting records for a plot from a list fetched from the server, add custom
 * entries, and return the checked ones to the caller. The plot id and any earlier selection arrive
 * as intent extras. Once the activity is initialized the list is fetched, earlier choices are
 * re-ticked or appended, and the merged list is shown in a three-column grid. The activity and its
 * adapter share one list object, so ticks and entries added in the grid are what the confirm
 * button reads. Checked entries go back under the same "record_data" key the activity accepts, so
 * a result can be passed straight back in to reopen with that selection.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.DemonstrationInfoResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.SpaceItemDecoration;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.schedulers.Schedulers;
import rx.Observer;
import rx.Subscription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlantRecordActivity extends BaseActivity {

    /**
     * Key for the plot id extra. The value must parse as a decimal integer, because
     * markInitialized passes it through Integer.parseInt before sending the request.
     */
    public static final String EXTRA_PLOTS_IDS = "PlantRecordActivity.plotsIds";

    private String plotsIds;

    /**
     * Records chosen on an earlier visit, read from the "record_data" extra; null when the
     * activity was opened through createIntent.
     */
    private List<DemonstrationInfoResult.DataBean> selectedRecords;
    /**
     * Null until a load succeeds; after that it is the very list the adapter holds.
     */
    private List<DemonstrationInfoResult.DataBean> plantList;

    private ImageView backImageView;

    private LinearLayout recordLinear;
    private RecyclerView recordRecyclerView;

    private EditText customizeEditText;
    private TextView addTextView;

    private Button confirmButton;

    private PlantRecordAdapter adapter;

    public static Intent createIntent(Context context, String plotsId) {
        Intent intent = new Intent(context, PlantRecordActivity.class);
        intent.putExtra(EXTRA_PLOTS_IDS, plotsId);
        return intent;
    }

    /**
     * The cast means the list passed in must itself be serializable, such as an ArrayList, or it
     * fails before the intent is built.
     */
    public static Intent createIntentWithRecords(Context context, String plotsId, List<DemonstrationInfoResult.DataBean> records) {
        Intent intent = new Intent(context, PlantRecordActivity.class);
        intent.putExtra(EXTRA_PLOTS_IDS, plotsId);
        intent.putExtra("record_data", (Serializable) records);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        plotsIds = getIntent().getStringExtra(EXTRA_PLOTS_IDS);
        selectedRecords = (List<DemonstrationInfoResult.DataBean>) getIntent().getSerializableExtra("record_data");
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plant_record);
        initWindow();
    }

    @Override
    protected void markInitialized() {
        super.markInitialized();
        LoadingDialog.show(this);
        // Requests the plot's info parameters with type 2 on the io scheduler and delivers the
        // answer on the main thread. The subscription is added to the subscriptions collection
        // inherited from BaseActivity.
        Subscription subscription = ApiClient.create(ApiUrls.DemonstrationInfoParamApi.class, UserSession.GETINSTANCE.getSession())
                .getInfoParams(Integer.parseInt(plotsIds), 2)
                .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only closes the dialog. No adapter is set, so the grid
                        // stays empty and plantList stays null.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        DemonstrationInfoResult result = (DemonstrationInfoResult) o;
                        LoadingDialog.dismiss();
                        // On any code other than "200" no adapter is set, so plantList stays null
                        // and both the add and confirm buttons do nothing.
                        if (("200").equals(result.getResult().getCode())) {
                            plantList = result.getData();

                            // Mark previously chosen records; append the ones the server list does not contain
                            if (selectedRecords != null && selectedRecords.size() > 0) {
                                // For each earlier record, template counts the server entries
                                // checked without a name match. Example: server list [A, B],
                                // earlier [B, C]. B matches at index 1, so template stops at 1 and
                                // B is ticked with its saved content. C matches nothing, template
                                // reaches 2, equals the size, and C is appended. Name matching is
                                // exact and case-sensitive.
                                for (int type = 0; type < selectedRecords.size(); type++) {
                                    int template = 0;
                                    for (int position = 0; position < plantList.size(); position++) {
                                        if (selectedRecords.get(type).getName().equals(plantList.get(position).getName())) {
                                            plantList.get(position).setChecked(true);
                                            plantList.get(position).setContent(selectedRecords.get(type).getContent());
                                            break;
                                        }
                                        template++;
                                    }
                                    // Appended records keep the checked flag and content they
                                    // arrived with. Because the list grows here, later earlier
                                    // records are also compared against these appended ones.
                                    if (template == plantList.size()) {
                                        plantList.add(plantList.size(), selectedRecords.get(type));
                                    }
                                }
                            }

                            adapter = new PlantRecordAdapter(plantList);
                            recordRecyclerView.setAdapter(adapter);
                        } else {
                            ToastUtils.show(PlantRecordActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void initWindow() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        // 返回
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recordLinear = (LinearLayout) findViewById(R.id.record_linear);
        recordRecyclerView = (RecyclerView) findViewById(R.id.record_recycler_view);
        // Three-column grid with 5 dp spacing; the 3 given to the decoration matches the span
        // count of the layout manager.
        recordRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 5.0F), 3));
        recordRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        customizeEditText = (EditText) findViewById(R.id.customize_edit_text);
        addTextView = (TextView) findViewById(R.id.add_text_view);
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = customizeEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(result) && adapter != null) {
                    // Only non-blank, trimmed text is added. Tapping before the list has loaded
                    // does nothing.
                    adapter.addCustomItem(result);
                    // Runs even when addCustomItem rejected the text as a duplicate, so the field
                    // is cleared in both cases.
                    customizeEditText.setText("");
                }
            }
        });

        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCheckedRecords();
            }
        });
    }

    /**
     * Collects checked entries in list order, whether they came from the server, an earlier visit
     * or a custom addition, and returns them with RESULT_OK. With nothing checked, an empty list
     * is still returned. Before the list has loaded it returns without a result, so confirm does
     * nothing.
     */
    private void returnCheckedRecords() {
        if (plantList == null) {
            return;
        }
        List<DemonstrationInfoResult.DataBean> dataList = new ArrayList<DemonstrationInfoResult.DataBean>();
        for (int position = 0; position < plantList.size(); position++) {
            DemonstrationInfoResult.DataBean record = plantList.get(position);
            if (record.isChecked()) {
                dataList.add(record);
            }
        }
        Intent intent = new Intent();
        // Same key that initView reads, so this list can be fed back through
        // createIntentWithRecords.
        intent.putExtra("record_data", (Serializable) dataList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Holds the same list object as plantList, so ticking items or adding entries here is what
     * returnCheckedRecords later reads.
     */
    class PlantRecordAdapter extends RecyclerView.Adapter {

        /**
         * Not a copy: appending here also appends to plantList.
         */
        private List<DemonstrationInfoResult.DataBean> dataList;

        public PlantRecordAdapter(List<DemonstrationInfoResult.DataBean> list) {
            dataList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public ViewHolder inflateItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PlantRecordActivity.this)
                    .inflate(R.layout.activity_plant_record_item, parent, false);
            return new ViewHolder(view);
        }

        public void bindItem(ViewHolder viewHolder, final int position) {
            // The listener captures this bind's position. That stays valid because entries are
            // only ever appended, never removed or reordered, and addCustomItem rebinds every row.
            final DemonstrationInfoResult.DataBean data = dataList.get(position);
            viewHolder.nameTextView.setText(data.getName());
            if (data.isChecked()) {
                viewHolder.stateImageView.setBackgroundResource(R.drawable.plant_record_activity_check_state);
            } else {
                viewHolder.stateImageView.setBackgroundResource(R.drawable.plant_record_activity_uncheck_state);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag on the shared bean, then redraws only this row so the check
                    // icon is swapped.
                    data.setChecked(!data.isChecked());
                    notifyItemChanged(position);
                }
            });
        }

        public void addCustomItem(String param) {
            // Rejects a name equal, by exact case-sensitive comparison, to any entry already
            // listed, from the server or custom, and shows a toast instead.
            for (int position = 0; position < dataList.size(); position++) {
                if (dataList.get(position).getName().equals(param)) {
                    ToastUtils.show(PlantRecordActivity.this, "内容已存在");
                    return;
                }
            }
            DemonstrationInfoResult.DataBean dataBean = new DemonstrationInfoResult.DataBean();
            dataBean.setName(param);
            // A new custom entry starts checked, so it is returned on confirm unless the user
            // unticks it.
            dataBean.setChecked(true);
            dataList.add(dataBean);
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout linearLayout;
            public ImageView stateImageView;
            public TextView nameTextView;

            /**
             * Looks up the row's views once per inflated row so bindItem can reuse them on every
             * rebind.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                linearLayout = (LinearLayout) itemView.findViewById(R.id.record_linear_layout);
                stateImageView = (ImageView) itemView.findViewById(R.id.state_image_view);
                nameTextView = (TextView) itemView.findViewById(R.id.record_name_text_view);
            }
        }
    }
}
