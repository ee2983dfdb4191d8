/*
 * Lets a user create or edit a plant performance record for one plot: a date, a list of named
 * parameter values and up to nine photos. Intent extras supply the plot id and, when editing, an
 * existing record whose date, values and remote image addresses prefill the screen. Parameter rows
 * come back from PlantRecordActivity and are shown by the inner adapter, which writes typed text
 * straight into the same records list that submission reads. Submitting first posts the record;
 * then, only if local photos exist, it uploads them against the new or edited id. The screen
 * finishes with RESULT_OK after the last successful request.
 */
package com.example.nagoya.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.AddDemonstrationInfoResult;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.DemonstrationInfoResult;
import com.example.nagoya.bean.PlantPerformanceListResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.photopicker.PhotoAdapter;
import com.example.nagoya.photopicker.RecyclerItemClickListener;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.BitmapUtils;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.Subscriber;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AddPlantPerformanceActivity extends BaseActivity {

    /**
     * Extra keys read back in initView; EXTRA_MODIFY is present only for intents built by
     * createModifyIntent.
     */
    public static final String EXTRA_PLOTS_IDS = "AddPlantPerformanceActivity.plotsIds";
    public static final String EXTRA_MODIFY = "AddPlantPerformanceActivity.modify";

    /**
     * Request code shared by both row-picker launches, so onActivityResult handles either of them
     * the same way.
     */
    private static final int REQUEST_RECORD = 0;
    private static final int ACTION_ONE = 1;

    /**
     * Parsed with Integer.parseInt on every submit and upload, so it must hold a decimal integer
     * or those calls throw NumberFormatException.
     */
    private String plotsIds;

    private ImageView backImageView;
    private TextView titleView;

    private TextView recordTimeView;

    private TextView addBeforeView;
    private RecyclerView recordRecyclerView;
    private TextView addAfterView;

    private RecyclerView photoRecyclerView;

    private Button saveButton;
    private Button publishButton;

    /**
     * Stays null until rows are prefilled or returned from the picker, and submitRecord rejects
     * null or empty. The adapter holds this same list object, so its edits and deletions show up
     * here.
     */
    private List<DemonstrationInfoResult.DataBean> records;
    /**
     * Holds both remote addresses, which start with "http", and local file paths. The same list
     * object is given to PhotoAdapter and the picker, so it is changed in place and the adapter is
     * then refreshed.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    /**
     * Sent unchanged on submit: empty for a new record, or the existing record's id as text when
     * modifying.
     */
    private String editingId = "";
    private PlantPerformanceListResult.DataBean editingRecord;
    /**
     * Decides whether the photo upload targets editingId or the id returned by the add request.
     */
    private boolean isModifying;


    /**
     * Intent for creating a new record; no EXTRA_MODIFY, so the screen starts in create mode.
     */
    public static Intent createIntent(Context context, String plotsIds) {
        Intent intent = new Intent(context, AddPlantPerformanceActivity.class);
        intent.putExtra(EXTRA_PLOTS_IDS, plotsIds);
        return intent;
    }

    /**
     * Intent for editing; the bean is read back with getSerializableExtra, so it travels as a
     * Serializable.
     */
    public static Intent createModifyIntent(Context context, String plotsIds, PlantPerformanceListResult.DataBean dataBean) {
        Intent intent = new Intent(context, AddPlantPerformanceActivity.class);
        intent.putExtra(EXTRA_PLOTS_IDS, plotsIds);
        intent.putExtra(EXTRA_MODIFY, dataBean);
        return intent;
    }



    @Override
    protected void initView() {
        super.initView();
        // initWindow reads plotsIds and editingRecord, so both must be set before it runs.
        plotsIds = getIntent().getStringExtra(EXTRA_PLOTS_IDS);

        // Null when started from createIntent, which skips the whole prefill block in initWindow.
        editingRecord = (PlantPerformanceListResult.DataBean) getIntent().getSerializableExtra(EXTRA_MODIFY);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_plant_performance);
        initWindow();
    }

    private void initWindow() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.page_title_text_view);


        recordTimeView = (TextView) findViewById(R.id.choose_time_text_view);
        recordTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(AddPlantPerformanceActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, as GregorianCalendar expects, so they
                        // pass straight through; month index 2 and day 5 format as "-03-05".
                        GregorianCalendar ca = new GregorianCalendar(year,month,dayOfMonth);

                        Date d = ca.getTime();
                        // This text is what submitRecord checks for emptiness and sends as the
                        // record time.
                        String time = new SimpleDateFormat("yyyy-MM-dd").format(d);
                        recordTimeView.setText(time);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        addBeforeView = (TextView) findViewById(R.id.add_record_before_text_view);
        addBeforeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any rows exist the picker starts empty; the after-view below passes the
                // current list so earlier choices carry over.
                Intent intent = PlantRecordActivity.createIntent(AddPlantPerformanceActivity.this, plotsIds);
                startActivityForResult(intent, REQUEST_RECORD);
            }
        });

        recordRecyclerView = (RecyclerView) findViewById(R.id.record_recycler_view);
        recordRecyclerView.setLayoutManager(new HPLinearLayoutManager(this));

        addAfterView = (TextView) findViewById(R.id.add_record_after_text_view);
        addAfterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = PlantRecordActivity.createIntentWithRecords(AddPlantPerformanceActivity.this, plotsIds, records);
                startActivityForResult(intent, REQUEST_RECORD);
            }
        });

        photoRecyclerView = (RecyclerView) findViewById(R.id.photo_recycler_view);

        if (editingRecord != null) {
            // The numeric id becomes text so it can be sent as-is and parsed back in handleResult.
            editingId = editingRecord.getId() + "";
            titleView.setText("修改田间表现");
            recordTimeView.setText(editingRecord.getRecordTime());
            // The date cannot be changed while modifying an existing record.
            recordTimeView.setEnabled(false);
            isModifying = true;

            List<PlantPerformanceListResult.DataBean.InfoImgsBean> infoImgs = editingRecord.getInfoImgs();
            for (int i=0; i < infoImgs.size(); i++) {
                PlantPerformanceListResult.DataBean.InfoImgsBean imgsBean = infoImgs.get(i);
                // The image host prefix makes every stored image start with "http", which is how
                // handleResult later skips re-uploading it.
                photoPaths.add("https://img.seedshop.example/" + imgsBean.getUri());
            }

            List<PlantPerformanceListResult.DataBean.InfoValueBean> infoValue = editingRecord.getInfoValue();
            records = new ArrayList<>();
            for (int i=0; i < infoValue.size(); i++) {
                PlantPerformanceListResult.DataBean.InfoValueBean valueBean = infoValue.get(i);
                // Each saved name and value pair is rebuilt as a checked row, the same shape the
                // picker returns.
                DemonstrationInfoResult.DataBean dataBean = new DemonstrationInfoResult.DataBean();
                dataBean.setChecked(true);
                dataBean.setName(valueBean.getParamName());
                dataBean.setContent(valueBean.getParamValue());
                records.add(dataBean);
            }
            // The adapter gets the same list object, so row edits update records directly.
            recordRecyclerView.setAdapter(new PerformanceRecordAdapter(records));
            addBeforeView.setVisibility(View.GONE);
            addAfterView.setVisibility(View.VISIBLE);
        }

        photoAdapter = new PhotoAdapter(this, photoPaths);
        photoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        photoRecyclerView.setAdapter(photoAdapter);
        photoRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter reports the add tile by a distinct view type; any other position is
                // an existing photo.
                int viewType = photoAdapter.getItemViewType(position);
                if (viewType == PhotoAdapter.TYPE_ADD) {
                    // Passing photoPaths preselects the current photos; the result returns under
                    // PhotoPicker.REQUEST_CODE.
                    PhotoPicker.builder()
                            .setShowCamera(true)
                            .setPhotoCount(9)
                            .setPreviewEnabled(false)
                            .setSelected(photoPaths)
                            .start(AddPlantPerformanceActivity.this);
                } else {
                    // Opens a preview of the current photos starting at the tapped position.
                    Intent intent = ProductInfoImagesActivity.createSelectedPhotosIntent(AddPlantPerformanceActivity.this,photoPaths,true, position);
                    startActivityForResult(intent,233);
                }
            }
        }));



        saveButton = (Button) findViewById(R.id.save_button) ;
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state sent to the server is 0 from the save button and 1 from the publish
                // button; otherwise both paths are identical.
                submitRecord(0);
            }
        });
        publishButton = (Button) findViewById(R.id.publish_button);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRecord(1);
            }
        });

    }

    /**
     * Checks run in order, and the first failure shows a toast and returns before any request: a
     * date is required, at least one row is required, and every row needs content. With two rows
     * where the second is blank, nothing is sent.
     */
    private void submitRecord(final int state) {

        if (TextUtils.isEmpty(recordTimeView.getText().toString().trim())) {
            ToastUtils.show(this, "请选择时间！");
            return;
        }

        if (records == null || records.size() == 0) {
            ToastUtils.show(this, "请填写记录内容！");
            return;
        }

        List<String> names = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        for (int i=0; i < records.size(); i++) {
            DemonstrationInfoResult.DataBean dataBean = records.get(i);
            if (TextUtils.isEmpty(dataBean.getContent())) {
                ToastUtils.show(this, "请补充完整记录内容！");
                return;
            }
            names.add(dataBean.getName());
            contents.add(dataBean.getContent());
        }

        // This dialog is closed by handleResult on a response or by onError on failure.
        LoadingDialog.show(this);
        // Names and contents are parallel lists, so index i of each describes the same row. The
        // request runs on the io scheduler and results arrive on the main thread.
        Subscription subscription = ApiClient.create(ApiUrls.DemonstrationInfoAddApi.class, UserSession.GETINSTANCE.getSession()).addDemonstrationInfo(
                editingId, names, contents, Integer.parseInt(plotsIds), state, recordTimeView.getText().toString(), 2, UserSession.GETINSTANCE.getName()
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

            @Override
            public void onNext(Object o) {
                handleResult((AddDemonstrationInfoResult) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // On failure only the dialog closes; the screen stays open with its input intact.
                LoadingDialog.dismiss();
            }

            public void handleResult(AddDemonstrationInfoResult result) {

                LoadingDialog.dismiss();

                // The server code is compared as the string "200"; any other code shows the
                // server's message and keeps the screen open.
                if ("200".equals(result.getResult().getCode())) {

                    // only local photos still need uploading
                    ArrayList<String> paths = new ArrayList<>();
                    // For photoPaths of ["http…/a", "/cache/b.png"], only "/cache/b.png" is
                    // collected.
                    for (int i=0; i < photoPaths.size() + 1; i++) {
                        if (i < photoPaths.size()) {
                            if (photoPaths.get(i).startsWith("http")) continue;
                            paths.add(photoPaths.get(i));
                        }
                    }

                    if (paths.size() > 0) {

                        // A modified record already has its id; a new one uses the id from the add
                        // response.
                        if (isModifying) {
                            uploadPhotos(Integer.parseInt(editingId), paths);
                        } else {
                            uploadPhotos(result.getData().getId(), paths);
                        }
                        // Finishing is left to the upload's success handler, so the screen closes
                        // only after both requests succeed.
                        return;
                    } else {
                        ToastUtils.show(AddPlantPerformanceActivity.this,"上传成功");
                        Intent intent= new Intent();
                        // -1 is the value of RESULT_OK, the result the caller receives.
                        setResult(-1,intent);
                        finish();
                    }

                } else {
                    ToastUtils.show(AddPlantPerformanceActivity.this,result.getResult().getMessage());
                }

            }
        });
        // Kept in the inherited subscriptions collection together with the upload subscription.
        subscriptions.add(subscription);

    }

    /**
     * Sends one multipart body per local path, tagged with the record id and the plot id. Every
     * file is declared image/png whatever its real format.
     */
    private void uploadPhotos(int id, ArrayList<String> paths) {

        LoadingDialog.show(this);
        Map<String, RequestBody> maps = new HashMap<>();

        for (int i=0; i < paths.size(); i++) {

            File file = new File(paths.get(i));
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            // The key embeds quote characters so that, once placed inside a quoted form-data name,
            // it yields a part named file with filename iconN.png; for i = 1 that is icon1.png.
            // Distinct indexes keep keys unique in the map.
            maps.put("file\"; filename=\"icon" + i + ".png",requestBody);
        }

        Subscription subscription = ApiClient.create(ApiUrls.DemonstrationInfoImageUploadApi.class, UserSession.GETINSTANCE.getSession()).uploadInfoImages(
                maps, id, Integer.parseInt(plotsIds)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

            @Override
            public void onNext(Object o) {
                handleResult((CommonResult) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                LoadingDialog.dismiss();
            }

            public void handleResult(CommonResult result) {

                LoadingDialog.dismiss();

                // Same "200" string check as the add request; success closes the screen with
                // RESULT_OK.
                if ("200".equals(result.getResult().getCode())) {
                    ToastUtils.show(AddPlantPerformanceActivity.this,"上传成功");
                    Intent intent= new Intent();
                    setResult(-1,intent);
                    finish();
                } else {
                    ToastUtils.show(AddPlantPerformanceActivity.this,result.getResult().getMessage());
                }
            }
        });
        subscriptions.add(subscription);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker rows replace records entirely, get a fresh adapter, and swap the empty-state link
        // for the edit link.
        if (requestCode == REQUEST_RECORD && resultCode == RESULT_OK) {
            records = (List<DemonstrationInfoResult.DataBean>) data.getSerializableExtra("record_data");
            recordRecyclerView.setAdapter(new PerformanceRecordAdapter(records));
            addBeforeView.setVisibility(View.GONE);
            addAfterView.setVisibility(View.VISIBLE);
        } else if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666)) {// selected photos came back
            ArrayList<String> photos = null;
            if (data != null){
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            // Clearing first makes the returned list replace the previous selection; null data or
            // an empty result leaves no photos at all.
            photoPaths.clear();
            if(photos!=null&&photos.size()>0){
                photoPaths.addAll(photos);
                // Only the first selected photo is downsampled to about 1800x1800 and written to a
                // copy as PNG at quality 100; the other photos are left untouched.
                Bitmap bitmap= BitmapUtils.decodeSampledBitmap(photoPaths.get(0),1800,1800);
                FileOutputStream outputStream= null;
                // If decoding fails, or writing throws, the first entry keeps its original path
                // because set(0) runs only after a successful write.
                if (bitmap != null) {
                    try {
                        // A uniquely named file in the app cache directory, so repeated picks do
                        // not overwrite one another.
                        File scaledFile = File.createTempFile("upload", ".png", getCacheDir());
                        outputStream = new FileOutputStream(scaledFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
                        outputStream.flush();
                        outputStream.close();
                        photoPaths.set(0, scaledFile.getAbsolutePath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows one editable row per record. It works on the activity's list object, so typed text and
     * deletions change what submitRecord sends.
     */
    class PerformanceRecordAdapter extends RecyclerView.Adapter<PerformanceRecordAdapter.ViewHolder> {

        private List<DemonstrationInfoResult.DataBean> records;


        public PerformanceRecordAdapter(List<DemonstrationInfoResult.DataBean> records) {
            this.records = records;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindRecord(holder, position);
        }


        public ViewHolder inflateItemView(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(AddPlantPerformanceActivity.this).inflate(R.layout.activity_add_plant_performance_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        public void bindRecord(final ViewHolder holder, final int position) {


            // The bean and position are captured by the listeners created below for this binding.
            final DemonstrationInfoResult.DataBean bean = records.get(position);
            holder.nameView.setText(bean.getName());

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(AddPlantPerformanceActivity.this)
                            .setMessage("确定要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes from the shared list, so a deleted row is no longer
                            // submitted, then redraws every row.
                            records.remove(position);
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            });

            // Detaching the previous watcher before setText stops the text of this binding from
            // being written into the bean a recycled holder was last bound to.
            holder.contentEdit.removeTextChangedListener(holder.contentWatcher);
            if (TextUtils.isEmpty(bean.getContent())) {
                holder.contentEdit.setText("");
            } else {
                holder.contentEdit.setText(bean.getContent());
                // Places the cursor after the existing text.
                holder.contentEdit.setSelection(bean.getContent().length());
            }

            // A new watcher per binding targets this position's bean; the holder keeps it so the
            // next bind can detach it.
            holder.contentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stored trimmed, so whitespace-only input counts as empty and fails
                    // submitRecord's completeness check.
                    bean.setContent(s.toString().trim());
                }
            };
            holder.contentEdit.addTextChangedListener(holder.contentWatcher);

        }

        @Override
        public int getItemCount() {
            return records.size();
        }


        /**
         * Caches the row views, plus the watcher currently attached to contentEdit.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public EditText contentEdit;
            public ImageView deleteButton;
            public TextWatcher contentWatcher;

            public ViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.record_name_text_view);
                contentEdit = (EditText) itemView.findViewById(R.id.detail_edit_text);
                deleteButton = (ImageView) itemView.findViewById(R.id.delete_image_view);
            }
        }
    }

}
