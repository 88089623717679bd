/*
 * Backs a grid of banks from a list of UnionItem. Each cell is a vertical, centred LinearLayout
 * holding an ImageView and a TextView. A cell is built in code only when there is no view to
 * reuse, and is then filled from the item at that position.
 */
package com.calrarex.pay.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Grid cells of the supported banks: logo above name, built in code. */
public class UnionAdapter extends BaseAdapter {
    private Context context;
    private List<UnionItem> items;

    public UnionAdapter(Context context, List<UnionItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay stable only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused convertView is cast as a cell built here, so child 0 must stay the ImageView
        // and child 1 the TextView, or the casts below throw.
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.addView(new ImageView(context));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
            convertView = cell;
        }
        UnionItem item = items.get(position);
        LinearLayout cell = (LinearLayout) convertView;
        ((ImageView) cell.getChildAt(0)).setImageResource(item.getDrawableId());
        ((TextView) cell.getChildAt(1)).setText(item.getName());
        return convertView;
    }
}
