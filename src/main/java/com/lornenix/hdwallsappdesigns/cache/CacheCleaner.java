package com.lornenix.hdwallsappdesigns.cache;

import android.content.Context;

import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lornenix.hdwallsappdesigns.util.AppUtils;

import java.util.ArrayList;

/**
 * The app's cached list data: the wallpapers seen in My Ideas, kept across starts as a JSON list
 * in the pref "my_ideas_images", with their total in "TOTAL_COUNT". clean() empties both.
 */
public class CacheCleaner {

    private final Context context;

    public CacheCleaner(Context context) {
        this.context = context;
    }

    public void clean() {
        AppUtils.putStringPref(context, "my_ideas_images", "");
        AppUtils.putIntPref(context, "TOTAL_COUNT", 0);
    }

    public ArrayList<ImageData> getImages() {
        return readImages(context);
    }

    /** Adds the image unless one with the same id is already kept. */
    public void addImage(Context context, ImageData imageData) {
        ArrayList<ImageData> images = readImages(context);
        for (ImageData image : images) {
            if (image.id.equals(imageData.id)) {
                return;
            }
        }
        images.add(imageData);
        AppUtils.putStringPref(context, "my_ideas_images", new Gson().toJson(images));
    }

    private static ArrayList<ImageData> readImages(Context context) {
        String json = AppUtils.getStringPref(context, "my_ideas_images", "");
        if (json.length() == 0) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<ImageData>>() {
        }.getType());
    }
}
