/*
 * Shows a vertical list of ten generated text rows. onCreateView inflates the layout, makes sure a
 * Context is available, refills the items list and hands it to a new MyRecyclerViewAdapter. That
 * adapter inflates each row with the same context.
 */
package com.example.nagoya.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.nagoya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint warning is suppressed because the constructor takes a Context. The system recreates
 * fragments with the no-argument constructor, which takes the Context from the inflater instead.
 */
@SuppressLint("ValidFragment")
public class newsFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Lives as long as the fragment instance, across view recreations; the adapter keeps a
     * reference to this same list.
     */
    private List<String> items = new ArrayList<>();
    private Context context ;
    public newsFragment() {
        super();
    }
    @SuppressLint("ValidFragment")
    public newsFragment(Context context) {
        super();
        this.context = context ;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment, container, false);
        // The no-argument constructor leaves context null. The inflater's context covers that
        // case, and the adapter needs it to inflate rows.
        if (context == null) {
            context = inflater.getContext();
        }
        recyclerView = view.findViewById(R.id.recyclerView);
        getArguments();
        // The list is a field, so it is cleared before loading to keep ten rows when the view is
        // recreated.
        items.clear();
        loadItems("数据");
        return view;
    }
    private void loadItems(String arguments) {
        // Appends the prefix followed by 0 through 9, so a prefix "a" gives a0 to a9. A new
        // LinearLayoutManager and a new adapter are set on every call.
        for (int i = 0; i < 10; i++) {
            items.add(arguments + i);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(items);
        recyclerView.setAdapter(adapter);
    }
    private class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyHolder> {
          private final List<String> items;
        public MyRecyclerViewAdapter(List<String> items) {
           this.items = items ;
        }
        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the fragment's context field, which onCreateView has filled before the
            // adapter is attached.
            View view = LayoutInflater.from(context).inflate(R.layout.myholder, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }
        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
            // Each position shows the string at the same index of the list passed in at
            // construction.
            holder.textView.setText(items.get(position));
        }
        @Override
        public int getItemCount() {
            return items.size();
        }
        public class MyHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public MyHolder(View itemView) {
                super(itemView);
                // The row layout must contain a TextView with id text. Otherwise findViewById
                // returns null and the setText call in onBindViewHolder throws.
                textView = itemView .findViewById(R.id.text);
            }
        }
    }
}
