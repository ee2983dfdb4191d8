/*
 * Shows one product's detail page: it fetches the item by the id given to newInstance and fills
 * the image pager, title, price, shop, audit numbers and latest comment. It also lets the user
 * follow the item, share it to WeChat, contact the shop, or open a bottom sheet to pick a SKU and
 * a service provider. Checking a SKU runs selectSku, which requests SKU details; that reply fills
 * the provider list, and binding the selected provider row calls refreshSkuDetails to show price,
 * image and minimum quantity. Both purchase buttons go through validateAndPurchase, which reads
 * state those earlier steps set. Requests run on the io scheduler, deliver on the main thread and
 * are kept in the inherited subscriptions collection.
 */
package com.example.nagoya.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bleu.widget.slidedetails.SlideDetailsLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.nagoya.R;
import com.example.nagoya.activity.CustomerServicesActivity;
import com.example.nagoya.activity.EnquiryActivity;
import com.example.nagoya.activity.LoginActivity;
import com.example.nagoya.activity.PlaceOrderActivity;
import com.example.nagoya.activity.ProductInfoActivtiy;
import com.example.nagoya.activity.ProductInfoImagesActivity;
import com.example.nagoya.activity.ShopDetailInfoActivity;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.CartListResult;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.ShowItemsResult;
import com.example.nagoya.bean.ShowSkuResult;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.CircleTransform;
import com.example.nagoya.utils.DensityUtils;
import com.example.nagoya.utils.HPLinearLayoutManager;
import com.example.nagoya.utils.ImageUtils;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.FlexRadioGroup;
import com.google.android.flexbox.FlexboxLayout;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weavey.loading.lib.LoadingLayout;

import rx.Subscriber;
import rx.Subscription;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 商品详情
 */

public class ProductInfoDetailsFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the item id; onCreate reads it back into itemId.
     */
    private static final String ARG_BILL_ID = "bill_id";
    /**
     * Bottom-anchored quantity and SKU sheet built by initStandardDialog. It is shown by
     * showStandardDialog, showSkuDialog or the standard row, and dismissed after a successful
     * validateAndPurchase.
     */
    private Dialog standardDialog;
    /*微信IWXAPI API是第三方app和微信通信的openapi接口*/
    private IWXAPI wxApi;

    /**
     * The attaching activity, stored in onAttach. It is used for Glide, intents and toasts, and is
     * cast to ProductInfoActivtiy when asking the host to switch tabs.
     */
    private Context context;
    private LoadingLayout loadingLayout;
    private LinearLayout indicatorLayout;
    private TextView addCartTextView;
    private TextView buyNowTextView;
    private SlideDetailsLayout slideDetailsLayout;
    private ViewPager viewPager;
    private TextView exampleFieldTextView;
    private TextView productNameTextView;
    private TextView productPriceTextView;
    private TextView adaptFieldTextView;
    private TextView bargainTextView;
    private RelativeLayout extraLayout;
    private ImageView extraImageView;
    private TextView extraTitleTextView;
    private TextView extraContentTextView;
    private TextView extraHintTextView;
    private RelativeLayout activityLayout;
    private TextView activityTextView;
    private TextView activityDetailsTextView;
    private TextView standardTextView;
    private TextView standardDetailsTextView;
    private TextView evaluateNumTextView;
    private TextView percentageValueTextView;
    private TextView haveImageEvaluateTextView;
    private TextView evaluatesTextView;
    private TextView phoneNumberTextView;
    private TextView dateTextView;
    private TextView evaluateCountTextView;
    private RecyclerView imagesRecyclerView;
    private TextView seeAllEvaluateTextView;
    private ImageView shopImageView;
    private TextView shopNameTextView;
    private TextView customerServicePhoneTextView;

    private RelativeLayout allProductLayout;
    private RelativeLayout enterStoreLayout;
    private FrameLayout frameLayout;
    private TextView collectTextView;
    private TextView shareTextView;
    private RelativeLayout standardLayout;
    private RelativeLayout numberLayout;
    private TextView numberValueTextView;
    private TextView hintTextView;
    private ImageView userIconImageView;
    private TextView userNameTextView;
    private MaterialRatingBar commentRatingBar;
    private TextView userCommentTextView;
    private TextView commentContentTextView;
    private TextView timeTextView;
    private TextView totalNumTextView;
    private TextView percentTextView;

    private RelativeLayout userCommentLayout;
    private LinearLayout commentTimeLayout;
    private TextView nullCommentTextView;
    private LinearLayout commentLayout;
    private TextView showAllCommentTextView;

    private View cartDialogView;
    private ImageView cancelImageView;
    private ImageView promotionImageView;
    private TextView priceTextView;
    private TextView minCountTextView;
    private TextView selectedStandardTextView;

    private ImageView addImageView;
    private EditText countEditText;
    private ImageView minusImageView;
    private TextView bottomMinCountTextView;

    private ImageView productImageView;
    private FlexRadioGroup skuRadioGroup;
    private RecyclerView providerRecyclerView;

    private ImageView helpImageView;
    private TextView providerTitleTextView;
    private TextView symbolTextView;
    private LinearLayout wechatLayout;
    private LinearLayout momentsLayout;
    private TextView cancelShareTextView;

    /**
     * Which button started the purchase path: 2 means add to cart and 3 means buy now, and
     * validateAndPurchase dispatches on it. The starting value 1 matches neither, so no action
     * runs until a button sets it.
     */
    private int purchaseAction = 1;
    /**
     * Set to true once validateAndPurchase has accepted the current selection.
     */
    private boolean skuConfirmed = false;
    /**
     * Index of the checked SKU. It equals both the SKU's radio button id and its position in the
     * item's SKU list, and refreshSkuDetails uses it to pick the matching SKU image.
     */
    private int selectedSkuIndex;
    /**
     * Item reply from loadItemData. It is null until the first successful response, which is why
     * the public entry points check it before use.
     */
    private ShowItemsResult.DataBean itemData;
    /**
     * SKU entry checked in the radio group; buyNow and refreshItemSku read its moq, id, name,
     * units, weight and prices.
     */
    private ShowItemsResult.DataBean.ItemSkusBean selectedSku;
    /**
     * SKU detail reply from loadSkuDetail, holding the provider list, norm and prices shown once a
     * provider is selected.
     */
    private ShowSkuResult.DataBean skuData;
    private String skuImageUrl;
    private String itemId;
    private String companyId;
    private String skuId;
    /**
     * Quantity accepted by validateAndPurchase, sent by addToCart and copied into the order by
     * buyNow.
     */
    private int quantity;
    /**
     * Lowest allowed quantity: the SKU's moq, or 1 when moq is zero or negative. The quantity
     * buttons, the text watcher and validateAndPurchase all compare against it.
     */
    private int minCount;
    /**
     * Position in companies of the provider row currently selected. It is reset to 0 on each SKU
     * detail reply that lists providers and moves when another row is tapped.
     */
    private int selectedCompanyIndex;
    /**
     * True when the item reply has no SKUs, and every path that would open the SKU sheet then
     * shows a toast instead. Nothing in this class sets it back to false.
     */
    private boolean noSkus;
    /**
     * Upper bound for the quantity, three digits long, which is why the text watcher replaces any
     * entry longer than three characters with this value.
     */
    private int maxCount = 999;
    /**
     * Service providers from the SKU detail reply. It is null before the first reply, and
     * validateAndPurchase refuses to proceed while it is null or empty.
     */
    private List<ShowSkuResult.DataBean.CompanysBean> companies;
    /**
     * Share sheet built by initShareDialog and opened by the share button on the page.
     */
    private DialogPlus shareDialog;
    private DialogPlus cartDialog;

    public ShowItemsResult.DataBean getItemData() {
        // Returns the item reply, or null before it has arrived.
        return itemData;
    }

    /**
     * Retrofit endpoint for the item details: a form-encoded POST whose itemId field carries the
     * id, answered as an Rx Observable of ShowItemsResult.
     */
    public interface ItemService {
        @FormUrlEncoded
        @POST("agricultural200/showitem")
        rx.Observable<ShowItemsResult> fetchItem(@Field("itemId") String billId);
    }

    /**
     * Puts the item id into the fragment's arguments rather than a field, so the id is still there
     * when the framework recreates the fragment from its arguments.
     */
    public static ProductInfoDetailsFragment newInstance(String billId) {
        ProductInfoDetailsFragment fragment = new ProductInfoDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BILL_ID, billId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a plain Context because onCreate needs it for the WeChat API before any view
        // exists.
        this.context = activity;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments itemId stays null and the item request is sent without an id.
        if (getArguments() != null) {
            itemId = getArguments().getString(ARG_BILL_ID);
        }

        // Creates the WeChat handle that both share actions in initShareDialog send their requests
        // through.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. initViews must find the page views before loadItemData sets the
        // loading state, and before its reply writes into them. Both dialogs are built before any
        // click can open them.
        View view = inflater.inflate(R.layout.fragment_product_info_details, container, false);
        initViews(view);
        initStandardDialog(view);
        initShareDialog(view);
        loadItemData();// 加载数据的方法
        return view;
    }

    /**
     * Builds the bottom SKU sheet as a plain Dialog and wires every control inside it. The window
     * spans the full display width, and its height is the content's natural height. The count
     * field and the plus and minus buttons keep the quantity between minCount and maxCount. The
     * two bottom buttons set purchaseAction before validating.
     */
    private void initStandardDialog(View root) {
        //初始化全局对话框
        standardDialog = new Dialog(root.getContext(), R.style.my_dialog);
        LayoutInflater inflaters = LayoutInflater.from(root.getContext());
        View views = inflaters.inflate(R.layout.dialog_prodect_details_standard, null);
        standardDialog.setContentView(views);
        standardDialog.setCanceledOnTouchOutside(true);
        Window wins = standardDialog.getWindow();
        wins.setGravity(Gravity.BOTTOM);
        wins.setWindowAnimations(R.style.BottomDialog_Animation);
        WindowManager.LayoutParams lps = wins.getAttributes();
        lps.x = 0;//设置x坐标
        lps.y = -20;//设置y坐标

        // Full display width in pixels, so the sheet spans the screen.
        lps.width = this.getResources().getDisplayMetrics().widthPixels;

        // measure(0, 0) passes UNSPECIFIED for both dimensions, which yields the content's natural
        // height; that height becomes the window height.
        views.measure(0, 0);
        lps.height = views.getMeasuredHeight();
        lps.alpha = 9.0f;
        wins.setAttributes(lps);

        cancelImageView = (ImageView) views.findViewById(R.id.cancen_image_view);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(standardDialog!=null) {

                    standardDialog.dismiss();
                }
            }
        });
        promotionImageView = (ImageView) views.findViewById(R.id.promotion_image_view);
        priceTextView = (TextView) views.findViewById(R.id.price_text_view);
        minCountTextView = (TextView) views.findViewById(R.id.min_count_text_view);
        selectedStandardTextView = (TextView) views.findViewById(R.id.standard_text_view);

        addImageView = (ImageView) views.findViewById(R.id.add_image_view);// 加
        // countEditText and minusImageView are only looked up further down. This listener reads
        // them when clicked, which is after the method has assigned them.
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is ignored, so clicking on an empty field changes nothing. With
                // minCount 5, text "5" becomes "6" and enables minus. At 998 a click gives 999 and
                // disables plus, and at 999 the value stays put.
                if (!TextUtils.isEmpty(countEditText.getText().toString().trim())) {
                    int value = Integer.parseInt(countEditText.getText().toString().trim());
                    if (value < maxCount) {
                        value += 1;
                    }

                    countEditText.setText("" + value);
                    if (value > minCount) {
                        minusImageView.setEnabled(true);
                    }
                    if (value >= maxCount) {
                        addImageView.setEnabled(false);
                    }
                    // Moves the cursor to the end of the new text, for example to position 3 for
                    // "120".
                    countEditText.setSelection(("" + value).length());
                }
            }
        });

        symbolTextView = (TextView) views.findViewById(R.id.symbol_text_view);// 符号
        countEditText = (EditText) views.findViewById(R.id.count_text_view);
        countEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field leaves both buttons as they were; validateAndPurchase reports the
                // empty quantity instead.
                if (!TextUtils.isEmpty(editable.toString().trim())) {

                    // Four or more characters exceed maxCount's three digits, so the text is
                    // replaced with maxCount. That setText runs this watcher again with "999",
                    // which takes the else branch and re-enables plus and minus. Control then
                    // returns here and plus is disabled, so it ends up off at the cap.
                    if (editable.toString().trim().length() > 3) {
                        countEditText.setText("" + maxCount);
                        addImageView.setEnabled(false);
                    } else {

                        addImageView.setEnabled(true);

                        // Minus is disabled at or below minCount and enabled above it. With
                        // minCount 10, typing "10" or "7" disables it and "11" enables it.
                        int count = Integer.valueOf(editable.toString().trim());
                        if (count < minCount) {
                            minusImageView.setEnabled(false);
                        } else if (count == minCount) {
                            minusImageView.setEnabled(false);
                        } else {
                            minusImageView.setEnabled(true);
                        }
                    }
                }
            }
        });

        minusImageView = (ImageView) views.findViewById(R.id.jian_image_view);// 减
        minusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(countEditText.getText().toString().trim())) {
                    int value = Integer.parseInt(countEditText.getText().toString().trim());
                    // With minCount 3, "5" becomes "4", while "3" stays "3" and disables minus.
                    // Any result below maxCount re-enables plus.
                    if (value > minCount) {
                        value -= 1;
                    }

                    countEditText.setText("" + value);

                    if (value <= minCount) {
                        minusImageView.setEnabled(false);
                    }
                    if (value < maxCount) {
                        addImageView.setEnabled(true);
                    }
                    countEditText.setSelection(("" + value).length());
                }
            }
        });

        // Starts disabled because the field is first filled with minCount, where minus has nothing
        // to take away.
        minusImageView.setEnabled(false);

        bottomMinCountTextView = (TextView) views.findViewById(R.id.buttom_min_count_text_view);
        productImageView = (ImageView) views.findViewById(R.id.product_image_view);
        skuRadioGroup = (FlexRadioGroup) views.findViewById(R.id.radio_group);
        providerRecyclerView = (RecyclerView) views.findViewById(R.id.dia_recycler_view);
        providerRecyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));

        helpImageView = (ImageView) views.findViewById(R.id.pop_help_web_button);
        // Shows an informational alert explaining that the listed providers are assigned to the
        // user's area.
        helpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showServiceDialog();
            }
        });
        providerTitleTextView = (TextView) views.findViewById(R.id.fuwushangtitle);

        addCartTextView = (TextView) views.findViewById(R.id.add_car_text_view);
        // Both bottom buttons share validateAndPurchase; only purchaseAction tells it whether to
        // add to the cart or go straight to ordering.
        addCartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseAction = 2;
                validateAndPurchase();
            }
        });
        buyNowTextView = (TextView) views.findViewById(R.id.promptly_pay_text_view);
        buyNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseAction = 3;
                validateAndPurchase();
            }
        });

        // Runs on every layout pass of the fragment's root. It clears the activity window's
        // not-focusable flags so the count field can take focus and the keyboard can appear. The
        // second setSoftInputMode call replaces the first, leaving adjust-resize.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
    }

    /**
     * Fills the comment block from the item reply. With no comment it hides the block and shows
     * the empty-comment text. Otherwise it shows the total count, favorable rate, avatar, masked
     * or plain user name, add time, score, content and order time.
     */
    private void bindComment(ShowItemsResult.DataBean itemData) {

        ShowItemsResult.DataBean.ItemCommentBean itemComment = itemData.getItemComment();
        if (itemComment == null) {
            commentLayout.setVisibility(View.GONE);
            nullCommentTextView.setVisibility(View.VISIBLE);
        } else {
            totalNumTextView.setText("共" + itemData.getTotalCount() + "条评价");
            percentTextView.setText(itemData.getFavorableRate());
            commentLayout.setVisibility(View.VISIBLE);
            nullCommentTextView.setVisibility(View.GONE);
            // A missing avatar path falls back to the bundled head1 drawable; both cases are
            // cropped to a circle.
            if (TextUtils.isEmpty(itemComment.getClientImg())) {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.head1))
                        .bitmapTransform(new CircleTransform(context))
                        .dontAnimate()
                        .into(userIconImageView);
            } else {
                Glide.with(context)
                        .load("https://img.shop.example/" + itemComment.getClientImg())
                        .bitmapTransform(new CircleTransform(context))
                        .dontAnimate()
                        .into(userIconImageView);
            }

            // Anonymous comments keep only the first and last characters of the name: "abcd" shows
            // as "a***d" followed by the anonymous suffix. Names shorter than two characters, and
            // all non-anonymous names, are shown as given.
            if (itemComment.getIsAnonymous() == 1) {
                if (itemComment.getClientName().length() >= 2) {
                    String userName = itemComment.getClientName().substring(0, 1) + "***"
                            + itemComment.getClientName().substring(itemComment.getClientName().length() - 1)
                            + "（匿名）";
                    userNameTextView.setText(userName);
                } else {
                    userNameTextView.setText(itemComment.getClientName());
                }
            } else {
                userNameTextView.setText(itemComment.getClientName());
            }

            userCommentTextView.setText(itemComment.getAddTime());

            commentRatingBar.setRating(itemComment.getItemScore());

            commentContentTextView.setText(itemComment.getContent());

            timeTextView.setText("购买时间：" + itemComment.getOrderTime());
        }
    }

    /**
     * Scans every installed package and compares names ignoring case, stopping at the first match.
     * It returns false when no package matches.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        boolean installed = false;
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (int index = 0; index < installedPackages.size(); index++) {
            if (installedPackages.get(index).packageName.equalsIgnoreCase(packagename)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    /**
     * Builds the bottom share sheet with transparent backgrounds and three actions: share to a
     * WeChat chat, share to WeChat Moments, and cancel. Both share actions build the same web-page
     * message for itemId and differ only in the scene they set on the request.
     */
    private void initShareDialog(View root) {
        LayoutInflater pinflaters = LayoutInflater.from(getActivity());
        View pview = pinflaters.inflate(R.layout.dialog_product_share, null);
        shareDialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(pview))
                .setGravity(Gravity.BOTTOM)
                .setOverlayBackgroundResource(android.R.color.transparent)
                .setContentBackgroundResource(android.R.color.transparent)
                .setExpanded(false)
                .setCancelable(true)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
        wechatLayout =  (LinearLayout)pview.findViewById(R.id.chat_linear_layout);
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WeChat package is checked first so no share request is built when it is
                // absent.
                boolean isInstalled = isAppInstalled(context, "com.tencent.mm");
                if (!isInstalled) {
                    ToastUtils.show(context, "没有安装微信");
                } else {
                    WXWebpageObject wxWebpageObject = new WXWebpageObject();
                    wxWebpageObject.webpageUrl = "https://mall.shop.example/item.html?itemId=" + itemId;
                    final WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                    // Reads itemData, so sharing relies on the item reply having arrived.
                    msg.title = itemData.getOnlineTitle();
                    msg.description = "我在好货网发现了一个不错的商品，赶快来看看吧。";
                    // Needs at least one item image. A url with no dot uses the plain name.
                    ShowItemsResult.DataBean.ItemImgsBean itemImgsBean = itemData.getItemImgs().get(0);
                    String url = itemImgsBean.getUrl();
                    String[] urls = url.split("\\.");
                    String realUrl = "https://img.shop.example/" + url + (urls.length > 1 ? ".400x400." + urls[urls.length - 1] : "");
                    // The thumbnail is fetched at 100x100 and the request is sent only from
                    // onResourceReady. The share goes out, and the sheet closes, only once that
                    // image has loaded.
                    Glide.with(context)
                            .load(realUrl)
                            .asBitmap()
                            .override(100, 100)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Bitmap bmp = resource;
                                    msg.thumbData = ImageUtils.bitmapToBytes(bmp, true);
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    // Each request gets a fresh transaction tag: "webpage"
                                    // followed by the current milliseconds.
                                    req.transaction = buildTransaction("webpage");
                                    req.message = msg;
                                    // WXSceneSession targets a chat conversation; the Moments
                                    // handler below uses WXSceneTimeline instead.
                                    req.scene = SendMessageToWX.Req.WXSceneSession;//好友
                                    wxApi.sendReq(req);
                                    shareDialog.dismiss();
                                }
                            });

                }
            }
        });
        momentsLayout = (LinearLayout)pview.findViewById(R.id.chat_circle_linear_layout);
        momentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the chat share above, including the first-image requirement and the
                // deferred send, but it sets the timeline scene.
                boolean isInstalled = isAppInstalled(context, "com.tencent.mm");
                if (!isInstalled) {
                    ToastUtils.show(context, "没有安装微信");
                } else {
                    WXWebpageObject wxWebpageObject = new WXWebpageObject();
                    wxWebpageObject.webpageUrl = "https://mall.shop.example/item.html?itemId=" + itemId;
                    final WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                    msg.title = itemData.getOnlineTitle();
                    msg.description = "我在好货网发现了一个不错的商品，赶快来看看吧。";
                    ShowItemsResult.DataBean.ItemImgsBean itemImgsBean = itemData.getItemImgs().get(0);
                    String url = itemImgsBean.getUrl();
                    String[] urls = url.split("\\.");
                    // The thumbnail uses the 400x400 copy, so "p/q.png" becomes
                    // "p/q.png.400x400.png".
                    String realUrl = "https://img.shop.example/" + url + (urls.length > 1 ? ".400x400." + urls[urls.length - 1] : "");
                    Glide.with(context)
                            .load(realUrl)
                            .asBitmap()
                            .override(100, 100)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Bitmap bmp = resource;
                                    msg.thumbData = ImageUtils.bitmapToBytes(bmp, true);
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = buildTransaction("webpage");
                                    req.message = msg;
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
                                    wxApi.sendReq(req);
                                    shareDialog.dismiss();
                                }
                            });

                }
            }
        });
        cancelShareTextView = (TextView) pview.findViewById(R.id.cancel_text_view);
        cancelShareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes the sheet without sending anything.
                shareDialog.dismiss();
            }
        });
    }

    /**
     * Appends the current time in milliseconds to the type, or returns the time alone for a null
     * type. Each request gets a distinct tag unless two are built within the same millisecond.
     */
    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void initCartDialog(View root) {
        LayoutInflater inflaters = LayoutInflater.from(getContext());
        cartDialogView = inflaters.inflate(R.layout.dialog_prodect_details_standard, null);

        cartDialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(cartDialogView))
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(android.R.color.white)
                .setExpanded(false)
                .setCancelable(true)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        dialog.dismiss();
                    }
                })
                .create();

        cancelImageView = (ImageView) cartDialogView.findViewById(R.id.cancen_image_view);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cartDialog != null) {
                    cartDialog.dismiss();
                }
            }
        });


        promotionImageView = (ImageView) cartDialogView.findViewById(R.id.promotion_image_view);
        priceTextView = (TextView) cartDialogView.findViewById(R.id.price_text_view);
        minCountTextView = (TextView) cartDialogView.findViewById(R.id.min_count_text_view);
        selectedStandardTextView = (TextView) cartDialogView.findViewById(R.id.standard_text_view);

        addImageView = (ImageView) cartDialogView.findViewById(R.id.add_image_view);// 加
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(countEditText.getText().toString().trim())) {
                    int value = Integer.parseInt(countEditText.getText().toString().trim());
                    value += 1;
                    countEditText.setText("" + value);
                    if (value > minCount) {
                        minusImageView.setEnabled(true);
                    }
                    if (value >= maxCount) {
                        addImageView.setEnabled(false);
                    }
                    countEditText.setSelection(("" + value).length());
                }
            }
        });

        symbolTextView = (TextView) cartDialogView.findViewById(R.id.symbol_text_view);// 符号
        countEditText = (EditText) cartDialogView.findViewById(R.id.count_text_view);
        countEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString().trim())) {

                    if (editable.toString().trim().length() > 4) {
                        countEditText.setText("" + maxCount);
                        addImageView.setEnabled(false);
                    } else {
                        addImageView.setEnabled(true);
                        int count = Integer.valueOf(editable.toString().trim());
                        if (count < minCount) {
                            minusImageView.setEnabled(false);
                        } else if (count == minCount) {
                            minusImageView.setEnabled(false);
                        } else {
                            minusImageView.setEnabled(true);
                        }
                    }
                }
            }
        });

        minusImageView = (ImageView) cartDialogView.findViewById(R.id.jian_image_view);// 减
        minusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(countEditText.getText().toString().trim())) {
                    int value = Integer.parseInt(countEditText.getText().toString().trim());
                    value -= 1;
                    countEditText.setText("" + value);

                    if (value <= minCount) {
                        minusImageView.setEnabled(false);
                    }
                    if (value < maxCount) {
                        addImageView.setEnabled(true);
                    }
                    countEditText.setSelection(("" + value).length());
                }
            }
        });

        minusImageView.setEnabled(false);

        bottomMinCountTextView = (TextView) cartDialogView.findViewById(R.id.buttom_min_count_text_view);
        productImageView = (ImageView) cartDialogView.findViewById(R.id.product_image_view);
        skuRadioGroup = (FlexRadioGroup) cartDialogView.findViewById(R.id.radio_group);
        providerRecyclerView = (RecyclerView) cartDialogView.findViewById(R.id.dia_recycler_view);
        providerRecyclerView.setLayoutManager(new HPLinearLayoutManager(getActivity()));

        helpImageView = (ImageView) cartDialogView.findViewById(R.id.pop_help_web_button);
        helpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showServiceDialog();
            }
        });
        providerTitleTextView = (TextView) cartDialogView.findViewById(R.id.fuwushangtitle);

        addCartTextView = (TextView) cartDialogView.findViewById(R.id.add_car_text_view);
        addCartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseAction = 2;
                validateAndPurchase();
            }
        });
        buyNowTextView = (TextView) cartDialogView.findViewById(R.id.promptly_pay_text_view);
        buyNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseAction = 3;
                validateAndPurchase();
            }
        });

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            }
        });
    }

    /**
     * Checks in order that the item is sellable online, is sold in the region, has a quantity, has
     * at least one provider and meets minCount. The first failing check's message is toasted and
     * nothing else happens. The provider check comes before the minCount check parses the text.
     */
    private void validateAndPurchase() {
        String errorMsg = "";
        // An isOnline value of 1 marks a display-only item here, matching the hint
        // handleItemResult shows for the same value.
        if (itemData.getIsOnline() == 1) {
            errorMsg = "该商品暂时只展示不能购买";
        } else if (itemData.getIsRegionSale() == 0) {
            errorMsg = "该商品不在本地区销售";
        } else if (TextUtils.isEmpty(countEditText.getText().toString().trim())) {
            errorMsg = "请设置商品数量";
        } else if (companies == null || companies.size() == 0) {
            errorMsg = "您所在的区域服务未覆盖";
        } else if (Integer.parseInt(countEditText.getText().toString().trim()) < minCount) {
            errorMsg = "请按最小起订量购买";
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.show(getActivity(), errorMsg);
        } else {
            // On success it records the quantity and writes "norm    provider name" into the
            // standard row. It then runs the chosen action and closes the sheet. companies is
            // known to be non-empty at this point, so selectedCompanyIndex can be read.
            skuConfirmed = true;
            quantity = Integer.parseInt(countEditText.getText().toString().trim());
            standardDetailsTextView.setText(skuData.getNorm() + "    " + skuData.getCompanys().get(selectedCompanyIndex).getName());
            if (purchaseAction == 2) {
                addToCart();
            } else if (purchaseAction == 3) {
                buyNow();
            }
            standardDialog.dismiss();
        }
    }

    /**
     * Plain informational alert whose only button dismisses it.
     */
    protected void showServiceDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("您所在的区域由厂商指定下列服务商提供订单发货和售后服务")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Requests the item, showing the loading state until a reply arrives. A network error shows
     * the error state, whose reload hook calls this method again. A code other than "200" shows
     * the error state with the server's message. A region-restricted item shows the empty state
     * with a message but still binds the rest of the data.
     */
    private void loadItemData() {
        loadingLayout.setStatus(LoadingLayout.Loading);

        Subscription subscription = ApiClient.create(ItemService.class,
                UserSession.GETINSTANCE.getSession())
                .fetchItem(itemId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        // The untyped Subscriber delivers Object, so the reply is cast to the
                        // expected result type.
                        handleItemResult((ShowItemsResult) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingLayout.setStatus(LoadingLayout.Error);
                    }

                    public void handleItemResult(ShowItemsResult result) {
                        // Only the string code "200" counts as success; anything else, including a
                        // null code, takes the error branch.
                        if ("200".equals(result.getResult().getCode())) {
                            if (result.getData().getIsRegionSale() == 0) {
                                loadingLayout.setStatus(LoadingLayout.Empty);
                                loadingLayout.setEmptyText("该商品不在本地区销售");
                            } else {
                                loadingLayout.setStatus(LoadingLayout.Success);
                            }
                            // Stored before any binding so the click handlers set up below, and
                            // later public entry points, can read it.
                            itemData = result.getData();
                            bindComment(itemData);

                            // Audit numbers are joined, each followed by two spaces: "A1" and "B2"
                            // become "A1  B2  ". With no audit numbers the row is hidden.
                            List<ShowItemsResult.DataBean.ItemAuditedsBean> itemAuditeds = itemData.getItemAuditeds();
                            if (itemAuditeds != null && itemAuditeds.size() > 0) {
                                numberLayout.setVisibility(View.VISIBLE);
                                StringBuilder strBuilder = new StringBuilder();
                                for (int index = 0; index < itemAuditeds.size(); index++) {
                                    ShowItemsResult.DataBean.ItemAuditedsBean bean = itemAuditeds.get(index);
                                    strBuilder.append(bean.getAuditedNum() + "  ");
                                }
                                numberValueTextView.setText(strBuilder.toString());
                            } else {
                                numberLayout.setVisibility(View.GONE);
                            }

                            // Display-only items show a hint naming the shop to contact.
                            if (itemData.getIsOnline() == 1) {
                                hintTextView.setText("此商品暂不在网上销售如需购买请联系" + itemData.getCompanyShop().getName());
                                hintTextView.setVisibility(View.VISIBLE);
                            } else {
                                hintTextView.setVisibility(View.GONE);
                            }

                            // Once set, noSkus makes every SKU-sheet entry point show a toast
                            // instead of the sheet.
                            if (itemData.getItemSkus() == null || itemData.getItemSkus().size() <= 0) {
                                noSkus = true;
                            }
                            // Kept as a string for the shop and enquiry intents; openShop checks
                            // that it is non-empty.
                            companyId = "" + itemData.getCompanyId();
                            // The follow button's selected state mirrors the server's followed
                            // flag; any value other than 0 or 1 leaves it unchanged.
                            if (itemData.getIsFolIowtem() == 1) {
                                collectTextView.setSelected(true);
                            } else if (itemData.getIsFolIowtem() == 0) {
                                collectTextView.setSelected(false);
                            }
                            // Tapping follow requires login. Otherwise it shows the loading dialog
                            // and calls cancelCollect or addCollect depending on the current
                            // selected state. Those calls flip the state only on success.
                            collectTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!UserSession.GETINSTANCE.isLogin()) {
                                        Intent intent = LoginActivity.createIntent(context);
                                        startActivity(intent);
                                    } else {
                                        LoadingDialog.show(context);
                                        if (collectTextView.isSelected()) {
                                            cancelCollect();
                                        } else {
                                            addCollect();
                                        }
                                    }
                                }
                            });

                            if (!TextUtils.isEmpty(itemData.getOnlineTitle())) {
                                productNameTextView.setText(itemData.getOnlineTitle());
                            }

                            if (!TextUtils.isEmpty(itemData.getAdapRegion())) {
                                adaptFieldTextView.setText("适应区域：" + itemData.getAdapRegion());
                            }

                            // A minimum price of exactly zero shows the price-pending text.
                            // Otherwise the price gets two decimals and a "from" suffix, so 12.5
                            // becomes "￥12.50起".
                            if (itemData.getMinPrice() == 0d) {
                                productPriceTextView.setText("价格待定");
                            } else {
                                productPriceTextView.setText("￥" + new DecimalFormat("#0.00").format(itemData.getMinPrice()) + "起");
                            }


                            final ShowItemsResult.DataBean.CompanyShopBean companyShop = itemData.getCompanyShop();
                            // The phone row is wired only when a service number exists. The tap
                            // asks for confirmation, then opens the dialer with a tel: URI,
                            // leaving the user to place the call.
                            if (!TextUtils.isEmpty(companyShop.getServiceTel())) {
                                customerServicePhoneTextView.setText("客服电话：" + companyShop.getServiceTel());
                                customerServicePhoneTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                                                .setCancelable(true)
                                                .setMessage("是否拨打客服电话?");
                                        dialog.setNegativeButton("取消", null)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                                Uri.parse("tel:" + companyShop.getServiceTel()));
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            }

                            if (!TextUtils.isEmpty(companyShop.getName())) {
                                shopNameTextView.setText(companyShop.getName());
                            }
                            // The logo path is appended to the image host prefix as given, without
                            // the resized-name suffix.
                            Glide.with(context)
                                    .load("https://img.shop.example/" + companyShop.getLogo())
                                    .dontAnimate()
                                    .into(shopImageView);

                            // The pager is bound only when there is at least one image.
                            if (itemData.getItemImgs() != null && itemData.getItemImgs().size() > 0) {
                                bindImages(itemData.getItemImgs());
                            }
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Error);
                            loadingLayout.setErrorText(result.getResult().getMessage());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Follows the item. The loading dialog opened by the click handler is dismissed on both reply
     * and error. On code "200" the follow button is marked selected, and the server's message is
     * toasted either way.
     */
    private void addCollect() {
        Subscription subscription = ApiClient.create(ApiUrls.ProductFollowApi.class,
                UserSession.GETINSTANCE.getSession())
                .followItem(itemId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleCommonResult((CommonResult) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleCommonResult(CommonResult result) {
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            collectTextView.setSelected(true);
                        }
                        ToastUtils.show(context, result.getResult().getMessage());

                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Mirror of addCollect: it unfollows the item and clears the selected state on code "200".
     */
    private void cancelCollect() {
        Subscription subscription = ApiClient.create(ApiUrls.ProductUnfollowApi.class,
                UserSession.GETINSTANCE.getSession())
                .unfollowItem(itemId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleCommonResult((CommonResult) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    public void handleCommonResult(CommonResult result) {
                        LoadingDialog.dismiss();
                        if ("200".equals(result.getResult().getCode())) {
                            collectTextView.setSelected(false);
                        }
                        ToastUtils.show(context, result.getResult().getMessage());

                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Makes the pager square, as tall as the screen is wide, and gives it one page per image plus
     * a trailing details page. It adds one indicator dot per image. The page listener keeps the
     * dots in step and snaps back from the trailing page. It also asks the activity to switch tabs
     * when the user drags far enough past the last image.
     */
    private void bindImages(final List<ShowItemsResult.DataBean.ItemImgsBean> images) {
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = DensityUtils.getScreenWidth(getActivity());
        viewPager.setLayoutParams(layoutParams);

        viewPager.setAdapter(new ImagePagerAdapter(images));

        // Clears the dots left by an earlier bind so a reload does not double them.
        indicatorLayout.removeAllViews();

        for (int index = 0; index < images.size(); index++) {
            ImageView view = new ImageView(getActivity());
            view.setBackgroundResource(R.drawable.indicator_shape);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtils.dp2px(getActivity(), 5), 0, DensityUtils.dp2px(getActivity(), 5), 0);
            view.setLayoutParams(params);

            indicatorLayout.addView(view);
        }

        // With a single image the dots are hidden; with two or more the first is highlighted.
        if (images.size() > 1) {
            indicatorLayout.getChildAt(0).setSelected(true);
        } else {
            indicatorLayout.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private boolean pulledPastEnd = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position is the last image or the trailing page. An offset above 0.2 there means
                // the user has dragged more than a fifth of a page toward the trailing page.
                if (position == images.size() - 1 || position == images.size()) {
                    if (positionOffset > 0.2) {
                        pulledPastEnd = true;
                    } else {
                        pulledPastEnd = false;
                    }
                } else {
                    pulledPastEnd = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The trailing page is never left selected, because landing on it snaps back to
                // the last image. The indicator lookup below therefore only sees image positions,
                // which all have dots.
                if (position == images.size()) {
                    viewPager.setCurrentItem(images.size() - 1);
                } else {
                    int count = indicatorLayout.getChildCount();
                    for (int index = 0; index < count; index++) {
                        indicatorLayout.getChildAt(index).setSelected(false);
                    }

                    indicatorLayout.getChildAt(position).setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When the drag is released into settling after passing the threshold, the host
                // activity switches to its details tab; context must be a ProductInfoActivtiy
                // here.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (pulledPastEnd) {
                        ((com.example.nagoya.activity.ProductInfoActivtiy) context).switchToDetailsTab();
                    }
                }
            }
        });
    }

    /**
     * Opens the customer service screen for the shop's service id; does nothing before the item
     * reply has arrived.
     */
    public void openCustomerService() {
        if (itemData != null) {
            Log.e("getServiceId()-->", itemData.getCompanyShop().getServiceId());
            Intent intent = CustomerServicesActivity.createIntent(context, "" + itemData.getCompanyShop().getServiceId());
            startActivity(intent);
        }
    }

    /**
     * Opens the SKU sheet, building the radio buttons only on the first call, while the group is
     * still empty. It shows a toast instead when the item has no SKUs, and does nothing before the
     * item reply.
     */
    public void showStandardDialog() {
        if (noSkus) {
            ToastUtils.show(getActivity(), "抱歉，该商品暂不在您所在区域销售");
        } else if (itemData != null) {
            List<ShowItemsResult.DataBean.ItemSkusBean> itemSkus = itemData.getItemSkus();
            if (skuRadioGroup.getChildCount() <= 0) {
                bindSkuOptions(itemSkus, skuRadioGroup);
            }
            standardDialog.show();
        }
    }

    // 加入购物车
    public void addToCart() {
        // If the price text is the price-pending text written by refreshSkuDetails or
        // refreshItemSku, a toast blocks the request. Otherwise it posts a cart key made of the
        // selected provider id and skuId joined by an underscore, with the validated quantity.
        // Provider 7 and SKU 42 give "7_42".
        if("价格待定".equals(priceTextView.getText().toString().trim())){
            ToastUtils.show(getActivity(), "该商品只用于展示不能购买");
        }else{
            LoadingDialog.show(getActivity());
            // companies has an entry at selectedCompanyIndex because validateAndPurchase rejects
            // an empty list before calling this.
            final ShowSkuResult.DataBean.CompanysBean companysBean = companies.get(selectedCompanyIndex);

            Subscription subscription = ApiClient.create(ApiUrls.CartAddApi.class,
                    UserSession.GETINSTANCE.getSession())
                    .addOrUpdateCart(companysBean.getId() + "_" + skuId, quantity)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object response) {
                            handleCommonResult((CommonResult) response);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.dismiss();
                        }

                        public void handleCommonResult(CommonResult result) {
                            LoadingDialog.dismiss();
                            if ("200".equals(result.getResult().getCode())) {

                            }
                            ToastUtils.show(context, result.getResult().getMessage());

                        }
                    });
            subscriptions.add(subscription);
        }
    }

    /**
     * Same behavior as showStandardDialog: refusal toast without SKUs, lazy radio buttons, then
     * the sheet.
     */
    public void showSkuDialog() {
        if (noSkus) {
            ToastUtils.show(getActivity(), "抱歉，该商品暂不在您所在区域销售");
        } else if (itemData != null) {
            List<ShowItemsResult.DataBean.ItemSkusBean> itemSkus = itemData.getItemSkus();
            if (skuRadioGroup.getChildCount() <= 0) {
                bindSkuOptions(itemSkus, skuRadioGroup);
            }
            standardDialog.show();
        }
    }

    /**
     * Builds a cart with one provider and one item from the current selection. It opens the order
     * screen with that cart, flagged as coming from product details, without posting to the server
     * cart.
     */
    public void buyNow() {
        if("价格待定".equals(priceTextView.getText().toString().trim())){
            ToastUtils.show(getActivity(), "该商品只用于展示不能购买");
            symbolTextView.setVisibility(View.GONE);

        }else {
            // Safe to index because validateAndPurchase rejects an empty provider list before
            // calling this.
            ShowSkuResult.DataBean.CompanysBean companysBean = companies.get(selectedCompanyIndex);
            CartListResult.DataBean data = new CartListResult.DataBean();
            List<CartListResult.DataBean.MyCartsBean> carts = new ArrayList<>();
            CartListResult.DataBean.MyCartsBean cart = new CartListResult.DataBean.MyCartsBean();
            cart.setCompanyId(companysBean.getId());
            cart.setCompanyName(companysBean.getName());
            List<CartListResult.DataBean.MyCartsBean.ItemsBean> items = new ArrayList<>();
            CartListResult.DataBean.MyCartsBean.ItemsBean item = new CartListResult.DataBean.MyCartsBean.ItemsBean();
            // The item key joins the item's own company id with skuId, while the cart group above
            // uses the selected provider's id and name.
            item.setCompanyIdSkuId(itemData.getCompanyId() + "_" + skuId);
            item.setDefaultImg(itemData.getDefaultImg());
            item.setItemId("" + itemData.getId());
            item.setItemName(itemData.getName());
            item.setMoq(selectedSku.getMoq());
            // Parses the price field, which holds only the "#0.00" number because the currency
            // symbol is a separate view. The branch above handles the pending-price text.
            item.setPrice(Double.parseDouble(priceTextView.getText().toString().trim()));
            item.setQty(quantity);
            item.setSkuId(selectedSku.getId());
            item.setSkuName(selectedSku.getName());
            item.setUnits(selectedSku.getUnits());
            item.setWeight(selectedSku.getWeight());

            items.add(item);
            cart.setItems(items);
            carts.add(cart);
            data.setMyCarts(carts);
            Intent intent = PlaceOrderActivity.createIntent(getActivity());
            intent.putExtra("myCarts", data);
            intent.putExtra("product_details", true);
            startActivity(intent);
        }
    }

    /**
     * Looks up the page views and wires every page-level listener. It must run before
     * loadItemData, whose reply writes into these views.
     */
    private void initViews(View view) {
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        // Reloading from the error or empty state repeats the whole item request.
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadItemData();
            }
        });

        indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator_layout);

        slideDetailsLayout = (SlideDetailsLayout) view.findViewById(R.id.slidedetails);
        // The graphic details fragment is created lazily the first time the slide layout opens.
        // Looking it up by container id first stops later openings from adding a second copy.
        slideDetailsLayout.setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {
            @Override
            public void onStatusChanged(SlideDetailsLayout.Status status) {
                if (status == SlideDetailsLayout.Status.OPEN) {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentById(R.id.frame_layout);
                    if (fragment == null) {
                        fragment = ProductInfoGraphicDetailsFragment.newInstance(itemId);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.frame_layout, fragment);
                        fragmentTransaction.commit();
                    }
                }
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        exampleFieldTextView = (TextView) view.findViewById(R.id.example_field_text_view);
        productNameTextView = (TextView) view.findViewById(R.id.product_name_text_view);
        productPriceTextView = (TextView) view.findViewById(R.id.product_price_text_view);
        adaptFieldTextView = (TextView) view.findViewById(R.id.adapt_field_text_view);
        bargainTextView = (TextView) view.findViewById(R.id.bargain_text_view);
        bargainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enquiry screen requires login. It receives the shop's company id and the
                // item name, so it relies on the item reply.
                if (!UserSession.GETINSTANCE.isLogin()) {
                    Intent loginIntent = LoginActivity.createIntent(getActivity());
                    startActivity(loginIntent);
                } else {

                    Intent intent = new Intent(getActivity(), EnquiryActivity.class);
                    intent.putExtra("companyId", companyId);
                    intent.putExtra("name", itemData.getName());
                    startActivity(intent);
                }
            }
        });

        activityLayout = (RelativeLayout) view.findViewById(R.id.activiey_layout);
        activityTextView = (TextView) view.findViewById(R.id.activity_text_view);
        activityDetailsTextView = (TextView) view.findViewById(R.id.activity_details);

        standardTextView = (TextView) view.findViewById(R.id.standard_text_view);
        standardDetailsTextView = (TextView) view.findViewById(R.id.standard_details_text_view);

        evaluateNumTextView = (TextView) view.findViewById(R.id.evaluate_num_text_view);
        percentageValueTextView = (TextView) view.findViewById(R.id.percentage_value_text_view);
        haveImageEvaluateTextView = (TextView) view.findViewById(R.id.have_image_evaluate_text_view);
        evaluatesTextView = (TextView) view.findViewById(R.id.evaluates_text_view);

        phoneNumberTextView = (TextView) view.findViewById(R.id.phone_number_text_view);
        dateTextView = (TextView) view.findViewById(R.id.date_text_view);
        evaluateCountTextView = (TextView) view.findViewById(R.id.evaluate_count_text_view);
        imagesRecyclerView = (RecyclerView) view.findViewById(R.id.images_recycler_view);
        seeAllEvaluateTextView = (TextView) view.findViewById(R.id.see_all_evaluate_text_view);

        shopImageView = (ImageView) view.findViewById(R.id.shop_image_view);
        shopNameTextView = (TextView) view.findViewById(R.id.shop_name_text_view);
        customerServicePhoneTextView = (TextView) view.findViewById(R.id.customer_service_phone);
        numberLayout = (RelativeLayout) view.findViewById(R.id.number_layout);
        numberValueTextView = (TextView) view.findViewById(R.id.number_value_text_view);
        hintTextView = (TextView) view.findViewById(R.id.hint_text_view);
        allProductLayout = (RelativeLayout) view.findViewById(R.id.all_product_layout);
        // Both shop rows open the shop screen for companyId; this one passes an extra true
        // argument to createIntent.
        allProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ShopDetailInfoActivity.createIntent(context, "" + companyId,true);
                context.startActivity(intent);
            }
        });

        enterStoreLayout = (RelativeLayout) view.findViewById(R.id.enter_store_layout);
        enterStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ShopDetailInfoActivity.createIntent(context, "" + companyId);
                context.startActivity(intent);
            }
        });

        frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);

        collectTextView = (TextView) view.findViewById(R.id.collect_text_view);
        shareTextView = (TextView) view.findViewById(R.id.share_text_view);
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });
        standardLayout = (RelativeLayout) view.findViewById(R.id.standard_relative_layout);
        // Same as showStandardDialog, with a login check first.
        standardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserSession.GETINSTANCE.isLogin()) {
                    Intent loginIntent = LoginActivity.createIntent(getActivity());
                    startActivity(loginIntent);
                } else if (noSkus) {
                    ToastUtils.show(getActivity(), "抱歉，该商品暂不在您所在区域销售");
                } else {
                    List<ShowItemsResult.DataBean.ItemSkusBean> itemSkus = itemData.getItemSkus();
                    if (skuRadioGroup.getChildCount() <= 0) {
                        bindSkuOptions(itemSkus, skuRadioGroup);
                    }
                    standardDialog.show();
                }
            }
        });

        userIconImageView = (ImageView) view.findViewById(R.id.user_icon_image_view);
        userNameTextView = (TextView) view.findViewById(R.id.user_name_text_view);
        commentRatingBar = (MaterialRatingBar) view.findViewById(R.id.comment_rating_bar);
        userCommentTextView = (TextView) view.findViewById(R.id.user_comment_text_view);
        commentContentTextView = (TextView) view.findViewById(R.id.comment_content_text_view);
        timeTextView = (TextView) view.findViewById(R.id.time_text_view);
        totalNumTextView = (TextView) view.findViewById(R.id.total_num_text_view);
        percentTextView = (TextView) view.findViewById(R.id.percent_text_view);
        userCommentLayout = (RelativeLayout) view.findViewById(R.id.user_comment_layout);
        commentTimeLayout = (LinearLayout) view.findViewById(R.id.comment_time_layout);
        commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
        nullCommentTextView = (TextView) view.findViewById(R.id.null_comment_text_view);
        showAllCommentTextView = (TextView) view.findViewById(R.id.show_all_comment_text_view);
        // Asks the host activity to show its comments tab; context must be a ProductInfoActivtiy.
        showAllCommentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((com.example.nagoya.activity.ProductInfoActivtiy) context).switchToCommentsTab();
            }
        });
    }

    /**
     * Opens the shop only once the item reply has supplied a company id.
     */
    public void openShop() {
        if (!TextUtils.isEmpty(companyId)) {

            Intent intent = ShopDetailInfoActivity.createIntent(context, "" + companyId);
            context.startActivity(intent);
        }
    }

    /**
     * Adds one radio button per SKU, labelled with its norm, and uses the SKU's list index as the
     * button id. The checked id handed to selectSku is therefore a list index. The listener is
     * installed before the loop, so it is already in place when the first button is checked.
     */
    private void bindSkuOptions(List<ShowItemsResult.DataBean.ItemSkusBean> optionList, FlexRadioGroup radioGroup) {
        float length = DensityUtils.dp2px(getActivity(), 84);
        float padding = DensityUtils.getScreenWidth(getActivity());
        radioGroup.setOnCheckedChangeListener(new FlexRadioGroup.OnCheckedListener() {
            @Override
            public void onCheckedChanged(@IdRes int checkedId) {
                selectSku(checkedId);
            }
        });

        for (int index = 0; index < optionList.size(); index++) {
            ShowItemsResult.DataBean.ItemSkusBean skusBean = optionList.get(index);

            RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_label_radio_button, null);
            radioButton.setText(skusBean.getNorm());
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            radioButton.setLayoutParams(layoutParams);
            radioButton.setId(index);
            radioGroup.addView(radioButton);

            // Checking the first option selects SKU 0 and starts its detail request without any
            // tap.
            if (index == 0) {
                radioGroup.check(index);
            }
        }
    }

    /**
     * Records the SKU at the checked index and requests its provider and price details, whose
     * reply refreshes the sheet.
     */
    private void selectSku(int index) {
        selectedSku = itemData.getItemSkus().get(index);
        skuId = "" + selectedSku.getId();
        selectedSkuIndex = index;
        loadSkuDetail(index);
    }

    /**
     * Fills the sheet from the item-level SKU when the SKU detail reply lists no providers. The
     * price is the promotion price when positive, otherwise the retail price. A retail price of
     * zero or less shows the price-pending text and hides the symbol. Retail 20 with promotion 15
     * shows "15.00". Resetting the count field to minCount makes the text watcher disable minus.
     */
    private void refreshItemSku(int position) {
        if (selectedSku.getMoq() <= 0) {
            minCount = 1;
        } else {
            minCount = selectedSku.getMoq();
        }

        if (position < itemData.getItemImgs().size()) {
            ShowItemsResult.DataBean.ItemImgsBean itemImgsBean = itemData.getItemImgs().get(position);
            skuImageUrl = itemImgsBean.getUrl();
            Glide.with(getActivity())
                    .load("https://img.shop.example/" + skuImageUrl);
        }

        selectedStandardTextView.setText("已选：" + selectedSku.getNorm());

        double finalPrice = 0;
        if (selectedSku.getRetailPrice() <= 0) {
            priceTextView.setText("价格待定");
            symbolTextView.setVisibility(View.GONE);
        } else {
            if (selectedSku.getRetailPromotionPrice()<=0) {
                finalPrice = selectedSku.getRetailPrice();
            } else if (selectedSku.getRetailPromotionPrice()>0) {
                finalPrice = selectedSku.getRetailPromotionPrice();
            }
        }

        if (finalPrice > 0) {
            priceTextView.setText(new DecimalFormat("#0.00").format(finalPrice));
            symbolTextView.setVisibility(View.VISIBLE);
        }

        bottomMinCountTextView.setText("（最小起订量：" + minCount + ")");

        countEditText.setText("" + minCount);
    }

    /**
     * Refreshes the sheet from the SKU detail reply and the provider at selectedCompanyIndex. It
     * is triggered when the selected provider row is bound or tapped. minCount comes from the
     * reply's moq, with a floor of 1, and the count field is reset to it.
     */
    private void refreshSkuDetails() {
        if (skuData.getMoq() <= 0) {
            minCount = 1;
        } else {
            minCount = skuData.getMoq();
        }

        // There is an image only when the list has an entry at the SKU's index. Resized copies are
        // named "<url>.110x110.<ext>", for example "x.png" becomes "x.png.110x110.png". A
        // url with no dot uses the plain name.
        if (selectedSkuIndex < skuData.getItemSkuImgs().size()) {
            ShowSkuResult.DataBean.ItemSkuImgsBean itemImgsBean = skuData.getItemSkuImgs().get(selectedSkuIndex);
            skuImageUrl = itemImgsBean.getUrl();
            String realUrl;
            if(!TextUtils.isEmpty(skuImageUrl)) {
               String[] urls = skuImageUrl.split("\\.");
                realUrl =  "https://img.shop.example/" + skuImageUrl + (urls.length > 1 ? ".110x110."  + urls[urls.length - 1] : "");
            }else {
                realUrl = "https://img.shop.example/" + skuImageUrl;
            }
            Glide.with(getActivity())
                    .load(realUrl)
                    .dontAnimate()
                    .into(productImageView);
        }

        selectedStandardTextView.setText("已选：" + skuData.getNorm());

        // The promotion badge shows only when a positive promotion price is used. Retail 30 with
        // promotion 0 shows "30.00" without the badge. Retail 0 shows the pending text whatever
        // the promotion price is.
        double finalPrice = 0;
        if (skuData.getRetailPrice() <= 0) {
            priceTextView.setText("价格待定");
            symbolTextView.setVisibility(View.GONE);
            promotionImageView.setVisibility(View.GONE);
        } else {
            if (skuData.getRetailPromotionPrice()<=0) {
                finalPrice = skuData.getRetailPrice();
                promotionImageView.setVisibility(View.GONE);
            } else if (skuData.getRetailPromotionPrice()>0) {
                finalPrice = skuData.getRetailPromotionPrice();
                promotionImageView.setVisibility(View.VISIBLE);
            }
        }

        if (finalPrice > 0) {
            priceTextView.setText(new DecimalFormat("#0.00").format(finalPrice));
            symbolTextView.setVisibility(View.VISIBLE);
        }

        bottomMinCountTextView.setText("（最小起订量：" + minCount + ")");

        countEditText.setText("" + minCount);

        // Also updates the page's standard row with "norm    provider name". It reads companies,
        // so it runs only after a non-empty provider list has been set.
        standardDetailsTextView.setText(skuData.getNorm() + "    " + skuData.getCompanys().get(selectedCompanyIndex).getName());
    }

    /**
     * Requests details for the current itemId and skuId. skuIndex is passed on so the no-provider
     * branch can refresh from the item-level SKU. Errors and non-"200" codes leave the sheet
     * unchanged.
     */
    private void loadSkuDetail(final int skuIndex) {

        Subscription subscription = ApiClient.create(ApiUrls.SkuDetailApi.class,
                UserSession.GETINSTANCE.getSession())
                .showSku(itemId, skuId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleSkuResult((ShowSkuResult) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    public void handleSkuResult(ShowSkuResult result) {
                        if ("200".equals(result.getResult().getCode())) {
                            skuData = result.getData();
                            companies = skuData.getCompanys();
                            // With no providers, the title names the seller and phone to contact
                            // and the list is hidden. companies stays empty, so
                            // validateAndPurchase will refuse.
                            if (companies.size() == 0) {
                                providerTitleTextView.setText("您所在的区域服务未覆盖，如需购买请您联系"
                                        + skuData.getSalesName() + ": "
                                        + skuData.getServiceTel());
                                providerRecyclerView.setVisibility(View.GONE);
                                providerTitleTextView.setVisibility(View.VISIBLE);
                                refreshItemSku(skuIndex);
                            } else {
                                // The first provider is preselected. The new adapter's bind of
                                // that row calls refreshSkuDetails, which is how price, image and
                                // minimum quantity reach the sheet in this branch.
                                selectedCompanyIndex = 0;
                                companies.get(selectedCompanyIndex).setSelected(true);
                                providerRecyclerView.setVisibility(View.VISIBLE);
                                providerRecyclerView.setAdapter(new DialogServiceProvider(companies));
                                providerTitleTextView.setVisibility(View.GONE);
                            }

                        }
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * Pager adapter with one page per image plus a trailing page holding the details prompt
     * layout. The listener in bindImages relies on that extra page sitting at index
     * imageList.size().
     */
    class ImagePagerAdapter extends PagerAdapter {
        private List<ShowItemsResult.DataBean.ItemImgsBean> imageList;
        /**
         * Image view of the first page, recorded when page 0 is instantiated.
         */
        private ImageView currentImageView;

        public ImagePagerAdapter(List<ShowItemsResult.DataBean.ItemImgsBean> imageList) {
            this.imageList = imageList;
        }

        /**
         * Draws the first page's current drawable into a new bitmap of its intrinsic size. It uses
         * RGB_565 when the drawable reports itself opaque and ARGB_8888 otherwise.
         */
        public Bitmap captureCurrentImage() {
            Drawable drawable = currentImageView.getDrawable();
            Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    (drawable.getOpacity() != PixelFormat.OPAQUE)
                            ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bmp;
        }

        @Override
        public int getCount() {
            // One more than the image count, for the trailing details page: 3 images give 4 pages.
            return imageList.size() + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            // The trailing position inflates the details prompt instead of an image.
            if (position == imageList.size()) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.left_scroll_see_details, null);
                container.addView(view);
            } else {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                if (position == 0) {
                    currentImageView = imageView;
                }

                String url = imageList.get(position).getUrl();
                String realUrl;

                if (!TextUtils.isEmpty(url)) {
                    // The image host serves resized copies named "<url>.400x400.<ext>". The
                    // extension is taken as the text after the last dot. For example, "a/b.jpg"
                    // becomes "a/b.jpg.400x400.jpg". A url with no dot uses the plain name.
                    String[] urls = url.split("\\.");
                    realUrl = "https://img.shop.example/" + url + (urls.length > 1 ? ".400x400." + urls[urls.length - 1] : "");
                } else {
                    realUrl = "https://img.shop.example/" + url;
                }

                Glide.with(context)
                        .load(realUrl)
                        .dontAnimate()
                        .into(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The full-screen viewer gets the plain image paths with the host prefix,
                        // not the resized names, and starts at the tapped position.
                        ArrayList<String> images = new ArrayList<>();
                        for (int i = 0; i < imageList.size(); i++) {
                            images.add("https://img.shop.example/" + imageList.get(i).getUrl());
                        }
                        Intent intent = ProductInfoImagesActivity.createIntent(getActivity(), images, position);
                        startActivity(intent);
                    }
                });

                container.addView(imageView);

                view = imageView;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view returned by instantiateItem; isViewFromObject treats that view
            // itself as the page key.
            container.removeView((View) object);
        }
    }

    /**
     * Lists the providers for the selected SKU with single selection. The selected flag lives on
     * each company bean, and binding a selected row or tapping an unselected one calls
     * refreshSkuDetails, so the sheet follows the choice.
     */
    class DialogServiceProvider extends RecyclerView.Adapter<DialogServiceProvider.ViewHolder> {
        private List<ShowSkuResult.DataBean.CompanysBean> companyList;

        public DialogServiceProvider(List<ShowSkuResult.DataBean.CompanysBean> companyList) {
            this.companyList = companyList;
        }

        @Override
        public DialogServiceProvider.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.fragment_product_info_dialog_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final ShowSkuResult.DataBean.CompanysBean company = companyList.get(position);
            if (company.isSelected()) {
                holder.chooseSellerImageView.setImageResource(R.drawable.ddddd);
                holder.checkedLayout.setBackgroundResource(R.drawable.checked);
                // Binding the selected row is what refreshes the sheet. This runs on the first
                // bind after loadSkuDetail and on each later rebind of that row.
                refreshSkuDetails();
            } else {
                holder.chooseSellerImageView.setImageResource(R.drawable.dddd);
                holder.checkedLayout.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            // The shipping fee and promotion rows appear only when their text is non-empty.
            if (TextUtils.isEmpty(company.getShipfeedetail())) {
                holder.shipFeeLayout.setVisibility(View.GONE);
            } else {
                holder.shipFeeTextView.setText(company.getShipfeedetail());
                holder.shipFeeLayout.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(company.getPromotionContent())) {
                holder.sellerPromotionLayout.setVisibility(View.GONE);
            } else {
                holder.promotionTextView.setText(company.getPromotionContent());
                holder.sellerPromotionLayout.setVisibility(View.VISIBLE);
            }

            holder.sellerNameTextView.setText(company.getName());
            holder.sellerFullNameTextView.setText(company.getFullName() + " " + company.getAddress());
            holder.dialogPhoneTextView.setText("" + company.getServiceTel());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing. Otherwise the tapped
                    // company is marked selected and the sheet is refreshed. The previous row is
                    // then cleared and rebound through notifyItemChanged, and selectedCompanyIndex
                    // moves to the tapped position.
                    if (!company.isSelected()) {
                        company.setSelected(true);
                        if (company.isSelected()) {
                            holder.chooseSellerImageView.setImageResource(R.drawable.ddddd);
                            holder.checkedLayout.setBackgroundResource(R.drawable.checked);
                            refreshSkuDetails();
                        } else {
                            holder.chooseSellerImageView.setImageResource(R.drawable.dddd);
                            holder.checkedLayout.setBackgroundColor(Color.rgb(255, 255, 255));
                        }

                        companyList.get(selectedCompanyIndex).setSelected(false);
                        notifyItemChanged(selectedCompanyIndex, selectedCompanyIndex);
                        selectedCompanyIndex = position;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return companyList.size();
        }

        /**
         * Holds the row's views, looked up once when the row is inflated.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView sellerNameTextView;
            TextView sellerFullNameTextView;

            TextView shipFeeTextView;
            TextView promotionTextView;

            ImageView chooseSellerImageView;
            LinearLayout checkedLayout;
            LinearLayout shipFeeLayout;
            LinearLayout sellerPromotionLayout;

            TextView dialogPhoneTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                sellerNameTextView = (TextView) itemView.findViewById(R.id.sellername);
                sellerFullNameTextView = (TextView) itemView.findViewById(R.id.sellerfullname);

                shipFeeTextView = (TextView) itemView.findViewById(R.id.sellerfullyf);
                promotionTextView = (TextView) itemView.findViewById(R.id.sellerfullxx);

                chooseSellerImageView = (ImageView) itemView.findViewById(R.id.choose_seller);
                checkedLayout = (LinearLayout) itemView.findViewById(R.id.goodinfoChecked);
                shipFeeLayout = (LinearLayout) itemView.findViewById(R.id.sellerfullyfll);
                sellerPromotionLayout = (LinearLayout) itemView.findViewById(R.id.sellerfullxxll);

                dialogPhoneTextView = (TextView) itemView.findViewById(R.id.dia_phone_text_view);
            }

        }
    }
}
