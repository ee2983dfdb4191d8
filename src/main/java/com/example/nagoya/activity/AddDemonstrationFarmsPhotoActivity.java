/*
 * Lets the user pick one photo for a demonstration farm, compresses it and uploads it, then opens
 * the positions step. The farm id and an optional existing image path come from intent extras.
 * When an image path is given, the page is in edit mode and starts with that image selected.
 * Picker results replace selectedPhotos, which PhotoAdapter shows, and the next button uploads the
 * first entry as a multipart file. After a "200" reply the positions activity opens, with the edit
 * flag when an existing image was given, and a finish event on RxBus closes this page.
 */
package com.example.nagoya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.AddDemonstrationFarmsUploadImgResult;
import com.example.nagoya.bean.FinishDemonstrationFarmsBean;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.photopicker.PhotoAdapter;
import com.example.nagoya.photopicker.RecyclerItemClickListener;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls.DemonstrationFarmsImageUploadApi;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.ClickUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.utils.BitmapUtils;
import com.example.nagoya.utils.RxBus;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AddDemonstrationFarmsPhotoActivity extends BaseActivity {
    private ImageView backImageView;
    private TextView nextTextView;
    private RecyclerView recyclerView;
    private int demonstrationId;
    private PhotoAdapter adapter;
    /**
     * This same list is shared with the adapter and handed to the picker and preview. The upload
     * reads only index 0, which is a local path or, in edit mode, the full image URL.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * initView overwrites this with the extra, so it is null when the two-argument newIntent was
     * used. The checks use TextUtils.isEmpty, which covers both null and empty.
     */
    private String imageUrl="";
    private TextView titleTextView;

    public static Intent newIntent(Context context, int demonstrationId) {
        Intent intent = new Intent(context, AddDemonstrationFarmsPhotoActivity.class);
        intent.putExtra("id", demonstrationId);
        return intent;
    }

    /**
     * Edit-mode entry. img is the stored image path without the host prefix, and initWindow adds
     * that prefix.
     */
    public static Intent newIntent(Context context, int demonstrationId, String img) {
        Intent intent = new Intent(context, AddDemonstrationFarmsPhotoActivity.class);
        intent.putExtra("id", demonstrationId);
        intent.putExtra("image_url", img);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        demonstrationId = getIntent().getIntExtra("id", 0);
        imageUrl=getIntent().getStringExtra("image_url");
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_demonstration_farms_photo);
        initWindow();
    }

    private void initWindow() {
        // Every event whose isFinish is true closes this page.
        Subscription subscription = RxBus.getInstance().toObservable(FinishDemonstrationFarmsBean.class).subscribe(new Action1<FinishDemonstrationFarmsBean>() {
            @Override
            public void call(FinishDemonstrationFarmsBean finishDemonstrationFarmsBean) {
                if (finishDemonstrationFarmsBean.isFinish()) {
                    AddDemonstrationFarmsPhotoActivity.this.finish();
                }
            }
        });
        subscriptions.add(subscription);
        titleTextView=(TextView)findViewById(R.id.page_title_text_view);
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // In edit mode the existing image is shown as the current selection. imageUrl is rewritten
        // to the same full URL so that uploadPhotoAndContinue can tell whether the photo was left
        // unchanged.
        if (!TextUtils.isEmpty(imageUrl)) {
            titleTextView.setText("修改示范田图片");
            selectedPhotos.add("https://img.seedshop.example/"+imageUrl);
            imageUrl="https://img.seedshop.example/"+imageUrl;
        }
        adapter = new PhotoAdapter(this, selectedPhotos);
        adapter.mode=1;
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The add tile opens the picker, limited to one photo and with the current
                        // selection already set. Any other tile opens a preview at its position.
                        if (adapter.getItemViewType(position) == PhotoAdapter.TYPE_ADD) {
                            PhotoPicker.builder()
                                    .setShowCamera(true)
                                    .setPhotoCount(1)
                                    .setPreviewEnabled(false)
                                    .setSelected(selectedPhotos)
                                    .start(AddDemonstrationFarmsPhotoActivity.this);
                        } else {
                            PhotoPreview.builder()
                                    .setPhotos(selectedPhotos)
                                    .setCurrentItem(position)
                                    .start(AddDemonstrationFarmsPhotoActivity.this);
                        }
                    }
                }));
        nextTextView = (TextView) findViewById(R.id.next_text_view);
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils.isFastClick reports for this button id are ignored.
                if (!ClickUtils.isFastClick(R.id.next_text_view)) {
                    uploadPhotoAndContinue();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for PhotoPicker.REQUEST_CODE and 666 are handled the same way, and only with
        // RESULT_OK.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE
                || requestCode == 666)) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            // The list is cleared before anything is added. An OK result with no photos therefore
            // leaves nothing selected, and the next tap shows the choose-photo toast.
            selectedPhotos.clear();
            if (photos != null && photos.size() > 0) {
                selectedPhotos.addAll(photos);
                // Only the first photo is compressed, into a copy that takes its place. Its limit
                // is 1024*2, so 2048.
                String compressed = new File(getCacheDir(), "farm_" + demonstrationId + ".jpg").getAbsolutePath();
                // If compression fails, the picked path stays at index 0.
                if (BitmapUtils.compressToFile(selectedPhotos.get(0),1024*2,
                        compressed)) {
                    selectedPhotos.set(0, compressed);
                }
            }
            // The grid redraws from the shared list for every OK result.
            adapter.notifyDataSetChanged();
        }
    }

    private void uploadPhotoAndContinue() {
        // The loading dialog is shown before validation. When no photo is selected, the toast
        // follows and the dialog is dismissed.
        LoadingDialog.show(this);
        // Only the first entry is uploaded, and an empty list leaves the path empty.
        String imagePath="";
        if(selectedPhotos.size()>0)imagePath=selectedPhotos.get(0);
        if(TextUtils.isEmpty(imagePath)){
            ToastUtils.show(this, "请选择照片");
            LoadingDialog.dismiss();
        } else{
            if(imagePath.equals(imageUrl)){
                startActivity(AddDemonstrationFarmsPositionsActivity.createIntent(AddDemonstrationFarmsPhotoActivity.this, demonstrationId, true));
            }
            File file = new File(imagePath);
            // The file is sent in a form part named "file" under its own file name, and the farm
            // id goes alongside it.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part image = MultipartBody.Part.createFormData("file",
                    file.getName(), requestFile);
            DemonstrationFarmsImageUploadApi api = ApiClient.create(DemonstrationFarmsImageUploadApi.class,
                    UserSession.GETINSTANCE.getSession());
            Subscription subscription = api.uploadFarmImage(image, demonstrationId)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AddDemonstrationFarmsUploadImgResult>() {
                        @Override
                        public void onNext(AddDemonstrationFarmsUploadImgResult uploadImgResult) {
                            LoadingDialog.dismiss();
                            // A "200" code opens the positions step, in edit form when imageUrl is
                            // set. The server message is shown as a toast for every reply,
                            // whatever its code.
                            if ("200".equals(uploadImgResult.getResult().getCode())) {
                                if(TextUtils.isEmpty(imageUrl)){
                                    Intent intent=AddDemonstrationFarmsPositionsActivity.createIntent(AddDemonstrationFarmsPhotoActivity.this, demonstrationId);
                                    startActivity(intent);
                                }
                                else{
                                    Intent intent=AddDemonstrationFarmsPositionsActivity.createIntent(AddDemonstrationFarmsPhotoActivity.this, demonstrationId,true);
                                    startActivity(intent);
                                }
                            }
                            ToastUtils.show(AddDemonstrationFarmsPhotoActivity.this,
                                    uploadImgResult.getResult().getMessage());
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On an error the dialog is only dismissed: no message is shown and
                            // the page stays open.
                            LoadingDialog.dismiss();
                        }
                    });
            subscriptions.add(subscription);
        }
    }
}
