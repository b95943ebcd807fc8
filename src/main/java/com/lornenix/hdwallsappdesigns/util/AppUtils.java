/*
 * Static helpers shared across the app: typed reads and writes to one private preferences file
 * named after the package, file handling in a subfolder of the app-specific pictures directory,
 * network and package checks, date and number helpers, and setup of an HTTP client. getDeviceId
 * uses the preference helpers to create and store a random id once, and configureHttpClient sends
 * that id, a stored token and a stored user agent with each request. isPhotoSaved and
 * findPhotoPath look for a name built from a fixed prefix plus an image's id and name, and
 * getSavedPhotoPaths lists files with that prefix, all in the subfolder saveBitmap writes into.
 * Helpers that build that subfolder path create it first if it is missing. Most helpers catch
 * exceptions, log them and return a fallback value instead of throwing.
 */
package com.lornenix.hdwallsappdesigns.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.objects.ImageData;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.MyApplication;
import com.lornenix.hdwallsappdesigns.ads.AdUnitIds;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class AppUtils {

    /**
     * Log tag used by getDeviceId and joinStrings; it is public, static and not final.
     */
    public static String TAG = "Utils";

    public static String getStringPref(final Context context, String key, String defValue) {
        SharedPreferences prefs;
        // Every preference helper here uses this same file, so string, int, long and boolean
        // values share one key space. Reading a key with a getter of another type throws
        // ClassCastException, and the getters do not catch it.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static void putStringPref(final Context context, final String name, final String value) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(name, value);
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a read right after this call already sees the new value.
            editor.apply();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static String getVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.logError(e);
        }
        // Returned when the package info cannot be read.
        return "Undefined";
    }

    public static ArrayList<String> getSavedPhotoPaths(final Context context) {
        ArrayList<String> pic_paths = new ArrayList<>();
        // Same subfolder that getPicturesDirectory, findPhotoPath and saveBitmap use.
        File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Example Studio");
        if (!directory.exists()) {
            boolean success = directory.mkdirs();
            Logger.logDebug("savePicture", "success::" + success + ">>" + directory.getAbsolutePath() + "<< is success");
        }

        if (directory.exists() && directory.isDirectory()) {
            File[] fileList = directory.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    String path = file.getAbsolutePath();
                    if (path.contains("Sunset Photo Frame")) {
                        // Only names that start with the prefix are kept; such a path always
                        // passes the contains check above as well.
                        if (file.getName().startsWith("Sunset Photo Frame")) {
                            pic_paths.add(path);
                        }
                    }
                }
            }
        }

        // Reverses the order listFiles returned; the result is empty when the folder is missing,
        // cannot be listed or holds no matching file.
        Collections.reverse(pic_paths);
        return pic_paths;
    }

    public static File createImageFile(final Context context) {
        File imageFile = null;
        try {
            // The timestamp uses the device locale and default time zone, to the second.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "IMG_" + timeStamp + "_";
            // createTempFile adds its own unique part between the prefix and ".jpg", so two calls
            // within the same second still get different files.
            imageFile = File.createTempFile(imageFileName, ".jpg",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            e.printStackTrace();
        }

        assert imageFile != null;
        Logger.logDebug("getOutputImageFileUri", "image_path:" + imageFile.getAbsolutePath());
        return imageFile;
    }

    public static String getDeviceId(final Context context) {
        // Returned only if reading or storing the preference throws.
        String deviceId = "No DeviceId";
        try {
            // An empty stored value means no id has been made yet. The first call creates a random
            // UUID and saves it, so later calls return the same id until app data is cleared.
            String storedId = AppUtils.getStringPref(context, "device_id", "");
            if (storedId.length() == 0) {
                storedId = UUID.randomUUID().toString();
                AppUtils.putStringPref(context, "device_id", storedId);
            }
            if (storedId.length() > 0) {
                deviceId = storedId;
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
        Logger.logDebug(TAG, "getUserId:" + deviceId);
        return deviceId;
    }

    public static boolean isNetworkAvailable(final Context context) {
        boolean connected = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Below API 23 the older NetworkInfo type check is used. From API 23 the active
                // network's transports are checked instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        // Only Wi-Fi and mobile count as connected; any other network type leaves
                        // the result false.
                        connected = networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                                networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
                    }
                } else {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        // A network with only other transports, such as Ethernet, is reported as
                        // not connected.
                        connected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    }
                }
            }

        } catch (final Exception e) {
            Logger.logError(e);
        }
        return connected;
    }

    public static int getIntPref(final Context context, String key, int defValue) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public static void unregisterFile(Context context, File file) {
        try {
            ((MyApplication) context.getApplicationContext()).refreshGallery(file);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static long getLongPref(final Context context, String key, long defValue) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }

    public static void putIntPref(final Context context, final String name, final int value) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(name, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static boolean getBooleanPref(final Context context, String key, Boolean defValue) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    public static boolean removeDownloadedFile(Context context, File file) {
        try {
            // A missing file is not an error here: the path is still passed to unregisterFile
            // below.
            if (file.exists()) {
                Logger.logDebug("removeFromDownload", "exists");
                boolean deleted = file.delete();
                if (deleted) {
                    Logger.logDebug("removeFromDownload", " deleted from download folder");
                }
            } else {
                Logger.logDebug("removeFromDownload", " file not exist to delete from download folder");
            }

            // Runs whether or not the delete succeeded.
            unregisterFile(context, file);
        } catch (Exception e) {
            Logger.logError(e);
        }
        // True when no file is left at the path, deleted now or missing before.
        return !file.exists();
    }

    public static void putLongPref(final Context context, final String name, final long value) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(name, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Returns the subfolder's absolute path, or an empty string when it neither exists nor can be
     * created.
     */
    public static String getPicturesDirectory(final Context context, boolean show_dialog) {
        String picDirPath = "";

        File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Example Studio");
        if (!directory.exists()) {
            boolean success = directory.mkdirs();
            Logger.logDebug("savePicture", "success::" + success + ">>" + directory.getAbsolutePath() + "<< is success");
        }

        if (directory.exists()) {
            picDirPath = directory.getAbsolutePath();
        } else {
            // The dialog needs a context that can show windows, such as an Activity; if building
            // or showing it fails, the error is only logged and the empty path is still returned.
            if (show_dialog) {
                try {
                    AlertDialog.Builder alert_dialog_builder;

                    alert_dialog_builder = new AlertDialog.Builder(context);
                    alert_dialog_builder.setMessage(R.string.sdcard_scan_message);
                    alert_dialog_builder.setCancelable(true);
                    alert_dialog_builder.setPositiveButton(R.string.btn_sdcard_scan,
                            (dialog, id) -> {
                                if (dialog != null) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        Logger.logError(e);
                                    }
                                }
                            });
                    alert_dialog_builder.setNegativeButton(R.string.btn_cancel,
                            (dialog, id) -> {
                                if (dialog != null) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        Logger.logError(e);
                                    }
                                }
                            });

                    AlertDialog alert_dialog = alert_dialog_builder.create();
                    alert_dialog.show();
                    // AlertDialog returns its buttons only after show(), so the colors are set
                    // after that call.
                    alert_dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.clr_button_positive));
                    alert_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.clr_button_negative));
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }

        return picDirPath;
    }

    public static void putBooleanPref(final Context context, final String name, final Boolean value) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(name, value);
            editor.apply();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public static int getVersionCode(final Context context) {
        int version_code = 0;
        try {
            // Falls back to 0 when the package info cannot be read.
            version_code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.logError(e);
        }

        return version_code;
    }

    public static void registerFile(Context context, File file) {
        try {
            ((MyApplication) context.getApplicationContext()).scanImageFile(file);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Trims each item, joins with commas, then strips every space left, inner ones included: [" a
     * b ", "c"] becomes "a b,c" and then "ab,c". An empty list gives "".
     */
    static String joinStrings(ArrayList<String> stringArrayList) {
        StringBuilder builder = new StringBuilder();
        for (String string : stringArrayList) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(string.trim());
        }

        String returnedItems = builder.toString().replace(" ", "");
        Logger.logDebug(TAG, "returnedItems:" + returnedItems);
        return returnedItems;
    }

    public static Bitmap captureLayout(FrameLayout imageFrame) {
        Bitmap bitmap = null;
        try {
            // Returns null if any step throws, for instance when the view has no drawing cache to
            // copy.
            imageFrame.buildDrawingCache();
            // The bitmap is created before the cache is destroyed on the next line.
            bitmap = Bitmap.createBitmap(imageFrame.getDrawingCache());
            imageFrame.destroyDrawingCache();
        } catch (Exception e) {
            Logger.logError(e);
        }
        return bitmap;
    }

    /**
     * Returns current minus post time: "1500" and "1200" give 300. Null, empty or non-numeric
     * input, or an overflowing value, gives 0.
     */
    public static long parseLongDifference(String hidden_post_time, String server_public_current_time) {
        try {
            if (hidden_post_time == null || hidden_post_time.length() == 0)
                return 0;

            if (server_public_current_time == null || server_public_current_time.length() == 0)
                return 0;

            return Long.parseLong(server_public_current_time) - Long.parseLong(hidden_post_time);
        } catch (Exception e) {
            Logger.logError(e);
        }
        return 0;
    }

    public static boolean isPhotoSaved(Activity act, ImageData post) {
        try {
            // Name is prefix, underscore, image id, underscore, image name, ".jpg"; findPhotoPath
            // builds the same name.
            String photoname = "Sunset Photo Frame" + "_"
                    + post.id + "_"
                    + post.name + ".jpg";
            // Passes false so that checking for a saved photo never shows the missing-folder
            // dialog.
            File sdcardPicFile = new File(AppUtils.getPicturesDirectory(act, false), photoname);
            Logger.logDebug("isPhotoExistInSDCard", "photoname:" + photoname);
            Logger.logDebug("isPhotoExistInSDCard", "file:" + sdcardPicFile.getAbsolutePath());

            if (sdcardPicFile.exists()) {
                Logger.logDebug("isPhotoExistInSDCard", "file exists:" + sdcardPicFile.getAbsolutePath());
                return true;
            }

        } catch (Exception e) {
            Logger.logError(e);
        }
        return false;
    }

    /**
     * True for directories as well as files.
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static String findPhotoPath(Context context, ImageData post) {
        String photoname;

        try {
            photoname = "Sunset Photo Frame" + "_"
                    + post.id + "_"
                    + post.name + ".jpg";

            File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Example Studio");
            if (!directory.exists()) {
                boolean success = directory.mkdirs();
                Logger.logDebug("savePicture", "success::" + success + ">>" + directory.getAbsolutePath() + "<< is success");
            }

            if (directory.exists() && directory.isDirectory()) {
                File[] fileList = directory.listFiles();
                if (fileList != null) {
                    for (File file : fileList) {
                        String path = file.getAbsolutePath();
                        // A substring match on the full path; the first matching entry in listing
                        // order is returned, and null if none matches.
                        if (path.contains(photoname)) {
                            return path;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    /**
     * Writes into the shared subfolder as file_name plus "." plus ext, and returns the path only
     * after a successful write and registerFile; null on any failure or when the folder is
     * missing.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, final String file_name, int compress_value, String ext) {
        String imagePath = null;

        File picturesDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Example Studio");
        if (!picturesDir.exists()) {
            boolean success = picturesDir.mkdirs();
            Logger.logDebug("savePicture", "success::" + success + ">>" + picturesDir.getAbsolutePath() + "<< is success");
        }

        if (picturesDir.exists()) {
            File file = new File(picturesDir, file_name + "." + ext);
            try {
                // createNewFile returns false for an existing file, but FileOutputStream still
                // opens and truncates it, so an existing image is overwritten.
                boolean success = file.createNewFile();
                Logger.logDebug("savePicture", "create_new_file:" + success);
                FileOutputStream ostream;
                ostream = new FileOutputStream(file);

                try {
                    // "png" and any unknown extension are written as PNG and only "jpg" as JPEG,
                    // so an unknown ext keeps its name but holds PNG data. compress_value is the
                    // 0–100 quality, which PNG ignores.
                    if (ext.equalsIgnoreCase("png"))
                        bitmap.compress(Bitmap.CompressFormat.PNG, compress_value, ostream);
                    else if (ext.equalsIgnoreCase("jpg"))
                        bitmap.compress(Bitmap.CompressFormat.JPEG, compress_value, ostream);
                    else
                        bitmap.compress(Bitmap.CompressFormat.PNG, compress_value, ostream);

                    ostream.close();
                    // The write is complete before the file is registered.
                    registerFile(context, file);
                    imagePath = file.toString();
                } catch (Exception e) {
                    Logger.logError(e);
                } finally {
                    // Closed on a failed write too; closing again after success does nothing.
                    ostream.close();
                }
            } catch (IOException e) {
                Logger.logError(e);
            }
        } else {
            Logger.logDebug("savePicture", "file not saved");
        }

        return imagePath;
    }


    static int randomInt(int maxVal) {
        // Scales Math.random() to [0, maxVal + 1), rounds, then clamps. With maxVal = 2 the scaled
        // value lies in [0, 3), rounds to 0–3, and 3 is clamped to 2, so the result lies in
        // 0..maxVal.
        return Math.min(Math.round((float) (0 + Math.random() * (maxVal + 1))), maxVal);
    }

    static long randomLong(long minVal, long maxVal) {
        // Truncates minVal plus a scaled random value. With minVal = 5 and maxVal = 7 the value
        // lies in [5, 8), truncates to 5–7, and the min keeps it at most maxVal.
        return Math.min((long) (minVal + Math.random() * (maxVal - minVal + 1)), maxVal);
    }

    /**
     * Same joining as joinStrings, applied to each image's id: trim, comma-join, then remove every
     * remaining space.
     */
    public static String joinImageIds(ArrayList<ImageData> posts) {
        StringBuilder builder = new StringBuilder();
        for (ImageData imageData : posts) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(imageData.id.trim());
        }

        String returnedItems = builder.toString().replace(" ", "");
        Logger.logDebug("", "" + returnedItems);
        return returnedItems;
    }

    public static String getContextName(Context context) {
        if (context == null)
            return "null";
        // The application context has no screen name, so it is reported as "unknown"; any other
        // context gives its class's simple name.
        if (context == context.getApplicationContext())
            return "unknown";

        return context.getClass().getSimpleName();
    }

    /**
     * Parses "yyyy-MM-dd" and returns whole days from the first date to the second. A first date
     * three days earlier gives 3, and swapping the dates gives -3. A parse failure returns 0.
     */
    public static int daysBetween(String first_date, String second_date) {
        Date d1 = null;
        Date d2 = null;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Whole dates are read as UTC midnights, so a daylight-saving change in between (a 23 or
        // 25 hour day) does not drop or add a day.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        long day = 0;

        try {
            d1 = format.parse(first_date);
            d2 = format.parse(second_date);

            //in milliseconds
            if (d1 != null && d2 != null) {
                long diff = d2.getTime() - d1.getTime();
                // Integer division by the milliseconds in a day; both dates are UTC midnights, so
                // the difference divides evenly.
                day = diff / (24 * 60 * 60 * 1000);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        return (int) day;
    }

    /**
     * Parses with from_format and prints with to_format, both in the device locale; returns an
     * empty string when parsing fails.
     */
    public static String reformatDate(String date, String from_format, String to_format) {
        String returned_date = "";

        SimpleDateFormat format_from = new SimpleDateFormat(from_format, Locale.getDefault());

        try {
            Date d1 = format_from.parse(date);
            SimpleDateFormat format_to = new SimpleDateFormat(to_format, Locale.getDefault());
            if (d1 != null) {
                returned_date = format_to.format(d1);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        return returned_date;
    }

    public static String formatDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());

        try {
            // Formats in the device locale and default time zone; 0 ms is the epoch in that zone.
            return formatter.format(new Date(milliSeconds));
        } catch (Exception e) {
            Logger.logError(e);
            return "";
        }
    }

    public static boolean hasLaunchableApp(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent i = pm.getLaunchIntentForPackage(packageName);
            // True only when the package has a launch intent and at least one activity answers it
            // under MATCH_DEFAULT_ONLY.
            return (i != null) && !pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any exception stops the remaining steps, while headers already added stay on the client.
     */
    public static void configureHttpClient(final Activity activity, final AsyncHttpClient client) {
        try {
            final AdUnitIds adUnitIds = new AdUnitIds();

            // An unset preference sends an empty user agent.
            String USER_AGENT = AppUtils.getStringPref(activity, "USER_AGENT", "");
            client.setUserAgent(USER_AGENT);

            // Timeout in milliseconds: 60000 is 60 seconds.
            client.setTimeout(60000);
            client.setEnableRedirects(true);

            // The token header is added only when a non-empty token is stored.
            if (AppUtils.getStringPref(activity, "token", "").length() > 0)
                client.addHeader(adUnitIds.getTokenHeader(), AppUtils.getStringPref(activity, "token", ""));

            client.addHeader(adUnitIds.getAppHeader(), adUnitIds.getAppHeaderValue());
            client.addHeader(adUnitIds.getPackageHeader(), activity.getPackageName());

            // May create and store the device id on first use, as in getDeviceId.
            client.addHeader(adUnitIds.getDeviceIdHeader(), AppUtils.getDeviceId(activity));
            client.addHeader(adUnitIds.getVersionHeader(), "1");

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

}
