/*
 * Collects the app's HTTP endpoints in one place. It holds string constants for hosts and web page
 * URLs, and many nested Retrofit service interfaces with one request method each. A caller passes
 * an interface to Retrofit.create and calls its method, and Retrofit builds the request from the
 * annotations. Relative paths resolve against the Retrofit instance's base URL. The absolute URLs
 * on the trace, plots and ad interfaces go to their own hosts whatever that base is. All methods
 * but two return an RxJava 1 Observable and need a matching call adapter; LoginBDAddressApi and
 * LoginApii return a plain Call. The interfaces share no state.
 */
package com.example.nagoya.utils;

import com.example.nagoya.bean.ADContentResult;
import com.example.nagoya.bean.AddCommentBean;
import com.example.nagoya.bean.AddCommentImgResult;
import com.example.nagoya.bean.AddDemonstrationFarmsResult;
import com.example.nagoya.bean.AddDemonstrationFarmsUploadImgResult;
import com.example.nagoya.bean.AddDemonstrationInfoResult;
import com.example.nagoya.bean.AddressListResult;
import com.example.nagoya.bean.AddressResult;
import com.example.nagoya.bean.AdvertsResult;
import com.example.nagoya.bean.AgriculturalDetailInfoResult;
import com.example.nagoya.bean.AgriculturalListResult;
import com.example.nagoya.bean.AppVersionResult;
import com.example.nagoya.bean.BannersResult;
import com.example.nagoya.bean.CartListResult;
import com.example.nagoya.bean.CategorysResult;
import com.example.nagoya.bean.ChannelProductListResult;
import com.example.nagoya.bean.ChannelShopInfoResult;
import com.example.nagoya.bean.ClientPointListResult;
import com.example.nagoya.bean.CollectProductListResult;
import com.example.nagoya.bean.CollectShopListResult;
import com.example.nagoya.bean.CommentListResult;
import com.example.nagoya.bean.CommonResult;
import com.example.nagoya.bean.CompanyInfoResult;
import com.example.nagoya.bean.CountOrdersResult;
import com.example.nagoya.bean.CropListResult;
import com.example.nagoya.bean.CustomerQuestionListResult;
import com.example.nagoya.bean.DemonstrationFarmsDetailResult;
import com.example.nagoya.bean.DemonstrationFarmsListResult;
import com.example.nagoya.bean.DemonstrationFarmsPlantTectResult;
import com.example.nagoya.bean.DemonstrationInfoCommentResult;
import com.example.nagoya.bean.DemonstrationInfoResult;
import com.example.nagoya.bean.ExpertQuestionResult;
import com.example.nagoya.bean.FirstResult;
import com.example.nagoya.bean.FloorProductResult;
import com.example.nagoya.bean.FreightAndPromResult;
import com.example.nagoya.bean.FreightBean;
import com.example.nagoya.bean.GetAddressByIDResult;
import com.example.nagoya.bean.GetBrandListResult;
import com.example.nagoya.bean.GetPayNumberResult;
import com.example.nagoya.bean.GetShopsResult;
import com.example.nagoya.bean.GetTnResult;
import com.example.nagoya.bean.InformationResult;
import com.example.nagoya.bean.LocalCouponsResult;
import com.example.nagoya.bean.LocalShopListResult;
import com.example.nagoya.bean.LoginBDAddressResult;
import com.example.nagoya.bean.LoginResult;
import com.example.nagoya.bean.LoginvcodeResult;
import com.example.nagoya.bean.MyCouponsResult;
import com.example.nagoya.bean.NoDateResult;
import com.example.nagoya.bean.OrderDetailsResult;
import com.example.nagoya.bean.OrderListResult;
import com.example.nagoya.bean.OrderRefundListResult;
import com.example.nagoya.bean.PlantPerformanceListResult;
import com.example.nagoya.bean.ProductListSearchResult;
import com.example.nagoya.bean.QuestionDetailInfoResult;
import com.example.nagoya.bean.RecommendItemsResult;
import com.example.nagoya.bean.RecommendShopsResult;
import com.example.nagoya.bean.RegisterResult;
import com.example.nagoya.bean.RequestSaveOrderBean;
import com.example.nagoya.bean.SaveOrderResult;
import com.example.nagoya.bean.SearchResult;
import com.example.nagoya.bean.SecondResult;
import com.example.nagoya.bean.ShopAllResult;
import com.example.nagoya.bean.ShopCouponListResult;
import com.example.nagoya.bean.ShopNewProductResult;
import com.example.nagoya.bean.ShopPromotiionResult;
import com.example.nagoya.bean.ShopPromotionProductResult;
import com.example.nagoya.bean.ShowCommentResult;
import com.example.nagoya.bean.ShowItemsResult;
import com.example.nagoya.bean.ShowSkuResult;
import com.example.nagoya.bean.SkillhelpListResult;
import com.example.nagoya.bean.SystemMessageDetailResult;
import com.example.nagoya.bean.SystemMessageResult;
import com.example.nagoya.bean.TopNewsResult;
import com.example.nagoya.bean.TraceSearchResult;
import com.example.nagoya.bean.UpLoadImgResult;
import com.example.nagoya.bean.UserInfoResult;
import com.example.nagoya.bean.WeChatPayResult;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

/**
 * Every member is static, and nested interfaces are implicitly static, so no ApiUrls instance is
 * needed to reach a constant or hand an interface to Retrofit.create.
 */
public class ApiUrls {
    /**
     * A complete scheme-and-host string, unlike the bare host names below, with no trailing slash
     * or path.
     */
    public static final String bxBaseUrl = "https://bx.agrimall.example";

    /**
     * Bare host names with no scheme, path or query. The full page URLs further down embed the
     * same host text, so a host change here does not reach them.
     */
    public static final String farmlandHost = "farmland.agrimall.example";
    public static final String serviceHost = "service.agrimall.example";
    public static final String videoHost = "video.agrimall.example";
    public static final String liangHost = "liang.agrimall.example";

    /**
     * Holds the same text as serviceHost, but the two are separate constants, so editing one
     * leaves the other unchanged.
     */
    public static final String serviceDomain = "service.agrimall.example";

    /**
     * Full page URLs with iswebview=1 already in the query, so any extra parameter appended to one
     * of these must start with & rather than ?.
     */
    public static final String farmlandIndexUrl = "https://farmland.agrimall.example/index.html?iswebview=1";
    public static final String serviceIndexUrl = "http://service.agrimall.example/index.html?iswebview=1";
    public static final String newsDetailUrlPrefix = "http://service.agrimall.example/news/detail?articleId=";
    public static final String newsListUrlPrefix = "http://service.agrimall.example/news/list.html?id=";
    public static final String videoIndexUrl = "https://video.agrimall.example/index.html?iswebview=1";
    public static final String liangMobileUrl = "https://liang.agrimall.example/m?iswebview=1";

    /**
     * Service pages on the same host as serviceIndexUrl, each already carrying iswebview=1 in its
     * query.
     */
    public static final String weatherServiceUrl = "http://service.agrimall.example/weather/serv?iswebview=1";
    public static final String machineServiceUrl = "http://service.agrimall.example/machine/serv?iswebview=1";
    public static final String soilServiceUrl = "http://service.agrimall.example/soil/soilSer?iswebview=1";
    public static final String expertDetailUrlPrefix = "http://service.agrimall.example/expert/detail?id=";
    public static final String expertServiceUrl = "http://service.agrimall.example/expert/serv?iswebview=1";

    /**
     * These three are not final, unlike the constants around them, so any code may reassign them
     * at run time, and every later reader sees the last stored value. None of them carries a query
     * string.
     */
    public static String agriculturalItemDetailUrl = "https://msi-mgw.agrimall.example/agricultural200/itemdetail";
    public static String agriculturalItemAttrUrl = "https://msi-mgw.agrimall.example/agricultural200/itemattr";
    public static String groupIntroductionUrl = "https://msi-mgw.agrimall.example/group/introductionnew";
    /**
     * Shares its host and path prefix with the absolute URL on TraceSearchApi, which posts to
     * .../api/trace/showinfo; this constant adds /authcomps after it.
     */
    public static final String traceShowInfoAuthUrl = "https://tsp.agrimall.example/api/trace/showinfo/authcomps";

    //保存当前地区
    public interface LoginBDAddressApi {
        /**
         * Form-encoded POST, so bdcode, x and y travel as key=value pairs in the body, and a null
         * String leaves its key out. As a Call, nothing is sent until execute() or enqueue(). A
         * Call object runs only once, so a retry needs clone().
         */
        @FormUrlEncoded
        @POST("common/saveCurrentRegion")
        Call<LoginBDAddressResult>saveCurrentRegion(@Field("bdcode") String bdcode,
                                                    @Field("x") String x,
                                                    @Field("y") String y);
    }

    /**
     * Same endpoint and fields as LoginApi, but this one returns a plain Retrofit Call. It needs a
     * Retrofit instance that can produce Call, and the caller runs it with execute() or enqueue().
     * LoginApi returns Observable and so depends on whichever call adapter supplies that type.
     */
    public interface LoginApii {
        /**
         * Retrofit builds the request only from the annotations, so the method name postOrderData
         * has no effect on what is sent. The form keys and their order match LoginApi.login.
         */
        @FormUrlEncoded
        @POST("login")
        Call<LoginResult> postOrderData(@Field("account") String account,
                                   @Field("pwd") String pwd,
                                   @Field("x") String x,
                                   @Field("y") String y);

    }

    /**
     * Returns Observable. Retrofit can only create this interface if a call adapter factory
     * registered on it handles Observable; otherwise creation fails when the method is first
     * used.
     */
    public interface LoginApi {
        /**
         * Retrofit's RxJava Observable is cold: the form is posted on each subscription, so two
         * subscribers to one returned Observable send the login twice.
         */
        @FormUrlEncoded
        @POST("login")
        Observable<LoginResult> login(@Field("account") String account,
                          @Field("pwd") String pwd,
                          @Field("x") String x,
                          @Field("y") String y);
    }

    //分类
    public interface SecondCategoryApi {
        @FormUrlEncoded
        @POST("category/second")
        Observable<SecondResult> listSecondCategories(@Field("parentId") String parentId);

    }

    public interface FirstCategoryApi {
        @POST("category/frist")
        Observable<FirstResult> listFirstCategories();

    }

    //首页
    //广告
    public interface AdvertApi {
        @FormUrlEncoded
        @POST("index/adverts")
        Observable<AdvertsResult> listAdverts(@Field("positionId") String parentId,
                                  @Field("values") String values);
    }



    //工单
    public interface WorkOrderSaveApi {
        /**
         * type is a boxed Integer, so passing null drops the type key from the form, while idea,
         * mob and name are sent as text.
         */
        @FormUrlEncoded
        @POST("workorder/saveworkorder")
        Observable<CommonResult> saveWorkOrder(@Field("idea") String idea,
                                                @Field("mob") String mob,
                                                @Field("name") String name,
                                                @Field("type") Integer type);
    }

    //图片
    public interface BannerApi {
        /**
         * Both values are caller-formatted strings: listBanners("5", "1") sends perpage=5&type=1,
         * with Retrofit URL-encoding each value.
         */
        @FormUrlEncoded
        @POST("index/banners")
        Observable<BannersResult> listBanners(@Field("perpage") String perpage,
                                  @Field("type") String type);

    }

    /**
     * perpage is a String, so the caller supplies the page size already formatted as text.
     */
    public interface RecommendShopsApi {
        @FormUrlEncoded
        @POST("index/recommendshops")
        Observable<RecommendShopsResult> listRecommendShops(@Field("perpage") String perpage);

    }

    //头条
    public interface TopNewsApi {
        /**
         * Same single-field shape as RecommendShopsApi, posted to a different path with its own
         * result bean.
         */
        @FormUrlEncoded
        @POST("index/topnews")
        Observable<TopNewsResult> listTopNews(@Field("perpage") String perpage);

    }

    public interface RecommendItemsApi {
        /**
         * homeExtend is a primitive int, so it is always sent, as 0 when the caller passes 0. A
         * null perpage is left out of the form.
         */
        @FormUrlEncoded
        @POST("index/recommenditems")
        Observable<RecommendItemsResult> listRecommendItems(@Field("perpage") String perpage,@Field("homeExtend") int homeExtend);

    }

    public interface FloorProductApi {
        /**
         * The Java parameter pageSize goes out under the key perpage, and categoryId is sent
         * first.
         */
        @FormUrlEncoded
        @POST("index/items300")
        Observable<FloorProductResult> listFloorProducts(@Field("categoryId") String categoryId,@Field("perpage") String pageSize);

    }

    public interface SearchApi  {
        /**
         * Uses the keys page and pageSize rather than the pageNum and perpage pair that most list
         * calls here send. Both are boxed, so a null leaves that key out.
         */
        @FormUrlEncoded
        @POST("index/search")
        Observable<SearchResult> searchIndex(@Field("keyword") String keyword,@Field("page") Integer page,@Field("pageSize") Integer pageSize);

    }

    public interface CategoryListApi {
        /**
         * No parameters, so there is no form encoding, and the POST body is empty.
         */
        @POST("mall/categorys")
        Observable<CategorysResult> listCategories();

    }

    public interface LoginCodeApi {
        /**
         * The response parses into LoginvcodeResult rather than the CommonResult used by the other
         * code-request calls in this class.
         */
        @FormUrlEncoded
        @POST("getloginvcode")
        Observable<LoginvcodeResult> getLoginCode(@Field("account") String account);
    }

    public interface CodeLoginApi {
        /**
         * Sends account, x and y like LoginApi, plus mobcode and vcode, to loginnew. It returns
         * the same LoginResult bean, so one class parses both login responses.
         */
        @FormUrlEncoded
        @POST("loginnew")
        Observable<LoginResult> login(@Field("account") String account, @Field("mobcode") String mobcode,@Field("vcode") String vcode,@Field("x") String x,@Field("y") String y);
    }

    public interface RegionChildrenApi {
        /**
         * One id field; the response converts into AddressResult.
         */
        @FormUrlEncoded
        @POST("common/region/getChildren")
        Observable<AddressResult> getRegionChildRestData(@Field("id") String id);
    }

    public interface RegisterApi {
        /**
         * source is a primitive int and is always sent, while each of the seven String fields is
         * left out when null. Fields are encoded in parameter order, from account to source.
         */
        @FormUrlEncoded
        @POST("client/registe260")
        Observable<RegisterResult> register(@Field("account") String account,@Field("address") String address,
                                            @Field("mobcode") String mobcode,@Field("name") String name,
                                            @Field("plantArea") String plantArea,@Field("pwd") String pwd,
                                            @Field("region") String region,@Field("source") int source);
    }

    public interface ForgetPasswordCodeApi {
        /**
         * A single account field; the reply is only the generic CommonResult.
         */
        @FormUrlEncoded
        @POST("client/getvcodeforforgetpwd")
        Observable<CommonResult> sendForgetPasswordCode(@Field("account") String account);
    }

    public interface ValidCodeApi {
        /**
         * Posts the account and vcode pair. ForgetPasswordSaveApi sends a vcode under the same key
         * name together with the new password.
         */
        @FormUrlEncoded
        @POST("client/validcode")
        Observable<CommonResult> validateCode(@Field("account") String account,@Field("vcode") String vcode);
    }

    public interface ForgetPasswordSaveApi {
        /**
         * Three text fields. The password goes as a plain form value, so the body carries it as
         * URL-encoded text.
         */
        @FormUrlEncoded
        @POST("client/saveforgetpwd")
        Observable<CommonResult> saveForgetPassword(@Field("account") String account,@Field("pwd") String pwd,@Field("vcode") String vcode);
    }

    public interface ProductFollowApi {
        /**
         * Follow and unfollow differ only in path. Both send the same itemId field and return
         * CommonResult.
         */
        @FormUrlEncoded
        @POST("agricultural200/followitem")
        Observable<CommonResult> followItem(@Field("itemId") String itemId);
    }

    public interface ProductUnfollowApi {
        /**
         * Mirror of ProductFollowApi with the unfollowitem path.
         */
        @FormUrlEncoded
        @POST("agricultural200/unfollowitem")
        Observable<CommonResult> unfollowItem(@Field("itemId") String itemId);
    }

    public interface SkuDetailApi {
        @FormUrlEncoded
        @POST("agricultural200/showsku")
        Observable<ShowSkuResult> showSku(@Field(value = "itemId") String itemId, @Field(value = "skuId") String skuId);
    }

    public interface ProductDetailApi {
        /**
         * One itemId field; the response parses into ShowItemsResult, while SkuDetailApi uses
         * ShowSkuResult for the same item.
         */
        @FormUrlEncoded
        @POST("agricultural200/showitem")
        Observable<ShowItemsResult> showItem(@Field("itemId") String itemId);
    }

    //添加购物车
    public interface CartAddApi {
        /**
         * companyIdSkuId is a single string whose inner format the caller builds. qty is boxed, so
         * null omits it.
         */
        @FormUrlEncoded
        @POST("shopping/addOrUpdateCarts")
        Observable<CommonResult> addOrUpdateCart(@Field("companyIdSkuId") String companyIdSkuId,@Field("qty") Integer qty);
    }

    //查看购物车商品列表
    public interface CartShowApi {
        /**
         * Parameterless POST with an empty body and no form encoding.
         */
        @POST("shopping/showcarts")
        Observable<CartListResult> showCarts();

    }

    //更新购物车商品
    public interface CartUpdateApi {
        /**
         * All three parameters are primitive ints, so the three keys are always present. The reply
         * parses into NoDateResult rather than CommonResult.
         */
        @FormUrlEncoded
        @POST("shopping/updatecarts")
        Observable<NoDateResult> updateCart(@Field("companyId") int companyId,@Field("oldSkuId") int oldSkuId,
                           @Field("skuId") int skuId);
    }

    //收藏商品
    public interface FavoriteItemsApi {
        /**
         * A single String field yields exactly one ids= pair, so more than one id has to be packed
         * inside that one string.
         */
        @FormUrlEncoded
        @POST("agricultural200/folitems")
        Observable<NoDateResult> listFavoriteItems(@Field("ids") String ids);

    }

    //购物车批量删除
    public interface CartBatchDeleteApi {
        /**
         * As with FavoriteItemsApi, several entries travel inside one companyIdSkuIds string.
         */
        @FormUrlEncoded
        @POST("shopping/bacthdelcarts")
        Observable<CommonResult> deleteCarts(@Field("companyIdSkuIds") String companyIdSkuIds);

    }

    public interface AddressListApi {
        /**
         * pageNum and perpage are both boxed Integers, so either can be dropped by passing null.
         */
        @FormUrlEncoded
        @POST("address/list")
        Observable<AddressListResult> postAddressData(@Field("pageNumber") Integer pageNumber,
                                  @Field("perpage") Integer perpage);

    }

    public interface AddressAddApi {
        /**
         * isDefault is boxed, so null leaves it out. The five String fields go out as text in
         * parameter order.
         */
        @FormUrlEncoded
        @POST("address/add")
        Observable<CommonResult> addAddress(@Field("address") String address,
                            @Field("consignee") String consignee,
                            @Field("isDefault") Integer isDefault,
                            @Field("mob") String mob,
                            @Field("region") String region,
                            @Field("tel") String tel);

    }

    public interface AddressUpdateApi {
        /**
         * The same keys as AddressAddApi plus id. Here id is a String, while AddressByIdApi and
         * AddressDeleteApi take an Integer; on the wire all are plain text.
         */
        @FormUrlEncoded
        @POST("address/update")
        Observable<CommonResult> updateAddress(
                                @Field("address") String address,
                                @Field("consignee") String consignee,
                                @Field("id") String id,
                                @Field("isDefault") Integer isDefault,
                                @Field("mob") String mob,
                                @Field("region") String region,
                                @Field("tel") String tel);

    }

    public interface AddressByIdApi {
        /**
         * If id is null, the form is sent with no fields at all, since Retrofit skips null values.
         */
        @FormUrlEncoded
        @POST("address/getbyId")
        Observable<GetAddressByIDResult> getAddressById(@Field("id") Integer  id);
    }

    public interface AddressDeleteApi {
        /**
         * Same single Integer id as AddressByIdApi, posted to address/delete.
         */
        @FormUrlEncoded
        @POST("address/delete")
        Observable<CommonResult> deleteAddress(@Field("id") Integer id);

    }

    //运费
    public interface FreightApi {
        /**
         * Not form-encoded: the whole map is serialized into the body by the converter factory
         * registered on the Retrofit instance. Each String key becomes a top-level name holding
         * its FreightBean.
         */
        @POST("order/freightAndprom")
        Observable<FreightAndPromResult> getFreightData(@Body Map<String, FreightBean> body);
    }

    public interface OrderSaveApi {
        @POST("order/saveorder")
        Observable<SaveOrderResult> postSaveOrderData(@Body RequestSaveOrderBean body);
    }

    //获取支付tn码
    public interface PayTokenApi {
        /**
         * amount is a Double turned to text by Double.toString: 12.5 is sent as 12.5, but
         * 10000000.0 is sent as 1.0E7. A null amount omits the key.
         */
        @FormUrlEncoded
        @POST("acp/gettn")
        Observable<GetTnResult> getPayToken(@Field("amount") Double amount,
                          @Field("payNumber") String payNumber);

    }

    //供应商列表
    public interface ShopListApi {
        /**
         * All three fields are Strings here, including pageNum, which most other list calls
         * declare as Integer. On the wire both forms are plain text.
         */
        @FormUrlEncoded
        @POST("mall/getshops")
        Observable<GetShopsResult> listShops(@Field("categoryId") String categoryId,@Field("pageNum") String pageNum,@Field("perpage") String perpage);

    }

    //订单列表
    public interface OrderListApi {
        /**
         * Mixes String and Integer fields. sdate, status and pageNum are boxed, so a null for any
         * of them leaves that key out.
         */
        @FormUrlEncoded
        @POST("torder110/list200")
        Observable<OrderListResult> getOrderList(@Field("id") String id,
                                  @Field("pageNum") Integer pageNum,
                                  @Field("perpage") String perpage,
                                  @Field("sdate") Integer sdate,
                                  @Field("status") Integer status);
    }

    //退款列表
    public interface OrderRefundListApi {
        /**
         * Two fields, orderId and pageNum, with no perpage key.
         */
        @FormUrlEncoded
        @POST("rorder/listnew")
        Observable<OrderRefundListResult> listRefundOrders(@Field("orderId") String orderId,
                                              @Field("pageNum") Integer pageNum);

    }

    public interface WeChatPayApi {
        /**
         * payNumber is the only field, sent under the same key name as in PayTokenApi.
         */
        @FormUrlEncoded
        @POST("order/wxpay")
        Observable<WeChatPayResult> payWeChat(@Field("payNumber") String payNumber);
    }

    public interface PayInfoApi {
        /**
         * Both orderId and payMode are strings, sent in that order.
         */
        @FormUrlEncoded
        @POST("order110/getPayinfoIdByOrderId")
        Observable<GetPayNumberResult> getPayInfo(@Field("orderId") String orderId,
                                           @Field("payMode") String payMode);

    }

    //砍价
    public interface BargainApi {
        /**
         * All seven fields, price and qty included, are Strings, so number formatting is up to the
         * caller.
         */
        @FormUrlEncoded
        @POST("agricultural200/kanjia")
        Observable<CommonResult> submitBargain(@Field("area") String area,
                                  @Field("companyId") String companyId,
                                  @Field("itemName") String itemName,
                                  @Field("mob") String mob,
                                  @Field("name") String name,
                                  @Field("price") String price,
                                  @Field("qty") String qty);
    }

    //确认收货
    public interface OrderSignApi {
        /**
         * Sends the order under the key id. OrderRefundApi uses orderId for the same kind of
         * value.
         */
        @FormUrlEncoded
        @POST("torder/signById")
        Observable<CommonResult> signOrder(@Field("id") String id);
    }

    //退款
    public interface OrderRefundApi {
        /**
         * Single orderId field; the reply is CommonResult.
         */
        @FormUrlEncoded
        @POST("torder/refund")
        Observable<CommonResult> refundOrder(@Field("orderId") String orderId);
    }

    //删除订单
    public interface OrderRemoveApi {
        /**
         * Single id field, the same key as OrderSignApi.
         */
        @FormUrlEncoded
        @POST("torder/removeById")
        Observable<CommonResult> removeOrder(@Field("id") String id);
    }

    //搜索
    public interface ProductSearchApi {
        /**
         * Unlike SearchApi, no keyword field is sent; results are selected by categoryId and
         * ordered by orderby.
         */
        @FormUrlEncoded
        @POST("agricultural/searchItems")
        Observable<ProductListSearchResult> searchProducts(@Field("categoryId") String categoryId,
                                         @Field("orderby") String orderby,
                                         @Field("pageNum") Integer pageNum);

    }

    //收藏商品列表
    public interface CollectProductListApi {
        /**
         * Paged by pageNum alone; no perpage key is sent.
         */
        @FormUrlEncoded
        @POST("client/showFoItems")
        Observable<CollectProductListResult> listFollowedProducts(@Field("pageNum") Integer pageNum);
    }

    //收藏供应商列表
    public interface CollectShopListApi {
        /**
         * Same pageNum-only paging as CollectProductListApi.
         */
        @FormUrlEncoded
        @POST("client/showFollowComanys")
        Observable<CollectShopListResult> listFollowedShops(@Field("pageNum") Integer pageNum);
    }

    //实名认证
    public interface ClientAuthApi {
        /**
         * idNum, name and vcode go out as text in that order.
         */
        @FormUrlEncoded
        @POST("client/auth")
        Observable<CommonResult> authClient(@Field("idNum") String idNum,
                                   @Field("name") String name,
                                   @Field("vcode") String vcode);
    }

    //认证验证码
    public interface ClientAuthCodeApi {
        /**
         * No parameters, so the POST has an empty body. ClientAuthApi is the call that carries a
         * vcode field.
         */
        @POST("client/getvcodeforauth")
        Observable<CommonResult> sendAuthCode();
    }

    //上传图片
    public interface ClientImageUploadApi {
        @Multipart
        @POST("client/uploadImg")
        Observable<UpLoadImgResult> uploadClientImage(@Part MultipartBody.Part file);
    }

    //积分列表
    public interface ClientPointListApi {
        /**
         * Paged by pageNum alone.
         */
        @FormUrlEncoded
        @POST("client/AClientPointList")
        Observable<ClientPointListResult> listClientPoints(@Field("pageNum") Integer pageNum);
    }

    //修改密码
    public interface ClientPasswordSaveApi {
        /**
         * Sends only newPwd and vcode; no current-password field is part of the form.
         */
        @FormUrlEncoded
        @POST("client/savepwd")
        Observable<CommonResult> savePassword(@Field("newPwd") String newPwd,
                                   @Field("vcode") String vcode);
    }

    //修改密码验证码
    public interface ModifyPasswordCodeApi {
        /**
         * Same pattern as ClientAuthCodeApi: no account is passed.
         */
        @POST("client/getvcodeformodifypwd")
        Observable<CommonResult> sendModifyPasswordCode();
    }

    //修改账号
    public interface ModifyAccountSaveApi {
        /**
         * Carries two codes, newvcode and oldvcode, and the new value under the key account.
         */
        @FormUrlEncoded
        @POST("client/saveac")
        Observable<CommonResult> saveAccount(@Field("account") String account,
                                   @Field("newvcode") String newvcode,
                                   @Field("oldvcode") String oldvcode);
    }

    //修改账号验证码
    public interface ModifyAccountCodeApi {
        /**
         * Sends the new value under newaccount, whereas ModifyAccountSaveApi posts it under
         * account.
         */
        @FormUrlEncoded
        @POST("client/getvcodeformodifyaccount")
        Observable<CommonResult> sendModifyAccountCode(@Field("newaccount") String newaccount);
    }

    //保存用户地址
    public interface ClientAddressSaveApi {
        /**
         * One address field posted to client/save.
         */
        @FormUrlEncoded
        @POST("client/save")
        Observable<CommonResult> saveClientAddress(@Field("address") String address);
    }

    //用户信息
    public interface ClientInfoApi {
        /**
         * Parameterless POST with an empty body.
         */
        @POST("client/show")
        Observable<UserInfoResult> showClientInfo();
    }

    //订单数量统计
    public interface ClientOrderCountApi {
        /**
         * Parameterless POST; counts parse into CountOrdersResult.
         */
        @POST("client/countorders110")
        Observable<CountOrdersResult> countOrders();
    }

    //登出
    public interface LogoutApi {
        /**
         * Parameterless POST with an empty body, returning CommonResult.
         */
        @POST("userout")
        Observable<CommonResult> logout();
    }

    //溯源查询
    public interface TraceSearchApi {
        /**
         * The absolute URL makes Retrofit ignore the base URL and post to the trace host. token
         * and sign are sent exactly as given, since nothing in this method computes or checks
         * them.
         */
        @FormUrlEncoded
        @POST("https://tsp.agrimall.example/api/trace/showinfo")
        Observable<TraceSearchResult> getShowInfoRestData(@Field("client") String client,
                                         @Field("url") String url,
                                         @Field("x") String x,
                                         @Field("y") String y,
                                         @Field("token") String token,
                                         @Field("sign") String sign

        );
    }

    //附近的供应商
    public interface LocalShopListApi {
        /**
         * Paged by the pageNum and perpage Integers and filtered by name; null values drop their
         * keys.
         */
        @FormUrlEncoded
        @POST("channelshop/listlocalshops")
        Observable<LocalShopListResult> getLocalShopList(@Field("name") String name,
                                             @Field("pageNum") Integer pageNum,
                                             @Field("perpage") Integer perpage);
    }

    //渠道商店铺信息
    public interface ChannelShopInfoApi {
        /**
         * A single id field of type String.
         */
        @FormUrlEncoded
        @POST("channelshop/get")
        Observable<ChannelShopInfoResult> getChannelShop(@Field("id") String id
        );
    }

    // 渠道商的供应商商品列表
    public interface ChannelProductListApi {
        /**
         * companyId is an Integer here, whereas ShopCouponListApi and the other company calls take
         * a String.
         */
        @FormUrlEncoded
        @POST("channelshop/getChannelCompanyItems")
        Observable<ChannelProductListResult> listChannelProducts(@Field("companyId") Integer companyId,
                                             @Field("orderby") String orderby,
                                             @Field("pageNum") Integer pageNum,
                                             @Field("perpage") Integer perpage);
    }

    //渠道商的优惠券列表
    public interface ShopCouponListApi {
        /**
         * Three fields; pageNum and perpage are boxed.
         */
        @FormUrlEncoded
        @POST("company/coupon")
        Observable<ShopCouponListResult> getCoupons(@Field("companyId") String companyId,
                                          @Field("pageNum") Integer pageNum,
                                          @Field("perpage") Integer perpage);
    }

    //渠道商的领取优惠券
    public interface CouponReceiveApi {
        /**
         * companyId is a String and id an Integer; both become text in the form.
         */
        @FormUrlEncoded
        @POST("coupons/receivecouponbyid")
        Observable<CommonResult> receiveCoupon(@Field("companyId") String companyId,
                                   @Field("id") Integer id
        );
    }

    //渠道商的热门套餐列表
    public interface ChannelCartListApi {
        /**
         * Returns CartListResult, the same bean as CartShowApi, so both responses parse with one
         * class.
         */
        @FormUrlEncoded
        @POST("channelshop/newpackages")
        Observable<CartListResult> listChannelPackages(@Field("companyId") String companyId,
                                         @Field("pageNum") Integer pageNum,
                                         @Field("perpage") Integer perpage);
    }

    //渠道商的热门促销
    public interface ShopPromotionApi {
        /**
         * One companyId field; the reply parses into ShopPromotiionResult.
         */
        @FormUrlEncoded
        @POST("company/promotion")
        Observable<ShopPromotiionResult> getPromotions(@Field("companyId") String companyId);
    }

    //店铺全部商品
    public interface ShopAllItemsApi {
        /**
         * Five fields, with categoryId and orderby as free strings and the paging values boxed.
         */
        @FormUrlEncoded
        @POST("company/allitem")
        Observable<ShopAllResult> listShopAllItems(@Field("categoryId") String categoryId,
                                         @Field("companyId") String companyId,
                                         @Field("orderby") String orderby,
                                         @Field("pageNum") Integer pageNum,
                                         @Field("perpage") Integer perpage);
    }

    //店铺信息
    public interface CompanyInfoV300Api {
        /**
         * Returns the same CompanyInfoResult as CompanyInfoApi with the same companyId field, but
         * names a different path.
         */
        @FormUrlEncoded
        @POST(" company/compinfov300")
        Observable<CompanyInfoResult> getCompanyInfo(@Field("companyId") String companyId);
    }

    //店铺促销商品
    public interface ShopPromotionProductApi {
        /**
         * One companyId field and no paging keys.
         */
        @FormUrlEncoded
        @POST("company/promotionitem")
        Observable<ShopPromotionProductResult> listShopPromotionProducts(@Field("companyId") String companyId);
    }

    //店铺推荐商品
    public interface ShopRecommendProductApi {
        /**
         * Shares ShopNewProductResult and its two fields with ShopNewProductApi; the two differ
         * only in path.
         */
        @FormUrlEncoded
        @POST("company/recomitem")
        Observable<ShopNewProductResult> getRecommendProducts(@Field("companyId") String companyId,
                                         @Field("perpage") Integer perpage);
    }

    //店铺新品
    public interface ShopNewProductApi {
        /**
         * Same request shape as ShopRecommendProductApi, posted to company/newitem.
         */
        @FormUrlEncoded
        @POST("company/newitem")
        Observable<ShopNewProductResult> getNewProducts(@Field("companyId") String companyId,
                                         @Field("perpage") Integer perpage);
    }

    //关注店铺
    public interface ShopFollowApi {
        /**
         * type is a String, sent next to companyId.
         */
        @FormUrlEncoded
        @POST("company/follower")
        Observable<CommonResult> followShop(@Field("companyId") String companyId,
                                   @Field("type") String type);
    }

    public interface CompanyInfoApi {
        /**
         * Same field and result bean as CompanyInfoV300Api, posted to company/compinfo.
         */
        @FormUrlEncoded
        @POST("company/compinfo")
        Observable<CompanyInfoResult> getCompanyInfo(@Field("companyId") String companyId);
    }

    //订单详情
    public interface OrderDetailsApi {
        /**
         * A single id field, sent as a String.
         */
        @FormUrlEncoded
        @POST("torder/shownew")
        Observable<OrderDetailsResult> showOrderDetails(@Field("id") String id);
    }

    public interface MyCouponsApi {
        /**
         * useStatus is boxed, so passing null sends only the paging keys.
         */
        @FormUrlEncoded
        @POST("coupons/mycoupons")
        Observable<MyCouponsResult> listMyCoupons(@Field("pageNum") Integer pageNum,
                                        @Field("perpage") Integer perpage,
                                        @Field("useStatus") Integer useStatus);
    }

    public interface LocalCouponsApi {
        /**
         * companyId is an Integer here, unlike the String used by ShopCouponListApi.
         */
        @FormUrlEncoded
        @POST("coupons/listlocalcoupons")
        Observable<LocalCouponsResult> getLocalCoupons(@Field("companyId") Integer companyId,
                                              @Field("pageNum") Integer pageNum,
                                              @Field("perpage") Integer perpage);
    }

    //添加或修改回答
    public interface QuestionAnswerApi {
        /**
         * Two fields; a null id leaves only answer in the form.
         */
        @FormUrlEncoded
        @POST("question/addOrUpdateAnswer")
        Observable<CommonResult> addOrUpdateAnswer(@Field("answer") String answer,
                                                  @Field("id") Integer id);
    }

    //专家评价
    public interface QuestionAssessApi {
        /**
         * Three fields, with id between the two text values.
         */
        @FormUrlEncoded
        @POST("question/assessQuestion")
        Observable<CommonResult> assessQuestion(@Field("assessment") String assessment,
                                  @Field("id") Integer id,
                                  @Field("replyAttitude") String replyAttitude);
    }

    //专家问答列表
    public interface ExpertQuestionApi {
        /**
         * status, pageNum and perpage are all boxed and sent in that order.
         */
        @FormUrlEncoded
        @POST("question/listForExpert200")
        Observable<ExpertQuestionResult> listExpertQuestions(@Field("status") Integer status,
                                              @Field("pageNum") Integer pageNum,
                                              @Field("perpage") Integer perpage);

    }

    public interface AppVersionApi {
        /**
         * One appId Integer field; the reply parses into AppVersionResult.
         */
        @FormUrlEncoded
        @POST("common/getAppVersion")
        Observable<AppVersionResult> getAppVersion(@Field("appId") Integer appId);
    }

    //提交评论
    public interface CommentSaveApi {
        /**
         * The comment bean is converted whole by the registered converter factory, so no form
         * encoding applies.
         */
        @POST("comment/savecomment")
        Observable<CommonResult> saveComment(@Body AddCommentBean body);
    }

    //添加图片上传
    public interface CommentImageApi {
        /**
         * Each map entry becomes one part named by its key, and Retrofit throws if the map holds a
         * null key or value. The three int parts are always present and are turned into bodies by
         * the registered converter.
         */
        @Multipart
        @POST("comment/addImg")
        Observable<AddCommentImgResult> uploadCommentImages(@PartMap Map<String, RequestBody> body,
                                            @Part("id") int id,
                                            @Part("itemId") int itemId,
                                            @Part("type") int type);
    }

    //添加评价
    public interface ShowCommentApi {
        /**
         * Two fields; the blank line between them has no effect on the request.
         */
        @FormUrlEncoded
        @POST("comment/tocomment")
        Observable<ShowCommentResult> showComment(@Field("orderId") String orderId,

                                  @Field("type") Integer type);

    }

    //评论列表
    public interface CommentListApi {
        /**
         * Four boxed Integer fields; any null is left out.
         */
        @FormUrlEncoded
        @POST("comment/list")
        Observable<CommentListResult> listComments(@Field("id") Integer id,
                                        @Field("pageNum") Integer pageNum,
                                        @Field("perpage") Integer perpage,
                                        @Field("status") Integer status);
    }

    // 服务大厅技能助手列表
    public interface SkillhelpListApi {
        /**
         * Parameterless POST with an empty body.
         */
        @POST("article200/skillhelplist")
        Observable<SkillhelpListResult> listSkillhelps();
    }

    public interface ArticleListApi {
        /**
         * Two category levels plus paging, all boxed Integers.
         */
        @FormUrlEncoded
        @POST("article200/articlelist")
        Observable<InformationResult> listArticles(@Field("category1") Integer category1,
                                        @Field("category2") Integer category2,
                                        @Field("pageNum") Integer pageNum,
                                        @Field("perpage") Integer perpage);
    }

    public interface AgriculturalListApi {
        /**
         * Paged by pageNum and perpage only.
         */
        @FormUrlEncoded
        @POST("farmmachine/listForClient")
        Observable<AgriculturalListResult> listAgriculturalItems(@Field("pageNum") Integer pageNum,
                                             @Field("perpage") Integer perpage);
    }

    public interface AgriculturalDetailApi {
        /**
         * A single id field of type String.
         */
        @FormUrlEncoded
        @POST("farmmachine/shownew")
        Observable<AgriculturalDetailInfoResult> showAgriculturalItem(@Field("id") String id);
    }

    // 客户问答
    // 问答列表
    public interface CustomerQuestionListApi {
        /**
         * Sends pageNum, perpage and status, with nulls dropped.
         */
        @FormUrlEncoded
        @POST("question/listforclient200")
        Observable<CustomerQuestionListResult> listCustomerQuestions(@Field("pageNum") Integer pageNum,
                                                    @Field("perpage") Integer perpage,
                                                    @Field("status") Integer status);
    }

    public interface QuestionDetailApi {
        /**
         * One Integer id.
         */
        @FormUrlEncoded
        @POST("question/show")
        Observable<QuestionDetailInfoResult> showQuestion(@Field("id") Integer id);
    }

    // 消息
    // 消息列表
    public interface SystemMessageListApi {
        /**
         * pageNum and type, with no perpage key.
         */
        @FormUrlEncoded
        @POST("message/list")
        Observable<SystemMessageResult> listSystemMessages(@Field("pageNum") Integer pageNum,
                                          @Field("type") Integer type);
    }

    //消息详情
    public interface SystemMessageDetailApi {
        /**
         * One Integer id, the same key as SystemMessageDeleteApi.
         */
        @FormUrlEncoded
        @POST("message/show")
        Observable<SystemMessageDetailResult> showSystemMessage(@Field("id") Integer id);
    }

    //删除消息
    public interface SystemMessageDeleteApi {
        /**
         * Single id field posted to message/del.
         */
        @FormUrlEncoded
        @POST("message/del")
        Observable<CommonResult> deleteSystemMessage(@Field("id") Integer id);
    }

    // 种植记录 开始
    // 作物列表
    public interface CropListApi {
        /**
         * Absolute URL on the plots host, independent of the base URL. With no parameters the POST
         * body is empty.
         */
        @POST("https://sft.agrimall.example/app/plots/allcrops")
        Observable<CropListResult> listCrops();
    }

    // 选择商家
    public interface DemonstrationFarmsItemsApi {
        /**
         * The Java parameter id is sent under cropId, and pageNum is boxed.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plots/getItems")
        Observable<GetBrandListResult> listFarmItems(@Field("companyName") String companyName,
                                      @Field("cropId") String id,
                                      @Field("name") String name,
                                      @Field("pageNum") Integer pageNum
        );

    }

    // 添加种植记录
    public interface DemonstrationFarmsAddApi {
        /**
         * Twelve fields: season and year are boxed Integers, the rest Strings, and any null key is
         * omitted.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plots/addplot")
        Observable<AddDemonstrationFarmsResult> addFarmPlot(@Field("area") String area,
                                      @Field("climate") String climate,
                                      @Field("defaultx") String defaultx,
                                      @Field("defaulty") String defaulty,
                                      @Field("itemId") String itemId,
                                      @Field("plotsId") String plotsId,
                                      @Field("region") String region,
                                      @Field("season") Integer season,
                                      @Field("soil") String soil,
                                      @Field("year") Integer year,
                                      @Field("name") String name,
                                      @Field("account") String account
        );

    }

    // 种植记录上传图片
    public interface DemonstrationFarmsImageUploadApi {
        /**
         * An unnamed prebuilt file part goes with an id part. Being a primitive int, the id part
         * is always present and is converted to a body by the registered converter.
         */
        @Multipart
        @POST("https://sft.agrimall.example/app/plots/addImg")
        Observable<AddDemonstrationFarmsUploadImgResult> uploadFarmImage(@Part MultipartBody.Part file,
                                                      @Part("id") int id);

    }

    // 设置种植记录位置
    public interface DemonstrationFarmsPositionApi {
        /**
         * Five fields sent to addposition, with id and status boxed.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plots/addposition")
        Observable<CommonResult> setFarmPosition(@Field("id") Integer id,
                                    @Field("status") Integer status,
                                    @Field("x") String x,
                                    @Field("y") String y,
                                    @Field("name") String name);

    }

    // 种植记录详情
    public interface DemonstrationFarmsDetailApi {
        /**
         * Two boxed fields, plotsId and type.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plots/detail")
        Observable<DemonstrationFarmsDetailResult> showFarmDetails(@Field("plotsId") Integer plotsId,
                                                  @Field("type") Integer type);
    }

    // 设置种植记录状态
    public interface DemonstrationFarmsOptionApi {
        /**
         * Four fields; plotsId and status are boxed, name and account are text.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plots/option")
        Observable<CommonResult> setFarmOption(@Field("plotsId") Integer plotsId,
                               @Field("status") Integer status,
                               @Field("name") String name,
                               @Field("account") String account);

    }

    // 关闭种植记录状态
    public interface DemonstrationFarmsCloseApi {
        /**
         * yield is a boxed Integer, so null omits it while description and name still go.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plots/closeplot")
        Observable<CommonResult> closeFarmPlot(@Field("description") String description,
                                  @Field("plotsId") Integer plotsId,
                                  @Field("yield") Integer yield,
                                  @Field("name") String name);
    }

    // 种植记录列表
    public interface DemonstrationFarmsListApi {
        /**
         * Paged list filtered by type and account.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plots/listnew")
        Observable<DemonstrationFarmsListResult> listFarms(@Field("pageNum") Integer pageNum,
                                               @Field("perpage") Integer perpage,
                                               @Field("type") Integer type,
                                               @Field("account") String account);
    }

    // 获取参数
    public interface DemonstrationInfoParamApi {
        /**
         * Two boxed fields, plotsId and type.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plotsInfo/getParam")
        Observable<DemonstrationInfoResult> getInfoParams(@Field("plotsId") Integer plotsId,
                                          @Field("type") Integer type);
    }

    // 添加记录详情
    public interface DemonstrationInfoAddApi {
        /**
         * Each list element becomes its own pair: ["a","b"] as paramName sends
         * paramName=a&paramName=b. The two lists are encoded independently, so nothing checks
         * equal length. A null element is skipped, which shifts the positional match with the
         * other list.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plotsInfo/add1")
        Observable<AddDemonstrationInfoResult> addDemonstrationInfo(@Field("infoId") String infoId,
                                          @Field("paramName") List<String> paramName,
                                          @Field("paramValue") List<String> paramValue,
                                          @Field("plotsId") Integer plotsId,
                                          @Field("status") Integer status,
                                          @Field("time") String time,
                                          @Field("type") Integer type,
                                          @Field("name") String name);

    }

    // 记录详情图片上传
    public interface DemonstrationInfoImageUploadApi {
        /**
         * Map entries become parts named by their keys, next to the infoId and plotsId parts.
         * Those are primitive ints and are always sent.
         */
        @Multipart
        @POST("https://sft.agrimall.example/app/plotsInfo/addImg")
        Observable<CommonResult> uploadInfoImages(@PartMap Map<String, RequestBody> body,
                                            @Part("infoId") int infoId,
                                            @Part("plotsId") int plotsId);
    }

    // 记录详情操作
    public interface DemonstrationInfoOptionApi {
        /**
         * status is a String here, while the plots option and position calls take an Integer; on
         * the wire both are text.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plotsInfo/option")
        Observable<CommonResult> setInfoOption(@Field("infoId") Integer infoId,
                                  @Field("status") String status);
    }

    // 记录详情评论
    public interface DemonstrationInfoCommentListApi {
        /**
         * Paged by the key page, not pageNum.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plotsInfo/listComment")
        Observable<DemonstrationInfoCommentResult> listInfoComments(@Field("infoId") Integer infoId,
                                              @Field("page") Integer page);

    }

    // 记录详情评论删除
    public interface DemonstrationInfoCommentRemoveApi {
        /**
         * Two fields: the comment id and the account.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plotsInfo/removeComment")
        Observable<CommonResult> removeInfoComment(@Field("id") Integer id,
                               @Field("account") String account);

    }

    // 记录详情评论添加
    public interface DemonstrationInfoCommentAddApi {
        /**
         * parentId is boxed, so passing null sends the comment without a parentId key.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plotsInfo/addComment")
        Observable<CommonResult> addInfoComment(@Field("content") String content,
                                   @Field("infoId") Integer infoId,
                                   @Field("parentId") Integer parentId,
                                   @Field("name") String name,
                                   @Field("account") String account);
    }

    // 记录详情图片删除
    public interface DemonstrationInfoImageRemoveApi {
        /**
         * A single url field identifies the image, sent as URL-encoded form text.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plotsInfo/removeImg")
        Observable<CommonResult> removeImgRestData(@Field("url") String url);
    }

    // 种植技术列表
    public interface DemonstrationFarmsPlantApi {
        /**
         * Same four fields as PlantPerformanceApi; the two differ in path and result bean.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plotsInfo/plant")
        Observable<DemonstrationFarmsPlantTectResult> listFarmPlants(@Field("pageNum") Integer pageNum,
                                          @Field("perpage") Integer perpage,
                                          @Field("plotsId") Integer plotsId,
                                          @Field("type") Integer type);
    }

    // 农田表现列表
    public interface PlantPerformanceApi {
        /**
         * Mirror of DemonstrationFarmsPlantApi posted to plotsInfo/farm.
         */
        @FormUrlEncoded
        @POST("https://sft.agrimall.example/app/plotsInfo/farm")
        Observable<PlantPerformanceListResult> listPlantPerformance(@Field("pageNum") Integer pageNum,
                                          @Field("perpage") Integer perpage,
                                          @Field("plotsId") Integer plotsId,
                                          @Field("type") Integer type);
    }

    // 种植记录结束

    // 广告
    public interface AdContentApi {
        /**
         * The type id is fixed in the URL, so this interface takes no parameters. AdContentByTypeApi
         * below covers the same request with a caller-chosen id.
         */
        @GET("https://ad.agrimall.example/mget/202")
        Observable<ADContentResult> getAdContent();
    }

    public interface AdContentByTypeApi {
        /**
         * The path value is URL-encoded into its segment, so getAdContentByType("202") requests
         * the same URL as AdContentApi. A "/" in the value is escaped rather than adding a
         * segment.
         */
        @GET("https://ad.agrimall.example/mget/{adTypeId}")
        Observable<ADContentResult> getAdContentByType(@Path("adTypeId") String adTypeId);
    }

    public interface AdClickApi {
        /**
         * Two path values fill their segments, and the last segment is fixed text:
         * trackAdClick("9", "abc") requests .../mproxy/9/abc/app:com.example.nagoya. A space in
         * phoneName is sent as %20.
         */
        @GET("https://ad.agrimall.example/mproxy/{adId}/{phoneName}/app:com.example.nagoya")
        Observable<CommonResult> trackAdClick(@Path("adId") String adId, @Path("phoneName") String phoneName);
    }
}
