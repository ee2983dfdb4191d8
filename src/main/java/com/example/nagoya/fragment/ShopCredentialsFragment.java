/*
 * Shows a company's license image inside a fragment. newInstance stores the company id in the
 * arguments and onCreate reads it back. onCreateView then inflates the layout, finds the image
 * view and starts one request for the company's info. The request runs on the io scheduler and
 * delivers on the main thread. A "200" result code leads to Glide loading the license path into
 * the view, and any other code shows the server's message as a toast.
 */
package com.example.nagoya.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.CompanyInfoResult;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShopCredentialsFragment extends BaseFragment {

    /**
     * Argument key shared by newInstance and onCreate; both must use this same constant, or the id
     * read back is null.
     */
    public static final String COMPANY_ID_ARG = "ShopDetailInfoActivity.companyId";
    private String companyId;
    private ImageView licenseImageView;

    /**
     * Use this factory rather than the constructor: onCreate calls getArguments() without a null
     * check, so a fragment built without arguments throws there.
     */
    public static Fragment newInstance(String companyId) {
        Fragment fragment = new ShopCredentialsFragment();
        Bundle args = new Bundle();
        args.putString(COMPANY_ID_ARG, companyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        companyId = getArguments().getString(COMPANY_ID_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_credentials, container, false);
        licenseImageView = (ImageView) view.findViewById(R.id.img_view);
        // The request starts only after licenseImageView is assigned, because the result handler
        // loads straight into that field.
        loadCredentials();
        return view;
    }

    private void loadCredentials() {
        Subscription subscription = ApiClient.create(ApiUrls.CompanyInfoV300Api.class, UserSession.GETINSTANCE.getSession())
                .getCompanyInfo(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        handleCompanyInfo((CompanyInfoResult) obj);
                    }

                    public void handleCompanyInfo(CompanyInfoResult result) {
                        // Success is recognised only by the exact string "200"; any other code
                        // shows the server's message instead of an image.
                        if (result.getResult().getCode().equals("200")) {
                            String imgUrl = result.getData().getLicenseUrl();
                            showLicenseImage(imgUrl);
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });

        // The request is kept in the subscriptions collection inherited from BaseFragment rather
        // than discarded.
        subscriptions.add(subscription);
    }

    private void showLicenseImage(String licenseUrl) {
        Log.e("----->>", "https://img.shopimages.example/" + licenseUrl);
        Glide.with(getActivity())
                .load("https://img.shopimages.example/" + licenseUrl)
                .dontAnimate()
                .error(R.drawable.certificate)
                .into(licenseImageView);
    }
}
