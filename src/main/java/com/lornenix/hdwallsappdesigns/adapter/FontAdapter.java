/*
 * Builds the font list once in the constructor by listing the assets folder, then shows one "Abc"
 * sample per font. Each Typeface is loaded from assets the first time its row is drawn. It is kept
 * in an array parallel to the paths, so scrolling back reuses it.
 */
package com.lornenix.hdwallsappdesigns.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.util.Logger;

import java.io.IOException;

/**
 * Lists the fonts under assets/fonts. An item is the font's asset path and shows a sample in it.
 */
public class FontAdapter extends BaseAdapter {

    private static final String FOLDER = "fonts";

    private final Context context;
    private String[] paths = new String[0];
    private Typeface[] typefaces = new Typeface[0];

    public FontAdapter(Context context) {
        this.context = context;
        try {
            // Each asset name is prefixed with the folder, so an entry "a.ttf" becomes
            // "fonts/a.ttf", the form that both createFromAsset and getItem use.
            String[] names = context.getAssets().list(FOLDER);
            paths = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                paths[i] = FOLDER + "/" + names[i];
            }
            // Same length as paths, with every entry null until getView fills it.
            typefaces = new Typeface[names.length];
        } catch (IOException e) {
            // On failure both arrays keep their empty initial values, so getCount is 0 and no
            // fonts are listed.
            Logger.logError(e);
        }
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public String getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView sample = (TextView) convertView;
        if (sample == null) {
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            sample = new TextView(context);
            sample.setGravity(Gravity.CENTER);
            sample.setPadding(padding, padding, padding, padding);
            sample.setTextColor(ContextCompat.getColor(context, R.color.txt_dark));
            sample.setTextSize(20);
            sample.setText("Abc");
        }
        // Only rows that are actually drawn pay the cost of reading their font file.
        if (typefaces[position] == null) {
            typefaces[position] = Typeface.createFromAsset(context.getAssets(), paths[position]);
        }
        sample.setTypeface(typefaces[position]);
        return sample;
    }
}
