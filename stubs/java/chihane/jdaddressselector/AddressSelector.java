// Stand-in for chihane.jdaddressselector.AddressSelector (JDAddressSelector, not served here):
// a province / city / county / street picker built in code. A row of tabs shows the levels
// reached, a list shows the rows of the current level; picking a row asks the provider for the
// next level, and a level answered with no rows (or a street pick) ends the selection and tells
// the listener.
package chihane.jdaddressselector;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public class AddressSelector {
    private static final int LEVELS = 4;

    private final LinearLayout view;
    private final TextView[] tabs = new TextView[LEVELS];
    private final ProgressBar progressBar;
    private final ArrayAdapter<String> adapter;
    private final List<?>[] lists = new List<?>[LEVELS];
    private final Object[] selected = new Object[LEVELS];
    private int shownLevel;
    private int pending;
    private AddressProvider addressProvider;
    private OnAddressSelectedListener listener;

    public AddressSelector(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        LinearLayout tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < LEVELS; i++) {
            final int level = i;
            tabs[i] = new TextView(context);
            tabs[i].setPadding(pad, pad, pad, pad);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLevel(level);
                }
            });
            tabRow.addView(tabs[i]);
        }
        view.addView(tabRow);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.CENTER_HORIZONTAL;
        view.addView(progressBar, barParams);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                select(shownLevel, lists[shownLevel].get(position));
            }
        });
        view.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        updateTabs();
    }

    public View getView() {
        return view;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void setAddressProvider(AddressProvider provider) {
        addressProvider = provider;
        for (int i = 0; i < LEVELS; i++) {
            lists[i] = null;
            selected[i] = null;
        }
        request(0, 0);
    }

    private void select(int level, Object item) {
        selected[level] = item;
        for (int i = level + 1; i < LEVELS; i++) {
            lists[i] = null;
            selected[i] = null;
        }
        if (level == LEVELS - 1) {
            finish();
        } else {
            request(level + 1, idOf(item));
        }
        updateTabs();
    }

    private void request(final int level, int parentId) {
        // With no provider set, nothing loads in this stub; the library instead falls back to its
        // built-in database provider.
        if (addressProvider == null) {
            return;
        }
        final int ticket = ++pending;
        progressBar.setVisibility(View.VISIBLE);
        AddressProvider.AddressReceiver receiver = new AddressProvider.AddressReceiver<Object>() {
            @Override
            public void send(List<Object> data) {
                if (ticket != pending) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (data == null || data.isEmpty()) {
                    if (level > 0) {
                        finish();
                    }
                    return;
                }
                lists[level] = data;
                showLevel(level);
            }
        };
        if (level == 0) {
            addressProvider.provideProvinces(receiver);
        } else if (level == 1) {
            addressProvider.provideCitiesWith(parentId, receiver);
        } else if (level == 2) {
            addressProvider.provideCountiesWith(parentId, receiver);
        } else {
            addressProvider.provideStreetsWith(parentId, receiver);
        }
    }

    private void showLevel(int level) {
        if (lists[level] == null) {
            return;
        }
        shownLevel = level;
        adapter.clear();
        for (Object item : lists[level]) {
            adapter.add(nameOf(item));
        }
        adapter.notifyDataSetChanged();
        updateTabs();
    }

    private void finish() {
        if (listener != null) {
            listener.onAddressSelected((Province) selected[0], (City) selected[1],
                    (County) selected[2], (Street) selected[3]);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < LEVELS; i++) {
            boolean reached = lists[i] != null;
            tabs[i].setVisibility(reached ? View.VISIBLE : View.GONE);
            tabs[i].setText(selected[i] != null ? nameOf(selected[i]) : "请选择");
            tabs[i].setTextColor(i == shownLevel ? Color.RED : Color.DKGRAY);
        }
    }

    private static String nameOf(Object item) {
        if (item instanceof Province) return ((Province) item).name;
        if (item instanceof City) return ((City) item).name;
        if (item instanceof County) return ((County) item).name;
        if (item instanceof Street) return ((Street) item).name;
        return String.valueOf(item);
    }

    private static int idOf(Object item) {
        if (item instanceof Province) return ((Province) item).id;
        if (item instanceof City) return ((City) item).id;
        if (item instanceof County) return ((County) item).id;
        return ((Street) item).id;
    }
}
