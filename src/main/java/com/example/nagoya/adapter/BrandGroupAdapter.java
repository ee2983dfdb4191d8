/*
 * Builds the brand page list, where each row is one group of brands with a letter heading above a
 * grid of their logos. A row's letter is looked up in the letters map using the group list itself
 * as the key, so that map must contain the same lists that are in groups. Each bind gives the
 * row's grid a new BrandLogoAdapter over that group and passes sourceTag on to it.
 */
package com.example.nagoya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.bean.Brand;

import java.util.List;
import java.util.Map;

/**
 * 用于和@see{@link BrandLogoAdapter}的巧妙结合使用, 用来显示品牌页面的listview内容
 *
 *
 */

public class BrandGroupAdapter extends BaseAdapter {

    private Context context;
    private List<List<Brand>> groups;

    private String sourceTag;
    /**
     * Keys are whole brand lists, matched the way the map compares lists; a group whose list
     * changes after being put in the map may no longer be found.
     */
    private Map<List<Brand>, Character> letters;


    public BrandGroupAdapter(Context context, List<List<Brand>> groups, Map<List<Brand>, Character> letters,
                             String sourceTag) {
        this.context = context;
        this.sourceTag = sourceTag;
        this.groups = groups;
        this.letters = letters;
    }


    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each position is one whole group, not one brand.
        List<Brand> brands = groups.get(position);
        GroupHolder holder = null;

        if (convertView == null) {
            holder = new GroupHolder();
            // Inflating against the parent with attach false keeps the row's layout params without
            // adding it to the list twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_item_brand, parent, false);
            holder.letterText = (TextView) convertView.findViewById(R.id.group_letter_text_view);
            holder.brandGrid = (GridView) convertView.findViewById(R.id.brand_group_grid_view);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // letters.get returns a Character object, so String.valueOf(Object) is used; a group with
        // no entry shows the text "null".
        holder.letterText.setText(String.valueOf(letters.get(brands)));
        // A new grid adapter on every bind makes a recycled row show the current group's logos
        // rather than the previous group's.
        holder.brandGrid.setAdapter(new BrandLogoAdapter(context, R.layout.grid_view_item_brand, brands, this
                .sourceTag));

        return convertView;
    }


    private class GroupHolder {

        public TextView letterText;
        public GridView brandGrid;
    }
}
