/*
 * Shows a list of NoCustomer records, one row each, displaying only the customer's name. The
 * constructor's state value picks the row layout. A value of 1 inflates one layout, and any other
 * value inflates a second layout and also dims its names container. Rows are reused through a
 * holder kept in each view's tag. setCustomers must be given a non-null list before the list
 * widget asks for a count, because customers has no other initial value.
 */
package com.example.nagoya.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nagoya.R;
import com.example.nagoya.bean.NoCustomer;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private List<NoCustomer> customers;
    /**
     * Any value other than 1 selects the second layout, including the default 0.
     */
    private int layoutType = 0;

    //布局的类型
    public AddressAdapter(int state){
        super();
        layoutType = state;

    }

    public void setCustomers(List<NoCustomer> customers) {
        this.customers = customers;
        // Tells the attached list to redraw with the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Object getItem(int i) {
        return customers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        AddressHolder holder = null;
        View view=null;
        if(convertView==null){
            holder = new AddressHolder();
            // Both layouts must provide adapter_baidu_name, since the name lookup below runs for
            // either one; namesLayout is only found in the second layout.
            if(layoutType==1){
                //布局的类型判断
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_pyatyiaddress,null);
            }else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_baiducitycode, null);
                holder.namesLayout = (LinearLayout) view.findViewById(R.id.adapter_baidu_names);
                // Sets the container background alpha to 225 of 255, so it is slightly
                // see-through.
                holder.namesLayout.getBackground().setAlpha(225);
            }
            holder.nameText = (TextView) view.findViewById(R.id.adapter_baidu_name);
            view.setTag(holder);
        }else {
            view = convertView;
            // A recycled row already holds its views, so only the text changes below.
            holder=(AddressHolder)convertView.getTag();
        }
        NoCustomer noCustomer=customers.get(i);
        holder.nameText.setText(noCustomer.getName());
        return view;
    }
    class AddressHolder{
        TextView nameText;
        LinearLayout namesLayout;
    }
}
