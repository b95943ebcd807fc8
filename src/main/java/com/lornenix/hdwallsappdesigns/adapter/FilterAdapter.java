/*
 * Holds its own copy of the filter labels and renders each one as a centred text cell. setItems
 * replaces the whole list and tells the attached view to redraw, and getItem returns the label at
 * a position.
 */
package com.lornenix.hdwallsappdesigns.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hdwalls.sunset.photo.frame.R;

import java.util.ArrayList;

/**
 * Lists the filter labels ("filter_1", ...) of the editor's effects strip, one text item each.
 */
public class FilterAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> items = new ArrayList<>();

    public FilterAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<String> labels) {
        // Clearing first makes a repeated call replace the list rather than append to it, and
        // later edits to the caller's list don't reach the adapter.
        items.clear();
        items.addAll(labels);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) convertView;
        if (label == null) {
            // Padding is 12 dp in pixels and is applied only when a cell is first created.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setPadding(padding, padding, padding, padding);
            label.setTextColor(ContextCompat.getColor(context, R.color.txt_dark));
        }
        // The text is set on every bind because recycled cells keep their last label.
        label.setText(items.get(position));
        return label;
    }
}
