/*
 * Shows the signed-in user's account screen and lets the user edit it: after the base class
 * finishes init, the profile is fetched from the server and copied into the views, and the phone,
 * address, password and real-name rows open child screens. Results from those screens, and from
 * image capture, album picking and cropping, all come back through onActivityResult and are routed
 * by request code. The avatar path runs permission check, icon dialog, crop into userIconFile,
 * JPEG re-encode, multipart upload, then a Glide reload and an RxBus event. The server calls run
 * on the io scheduler, deliver on the main thread, and add their Subscription to the inherited
 * subscriptions collection. initContent must run before any result arrives, because every result
 * branch builds its crop Uri from userIconFile.
 */
package com.example.nagoya.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.jakewharton.rxbinding.view.RxView;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.ReloadIconBean;
import com.example.nagoya.bean.UpLoadImgResult;
import com.example.nagoya.bean.UserInfoResult;
import com.example.nagoya.dialog.SetIconDialog;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.PreferenceUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.CacheManager;
import com.example.nagoya.utils.BorderTransformation;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.utils.BitmapUtils;
import com.example.nagoya.utils.RxBus;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 我的账号
 */
public class AccountManagerActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult matches against; they must stay distinct from
     * REQUEST_CROP (0) and the literal codes 10 and 11 handled there, or results would go to the
     * wrong branch.
     */
    public static int REQUEST_ADDRESS = 1;
    public static int REQUEST_PHONE = 2;
    public static int REQUEST_REAL_NAME = 3;
    /**
     * Copy of the "hasPermission" preference, read in bindViews and set true after the first
     * grant, so later taps open the icon dialog at once instead of waiting for onResume.
     */
    private boolean hasPermission;

    /**
     * Builds a plain explicit intent for this screen with no extras; all data is fetched from the
     * server after launch.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AccountManagerActivity.class);
        return intent;
    }

    private ImageView moreImage;
    private TextView authText;
    private ImageView avatarImage;
    private RelativeLayout nicknameLayout;
    private TextView nicknameText;
    private RelativeLayout nameLayout;
    private TextView nameText;
    private RelativeLayout sexLayout;
    private RadioGroup sexRadioGroup;
    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private RelativeLayout passwordLayout;
    private TextView passwordText;
    private RelativeLayout cropLayout;
    private TextView cancelText;

    /**
     * The layout must be set before bindViews, since findViewById returns null without it. The
     * icon file is then deleted and created anew at the external storage root, so each visit
     * starts from an empty userIcon.jpg; an IOException is only logged, which can leave the file
     * absent.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_manager2);
        bindViews();
        userIconFile = new File(Environment.getExternalStorageDirectory(), "userIcon.jpg");
        try {
            //判断文件是否存在，存在则在创建之前删除
            if (userIconFile.exists()) {
                userIconFile.delete();
            }
            userIconFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the profile right after base init; onActivityResult calls this again after a real-name
     * result, so it also serves as the refresh path and re-runs super each time.
     */
    @Override
    protected void markInitialized() {
        super.markInitialized();
        loadUserInfo();
    }

    /**
     * Shows the loading dialog, fetches the client info with the current session, and hands the
     * response to handleUserInfo on the main thread.
     */
    private void loadUserInfo() {
        LoadingDialog.show(this);
        Subscription subscription = ApiClient.create(ApiUrls.ClientInfoApi.class, UserSession.GETINSTANCE.getSession())
                .showClientInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    // A network failure only hides the loading dialog; no message is shown and the
                    // views keep their layout defaults.
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The Subscriber is raw, so the response is cast here and is assumed to be
                        // a UserInfoResult.
                        UserInfoResult result = (UserInfoResult) o;
                        handleUserInfo(result);
                    }

                    public void handleUserInfo(UserInfoResult result) {
                        LoadingDialog.dismiss();
                        // The server code is compared as the string "200"; any other code shows
                        // the server's message and leaves userInfo and the views unchanged.
                        if ("200".equals(result.getResult().getCode())) {
                            userInfo = result.getData();
                            //用户头像
                            if (!TextUtils.isEmpty(userInfo.getHeadPortrait())) {
                                // The Glide signature comes from the "user_icon" preference, which
                                // falls back to "111" until an upload stores a timestamp there; a
                                // new value makes Glide skip its cached bitmap even though the
                                // image URL is the same.
                                Glide.with(AccountManagerActivity.this)
                                        .load("https://img.appserver.example/" + userInfo.getHeadPortrait())
                                        .transform(new BorderTransformation(AccountManagerActivity.this, 2, getResources().getColor(R.color.white)))
                                        //刷新缓存
                                        .signature(new StringSignature(PreferenceUtils.getString(AccountManagerActivity.this, "user_icon", "111")))
                                        .dontAnimate()
                                        .into(avatarImage);
                            }
                            nameText.setText(userInfo.getName());
                            phoneText.setText(userInfo.getAccount());
                            addressText.setText(userInfo.getRegion());

                            // The phone and address rows get listeners only after a successful
                            // load, and each later load replaces them; they read userInfo at click
                            // time, so they pass the latest values.
                            phoneLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(AccountManagerActivity.this, ModifyPhoneNumberActivity.class);
                                    intent.putExtra("phone", userInfo.getAccount());
                                    startActivityForResult(intent, REQUEST_PHONE);
                                }
                            });
                            addressLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = ModifyAddressActivity.newIntent(AccountManagerActivity.this);
                                    intent.putExtra("region", userInfo.getRegion());
                                    intent.putExtra("address", userInfo.getAddress());
                                    startActivityForResult(intent, REQUEST_ADDRESS);
                                }
                            });
                            detailAddressText.setText(userInfo.getAddress());

                            // Status 0 (unverified) shows the arrow and keeps the real-name row
                            // clickable; 1 (under review) and 2 (verified) hide the arrow and
                            // block clicks; any other value leaves the row as it was.
                            switch (userInfo.getAuthStatus()) {
                                case 0:
                                    authText.setText("未认证");
                                    moreImage.setVisibility(View.VISIBLE);
                                    realNameLayout.setClickable(true);
                                    break;
                                case 1:
                                    authText.setText("审核中");
                                    moreImage.setVisibility(View.GONE);
                                    realNameLayout.setClickable(false);
                                    break;
                                case 2:
                                    authText.setText("已认证");
                                    moreImage.setVisibility(View.GONE);
                                    realNameLayout.setClickable(false);
                                    break;
                            }
                        } else {
                            ToastUtils.show(AccountManagerActivity.this, result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showIconDialogOnResume) {
            FragmentManager manager = getSupportFragmentManager();
            new SetIconDialog().show(manager, DIALOG_ICON_TAG);
            showIconDialogOnResume = false;
        }
    }

    /**
     * Both the crop output and the upload source; onActivityResult overwrites it in place.
     */
    private File userIconFile;//头像图片文件

    /**
     * Crop request code; it is 0, so no other request may use 0.
     */
    private static final int REQUEST_CROP = 0;
    private TextView cacheNumText;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout addressLayout;
    private TextView addressText;
    private TextView detailAddressText;
    private RelativeLayout realNameLayout;
    private UserInfoResult.DataBean userInfo;
    /**
     * Set when permission is granted for the first time, so the dialog opens on the next onResume
     * instead of right away.
     */
    private boolean showIconDialogOnResume = false;
    /**
     * Same tag for both places that show the SetIconDialog.
     */
    private static final String DIALOG_ICON_TAG = "CustomerProfileActivity.dialog_icon";
    private RelativeLayout uploadImageLayout;
    private TextView backText;

    /**
     * Reads the stored permission flag first, so the click handler below sees the saved value on
     * its first emission.
     */
    private void bindViews() {
        hasPermission = PreferenceUtils.getBoolean(this, "hasPermission", false);
        detailAddressText = (TextView) findViewById(R.id.detail_address_text_view);
        moreImage = (ImageView) findViewById(R.id.more_image_view);
        authText = (TextView) findViewById(R.id.auth_text_view);

        addressText = (TextView) findViewById(R.id.address_text_view);
        backText = (TextView) findViewById(R.id.back_text_view);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManagerActivity.this.finish();
            }
        });
        uploadImageLayout = (RelativeLayout) findViewById(R.id.upload_image_layout);
        // ensure turns each click on the upload row into one Boolean that is true only when both
        // camera and external storage write are granted, asking the user when needed.
        RxPermissions rxPermissions = new RxPermissions(this);
        RxView.clicks(uploadImageLayout)
                .compose(rxPermissions.ensure(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        handlePermissionResult(granted);
                    }

                    public void handlePermissionResult(Boolean granted) {
                        if (granted) {
                            // With the flag already set or permission stored before, the dialog
                            // opens at once; on a first grant it is left to onResume.
                            if (showIconDialogOnResume || hasPermission) {
                                FragmentManager manager = getSupportFragmentManager();
                                new SetIconDialog().show(manager, DIALOG_ICON_TAG);
                            } else {
                                showIconDialogOnResume = true;
                            }
                            // Saved for every grant, so the next visit takes the direct branch
                            // above.
                            PreferenceUtils.putBoolean(AccountManagerActivity.this, "hasPermission", true);
                            hasPermission = true;
                        } else {
                            // On denial only a toast appears; neither flag changes, so the next
                            // tap asks again.
                            ToastUtils.show(AccountManagerActivity.this, "请在权限设置中打开相机权限和读取外部存储权限");
                        }
                    }
                });
        avatarImage = (ImageView) findViewById(R.id.image_view);
        nicknameLayout = (RelativeLayout) findViewById(R.id.edit_nickname_layout);
        nicknameText = (TextView) findViewById(R.id.nickname_text_view);
        nameLayout = (RelativeLayout) findViewById(R.id.edit_name_layout);
        nameText = (TextView) findViewById(R.id.name_text_view);
        sexLayout = (RelativeLayout) findViewById(R.id.edit_sex_layout);
        sexRadioGroup = (RadioGroup) findViewById(R.id.sex_radio_group);
        phoneLayout = (RelativeLayout) findViewById(R.id.edit_phone_layout);
        phoneText = (TextView) findViewById(R.id.phone_text_view);
        passwordLayout = (RelativeLayout) findViewById(R.id.edit_password_layout);
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagerActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
            }
        });
        passwordText = (TextView) findViewById(R.id.password_text_view);
        cropLayout = (RelativeLayout) findViewById(R.id.edit_crop_layout);
        addressLayout = (RelativeLayout) findViewById(R.id.edit_address_layout);
        realNameLayout = (RelativeLayout) findViewById(R.id.real_name_layout);
        realNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagerActivity.this, UserAuthenticationActivity.class);
                startActivityForResult(intent, REQUEST_REAL_NAME);
            }
        });
        clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_cache_layout);
        // After confirmation the cache is cleared and the label is set to a fixed text, without
        // reading the size again.
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AccountManagerActivity.this)
                        .setMessage("确定清除本地缓存？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CacheManager.getInstance().clearCache(AccountManagerActivity.this);
                                        cacheNumText.setText("暂无缓存");
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("取消", null).show();
            }
        });
        cacheNumText = (TextView) findViewById(R.id.cache_num_text_view);
        // The cache size is read once at bind time and is not refreshed later except by the clear
        // action.
        cacheNumText.setText(CacheManager.getInstance().getCacheSize(this));
        cancelText = (TextView) findViewById(R.id.cancel_text_view);
        // Logout asks for confirmation first; only the positive button calls logout.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AccountManagerActivity.this)
                        .setCancelable(true)
                        .setMessage("确认退出登录？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Calls the logout API with the current session; on code "200" it starts LoginActivity with
     * case 1 and FLAG_ACTIVITY_NEW_TASK. This activity is not finished here.
     */
    private void logout() {
        LoadingDialog.show(this);
        Subscription subscription = ApiClient.create(ApiUrls.LogoutApi.class, UserSession.GETINSTANCE.getSession())
                .logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only hides the loading dialog, so the user stays on
                        // this screen.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        CommonResult result = (CommonResult) o;
                        handleLogoutResult(result);
                    }

                    public void handleLogoutResult(CommonResult result) {
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            Intent intent = LoginActivity.createIntentWithCase(AccountManagerActivity.this, 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        // The server message is shown both on success and on failure.
                        ToastUtils.show(AccountManagerActivity.this, result.getResult().getMessage());
                    }
                });
        subscriptions.add(subscription);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //创建头像的uri
        Uri uri = Uri.fromFile(userIconFile);
        if (requestCode == REQUEST_ADDRESS && resultCode == Activity.RESULT_OK) {
            // The new address goes into userInfo as well, so the next address edit opens with it;
            // this branch expects userInfo to be loaded already. The region label is not changed.
            String address = data.getStringExtra("address");
            userInfo.setAddress(address);
            detailAddressText.setText(address);
        } else if (requestCode == REQUEST_PHONE && resultCode == Activity.RESULT_OK) {
            // Only the label changes; userInfo keeps the old account, which is what the phone row
            // passes to its editor.
            String phone = data.getStringExtra("newPhone");
            phoneText.setText(phone);
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            //裁剪照相机拍摄的图片
            Intent intent = new Intent("com.android.camera.action.CROP");
            // Request 10 crops userIconFile in place, since the input and the EXTRA_OUTPUT Uri are
            // the same file.
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            //裁剪相册中拍摄的图片
            Uri photoUri = data.getData();
            Intent intent = new Intent("com.android.camera.action.CROP");
            // Request 11 crops the image at the returned content Uri and writes the result into
            // userIconFile, so both paths end with the same file.
            intent.setDataAndType(photoUri, "image/*");
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // The cropped file is decoded and written back over itself as JPEG at quality 100
            // before upload. Stream errors are only logged, and the upload still runs with
            // whatever the file holds.
            Bitmap bitmap = BitmapUtils.decodeBitmap(userIconFile.getPath());
            try {
                FileOutputStream outputStream = new FileOutputStream(userIconFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadIcon();
        } else if (requestCode == REQUEST_REAL_NAME && resultCode == Activity.RESULT_OK) {
            // A completed real-name flow reruns markInitialized, which fetches the profile again
            // and refreshes the auth row.
            markInitialized();
        }
    }

    /**
     * Wraps userIconFile in a multipart part named "file" with the file's own name and uploads it
     * with the current session; the loading dialog stays up until the response or an error.
     */
    private void uploadIcon() {
        LoadingDialog.show(this);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("multipart/form-data"), userIconFile);
        //multipart  请求的表单
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", userIconFile.getName(), requestBody);
        Subscription subscription = ApiClient.create(ApiUrls.ClientImageUploadApi.class, UserSession.GETINSTANCE.getSession())
                .uploadClientImage(part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Upload errors only hide the loading dialog; the avatar view and the
                        // preference stay as they were.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        UpLoadImgResult result = (UpLoadImgResult) o;
                        handleUploadResult(result);
                    }

                    public void handleUploadResult(UpLoadImgResult result) {
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            // A new millisecond timestamp is stored before the reload, so the
                            // signature differs from the last one and loadUserInfo later uses the
                            // same fresh key.
                            PreferenceUtils.putString(AccountManagerActivity.this, "user_icon", System.currentTimeMillis() + "");
                            //设置用户头像
                            Glide.with(AccountManagerActivity.this)
                                    .load("https://img.appserver.example/" + result.getData().getImgUrl())
                                    .signature(new StringSignature(PreferenceUtils.getString(AccountManagerActivity.this, "user_icon", "111")))
                                    .dontAnimate()
                                    .into(avatarImage);
                            // Posts the full new image URL on RxBus so that other subscribers can
                            // reload the avatar too.
                            ReloadIconBean bean = new ReloadIconBean();
                            bean.setUrl("https://img.appserver.example/" + result.getData().getImgUrl());
                            RxBus.getInstance().post(bean);
                        }
                        // The server message is shown whether or not the upload succeeded.
                        ToastUtils.show(AccountManagerActivity.this, result.getResult().getMessage());
                    }
                });
        subscriptions.add(subscription);
    }
}
