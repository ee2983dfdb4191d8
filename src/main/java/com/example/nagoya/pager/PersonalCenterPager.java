/*
 * Builds the personal-center screen and keeps its order counts and avatar current. createView
 * inflates the layout, and bindViews looks up the widgets, wires taps to activities, attaches red
 * badges to four order status labels and subscribes to ReloadIconBean events on RxBus. init then
 * fires the order-count request and shows the session user's name. The response fills the badges,
 * follow and points counters, coupon count and avatar on the main thread. Both Rx subscriptions go
 * into the inherited subscriptions collection. init and both callbacks write into views set by
 * bindViews, so createView must run first.
 */
package com.example.nagoya.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.load.Transformation;
import com.example.nagoya.R;
import com.example.nagoya.activity.AccountManagerActivity;
import com.example.nagoya.activity.CollectProductActivity;
import com.example.nagoya.activity.CollectShopActivity;
import com.example.nagoya.activity.CustomerServicesActivity;
import com.example.nagoya.activity.MeIntegralActivity;
import com.example.nagoya.activity.MessageCenterActivity;
import com.example.nagoya.activity.MyCouponsActivity;
import com.example.nagoya.activity.MyIssueActivity;
import com.example.nagoya.activity.OrderStatusActivity;
import com.example.nagoya.activity.ShippingAddressManagementActivity;
import com.example.nagoya.base.BasePage;
import com.example.nagoya.bean.CountOrdersResult;
import com.example.nagoya.bean.ReloadIconBean;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.fragment.ProductInfoDetailsFragment;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.BorderTransformation;
import com.example.nagoya.utils.CircleTransform;
import com.example.nagoya.utils.PreferenceUtils;
import com.example.nagoya.utils.RxBus;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;

import rx.Subscriber;
import rx.Subscription;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * @description 描述：个人中心
 */
public class PersonalCenterPager extends BasePage {
    // 高斯背景图
    private ImageView gaosiImageView;
    /**
     * Tapping this area opens AccountManagerActivity, the same screen managerImageView opens.
     */
    private LinearLayout userManagerLayout;
    /**
     * Filled from the order-count response with the followed-shop count, followed-product count
     * and points, each turned into text.
     */
    private TextView collectShopTextView;
    private TextView collectProductTextView;
    private TextView collectJifenTextView;

    /**
     * Receives two kinds of load: the default or server avatar from loadCountOrders, and the URL
     * carried by each ReloadIconBean event.
     */
    private ImageView userIconImageView;
    private TextView userPhoneTextView;

    /**
     * Shows the coupon count from the same order-count response.
     */
    private TextView couponNumTextView;
    private RelativeLayout allOrderLayout;
    private ImageView orderImageView;
    // 待付款
    private TextView waitPayTextView;
    // 待发货
    private TextView waitDeliverGoodsTextView;
    // 待收货
    private TextView waitConsigneeTextView;
    private TextView waitEvaluateTextView;
    private TextView afterSaleTextView;
    private RelativeLayout myServiceLayout;
    //我的服务
    private ImageView wodefuwuImageView;
    private LinearLayout collectJifenLayout;
    private LinearLayout collectProductLayout;
    private LinearLayout collectShopLayout;
    private LinearLayout browsingHistoryLayout;
    private LinearLayout serviceCenterLayout;
    private LinearLayout shippingAddressLayout;
    private LinearLayout messageCenterLayout;
    private ImageView advertisementImageView;
    private RecyclerView recommendProductRecyclerView;

    private RelativeLayout toolBarLayout;
    private TextView titleText;
    private ImageView spareImageView;
    private LinearLayout messageLayout;
    private LinearLayout kefuLayout;
    // 待评论
    private TextView waitCommentTextView;
    /**
     * Created in bindViews with a number of 0 on the order status labels; loadCountOrders
     * overwrites the numbers once server counts arrive.
     */
    private Badge waitPayBadge;
    private Badge waitDeliverBadge;
    private Badge waitConsigneeBadge;
    private Badge waitCommentBadge;
    private Badge evaluateBadge;
    private ImageView managerImageView;
    private View spareView;
    private LinearLayout spareLayout;
    private LinearLayout moreLayout;
    private ProductInfoDetailsFragment productInfoDetailsFragment;
    private TextView subtitleText;
    private TextView spareTextView;
    private TextView tipTextView;
    private TextView labelTextView;
    private TextView descTextView;


    public PersonalCenterPager(Activity activity) {
        super(activity);
    }

    @Override
    public View createView() {
        // Inflates with no parent view, so layout params on the layout's root are not applied.
        // bindViews must finish here before init runs, because init writes into the views it
        // finds.
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_personal_center, null);
        bindViews(view);
        return view;
    }

    @Override
    public void init() {
        super.init();

        // Starts the network request first; the user name below is set at once from the session,
        // while the counts arrive later on the main thread.
        loadCountOrders();

        userPhoneTextView.setText(UserSession.GETINSTANCE.getName());

        String authStatus= "" + UserSession.GETINSTANCE.getAuthStatus();

        // Set after super.init(), overwriting whatever value the base call leaves.
        loaded = false;
    }

    /**
     * 加载订单数量
     */
    private void loadCountOrders() {
        // The dialog shown here is dismissed in handleCountOrders on success and in onError on
        // failure.
        LoadingDialog.show(activity);
        // Builds the count API with the current session from UserSession. The call runs on an IO
        // thread, and onNext and onError are delivered on the Android main thread, where views may
        // be touched.
        Subscription subscription = ApiClient.create(ApiUrls.ClientOrderCountApi.class,UserSession.GETINSTANCE.getSession()).countOrders()
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber hands over Object, so this cast assumes the API emits
                        // CountOrdersResult.
                        handleCountOrders((CountOrdersResult) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only closes the dialog: no message appears, and the badges and
                        // counters keep their previous values.
                        LoadingDialog.dismiss();
                    }

                    public void handleCountOrders(CountOrdersResult result) {
                        LoadingDialog.dismiss();
                        // The code is compared as the string "200". Calling equals on the literal
                        // also tolerates a null code, which falls through to the toast branch.
                        if ("200".equals(result.getResult().getCode())) {

                            CountOrdersResult.DataBean data=result.getData();
                            //个人头像

                            if(TextUtils.isEmpty(data.getHeadImg())){
                                // An empty or null head image name falls back to the bundled head1
                                // drawable; otherwise the name is appended to a fixed image host.
                                // Both branches apply the same white border. Both use a cache
                                // signature read from the user_icon preference, with a fixed
                                // default when it is unset, so Glide reuses its cached bitmap
                                // until that stored value changes.
                                Glide.with(activity)
                                        .load(Integer.valueOf(R.drawable.head1))
                                        .bitmapTransform(new Transformation[]{new BorderTransformation(activity, 2, activity.getResources().getColor(R.color.white))})
                                        .signature(new StringSignature(PreferenceUtils.getString(activity, "user_icon", "111")))
                                        .dontAnimate()
                                        .into(userIconImageView);
                            }else{
                                Glide.with(activity)
                                        .load("https://img.shop-images.example/"+data.getHeadImg())
                                        .bitmapTransform(new Transformation[]{new BorderTransformation(activity, 2, activity.getResources().getColor(R.color.white))})
                                        .signature(new StringSignature(PreferenceUtils.getString(activity, "user_icon", "111")))
                                        .dontAnimate()
                                        .into(userIconImageView);
                            }


                            waitDeliverBadge.setBadgeNumber(data.getConsign());//待发货
                            waitPayBadge.setBadgeNumber(data.getOnpay());//待付款
                            waitConsigneeBadge.setBadgeNumber(data.getDelivery());//待收货
                            waitCommentBadge.setBadgeNumber(data.getDone());//待评论
                            // Appending "" turns each count into a String. If a getter returns
                            // int, passing it straight to setText would look it up as a string
                            // resource id instead of showing the number.
                            collectProductTextView.setText(data.getFollowitemcount()+"");
                            collectShopTextView.setText(data.getFollowcompanycount()+"");//商家
                            collectJifenTextView.setText(data.getPoints()+"");//积分

                            couponNumTextView.setText(data.getCouponNum()+"");
                        } else {
                            // Any code other than "200" shows the server's message as a toast and
                            // leaves every badge and counter unchanged.
                            ToastUtils.show(activity, result.getResult().getMessage());
                        }
                    }
                });
        // Kept in the inherited subscriptions collection, together with the RxBus subscription
        // started in bindViews.
        subscriptions.add(subscription);
    }

    /**
     * 显示角标
     */
    public void showBadge(Context context,View view, int badgeNumber, int paddingDp) {
        // Builds a red badge on the given view, offset by paddingDp in dp. The Badge object is not
        // kept, so this method gives no handle for changing the number later, unlike the badge
        // fields set in bindViews.
        new QBadgeView(context)
                .bindTarget(view)
                .setBadgeNumber(badgeNumber)
                .setBadgeBackgroundColor(context.getResources().getColor(R.color.colorTextRed))
                .setGravityOffset(paddingDp, true);
    }

    @Override
    public void unsubscribeAll() {

        super.unsubscribeAll();
    }

    /**
     * A null url yields only the current time in milliseconds. Otherwise the time is appended with
     * no separator: "a.png" at 1500 ms gives "a.png1500".
     */
    private String appendTimestamp(String url) {
        if (url == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return url + System.currentTimeMillis();
    }

    /**
     * Must run before init and before any icon event, since both write into the views found here.
     * It also starts the icon-reload subscription, so that listener exists from view creation
     * onward, not from init.
     */
    private void bindViews(View view) {
        gaosiImageView = (ImageView) view.findViewById(R.id.gaosi_image_view);

        userManagerLayout = (LinearLayout) view.findViewById(R.id.user_manager_relative_layout);
        userManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = AccountManagerActivity.newIntent(activity);
                activity.startActivity(intent);
            }
        });
        collectShopTextView = (TextView) view.findViewById(R.id.collect_shop_text_view);
        collectProductTextView = (TextView) view.findViewById(R.id.collect_product_text_view);
        collectJifenTextView = (TextView) view.findViewById(R.id.collect_jifen_text_view);
        userIconImageView = (ImageView) view.findViewById(R.id.user_icon_image_view);//用户头像
        userPhoneTextView = (TextView) view.findViewById(R.id.user_phone_text_view);
        couponNumTextView = (TextView) view.findViewById(R.id.coupon_num);
        allOrderLayout = (RelativeLayout) view.findViewById(R.id.all_order_layout);//全部订单
        allOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each order entry passes its own integer code to
                // OrderStatusActivity.createIntent: 0 here, then 201, 30, 40, 100 and 10086 for
                // the entries below. Each code has to be one that activity accepts.
                Intent intent = OrderStatusActivity.createIntent(activity, 0);
                activity.startActivity(intent);
            }
        });
        orderImageView = (ImageView) view.findViewById(R.id.order_image_view);//所有订单图片
        waitPayTextView = (TextView) view.findViewById(R.id.wait_pay_text_view);//待付款
        // Each status label gets a red badge that starts at 0, offset 15 with the dp flag set. The
        // returned Badge is stored so handleCountOrders can change its number later.
        waitPayBadge = new QBadgeView(activity)
                .bindTarget(waitPayTextView)
                .setBadgeNumber(0)
                .setBadgeBackgroundColor(activity.getResources().getColor(R.color.colorTextRed))
                .setGravityOffset(15, true);


        waitPayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = OrderStatusActivity.createIntent(activity, 201);
                activity.startActivity(intent);
            }
        });

        //待发货
        waitDeliverGoodsTextView = (TextView) view.findViewById(R.id.wait_deliver_goods_text_view);
        // Same badge setup as waitPayBadge; handleCountOrders fills this one from
        // data.getConsign().
        waitDeliverBadge = new QBadgeView(activity)
                .bindTarget(waitDeliverGoodsTextView)
                .setBadgeNumber(0)
                .setBadgeBackgroundColor(activity.getResources().getColor(R.color.colorTextRed))
                .setGravityOffset(15, true);
        waitDeliverGoodsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = OrderStatusActivity.createIntent(activity, 30);
                activity.startActivity(intent);
            }
        });
        waitConsigneeTextView = (TextView) view.findViewById(R.id.wait_consignee_text_view);//代收货
        // Same badge setup; handleCountOrders fills this one from data.getDelivery().
        waitConsigneeBadge = new QBadgeView(activity)
                .bindTarget(waitConsigneeTextView)
                .setBadgeNumber(0)
                .setBadgeBackgroundColor(activity.getResources().getColor(R.color.colorTextRed))
                .setGravityOffset(15, true);

        waitConsigneeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = OrderStatusActivity.createIntent(activity, 40);
                activity.startActivity(intent);
            }
        });

        //待评论
        waitCommentTextView = (TextView) view.findViewById(R.id.wait_comment_text_view);
        waitCommentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = OrderStatusActivity.createIntent(activity, 100);
                activity.startActivity(intent);
            }
        });

        waitEvaluateTextView = (TextView) view.findViewById(R.id.wait_evaluate_text_view);
        afterSaleTextView = (TextView) view.findViewById(R.id.after_sale_text_view);
        afterSaleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = OrderStatusActivity.createIntent(activity, 10086);
                activity.startActivity(intent);
            }
        });
        myServiceLayout = (RelativeLayout) view.findViewById(R.id.my_service_layout);//我的服务
        wodefuwuImageView = (ImageView) view.findViewById(R.id.wodefuwu_image_view);//我的服务图片

        collectJifenLayout = (LinearLayout) view.findViewById(R.id.collect_jifen_layout);

        // Created only after waitCommentTextView has been looked up above, because bindTarget
        // needs the actual view instance.
        waitCommentBadge = new QBadgeView(activity)
                .bindTarget(waitCommentTextView)
                .setBadgeNumber(0)
                .setBadgeBackgroundColor(activity.getResources().getColor(R.color.colorTextRed))
                .setGravityOffset(15, true);

        collectJifenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MeIntegralActivity.class);
                activity.startActivity(intent);
            }
        });

        collectProductLayout = (LinearLayout) view.findViewById(R.id.collect_product_layout);
        collectProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CollectProductActivity.class);
                activity.startActivity(intent);
            }
        });
        collectShopLayout = (LinearLayout) view.findViewById(R.id.collect_shop_layout);
        collectShopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CollectShopActivity.class);
                activity.startActivity(intent);
            }
        });
        browsingHistoryLayout = (LinearLayout) view.findViewById(R.id.browsing_history_layout);
        browsingHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite the field name, this entry opens MyIssueActivity.
                Intent intent = new Intent(activity, MyIssueActivity.class);
                activity.startActivity(intent);
            }
        });
        serviceCenterLayout = (LinearLayout) view.findViewById(R.id.service_center_layout);
        serviceCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite the field name, this entry opens the coupon list through
                // MyCouponsActivity.createIntent.
                Intent intent = MyCouponsActivity.createIntent(activity);
                activity.startActivity(intent);
            }
        });

        //收货地址管理
        shippingAddressLayout = (LinearLayout) view.findViewById(R.id.shipping_address_layout);
        shippingAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens address management, passing false to createFinishIntent.
                Intent intent = ShippingAddressManagementActivity.createFinishIntent(activity, false);
                activity.startActivity(intent);
            }
        });
        //消息中心
        messageCenterLayout = (LinearLayout) view.findViewById(R.id.message_center_layout);
        messageCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = MessageCenterActivity.newIntent(activity);
                activity.startActivity(intent);
            }
        });



        advertisementImageView = (ImageView) view.findViewById(R.id.advertisement_image_view);
        recommendProductRecyclerView = (RecyclerView) view.findViewById(R.id.recommend_product_recycler_view);

        toolBarLayout = (RelativeLayout) view.findViewById(R.id.tool_bar_layout);//标题

        messageLayout = (LinearLayout) view.findViewById(R.id.message_layout);//消息按钮
        kefuLayout = (LinearLayout) view.findViewById(R.id.kefu_layout);
        kefuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewww) {
                // Opens the customer service screen through its createIntent factory.
                Intent intent = CustomerServicesActivity.createIntent(activity, "");
                activity.startActivity(intent);
            }
        });

        managerImageView = (ImageView) view.findViewById(R.id.manager_image_view);
        managerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = AccountManagerActivity.newIntent(activity);
                activity.startActivity(intent);
            }
        });
        // Listens on RxBus for ReloadIconBean events for as long as this subscription lives. Each
        // event reloads both the avatar and the blurred background from the event's URL.
        Subscription subscription = RxBus.getInstance().toObservable(ReloadIconBean.class).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                // The untyped Action1 passes Object, so this cast assumes each delivered event is
                // a ReloadIconBean.
                handleReloadIcon((ReloadIconBean) o);
            }

            public void handleReloadIcon(ReloadIconBean reloadIcon) {
                // Uses the same white border and the same preference-based signature as
                // loadCountOrders, so both paths draw the avatar alike.
                Glide.with(activity)
                        .load(reloadIcon.getUrl())
                        .bitmapTransform(new Transformation[]{new BorderTransformation(activity, 2, activity.getResources().getColor(R.color.white))})
                        .signature(new StringSignature(PreferenceUtils.getString(activity, "user_icon", "111")))
                        .dontAnimate()
                        .into(userIconImageView);


                // Loads the same URL into the background view with a blur of radius 23, using
                // Glide's shared bitmap pool for intermediate bitmaps.
                Glide.with(activity)
                        .load(reloadIcon.getUrl())
                        .bitmapTransform(new Transformation[]{new CircleTransform(activity)})
                        .signature(new StringSignature(PreferenceUtils.getString(activity, "user_icon", "111")))
                        .dontAnimate()
                        .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(activity, Glide.get(activity).getBitmapPool(), 23)})
                        .into(gaosiImageView);
            }
        });
        // Stored with the count request in the inherited subscriptions collection, so the bus
        // listener is held with the page's other subscriptions.
        subscriptions.add(subscription);


    }
}
