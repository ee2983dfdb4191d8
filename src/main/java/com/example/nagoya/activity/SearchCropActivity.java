/*
 * Collects search filters and hands them on to SeedBrandListActivity: a goods name, a company name
 * and a crop picked in ChooseCategoryActivity. The brand picked in that list is then relayed back
 * to this screen's own caller. Both child screens are started for result under their own request
 * codes, and onActivityResult routes on the code. A category result stores the crop id in cropId
 * and shows the crop name; a brand result is copied into a fresh Intent, set as this screen's
 * result, and the screen finishes.
 */
package com.example.nagoya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.base.BaseActivity;
import com.example.nagoya.view.ClearEditText;

/**
 * 搜索作物界面
 */

public class SearchCropActivity extends BaseActivity {

    /**
     * These codes tell onActivityResult which child screen is answering, so the two values must
     * stay distinct.
     */
    public static final int REQUEST_CODE_BRAND = 3;
    public static final int REQUEST_CODE_CATEGORY = 4;

    //页头的返回按钮
    private ImageView backImageView;
    //输入商品名字
    private ClearEditText goodsNameEditText;
    //输入公司的名字
    private ClearEditText companyNameEditText;
    //作物选择
    private TextView addFieldTextView;
    //确定按钮
    private TextView determineTextView;
    /**
     * Stays an empty string until a category is chosen, so a search made before that sends "" as
     * the crop id.
     */
    private String cropId = "";

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_crop);
        initWindow();
    }

    private void initWindow() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCropActivity.this.finish();
            }
        });

        goodsNameEditText = (ClearEditText) findViewById(R.id.search_for_goods_name_edit_text);
        companyNameEditText = (ClearEditText) findViewById(R.id.search_for_company_name_edit_text);
        addFieldTextView = (TextView) findViewById(R.id.add_field_text_view);
        addFieldTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop picked here comes back through onActivityResult under
                // REQUEST_CODE_CATEGORY.
                startActivityForResult(new Intent(SearchCropActivity.this, ChooseCategoryActivity.class), REQUEST_CODE_CATEGORY);
            }
        });

        determineTextView = (TextView) findViewById(R.id.determine_search_crop_goods);
        determineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both boxes are trimmed; a blank box is passed on as an empty string, not left
                // out.
                String goodsName = goodsNameEditText.getText().toString().trim();
                String company = companyNameEditText.getText().toString().trim();
                Intent intent = SeedBrandListActivity.newIntent(SearchCropActivity.this, goodsName, company, cropId);
                startActivityForResult(intent, REQUEST_CODE_BRAND);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are read only with RESULT_OK, so backing out of either child screen leaves the
        // chosen crop and the inputs unchanged.
        if (requestCode == REQUEST_CODE_BRAND && resultCode == RESULT_OK) {
            String brandName = data.getStringExtra("brand_name");
            // If the brand list returns no "brand_id", 0 is relayed.
            int brandId = data.getIntExtra("brand_id", 0);
            Intent intent = new Intent();
            intent.putExtra("brand_id", brandId);
            intent.putExtra("brand_name", brandName);
            setResult(RESULT_OK, intent);
            // Finishing right after setResult hands the brand straight back to whoever opened this
            // screen.
            finish();
        } else if (requestCode == REQUEST_CODE_CATEGORY && resultCode == RESULT_OK) {
            // The new crop replaces any earlier choice; both the id and the label come from the
            // returned Intent.
            cropId = data.getStringExtra("crop_id");
            addFieldTextView.setText(data.getStringExtra("crop_name"));
        }
    }
}
