package com.android.objects;

/**
 * One picture of a server list (frame, sticker or wallpaper). path is the file's place on the
 * server, relative to its image root, so a stored item stays valid when the server moves.
 */
public class ImageData {
    public String id;
    public String name;
    public String path;
}
