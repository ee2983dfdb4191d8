/*
 * Lets the user drill down a five-level region tree, one grid of regions at a time, and returns
 * the chosen region to the caller. loadChildren fetches the children of a region id,
 * parseCustomers turns the reply into customerList, and showRegions binds that list to the grid. A
 * grid tap records the item's id and name at the next level in selectedIds and selectedNames,
 * blanks the deeper levels, updates the five breadcrumb labels and loads the item's children.
 * Breadcrumb taps and the back row reload a parent level so its entry can be replaced, steered by
 * the shared currentLevel and depth.
 */
package com.example.nagoya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.adapter.AddressAdapter;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.bean.AddressResult;
import com.example.nagoya.bean.NoCustomer;
import com.example.nagoya.utils.ApiClient;
import com.example.nagoya.utils.ApiUrls;
import com.example.nagoya.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PyatyiAddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private TextView provinceText;
    private TextView cityText;
    private TextView countyText;
    private TextView townText;
    private TextView villageText;
    private ImageView backImage;
    private GridView addressGrid;
    private AddressAdapter adapter;
    private RelativeLayout backLayout;
    private Button submitButton;
    private LinearLayout listLayout;
    private List<NoCustomer> customerList;
    /**
     * Read from the "Query" intent extra, and may be null, which TextUtils.isEmpty treats as
     * empty. When it is empty, onItemClick stops loading after the third level, so tapping down
     * can fill only three labels.
     */
    private String query;
    /**
     * Set only on submit, to the highest level key whose id is non-empty.
     */
    private Integer selectedLevel = 0;
    /**
     * Level of the tapped breadcrumb, 0 to 4, meaning the next grid tap replaces the entry at
     * currentLevel + 1. The value 6 means no breadcrumb is active, so the tap fills the first
     * empty label instead. onItemClick puts it back to 6 after every grid tap.
     */
    private int currentLevel = 6;
    /**
     * Number of levels chosen along the drill-down, which is also the key in selectedIds whose
     * children the grid is showing. onItemClick raises it after each tap and the back row lowers
     * it.
     */
    private int depth = 0;

    //保存所有已选择的省/市/县区的ID
    private Map<Integer, String> selectedIds = new TreeMap<>();
    /**
     * Display names keyed by level 1 to 5, kept in step with selectedIds. Both maps are TreeMaps,
     * so the submit loop walks their keys in ascending level order.
     */
    private Map<Integer, String> selectedNames = new TreeMap<>();

    /**
     * Binds the views and click listeners. The first list request is made in markInitialized
     * rather than here.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pyatyiaddress);
        query = getIntent().getStringExtra("Query");
        customerList = new ArrayList<>();
        this.provinceText = (TextView) findViewById(R.id.pyatyiaddress_text1);
        this.cityText = (TextView) findViewById(R.id.pyatyiaddress_text2);
        this.countyText = (TextView) findViewById(R.id.pyatyiaddress_text3);
        this.townText = (TextView) findViewById(R.id.pyatyiaddress_text4);
        this.villageText = (TextView) findViewById(R.id.pyatyiaddress_text5);
        this.backImage = (ImageView) findViewById(R.id.back_image_view);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PyatyiAddressActivity.this.finish();
            }
        });
        this.listLayout = (LinearLayout) findViewById(R.id.pyatyiaddress_ll);
        this.addressGrid = (GridView) findViewById(R.id.pyatyiaddress_gv);
        this.backLayout = (RelativeLayout) findViewById(R.id.pyatyiaddress_rl);
        this.submitButton = (Button) findViewById(R.id.pyatyiaddress_btn);
        this.provinceText.setOnClickListener(this);
        this.cityText.setOnClickListener(this);
        this.countyText.setOnClickListener(this);
        this.townText.setOnClickListener(this);
        this.villageText.setOnClickListener(this);
        this.backLayout.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        // Level 0 holds the root id "0", the same id markInitialized loads. A tap on the first
        // breadcrumb, or a step back to depth 0, therefore reloads the top-level list.
        this.selectedIds.put(0, "0");
        this.addressGrid.setOnItemClickListener(this);
    }

    /**
     * Runs the base class's step first, then requests the top-level regions under the root id "0".
     */
    @Override
    protected void markInitialized() {
        super.markInitialized();
        loadChildren("0");
    }

    /**
     * Records the tapped region at the next level and loads its children. With currentLevel 0 to
     * 4, the item replaces level currentLevel + 1 and every deeper level is blanked. With
     * currentLevel 6, it fills the first label still empty. Example: province and city are set and
     * no breadcrumb is active, so the tap lands in the county branch and depth goes from 2 to 3;
     * with an empty query no further list is fetched.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // All labels are hidden first; each branch below re-shows only the labels up to the level
        // it set.
        this.provinceText.setVisibility(View.GONE);
        this.cityText.setVisibility(View.GONE);
        this.countyText.setVisibility(View.GONE);
        this.townText.setVisibility(View.GONE);
        this.villageText.setVisibility(View.GONE);
        // The item and the five label texts are read before customerList is cleared, because
        // position indexes the list currently on screen.
        NoCustomer customer = customerList.get(position);
        String province = this.provinceText.getText().toString();
        String city = this.cityText.getText().toString();
        String county = this.countyText.getText().toString();
        String town = this.townText.getText().toString();
        String village = this.villageText.getText().toString();
        // Clearing here leaves the grid empty whenever no reload follows, as with the depth check
        // below.
        customerList.clear();
        // The first breadcrumb was tapped: the item becomes the new level-1 entry, and levels 2 to
        // 5 are blanked so that earlier deeper choices are not submitted with it.
        if (this.currentLevel == 0) {
            this.provinceText.setText(customer.getName());
            this.selectedIds.put(1, customer.getId());
            this.selectedNames.put(1, customer.getName());
            this.selectedIds.put(2, "");
            this.selectedIds.put(3, "");
            this.selectedIds.put(4, "");
            this.selectedIds.put(5, "");
            this.selectedNames.put(2, "");
            this.selectedNames.put(3, "");
            this.selectedNames.put(4, "");
            this.selectedNames.put(5, "");
            this.cityText.setText("");
            this.countyText.setText("");
            this.townText.setText("");
            this.villageText.setText("");
            provinceText.setVisibility(View.VISIBLE);
            cityText.setVisibility(View.GONE);
            countyText.setVisibility(View.GONE);
            townText.setVisibility(View.GONE);
            villageText.setVisibility(View.GONE);
        } else if (this.currentLevel == 1) {
            this.cityText.setText(customer.getName());
            this.selectedIds.put(2, customer.getId());
            this.selectedNames.put(2, customer.getName());
            this.selectedIds.put(3, "");
            this.selectedIds.put(4, "");
            this.selectedIds.put(5, "");
            this.selectedNames.put(3, "");
            this.selectedNames.put(4, "");
            this.selectedNames.put(5, "");
            this.countyText.setText("");
            this.townText.setText("");
            this.villageText.setText("");
            this.provinceText.setVisibility(View.VISIBLE);
            this.cityText.setVisibility(View.VISIBLE);
            this.countyText.setVisibility(View.GONE);
            this.townText.setVisibility(View.GONE);
            this.villageText.setVisibility(View.GONE);
        } else if (this.currentLevel == 2) {
            this.countyText.setText(customer.getName());
            this.selectedIds.put(3, customer.getId());
            this.selectedNames.put(3, customer.getName());
            this.townText.setText("");
            this.villageText.setText("");
            provinceText.setVisibility(View.VISIBLE);
            cityText.setVisibility(View.VISIBLE);
            countyText.setVisibility(View.VISIBLE);
            this.selectedIds.put(4, "");
            this.selectedIds.put(5, "");
            this.selectedNames.put(4, "");
            this.selectedNames.put(5, "");
            this.townText.setVisibility(View.GONE);
            this.villageText.setVisibility(View.GONE);
        } else if (this.currentLevel == 3) {
            this.townText.setText(customer.getName());
            this.selectedIds.put(4, customer.getId());
            this.selectedNames.put(4, customer.getName());
            this.selectedIds.put(5, "");
            this.selectedNames.put(5, "");
            provinceText.setVisibility(View.VISIBLE);
            cityText.setVisibility(View.VISIBLE);
            countyText.setVisibility(View.VISIBLE);
            this.townText.setVisibility(View.VISIBLE);
            this.villageText.setText("");
            this.villageText.setVisibility(View.GONE);
        } else if (this.currentLevel == 4) {
            this.villageText.setText(customer.getName());
            this.selectedIds.put(5, customer.getId());
            this.selectedNames.put(5, customer.getName());
            this.provinceText.setVisibility(View.VISIBLE);
            this.cityText.setVisibility(View.VISIBLE);
            this.countyText.setVisibility(View.VISIBLE);
            this.townText.setVisibility(View.VISIBLE);
            this.villageText.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(province)) {
                this.depth = 0;
                provinceText.setText(customer.getName());
                this.provinceText.setVisibility(View.VISIBLE);
                this.selectedIds.put(1, customer.getId());
                this.selectedNames.put(1, customer.getName());
                this.selectedIds.put(2, "");
                this.selectedNames.put(2, "");
                this.selectedIds.put(3, "");
                this.selectedNames.put(3, "");
                this.selectedIds.put(4, "");
                this.selectedNames.put(4, "");
                this.selectedIds.put(5, "");
                this.selectedNames.put(5, "");
            } else if (TextUtils.isEmpty(city)) {
                this.depth = 1;
                cityText.setText(customer.getName());
                this.provinceText.setVisibility(View.VISIBLE);
                this.cityText.setVisibility(View.VISIBLE);
                this.selectedIds.put(2, customer.getId());
                this.selectedNames.put(2, customer.getName());
            } else if (TextUtils.isEmpty(county)) {
                this.depth = 2;
                countyText.setText(customer.getName());
                this.provinceText.setVisibility(View.VISIBLE);
                this.cityText.setVisibility(View.VISIBLE);
                this.countyText.setVisibility(View.VISIBLE);
                this.selectedNames.put(3, customer.getName());
                this.selectedIds.put(3, customer.getId());
            } else if (TextUtils.isEmpty(town) && !TextUtils.isEmpty(query)) {
                this.depth = 3;
                this.townText.setText(customer.getName());
                this.provinceText.setVisibility(View.VISIBLE);
                this.cityText.setVisibility(View.VISIBLE);
                this.countyText.setVisibility(View.VISIBLE);
                this.townText.setVisibility(View.VISIBLE);
                this.selectedIds.put(4, customer.getId());
                this.selectedNames.put(4, customer.getName());
            } else if (TextUtils.isEmpty(village) && !TextUtils.isEmpty(query)) {
                this.depth = 4;
                this.villageText.setText(customer.getName());
                this.provinceText.setVisibility(View.VISIBLE);
                this.cityText.setVisibility(View.VISIBLE);
                this.countyText.setVisibility(View.VISIBLE);
                this.townText.setVisibility(View.VISIBLE);
                this.villageText.setVisibility(View.VISIBLE);
                this.selectedIds.put(5, customer.getId());
                this.selectedNames.put(5, customer.getName());
            }
        }
        // Example: a province tapped from the top list sets depth to 0 above, and this makes it 1,
        // the level whose children are loaded next.
        depth++;
        // A breadcrumb choice applies to a single tap only.
        this.currentLevel = 6;
        // Without a query, children are fetched only while depth is at most 2, so once the third
        // level is picked the grid stays empty and the user can submit.
        if(this.depth <= 2 || !TextUtils.isEmpty(query)) {
            loadChildren(customer.getId());
        }
        // This shows the cleared list at once; the fetched list arrives later through showRegions.
        adapter.notifyDataSetChanged();
    }

    /**
     * A breadcrumb tap sets both currentLevel and depth to that label's level minus one. It then
     * reloads the list the label's entry was picked from, so the next grid tap replaces that
     * entry.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pyatyiaddress_text1:
                this.currentLevel = 0;
                this.depth = 0;
                // selectedIds.get(0) is the root "0", so the first label brings back the top-level
                // list.
                loadChildren(this.selectedIds.get(this.currentLevel));
                break;
            case R.id.pyatyiaddress_text2:
                this.currentLevel = 1;
                this.depth = 1;
                loadChildren(this.selectedIds.get(this.currentLevel));
                break;
            case R.id.pyatyiaddress_text3:
                this.currentLevel = 2;
                this.depth = 2;
                loadChildren(this.selectedIds.get(this.currentLevel));
                break;
            case R.id.pyatyiaddress_text4:
                this.currentLevel = 3;
                this.depth = 3;
                loadChildren(this.selectedIds.get(this.currentLevel));
                break;
            case R.id.pyatyiaddress_text5:
                this.currentLevel = 4;
                this.depth = 4;
                loadChildren(this.selectedIds.get(this.currentLevel));
                break;
            // Steps up one level: it reloads the parent's children, then drops the entry at the
            // level being left and hides its label. Example: with province and city chosen (depth
            // 2), depth becomes 1, the cities under selectedIds[1] are loaded, entry 2 is blanked
            // and the city label hidden. At depth 0 nothing happens.
            case R.id.pyatyiaddress_rl:
                if(this.depth > 0) {
                    this.currentLevel = --this.depth;
                    loadChildren(this.selectedIds.get(this.currentLevel));
                    this.selectedIds.put(this.currentLevel + 1, "");
                    this.selectedNames.put(this.currentLevel + 1, "");
                    if (this.currentLevel == 0) {
                        this.provinceText.setText("");
                        this.provinceText.setVisibility(View.GONE);
                    } else if (this.currentLevel == 1) {
                        this.cityText.setText("");
                        this.cityText.setVisibility(View.GONE);
                    } else if (this.currentLevel == 2) {
                        this.countyText.setText("");
                        this.countyText.setVisibility(View.GONE);
                    } else if (this.currentLevel == 3) {
                        this.townText.setText("");
                        this.townText.setVisibility(View.GONE);
                    } else if (this.currentLevel == 4) {
                        this.villageText.setText("");
                        this.villageText.setVisibility(View.GONE);
                    }
                }
                break;
            // Submitting requires the third label to be filled.
            case R.id.pyatyiaddress_btn:
                String county = countyText.getText().toString();
                if(!TextUtils.isEmpty(county)) {
                    // Keys come out in ascending order, so selectedLevel ends on the deepest level
                    // with a non-empty id. Example: ids {0:"0", 1:"11", 2:"1101", 3:"110101",
                    // 4:"", 5:""} give 3.
                    Set keys = this.selectedIds.keySet();
                    Iterator it = keys.iterator();
                    while (it.hasNext()) {
                        Integer key = (Integer) it.next();
                        if (!this.selectedIds.get(key).equals("")) {
                            this.selectedLevel = key;
                        }
                    }
                    Intent intent = new Intent();
                    // Names for levels 1 to 5 are joined by single spaces, so blank levels leave
                    // trailing spaces.
                    String addressName = selectedNames.get(1) + " " + selectedNames.get(2) + " " + selectedNames.get(3) + " " + selectedNames.get(4) + " " + selectedNames.get(5);
                    intent.putExtra("addressid", this.selectedIds.get(this.selectedLevel));
                    intent.putExtra("addressname", addressName);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    ToastUtils.show(PyatyiAddressActivity.this, "请选择到最后一级区域！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests the child regions of the given id on the IO scheduler and handles the reply on the
     * main thread. A reply replaces customerList and redraws the grid. An error is ignored,
     * leaving the grid as it was, possibly already emptied by onItemClick. The subscription is
     * kept in the inherited subscriptions collection.
     */
    public void loadChildren(String id) {
        Subscription subscription = ApiClient.create(ApiUrls.RegionChildrenApi.class)
                .getRegionChildRestData(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddressResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(AddressResult result) {
                        customerList.clear();
                        // The typed result is serialised back to JSON with Gson, then read field
                        // by field with org.json.
                        parseCustomers(new Gson().toJson(result));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Reads id, name and baiduCode from each element of the "data" array into customerList.
     * getString throws when a field is missing, which ends the loop; entries already added stay,
     * and the grid is still redrawn.
     */
    private void parseCustomers(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject customerObject = array.getJSONObject(i);
                String id = customerObject.getString("id");
                String name = customerObject.getString("name");
                String baiduCode = customerObject.getString("baiduCode");
                NoCustomer customer = new NoCustomer();
                customer.setId(id);
                customer.setName(name);
                customer.setBaiduCode(baiduCode);
                customerList.add(customer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showRegions();
    }

    /**
     * Creates the adapter on first use and otherwise hands it the list again. setAdapter is called
     * in both cases, which redraws the grid.
     */
    private void showRegions() {
        if (adapter == null) {
            adapter = new AddressAdapter(1);
            adapter.setCustomers(customerList);
            addressGrid.setAdapter(adapter);
        } else {
            adapter.setCustomers(customerList);
            addressGrid.setAdapter(adapter);
        }
        // The surrounding layout is hidden while there are no regions to show.
        if(customerList.size() == 0) {
            listLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
        }
    }

}
