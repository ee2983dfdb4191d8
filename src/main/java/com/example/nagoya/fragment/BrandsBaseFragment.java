/*
 * Loads the shops of one category from the shop list API and turns them into Brand objects. It
 * splits them into runs that share an initial letter and shows one list row per run, with a side
 * bar of letters that scrolls to the matching run. loadBrands starts the request from
 * onCreateView, and its main-thread callback sets brands and calls showBrands. showBrands fills
 * brandGroups and letterGroups through groupBrands and builds the adapter. brandGroups gives the
 * row order and letterGroups maps each group list to its letter; findPositionByLetter reads both,
 * so a touch before the first successful load finds nothing.
 */
package com.example.nagoya.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.nagoya.R;
import com.example.nagoya.adapter.BrandGroupAdapter;
import com.example.nagoya.base.BaseFragment;
import com.example.nagoya.bean.Brand;
import com.example.nagoya.bean.GetShopsResult;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.example.nagoya.utils.UserSession;
import com.example.nagoya.view.IndexSideBar;
import com.google.gson.Gson;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arguments must come from newInstance, since onCreate reads both keys from getArguments without a
 * null check.
 */
public class BrandsBaseFragment extends BaseFragment {
    private static final String KEY_CATEGORY_ID = "catagory_id";
    private static final String KEY_COOKIE = "cookie";

    private int categoryId;
    private String cookie;

    private ListView brandsListView;
    private BrandGroupAdapter adapter;
    private TextView selectLetterTextView;
    private IndexSideBar indexSideBar;
    /**
     * Set only by a successful parse in handleResult, and null until then.
     */
    private List<Brand> brands;
    private List<List<Brand>> brandGroups;
    /**
     * Keyed by the group lists themselves, so lookups rely on List equality and on hash codes
     * built from each list's contents; groupBrands replaces this map on every load.
     */
    private Map<List<Brand>, Character> letterGroups = new HashMap<>();
    private LinearLayout emptyLayout;

    public static BrandsBaseFragment newInstance(int categoryId, String cookie) {
        Bundle args = new Bundle();
        args.putInt(KEY_CATEGORY_ID, categoryId);
        args.putString(KEY_COOKIE, cookie);
        BrandsBaseFragment fragment = new BrandsBaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getArguments().getInt(KEY_CATEGORY_ID);
        cookie = getArguments().getString(KEY_COOKIE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brands_base, container, false);
        brandsListView = (ListView) view.findViewById(R.id.brands_list_view);
        selectLetterTextView = (TextView) view.findViewById(R.id.select_letter_text_view);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        // The request runs on an io thread and its result is delivered later on the main thread,
        // so the side bar set up below exists before any brands are shown.
        loadBrands();
        indexSideBar = (IndexSideBar) view.findViewById(R.id.index_side_bar);
        indexSideBar.setSelectLetterTextView(selectLetterTextView);
        indexSideBar.setOnLetterTouchedListener(new IndexSideBar.OnLetterTouchedListener() {
            @Override
            public void onLetterTouched(String letter) {
                // Maps the touched letter to a group index; -1 means no group has that letter, and
                // the list stays where it is.
                int position = findPositionByLetter(letter);
                if (position != -1) {
                    brandsListView.setSelection(position);
                }
            }
        });
        return view;
    }

    /**
     * 按照首字母查找位置。
     * @param letter 首字母
     * @return 位置（第几组）
     */
    private int findPositionByLetter(String letter) {
        // Returns a group index, not a flat item index; the adapter is expected to show one row
        // per group, so setSelection(position) scrolls to that group. Before showBrands sets
        // brandGroups, a touch finds no group and returns -1.
        if (brandGroups == null) {
            return -1;
        }
        for (int i = 0; i < brandGroups.size(); i++) {
            // The letters are compared as strings because the side bar reports them that way.
            // Groups are only consecutive runs, so if the input is unsorted one letter can head
            // two groups, and the first one wins.
            String currentLetter = String.valueOf(letterGroups.get(brandGroups.get(i)).charValue());
            if (letter.equals(currentLetter)) {
                return i;
            }
        }

        return -1;
    }

    private void loadBrands() {
        // The category id is sent as a string, and the other two arguments are sent as empty
        // strings.
        Subscription subscription = ApiClient.create(ApiUrls.ShopListApi.class, UserSession.GETINSTANCE
                .getSession())
                .listShops(categoryId + "", "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed request only the empty view is shown; brands and the adapter
                        // keep whatever the last load left.
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Object result) {
                            handleResult((GetShopsResult) result);
                    }

                    public void handleResult(GetShopsResult result) {
                        // A code other than "200" shows the server message as a toast and leaves
                        // the list untouched.
                        if ("200".equals
                                (result.getResult().getCode())) {
                            List<GetShopsResult.DataBean> list = result.getData();
                            if(list != null && list.size() > 0){
                                emptyLayout.setVisibility(View.GONE);
                            }else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                            // Round trip: Gson writes the result back to JSON, org.json picks out
                            // the "data" array, and fastjson parses it into Brand objects. Brand
                            // is therefore filled from the field names that Gson writes for
                            // GetShopsResult.DataBean.
                            JSONObject json = null;
                            try {
                                Gson gson = new Gson();
                                String resultJson = gson.toJson(result);
                                json = new JSONObject(resultJson);
                                JSONArray dataArray = json.getJSONArray("data");
                                brands = JSON.parseArray(dataArray.toString(), Brand.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            showBrands();
                        } else {
                            ToastUtils.show(getActivity(), result.getResult().getMessage());
                        }
                    }
                });

        // Added to the subscriptions collection inherited from BaseFragment.
        subscriptions.add(subscription);

    }

    private void showBrands() {
        // A fresh list on each call, so a reload does not append to the previous groups.
        brandGroups = new ArrayList<>();
        letterGroups = groupBrands(brands, brandGroups);
        adapter = new BrandGroupAdapter(getActivity(), brandGroups, letterGroups, cookie);
        brandsListView.setAdapter(adapter);
    }

    /**
     * 根据品牌拼音的首字母分组.
     *
     * @param brands     品牌列表
     * @param brandGroup 分组
     * @return Map<品牌列表, 首字母>
     */
    private Map<List<Brand>, Character> groupBrands(List<Brand> brands, List<List<Brand>>
            brandGroup) {
        // Groups only consecutive runs and keeps the server's order, starting a new group whenever
        // the initial changes. Example: pinyins an, ao, bo give [an, ao] under A and [bo] under B.
        Map<List<Brand>, Character> letterGroups = new HashMap<>();
        if (brands == null || brands.size() == 0) {
            return letterGroups;
        }

        List<Brand> currentGroup = new ArrayList<>();
        currentGroup.add(brands.get(0));
        Brand prevBrand = brands.get(0);
        char prevLetter = toInitial(prevBrand.getPinyin());
        // Starts as the first brand's initial, so a one-brand list still tags its only group.
        char currentLetter = prevLetter;
        for (int i = 1; i < brands.size(); i++) {
            Brand brand = brands.get(i);

            String prevPinyin = prevBrand.getPinyin();
            String currentPinyin = brand.getPinyin();
            currentLetter = toInitial(currentPinyin);
            prevLetter = toInitial(prevPinyin);

            if (currentLetter != prevLetter) {
                brandGroup.add(currentGroup);
                // The finished group is tagged with the previous brand's initial, not the current
                // one's.
                letterGroups.put(currentGroup, prevLetter);
                currentGroup = new ArrayList<>();
            }

            currentGroup.add(brand);
            prevBrand = brand;
        }

        // The loop never closes the last run, so it is added here with the last brand's initial.
        brandGroup.add(currentGroup);
        letterGroups.put(currentGroup, currentLetter);

        // #组移到末尾
        currentGroup = brandGroup.get(0);
        if (letterGroups.get(currentGroup) == '#') {
            letterGroups.remove(currentGroup);
            letterGroups.put(currentGroup, '#');
            brandGroup.remove(currentGroup);
            brandGroup.add(currentGroup);
        }
        return letterGroups;
    }

    /**
     * Example: "apple" gives 'A', while "3m" gives '#' because its first character is not a
     * letter.
     */
    private char toInitial(String pinyin) {
        String letters = extractLetters(pinyin);
        return TextUtils.isEmpty(letters) ? '#' : Character
                .toUpperCase(letters.charAt(0));
    }

    private String extractLetters(String prevPinyin) {
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        StringBuffer pinyinStringBuffer = new StringBuffer();
        // getPinyin must not be null here; an empty string yields an empty result and so '#'.
        char[] charArray = prevPinyin.toCharArray();

        // 只取第一个字符，且仅保留英文字母
        if (0 < charArray.length) {
            // Keeps the character only if it lies in A–Z or a–z. The range A..z also holds the few
            // symbols between Z and a, and the inner test excludes them.
            if(charArray[0] <= 'z' && charArray[0] >= 'A' && (charArray[0] <= 'Z' || charArray[0] >= 'a')){
                pinyinStringBuffer.append(charArray[0]);
            }else{
                pinyinStringBuffer.append("");
            }
        }
        // For a single letter the regex and trim change nothing, so the result is either one
        // letter or empty.
        return pinyinStringBuffer.toString().replaceAll("\\W", "").trim();
    }

}
