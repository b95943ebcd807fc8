/*
 * Supplies a fixed palette of 22 colour strings to a Gallery. getItem returns the string itself.
 * getView builds a square swatch view once for each recycled slot and repaints its fill for each
 * position.
 */
package com.lornenix.hdwallsappdesigns.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

/**
 * The text colours: an item is a "#RRGGBB" string and shows a swatch of that colour.
 */
public class ColorAdapter extends BaseAdapter {

    /**
     * The order here is the order shown. Each entry must be in a form Color.parseColor accepts, or
     * getView throws when that position is drawn.
     */
    private static final String[] COLORS = {
            "#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0", "#673AB7",
            "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4", "#FF5722", "#FF9800",
            "#FFEB3B", "#FFC107", "#CDDC39", "#8BC34A", "#4CAF50", "#009688",
            "#795548", "#9E9E9E", "#424242", "#607D8B"
    };

    private final Context context;

    public ColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return COLORS.length;
    }

    @Override
    public String getItem(int position) {
        return COLORS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView;
        if (swatch == null) {
            // The side is 36 dp converted to pixels and truncated; for example, density 1.5 gives
            // 54 px.
            int size = (int) (36 * context.getResources().getDisplayMetrics().density);
            swatch = new View(context);
            swatch.setLayoutParams(new Gallery.LayoutParams(size, size));
        }
        // A grey outline keeps light swatches visible on a light bar.
        GradientDrawable fill = new GradientDrawable();
        // A fresh drawable is made on every bind, because a reused view still carries the previous
        // position's colour.
        fill.setColor(Color.parseColor(COLORS[position]));
        fill.setStroke(2, Color.LTGRAY);
        swatch.setBackground(fill);
        return swatch;
    }
}
