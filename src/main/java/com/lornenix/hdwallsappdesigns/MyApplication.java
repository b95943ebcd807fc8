/*
 * Application class for the whole app. On startup it installs MultiDex, initializes the Audience
 * Network SDK, stores a user-agent preference and configures the shared Universal Image Loader. It
 * holds three in-memory lists of ImageData, wallpapers, downloaded and selected, each with a
 * position, so activities can pass image lists and the current index through the application
 * object. Two helpers run the media scanner on a file. Inside the ads process, onCreate stops
 * after the image loader is set up.
 */
package com.lornenix.hdwallsappdesigns;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import com.android.objects.ImageData;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import androidx.multidex.MultiDexApplication;
import androidx.multidex.MultiDex;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends MultiDexApplication {

    private String logTag = MyApplication.class.getSimpleName();


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files for devices without native multidex support, before any
        // other code runs.
        MultiDex.install(this);
    }
    /**
     * Derives the MIME type from the last extension, e.g. "/x/pic.jpg" gives ".jpg", then "jpg",
     * then "image/jpg", and scans the file with that type. The callback only logs the result.
     */
    public void scanImageFile(File file){
       try {
           String type = "image/";
           // For a path with no dot, lastIndexOf returns -1 and substring throws. The outer catch
           // logs it and no scan happens. A dot only in a folder name yields a type such as
           // "image/b/pic".
           String ext = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
           ext = ext.replace(".","");
           type = type+ext;
           String finalType = type;
           Logger.logInfo(logTag, "mediaPath mineType : " + finalType);
           MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{finalType}, (path, uri) -> {
               Logger.logInfo(logTag, "Gallery Refreshed Successfully");
               try {


                   if (uri != null) {
                       Logger.logInfo(logTag, "Gallery Refreshed uri:" + String.valueOf(uri));

                   }

                   if (path != null) {
                       Logger.logInfo(logTag, "Gallery Refreshed path:" + String.valueOf(path));

                   }
               }catch (Exception e2){
                   Logger.logError(e2);
               }

             });

       }catch (Exception e1){
           Logger.logError(e1);
       }
    }
    /**
     * Scans the file with no MIME type, then deletes the MediaStore row it got back and broadcasts
     * a rescan for that uri. The file itself is left untouched; only its index entry is affected.
     */
    public void refreshGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, (path, uri) -> {
                Logger.logInfo(logTag, "Gallery Refreshed Successfully");
                try {
                    if (path != null) {
                        Logger.logInfo(logTag, "Gallery Refreshed path:" + String.valueOf(path));

                    }
                    if (uri != null) {
                        Logger.logInfo(logTag, "Gallery Refreshed uri:" + String.valueOf(uri));
                        try {
                            // Remove the scanned MediaStore entry, then broadcast a rescan of its uri.
                            getApplicationContext().getContentResolver().delete(uri, null, null);
                            // KITKAT and later use the single-file scan action; older versions
                            // send MEDIA_MOUNTED with the uri.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                try {
                                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                    mediaScanIntent.setData(uri);
                                    getApplicationContext().sendBroadcast(mediaScanIntent);
                                }catch (Exception e0){
                                    try {
                                        e0.printStackTrace();
                                    } catch (Exception e3) {
                                        Logger.logError(e3);
                                    }
                                }
                            } else {
                                try {
                                    getApplicationContext().sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", uri));
                                }catch (Exception e1){
                                    try {
                                        e1.printStackTrace();
                                    } catch (Exception e2) {
                                        Logger.logError(e2);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                } catch (Exception e2) {
                    Logger.logError(e2);
                }
            });
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * The application instance owns these lists. Setters copy into them and getters hand out the
     * live list, so any changes made by callers are shared.
     */
    private ArrayList<ImageData> wallpapers = new ArrayList<>();
    private int wallpaperPosition = 0;

    /**
     * Copies the given items into the owned list; null simply empties it.
     */
    public void setSelectedWallpapers(ArrayList<ImageData> selectedImages) {

        if (selectedImages != null) {
            selectedWallpapers.clear();
            selectedWallpapers.addAll(selectedImages);
        } else {
            selectedWallpapers.clear();
        }
    }

    public void setWallpapers(ArrayList<ImageData> wallpapers) {
        if (wallpapers != null) {
            this.wallpapers.clear();
            this.wallpapers.addAll(wallpapers);
        } else {
            this.wallpapers.clear();
        }
    }

    public ArrayList<ImageData> getWallpapers() {
        return this.wallpapers;
    }

    /**
     * Not range-checked against the list; callers must keep it within bounds.
     */
    public void setWallpaperPosition(int position) {
        this.wallpaperPosition = position;
    }

    private ArrayList<ImageData> downloadedWallpapers = new ArrayList<>();
    private int downloadedPosition = 0;

    public void setDownloadedWallpapers(ArrayList<ImageData> wallpapers) {
        if (wallpapers != null) {
            this.downloadedWallpapers.clear();
            this.downloadedWallpapers.addAll(wallpapers);
        } else {
            this.downloadedWallpapers.clear();
        }
    }

    public ArrayList<ImageData> getDownloadedWallpapers() {
        return this.downloadedWallpapers;
    }

    public void setDownloadedPosition(int position) {
        this.downloadedPosition = position;
    }

    public int getWallpaperPosition() {
        return this.wallpaperPosition;
    }

    public int getDownloadedPosition() {
        return this.downloadedPosition;
    }

    /**
     * Kept apart from the wallpaper list; setSelectedWallpapers fills it.
     */
    private ArrayList<ImageData> selectedWallpapers = new ArrayList<>();

    public ArrayList<ImageData> getSelectedWallpapers() {
        return this.selectedWallpapers;
    }

    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }



    /**
     * Builds a fresh loader configuration. The only difference between the two branches below is
     * whether the disk cache is set.
     */
    public void initImageLoader() {
        try {
            // A hidden ".cache" folder inside the app's external Pictures directory. mkdirs is
            // only attempted when it is missing, and its result is only logged.
            File cacheDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), ".cache");
            if (!cacheDir.exists()) {
                Logger.logInfo("cacheDir", "success::" + String.valueOf(cacheDir.mkdirs()) + ">>" + cacheDir.getAbsolutePath() + "<<" + " is success");
            }

            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            // Images are cached both in memory and on disk. They are decoded as ARGB_8888 with
            // EXIF orientation applied and scaled exactly to the target size.
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.considerExifParams(true);
            optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
            optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);

            DisplayImageOptions defOptions = optionsBuilder.build();
            ImageLoaderConfiguration config;
            // A later call, after the storage grant, replaces the configuration of the first.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
            // The disc cache is only used when the cache folder could be created.
            if (!cacheDir.exists()) {
                ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
                // At most three images are decoded or downloaded at the same time.
                configBuilder.threadPoolSize(3);
                configBuilder.writeDebugLogs();
                // The LRU memory cache gets an eighth of the heap, e.g. a 256 MB max heap gives 32
                // MB.
                configBuilder.memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)));
                configBuilder.defaultDisplayImageOptions(defOptions);
                config = configBuilder.build();
                ImageLoader.getInstance().init(config);
            } else {
                ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
                configBuilder.threadPoolSize(3);
                configBuilder.writeDebugLogs();
                configBuilder.memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)));
                // This disk cache has no size limit, so the folder grows until it is cleared.
                configBuilder.diskCache(new UnlimitedDiskCache(cacheDir));
                configBuilder.defaultDisplayImageOptions(defOptions);
                config = configBuilder.build();
                ImageLoader.getInstance().init(config);
            }

        } catch (Exception e1) {
            Logger.logError(e1);
        }
    }


    @Override
    public void onCreate() {

        super.onCreate();
        AudienceNetworkAds.initialize(getApplicationContext());
        try {
            // With versionCode 12 and versionName "1.2" the suffix is "(12;1.2)". It is appended
            // directly to the system http.agent with no separator and stored under "USER_AGENT".
            String userAgentSuffix = "(" + getApplicationContext().getPackageManager().getPackageInfo
                    (getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            String userAgent = System.getProperty("http.agent") + (userAgentSuffix);
            AppUtils.putStringPref(getApplicationContext(), "USER_AGENT", userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }

        // Runs before the ads-process check, so the ads process also gets a configured loader.
        initImageLoader();

        // In the ads process, onCreate stops here, so ActivityHelper and StrictMode are not set up
        // there.
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            Logger.logInfo(logTag, "isInAdsProcess:true");
            return;
        } else {
            Logger.logInfo(logTag, "isInAdsProcess:false");
        }
        Logger.logInfo(logTag, "onCreate:Complete");
        ActivityHelper.initialize(this);
        AdSettings.clearTestDevices();
        // StrictMode here only logs violations; it never crashes the app. It is on in a debuggable
        // (debug) build of the app.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }

}
