/*
 * Lets the user outline a demonstration farm on a Baidu map by collecting 3 to 5 corner points and
 * sending them to the server. The point added is always the current map centre under a fixed
 * pointer: the map-status listener copies the centre into latitude/longitude each time the map
 * stops moving, and the add button appends that pair to two parallel lists. Once three or more
 * points exist, the markers are replaced by a filled polygon. Save and submit both validate the
 * count and call submitPositions with flag 0 or 1, and a "200" reply broadcasts RxBus events and
 * closes the screen.
 */
package com.example.nagoya.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.FinishDemonstrationFarmsBean;
import com.example.nagoya.bean.UpdateDemonstrationFarmsBean;
import com.example.nagoya.bean.UpdateMyDemonstrationFarmsListBean;
import com.example.nagoya.dialog.LoadingDialog;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.LocationHelper;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.utils.RxBus;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;
import rx.Observer;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class AddDemonstrationFarmsPositionsActivity extends BaseActivity {
    private ImageView backImageView;
    private TextView pagerTitleTextView;
    private ImageView pointerImageView;
    private AnimationSet pointerAnimation;
    private BaiduMap baiduMap;
    private MapView mapView;
    private Button saveButton;
    private Button submitButton;
    private Button addPositionButton;
    /**
     * Current map centre, or the last location fix before the map first settles; the add button
     * reads these values.
     */
    private double latitude;
    private double longitude;
    /**
     * Parallel lists: index i of latitudes pairs with index i of longitudes, so every add, clear
     * and read must touch both.
     */
    private List<Double> latitudes;
    private List<Double> longitudes;
    private int demonstrationId;
    private ImageView resetImageView;
    /**
     * In modify mode, save/submit with no points closes the screen without a request, and the
     * first add tap only leaves this mode.
     */
    private boolean modifyPosition=false;

    public static Intent createIntent(Context context, int id) {
        Intent intent = new Intent(context, AddDemonstrationFarmsPositionsActivity.class);
        intent.putExtra("id",id);
        return intent;
    }

    /**
     * The one-argument overload leaves out the flag, so initView reads it as false.
     */
    public static Intent createIntent(Context context, int id,boolean isModifyPosition) {
        Intent intent = new Intent(context, AddDemonstrationFarmsPositionsActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("modifyPosition",isModifyPosition);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing extra gives id 0, which is then sent as the farm id.
        demonstrationId = getIntent().getIntExtra("id",0);
        modifyPosition = getIntent().getBooleanExtra("modifyPosition",false);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_demonstration_farms_positions);

        // The lists must exist before initWindow, because the click listeners set up there read
        // them.
        latitudes = new ArrayList<>();
        longitudes = new ArrayList<>();

        initWindow();


        // startLocation runs whether or not coarse location is granted; a refusal only adds a
        // toast.
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Action1<Boolean>() {

                    @Override public void call(Boolean permission) {
                        if(!permission){
                            ToastUtils.show(AddDemonstrationFarmsPositionsActivity.this, "请在权限设置中打开定位权限");
                        }
                        startLocation();
                    }
                });


    }

    private void initWindow() {
        // An update event is posted each time the screen opens, before any views are bound.
        UpdateDemonstrationFarmsBean updateDemonstrationFarmsBean = new UpdateDemonstrationFarmsBean();
        updateDemonstrationFarmsBean.setUpdate(true);
        RxBus.getInstance().post(updateDemonstrationFarmsBean);
        resetImageView = (ImageView) findViewById(R.id.reset_image_view);
        resetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset drops all points and overlays but leaves modifyPosition unchanged.
                latitudes.clear();
                longitudes.clear();
                baiduMap.clear();
                addPositionButton.setText("添加位置(0)");
            }
        });

        // Pointer bounces up and down twice after the map stops moving
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0,0,0,-20);
        translateAnimation1.setDuration(200);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0,0,0,20);
        translateAnimation2.setDuration(200);
        translateAnimation2.setStartOffset(200);
        // Each step lasts 200 ms and starts 200 ms after the previous one (offsets 0, 200, 400,
        // 600), so one bounce cycle takes 800 ms.
        TranslateAnimation translateAnimation3 = new TranslateAnimation(0,0,0,-20);
        translateAnimation3.setDuration(200);
        translateAnimation3.setStartOffset(200*2);
        TranslateAnimation translateAnimation4 = new TranslateAnimation(0,0,0,20);
        translateAnimation4.setDuration(200);
        translateAnimation4.setStartOffset(200*3);

        pointerAnimation=new AnimationSet(true);
        pointerAnimation.addAnimation(translateAnimation1);
        pointerAnimation.addAnimation(translateAnimation2);
        pointerAnimation.addAnimation(translateAnimation3);
        pointerAnimation.addAnimation(translateAnimation4);
        pagerTitleTextView = (TextView) findViewById(R.id.pager_title_text_view);
        pointerImageView = (ImageView) findViewById(R.id.pointer_image_view);
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddDemonstrationFarmsPositionsActivity.this.onBackPressed();
            }
        });

        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
        setMapStatusListener();
        addPositionButton = (Button) findViewById(R.id.add_position_button);
        saveButton = (Button) findViewById(R.id.save_button);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shortcut: in modify mode with an empty list, the finish event is posted and the
                // screen closes, so the server is not called.
                if(modifyPosition&&latitudes.size()==0){
                    FinishDemonstrationFarmsBean finishDemonstrationFarmsBean = new FinishDemonstrationFarmsBean();
                    finishDemonstrationFarmsBean.setFinish(true);
                    RxBus.getInstance().post(finishDemonstrationFarmsBean);
                    AddDemonstrationFarmsPositionsActivity.this.finish();
                }else {
                    String validatePositions = validatePositions();
                    if(!TextUtils.isEmpty(validatePositions)){
                        ToastUtils.show(AddDemonstrationFarmsPositionsActivity.this,validatePositions);
                    }else {
                        // Flag 0 is the save variant; the submit button sends 1 after the same
                        // checks.
                        submitPositions(0);
                    }
                }
            }
        });

        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same logic as the save button; only the flag passed to submitPositions differs.
                if(modifyPosition&&latitudes.size()==0){
                    FinishDemonstrationFarmsBean finishDemonstrationFarmsBean = new FinishDemonstrationFarmsBean();
                    finishDemonstrationFarmsBean.setFinish(true);
                    RxBus.getInstance().post(finishDemonstrationFarmsBean);
                    AddDemonstrationFarmsPositionsActivity.this.finish();
                }else {
                    String validatePositions = validatePositions();
                    if(!TextUtils.isEmpty(validatePositions)){
                        ToastUtils.show(AddDemonstrationFarmsPositionsActivity.this,validatePositions);
                    }else {
                        submitPositions(1);

                    }
                }
            }
        });

        addPositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap in modify mode switches to normal adding and resets the label; it
                // adds no point.
                if(modifyPosition){
                    modifyPosition = false;
                    addPositionButton.setText("添加位置(0)");
                }else {
                    // A marker and coordinates are added only while there are fewer than 5 points,
                    // so the lists never exceed 5 entries.
                    if(latitudes.size()<5){
                        LatLng ll = new LatLng(latitude,longitude);
                        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
                        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                        OverlayOptions overlayOptions = new MarkerOptions()
                                .position(ll)
                                .icons(giflist)
                                .zIndex(0)
                                .period(10);
                        ((MarkerOptions) overlayOptions).animateType(MarkerOptions.MarkerAnimateType.grow);
                        Marker marker = (Marker) baiduMap.addOverlay(overlayOptions);
                        latitudes.add(latitude);
                        longitudes.add(longitude);
                    }

                    if(latitudes.size()>5){
                        ToastUtils.show(AddDemonstrationFarmsPositionsActivity.this,"最多选择五个点");
                    }else {
                        // From three points on, the map is cleared and redrawn as a polygon.
                        // Example: on the 4th tap the 4 points form a quadrilateral and the
                        // individual markers disappear. On any tap after the 5th, nothing is
                        // added, the same 5-point polygon is redrawn and the limit toast is shown
                        // again.
                        if(latitudes.size()>=3){
                            if(latitudes.size()==5){
                                ToastUtils.show(AddDemonstrationFarmsPositionsActivity.this,"最多选择五个点");
                            }
                            List<LatLng> pts = new ArrayList<LatLng>();
                            for (int i = 0; i < latitudes.size(); i++) {
                                LatLng point = new LatLng(latitudes.get(i),longitudes.get(i));
                                pts.add(point);
                            }

                                    OverlayOptions ooPolygon = new PolygonOptions()
                                            .points(pts).stroke(new Stroke(5, getResources().getColor(R.color.colorTextGreen))).fillColor(0x3328AA46);
                            // Clearing removes every marker and the previous polygon, so only the
                            // newest polygon stays on the map.
                            baiduMap.clear();
                            baiduMap.addOverlay(ooPolygon);
                        }
                    }
                    // The label always shows the current number of stored points.
                    addPositionButton.setText("添加位置("+latitudes.size()+")");
                }
            }
        });
        if(modifyPosition){
            pagerTitleTextView.setText("修改示范田位置");
            addPositionButton.setText("删除当前位置");
        }
    }

    public void moveMapTo(LatLng latLng){
        // The map jumps to zoom 18 at the target first, then animates a further zoom by 5 levels
        // from there.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng,18f);
        baiduMap.setMapStatus(mapStatusUpdate);
        mapStatusUpdate = MapStatusUpdateFactory.zoomBy(5);
        baiduMap.animateMapStatus(mapStatusUpdate);

    }

    /**
     * Precondition: the lists hold at least one point. Both buttons check for 3 to 5 before
     * calling.
     */
    public void submitPositions(int isFinish) {
        LoadingDialog.show(this);
        String latitude = "";
        String longitude = "";
        for (int i = 0; i < latitudes.size(); i++) {
            // Each value is put in front of the string, so the order is reversed. Example:
            // latitudes [a, b, c] become "c,b,a," and the substring below removes the trailing
            // comma. Longitudes are built the same way, so the pairs stay aligned.
            longitude = longitudes.get(i)+","+longitude ;
            latitude = latitudes.get(i)+","+latitude ;
        }
        Subscription addDemonstrationFarmsPositions =  ApiClient.create(ApiUrls.DemonstrationFarmsPositionApi.class, UserSession
                .GETINSTANCE.getSession())
                .setFarmPosition(demonstrationId,isFinish,longitude.substring(0,longitude.length()-1),latitude.substring(0,latitude.length()-1),UserSession.GETINSTANCE.getName())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse error the dialog is dismissed with no message, and
                        // the screen stays open so the user can retry.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(CommonResult commonResult) {
                        LoadingDialog.dismiss();
                        // Only code "200" triggers the list-refresh and finish events and closes
                        // the screen. The server message is shown as a toast in every case.
                        if("200".equals(commonResult.getResult().getCode())){
                            UpdateMyDemonstrationFarmsListBean updateMyDemonstrationFarmsListBean = new UpdateMyDemonstrationFarmsListBean();
                            updateMyDemonstrationFarmsListBean.setUpdate(true);
                            RxBus.getInstance().post(updateMyDemonstrationFarmsListBean);

                            FinishDemonstrationFarmsBean finishDemonstrationFarmsBean = new FinishDemonstrationFarmsBean();
                            finishDemonstrationFarmsBean.setFinish(true);
                            RxBus.getInstance().post(finishDemonstrationFarmsBean);

                            AddDemonstrationFarmsPositionsActivity.this.finish();
                        }
                        ToastUtils.show(AddDemonstrationFarmsPositionsActivity.this,commonResult.getResult().getMessage());
                    }
                });
        // The subscription is stored in the base class's subscriptions collection.
        subscriptions.add(addDemonstrationFarmsPositions);
    }

    /**
     * An empty string means the point count is valid. Anything else is the message to show.
     */
    private String validatePositions() {
        String result = "";
        if(latitudes.size()<3||latitudes.size()>5){
            result = "请定位3-5个";
            return result;
        }
        return result;
    }

    private void setMapStatusListener() {
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                updateCoordinates(mapStatus);
                pointerAnimation.reset();
                pointerImageView.startAnimation(pointerAnimation);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // Any animation still running is stopped while the map is dragged, so the pointer
                // stays still during movement.
                pointerImageView.clearAnimation();
            }
        });
    }

    private void updateCoordinates(MapStatus mapStatus) {
        LatLng location = mapStatus.target;
        latitude = location.latitude;
        longitude = location.longitude;
    }

    private void startLocation() {
        // One-shot fix: the helper is stopped and released on the first location it reports.
        // Moving the map there then fires the status listener, which replaces latitude/longitude
        // with the final map centre.
        LocationHelper.init(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                LocationHelper.stop();
                LocationHelper.release();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                LatLng latLng = new LatLng(latitude,longitude);
                moveMapTo(latLng);
            }
        },this);
        LocationHelper.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView has to follow the activity lifecycle, so resume and pause are passed on to
        // it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // My-location display is turned off before the MapView is destroyed, while the map is
        // still usable.
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only passes to the default behaviour. The back icon routes through here, so the hardware
        // back key and the icon act the same.
        super.onBackPressed();
    }
}
