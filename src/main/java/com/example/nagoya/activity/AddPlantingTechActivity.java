/*
 * Creates or edits one planting-technique record for a plan. The user picks a date, picks an
 * operation type from a list loaded from the server, enters text and attaches up to nine photos.
 * Save and publish run the same checks and both call saveRecord, differing only in the status they
 * send (0 or 1). On a 200 reply, the record id goes to uploadOrFinish: this is the edited record's
 * id or, for a new record, the id the server returns. uploadOrFinish uploads only local images,
 * then sets RESULT_OK and finishes. Passing a DataBean through newIntent switches the screen to
 * edit mode, which prefills the fields and loads existing image URLs.
 */
package com.example.nagoya.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Display;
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
import com.example.nagoya.bean.DemonstrationFarmsPlantTectResult;
import com.example.nagoya.bean.DemonstrationInfoResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.photopicker.PhotoAdapter;
import com.example.nagoya.photopicker.RecyclerItemClickListener;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.BitmapUtils;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.Subscription;
import rx.Subscriber;
import rx.Observer;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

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

public class AddPlantingTechActivity extends BaseActivity {

    /**
     * Intent extra keys. EXTRA_ID carries the plan id and EXTRA_DATA_BEAN an existing record,
     * whose presence alone turns on edit mode.
     */
    public static final String EXTRA_ID = "AddPlantingTechActivity.id";
    public static final String EXTRA_DATA_BEAN = "AddPlantingTechActivity.dataBean";

    private ImageView backImageView;
    private TextView titleTextView;
    private TextView timeTextView;//选择时间
    private TextView typeTextView;//选择类型
    private EditText contentEditText;//展示发布的东西
    private RecyclerView photoRecyclerView;
    private PhotoAdapter photoAdapter;
    /**
     * Paths shown in the photo grid and used for upload. Entries beginning with http are existing
     * remote images and are never uploaded again; all other entries are local files.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    private Button saveButton;//保存按钮
    private Button publishButton;//发布按钮
    private AlertDialog typeDialog;//显示类型
    private RecyclerView dialogRecyclerView;
    private DemonstrationFarmsPlantTectResult.DataBean planData;//携带一些数据
    /**
     * Plan id from the intent, 0 when absent. It is sent with the record, the image upload and the
     * type query.
     */
    private int planId;
    /**
     * True only when a DataBean was passed. The image upload then uses the id parsed from recordId
     * instead of the id in the server's reply.
     */
    private boolean editing;
    /**
     * Stays empty for a new record, and saveRecord sends it as is; edit mode replaces it with the
     * existing record's id.
     */
    private String recordId = "";

    /* 活动跳转 */
    public static Intent newIntent(Context context, int id) {
        Intent intent = new Intent(context, AddPlantingTechActivity.class);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    /*活动跳转*/
    public static Intent newIntent(Context context, int id, DemonstrationFarmsPlantTectResult.DataBean data) {
        Intent intent = new Intent(context, AddPlantingTechActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_DATA_BEAN, data);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        // The edit-mode branch at the end of initWindow reads planData, so the form is only
        // prefilled if this has run before initContent.
        planData = (DemonstrationFarmsPlantTectResult.DataBean) getIntent().getSerializableExtra(EXTRA_DATA_BEAN);
        planId = getIntent().getIntExtra(EXTRA_ID, 0);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_planting_tech);
        initWindow();
    }

    /* initiate layout etc */
    private void initWindow() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.page_title_text_view);
        timeTextView = (TextView) findViewById(R.id.choose_time_text_view);
        timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date every time, not on a date already shown in the
                // field.
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddPlantingTechActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months start at zero, as do GregorianCalendar months, so
                        // month passes straight through. A month value of 2 formats as 03 in the
                        // yyyy-MM-dd text that saveRecord sends as the record time.
                        Date date = new GregorianCalendar(year, month, dayOfMonth).getTime();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String timeStr = dateFormat.format(date);
                        timeTextView.setText(timeStr);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                datePickerDialog.show();
            }
        });
        typeTextView = (TextView) findViewById(R.id.choose_type_text_view);
        typeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The dialog takes the full screen width and a third of the height; a 1080 by 1920
                // screen gives 1080 by 640.
                int width = size.x;
                int height = size.y;
                View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_add_planting_tech_dialog, null);
                // A new dialog and list are built on every tap. typeDialog and dialogRecyclerView
                // are overwritten each time, so the adapter and its row click always act on the
                // current ones.
                typeDialog = new AlertDialog.Builder(AddPlantingTechActivity.this).setView(dialogView).setTitle("操作类型").create();
                typeDialog.getWindow().setLayout(width, height / 3);
                dialogRecyclerView = (RecyclerView) dialogView.findViewById(R.id.dialog_recycler_view);
                //设置布局管理器
                dialogRecyclerView.setLayoutManager(new HPLinearLayoutManager(AddPlantingTechActivity.this));
                // The dialog shows before the types arrive, and the list stays empty until
                // loadOperationTypes attaches its adapter. dialogRecyclerView must be assigned
                // before this call because the callback uses it.
                loadOperationTypes();
                typeDialog.show();
            }
        });
        contentEditText = (EditText) findViewById(R.id.publication_edit_text);
        photoRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        photoAdapter = new PhotoAdapter(this, selectedImages);
        photoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        photoRecyclerView.setAdapter(photoAdapter);

        photoRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter's add cell opens the picker, capped at 9 photos and preselected with
                // the current list. Any other cell opens a preview at that position with request
                // code 233.
                if (photoAdapter.getItemViewType(position) == PhotoAdapter.TYPE_ADD) {
                    PhotoPicker.builder().setShowCamera(true).setPhotoCount(9)
                            .setPreviewEnabled(false).setSelected(selectedImages).start(AddPlantingTechActivity.this);
                } else {
                    Intent intent = ProductInfoImagesActivity.createSelectedPhotosIntent(AddPlantingTechActivity.this, selectedImages, true, position);
                    startActivityForResult(intent, 233);
                }
            }
        }));


        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String saveTime = timeTextView.getText().toString().trim();
                String saveType = typeTextView.getText().toString().trim();
                String saveContent = contentEditText.getText().toString().trim();
                // The checks run in the order time, type, content, so only the first missing field
                // is reported.
                if (TextUtils.isEmpty(saveTime)) {
                    ToastUtils.show(AddPlantingTechActivity.this, "请选择时间！");
                } else if (TextUtils.isEmpty(saveType)) {
                    ToastUtils.show(AddPlantingTechActivity.this, "请选择类型！");
                } else if (TextUtils.isEmpty(saveContent)) {
                    ToastUtils.show(AddPlantingTechActivity.this, "请输入内容！");
                } else {
                    // Status 0 means save; the publish button runs the same checks and sends 1.
                    saveRecord(0);
                }
            }
        });
        publishButton = (Button) findViewById(R.id.publish_button);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String saveTime = timeTextView.getText().toString().trim();
                String saveType = typeTextView.getText().toString().trim();
                String saveContent = contentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(saveTime)) {
                    ToastUtils.show(AddPlantingTechActivity.this, "请选择时间！");
                } else if (TextUtils.isEmpty(saveType)) {
                    ToastUtils.show(AddPlantingTechActivity.this, "请选择类型！");
                } else if (TextUtils.isEmpty(saveContent)) {
                    ToastUtils.show(AddPlantingTechActivity.this, "请输入内容！");
                } else {
                    saveRecord(1);
                }
            }
        });

        // In edit mode the date cannot be changed. Each stored image uri gets a fixed https base,
        // so it starts with http and uploadOrFinish skips it.
        if (planData != null) {
            recordId = planData.getId() + "";
            editing = true;
            titleTextView.setText("修改种植技术");
            timeTextView.setText(planData.getRecordTime());
            typeTextView.setText(planData.getPlotsInfoValue().getParamName());
            contentEditText.setText(planData.getPlotsInfoValue().getParamValue());
            timeTextView.setEnabled(false);
            for (DemonstrationFarmsPlantTectResult.DataBean.InfoImgsBean imgsBean : planData.getInfoImgs()) {
                selectedImages.add("https://img.farmstore.example/" + imgsBean.getUri());
                photoAdapter.notifyDataSetChanged();
            }
        }
    }


    /* 发布 保存 直接完成动作 */
    public void saveRecord(int status) {
        // Builds one-item title and content lists from the type and the text, and posts them with
        // recordId, planId, status, time and the user's name. The subscription is kept in the
        // inherited subscriptions list. The loading dialog shown here is closed on error or when a
        // result arrives.
        LoadingDialog.show(this);
        String time = timeTextView.getText().toString().trim();
        String type = typeTextView.getText().toString().trim();
        String context = contentEditText.getText().toString().trim();
        List<String> contextTitle = new ArrayList<>();
        List<String> contextContent = new ArrayList<>();
        contextTitle.add(type);
        contextContent.add(context);
        UserSession userSession = UserSession.GETINSTANCE;
        ApiUrls.DemonstrationInfoAddApi addPlantingTechAPi = ApiClient.create(ApiUrls.DemonstrationInfoAddApi.class,
                UserSession.GETINSTANCE.getSession());
        // The request runs on the io scheduler, and results are handled on the main thread because
        // handleResult touches views and dialogs.
        Subscription subscription = addPlantingTechAPi.addDemonstrationInfo(recordId, contextTitle,
                contextContent, planId, status, time, 1, userSession.getName())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AddDemonstrationInfoResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(AddDemonstrationInfoResult result) {
                        handleResult(result);
                    }

                    public void handleResult(AddDemonstrationInfoResult result) {
                        // The loading dialog closes before uploadOrFinish because uploadImages
                        // shows it again for the second request.
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            //进行图片上传
                            if (editing) {
                                // When editing, the existing id parsed from recordId is reused; a
                                // new record takes its id from the response data.
                                uploadOrFinish(Integer.parseInt(recordId));
                            } else {
                                uploadOrFinish(result.getData().getId());
                            }
                        } else {
                            // Any code other than 200 shows the server message and leaves the
                            // screen open so the user can retry.
                            ToastUtils.show(AddPlantingTechActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Keeps only local paths from selectedImages. With two remote URLs and one cache file, only
     * the cache file is uploaded. With no local paths the record counts as done at once.
     */
    private void uploadOrFinish(int id) {
        ArrayList<String> uploadSelectImages = new ArrayList<>();
        for (int i = 0; i <= selectedImages.size(); i++) {
            if (i < selectedImages.size() && !selectedImages.get(i).startsWith("http")) {
                uploadSelectImages.add(selectedImages.get(i));
            }
        }
        if (uploadSelectImages.size() > 0) {
            uploadImages(id, uploadSelectImages);
        } else {
            ToastUtils.show(AddPlantingTechActivity.this, "上传成功");
            // RESULT_OK with an empty intent tells the caller the record was saved.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /* 上传图片 */
    private void uploadImages(int id, ArrayList<String> selectedImages) {
        // Shows the loading dialog again for the upload request; it closes on error or on any
        // result.
        LoadingDialog.show(AddPlantingTechActivity.this);
        File file = null;
        RequestBody fileBody = null;

        Map<String, RequestBody> filesMap = new HashMap<String, RequestBody>();
        for (int i = 0; i < selectedImages.size(); i++) {
            file = new File(selectedImages.get(i));
            fileBody = RequestBody.create(MediaType.parse("image/png"), file);
            // Each file is sent as image/png under a key that embeds a file name, so keys are
            // distinct. The first image gets the key file"; filename="icon0.png, the second
            // icon1.png, and so on.
            filesMap.put("file\"; filename=\"" + "icon" + i + ".png", fileBody);
        }
        ApiUrls.DemonstrationInfoImageUploadApi uploadImage = ApiClient.create(ApiUrls.DemonstrationInfoImageUploadApi.class
                , UserSession.GETINSTANCE.getSession());
        // The upload is tied to the record by id and to the plan by planId.
        Subscription subscription = uploadImage.uploadInfoImages(filesMap, id, planId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(CommonResult result) {
                        handleResult(result);
                    }

                    public void handleResult(CommonResult result) {
                        LoadingDialog.dismiss();
                        // Only a 200 code shows success and finishes with RESULT_OK; any other
                        // code just closes the loading dialog.
                        if ("200".equals(result.getResult().getCode())) {
                            ToastUtils.show(AddPlantingTechActivity.this, "上传成功");
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /* 操作类型 */
    private void loadOperationTypes() {
        ApiUrls.DemonstrationInfoParamApi getInfoParamApi = ApiClient
                .create(ApiUrls.DemonstrationInfoParamApi.class, UserSession.GETINSTANCE.getSession());
        // Fetches the operation types for planId. On a 200 code the names fill the dialog list;
        // otherwise the server message is shown. onError does nothing, so the list stays empty.
        Subscription subscription = getInfoParamApi.getInfoParams(planId, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DemonstrationInfoResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DemonstrationInfoResult result) {
                handleResult(result);
            }

            public void handleResult(DemonstrationInfoResult result) {
                if ("200".equals(result.getResult().getCode())) {
                    DialogAdpter adpter = new DialogAdpter(result.getData());
                    dialogRecyclerView.setAdapter(adpter);
                } else {
                    ToastUtils.show(AddPlantingTechActivity.this, result.getResult().getMessage());
                }
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理未选择图片产生的异常
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666)) {
            List<String> photos = null;
            if (null != data) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            selectedImages.clear();
            if (null != photos && photos.size() > 0) {
                selectedImages.addAll(photos);
                for (int i = 0; i < selectedImages.size(); i++) {
                    String imagePath = selectedImages.get(i);
                    // Each path is decoded through BitmapUtils.decodeSampledBitmap with 1800 by
                    // 1800 as the requested size, then written as a PNG temp file in the cache
                    // dir. If decoding returns null, the original path is kept.
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imagePath, 1800, 1800);
                    if (bitmap == null) {
                        continue;
                    }
                    try {
                        File scaledFile = File.createTempFile("upload", ".png", getCacheDir());
                        FileOutputStream out = new FileOutputStream(scaledFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        // Replacing in place keeps the list order. Temp paths never start with
                        // http, so they are always uploaded.
                        selectedImages.set(i, scaledFile.getAbsolutePath());
                    } catch (FileNotFoundException fileNotFoundException) {
                        fileNotFoundException.printStackTrace();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
            // The grid is refreshed even when the list was emptied.
            photoAdapter.notifyDataSetChanged();
        }
    }

    /****************************** Dialog Adapter ***************************/
    class DialogAdpter extends RecyclerView.Adapter<DialogAdpter.ViewHolder> {

        /**
         * Operation types from the server. The list is held as passed and must not be null,
         * because getItemCount reads its size.
         */
        private List<DemonstrationInfoResult.DataBean> dataBeans;

        public DialogAdpter(List<DemonstrationInfoResult.DataBean> data) {
            this.dataBeans = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            this.bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return this.dataBeans.size();
        }

        public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AddPlantingTechActivity.this).inflate(R.layout.activity_add_plant_tech_dialog_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Tapping a row writes its name into the type field, which saveRecord sends as the title,
         * and closes the current type dialog.
         */
        public void bindItem(final ViewHolder holder, int position) {
            final DemonstrationInfoResult.DataBean dataBean = this.dataBeans.get(position);
            holder.nameTextView.setText(dataBean.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeTextView.setText(dataBean.getName());
                    typeDialog.dismiss();
                }
            });
        }

        /**
         * Holds the single text view of one type row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView nameTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                nameTextView = (TextView) itemView.findViewById(R.id.text_view);
            }
        }
    }
}
