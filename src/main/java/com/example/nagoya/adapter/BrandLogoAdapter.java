/*
 * Fills a grid with brand logos, and tapping a logo opens the shop detail screen for that brand's
 * company. If the brand has a logo path, Glide loads it from a fixed image host appended before
 * that path. Otherwise a bundled image is shown. Cells are reused through a holder in the view
 * tag, and the click listener is set again on every bind so it always refers to the brand shown.
 */
package com.example.nagoya.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.nagoya.R;
import com.example.nagoya.activity.ShopDetailInfoActivity;
import com.example.nagoya.bean.Brand;

import java.util.List;

/********************************************************************************
 *
 * 适配器的一种，与@see {@link BrandGroupAdapter}配合，用于显示grid部分的内容
 * @see {@link BrandLogoAdapter.LogoHolder}
 * @see {@link ArrayAdapter}
 ********************************************************************************/


public class BrandLogoAdapter extends ArrayAdapter<Brand> {


    private Context context;
    private String sourceTag;
    private String title;
    private Intent shopIntent;


    public BrandLogoAdapter(Context context, int textViewResourceId, List<Brand> objects, String sourceTag) {
        // ArrayAdapter keeps the brand list, and getItem reads from it below.
        super(context, textViewResourceId, objects);
        this.context = context;
        this.sourceTag = sourceTag;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Brand brand = getItem(position);

        LogoHolder holder = null;
        if (convertView == null) {
            // The cell layout is fixed here; the resource id given to the constructor reaches only
            // ArrayAdapter.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_view_item_brand, parent, false);
            holder = new LogoHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.brand_item_image_view);
            convertView.setTag(holder);
        } else {
            holder = (LogoHolder) convertView.getTag();
        }

        String logo = brand.getLogo();
        // TextUtils.isEmpty is true for both null and "", so either case falls through to the
        // bundled image.
        if (!TextUtils.isEmpty(logo)) {

            // dontAnimate makes the logo appear without a fade when it loads.
            Glide.with(context)
                    .load("https://img.shop.example/"+logo)
                    .dontAnimate()
                    .into(holder.logoView);
        } else {
            // Setting the bundled image explicitly stops a reused cell from keeping the previous
            // brand's logo.
            holder.logoView.setImageResource(R.drawable.cp_12);
        }

        // A new listener captures this bind's final brand, so tapping a reused cell opens the
        // right shop.
        holder.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳到店铺
                Intent intent = ShopDetailInfoActivity.createIntent(context, brand.getCompanyId() + "");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class LogoHolder {
        ImageView logoView;
    }
}
