package com.android.objects;

/**
 * A wallpaper being saved, and what to do with it once saved.
 */
public class MyQueue {
    public ImageData photo;
    public boolean setAsWallpaper;
    public boolean isShare;
}
