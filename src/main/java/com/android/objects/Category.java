package com.android.objects;

import java.util.ArrayList;

/**
 * One page of a server list. statuscode is 1 with a page and 0 past the end; total_count is the
 * size of the whole list, sent as a string.
 */
public class Category {
    public int statuscode;
    public String total_count;
    public ArrayList<ImageData> imageData;
}
