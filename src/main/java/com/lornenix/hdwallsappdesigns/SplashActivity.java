/*
 * Runs the app's start screen, which keeps sponsored-app data fresh and routes the user into the
 * picture flows. At start-up, onCreate clears caches when the version code changes or enough days
 * pass, then either rebuilds the list from a cached JSON response or posts retryRunnable.
 * retryRunnable fetches an FCM token, and fetchFcmToken hands it to requestAppData, whose
 * UpdateAppHandler stores the response and calls refreshAppList. The icons lead to the camera or
 * picker, then CropImageActivity (code 393), then MainActivity, with the picked file kept in
 * imageFile between results. Shared preferences carry the token, the cached response and its
 * timestamp across runs.
 */
package com.lornenix.hdwallsappdesigns;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ResponseApp;
import com.android.objects.SponsoredAppData;
import com.android.progressview.ProgressView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.adapter.SponsoredAppAdapter;
import com.lornenix.hdwallsappdesigns.cache.CacheCleaner;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lornenix.hdwallsappdesigns.api.UrlBuilder;
import com.google.gson.reflect.TypeToken;
import com.lornenix.hdwallsappdesigns.util.AdFrequency;
import com.lornenix.hdwallsappdesigns.util.AppLinkUtils;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.BackPressGuard;
import com.lornenix.hdwallsappdesigns.util.FilePathUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;
import com.lornenix.hdwallsappdesigns.util.RequestCodes;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Most screen launches go through processDirectAd, and most results end in checkProcessAd, both
 * from AdActivity. Pending start-up work runs through the inherited handler.
 */
public class SplashActivity extends AdActivity {

    ImageLoader imageLoader;
    private RecyclerView moreAppsList;
    private SponsoredAppAdapter moreAppsAdapter;
    private AsyncHttpClient httpClient;
    /**
     * Becomes true after the first token attempt, successful or not, so a failed fetch is retried
     * only once per activity instance.
     */
    boolean regIdRequested = false;
    /**
     * Makes sure requestAppData is called only once per activity instance, even when fetchFcmToken
     * finishes twice.
     */
    boolean tokenSent = false;
    private String logTag = "SplashActivity";
    /**
     * Holds the loaded native ads. adListener reads them back through getNativeAds once loading
     * succeeds.
     */
    private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);
    private AdEventListener adListener = new AdEventListener() {
        @Override
        public void onFailedToReceiveAd(Ad ad) {
            // Ad failed to load
        }

        @Override
        public void onReceiveAd(Ad ad) {
            // Ad loaded
            if (moreAppsAdapter != null) {
                // The adapter is created in onCreate. The null check covers a callback that
                // arrives before that or after it is released.
                moreAppsAdapter.addNativeAds(startAppNativeAd.getNativeAds());
            }
        }
    };
    private ProgressView progressView;
    private ImageView cameraIcon, galleryIcon, rateUsIcon, myWorkIcon, myIdeasIcon, shareAppIcon, feedbackIcon;
    /**
     * The picture being worked on. startCameraCapture sets it before the camera opens, and
     * onActivityResult may replace it from the returned Uri. openCropScreen reads it.
     */
    private File imageFile;
    private AlertDialog rateDialog;
    /**
     * The one list object handed to the adapter. refreshAppList clears and refills it in place
     * rather than replacing it, and onDestroy clears it.
     */
    private ArrayList<SponsoredAppData> sponsoredApps = new ArrayList<SponsoredAppData>();
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancels any pending start-up fetch, so a delayed token request or connection alert
            // doesn't fire on top of the screen the user just chose.
            handler.removeCallbacks(retryRunnable);
            // Closes any progress view, permission alert or rating dialog before acting on the
            // tap. A failure here is only logged, so the tap is still handled.
            try {
                showProgressDialog(false);
                permissionHelper.dismiss();
                dismissRateDialog();
            } catch (Exception e) {
                Logger.logError(e);
            }
            if (v == cameraIcon) {
                openCamera();
            } else if (v == galleryIcon) {
                openGallery();
            } else if (v == myWorkIcon) {
                openMyWork();
            } else if (v == myIdeasIcon) {
                openMyIdeas();
            } else if (v == rateUsIcon) {
                onRateUsClicked();
            } else if (v == shareAppIcon) {
                onShareAppClicked();
            } else if (v == feedbackIcon) {
                sendFeedback();
            }
        }
    };
    /**
     * Start-up step, posted with a delay from onCreate, onActivityResult (code 111) and
     * fetchFcmToken. It removes itself first, so a second posting already queued is dropped.
     */
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(retryRunnable);
            Logger.logDebug(logTag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getStringPref(getActivity(), RequestCodes.FCM_TOKEN, ""));

            // With a network, a fresh token and data request are tried. Offline, a cached response
            // is still shown, and only when there is no cache does the connection alert appear.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchFcmToken();
            } else if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0) {
                refreshAppList();
            } else {
                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }
    };

    /**
     * Safe to call when no dialog exists. The field is set to null afterwards, so later calls do
     * nothing until showRateDialog builds a new one.
     */
    private void dismissRateDialog() {
        try {
            if (rateDialog != null) {
                if (rateDialog.isShowing()) {
                    rateDialog.dismiss();
                }
                // cancel runs even after dismiss, so the dialog's cancel path also runs, not just
                // its dismiss path.
                rateDialog.cancel();
                rateDialog = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Only takes the shared ImageLoader instance; configuring it is left to the application class.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Asynchronous. The listener runs once the Firebase task finishes and, whatever the outcome,
     * may schedule one retry and start the single data request.
     */
    private void fetchFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {

            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed task keeps the old stored token, so the request below may go out with a
                // token from a previous run or an empty one.
                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        task.getException().printStackTrace();
                    }
                    Logger.logDebug(logTag, "getInstanceId failed");
                } else if (task.getResult() != null) {
                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    // An empty token is not stored, which leaves regIdRequested false and triggers
                    // the retry below.
                    if (token.length() != 0) {
                        AppUtils.putStringPref(getActivity(), RequestCodes.FCM_TOKEN, token);
                        Logger.logDebug(logTag, "FCM PackageName: " + getPackageName() + "\nToken : " + AppUtils.getStringPref(getActivity(), RequestCodes.FCM_TOKEN, ""));
                        regIdRequested = true;
                    }
                }

                try {
                    // First pass without a token: the flag is set and retryRunnable is queued for
                    // 2000 ms. On that second pass the flag is already true, so no third attempt
                    // is made. Example: two failures give exactly two Firebase calls.
                    if (!regIdRequested) {
                        Log.e(logTag, "RegID not find.");
                        regIdRequested = true;
                        handler.removeCallbacks(retryRunnable);
                        handler.postDelayed(retryRunnable, 2000);
                    } else {
                        Log.e(logTag, "RegID try completed.");
                    }
                    // Runs on the first completion even when the token is missing, so the app data
                    // is requested with whatever token is stored (possibly empty). tokenSent stops
                    // the retry's completion from sending a second request.
                    if (!tokenSent) {
                        tokenSent = true;
                        requestAppData(AppUtils.getStringPref(getActivity(), RequestCodes.FCM_TOKEN, ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Without storage permission this only asks for it; onRequestPermissionsResult calls this
     * method again with PERMISSION_MY_WORK once it is granted. The result comes back as code 616.
     */
    public void openMyWork() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_MY_WORK);
        } else {
            processDirectAd(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), GalleryImageListActivity.class);
                    startActivityForResult(intent, 616);
                }
            }, 2);
        }
    }

    /**
     * The first branch runs once per version code. The second clears caches when more days than
     * clear_data_count have passed since the last stamp in last_user_update.
     */
    public void checkForUpdate() {
        // The key ends with the version code, so a new version finds no stored value, reads the
        // default true and takes the full reset once.
        if (AppUtils.getBooleanPref(getActivity(), RequestCodes.UPDATE_CHECK + AppUtils.getVersionCode(getActivity()), true)) {
            AppUtils.putBooleanPref(getActivity(), RequestCodes.UPDATE_CHECK + AppUtils.getVersionCode(getActivity()), false);

            Logger.logDebug(logTag, "checkForUpdate");
            try {
                // Clearing the stored token means the cached-response path in onCreate is skipped,
                // so this start fetches a new token and fresh data.
                AppUtils.putStringPref(getActivity(), RequestCodes.FCM_TOKEN, "");

                CacheCleaner cacheCleaner = new CacheCleaner(getActivity());
                cacheCleaner.clean();

                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    // The date is stamped only when the ImageLoader instance was obtained, so a
                    // failed clear is retried on a later start.
                    AppUtils.putStringPref(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        } else {
            // When nothing has been stamped yet, a fixed old default date is used, so the day gap
            // is large and the caches are cleared.
            String lastUpdate = AppUtils.getStringPref(getActivity(), "last_user_update", "01-01-2016");
            String curUpdate = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
            // Both dates are rewritten from dd-MM-yyyy to yyyy-MM-dd before the day gap is
            // computed.
            int day = AppUtils.daysBetween(AppUtils.reformatDate(lastUpdate, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.reformatDate(curUpdate, "dd-MM-yyyy", "yyyy-MM-dd"));
            Logger.logDebug(logTag, "last_update:" + lastUpdate);
            Logger.logDebug(logTag, "current_update:" + curUpdate);
            Logger.logDebug(logTag, "day_different:" + day);

            // Strictly greater than. With clear_data_count unset (2), a gap of 3 days clears the
            // caches and a gap of 2 does not.
            if (day > AppUtils.getIntPref(getActivity(), "clear_data_count", 2)) {
                try {
                    CacheCleaner cacheCleaner = new CacheCleaner(getActivity());
                    cacheCleaner.clean();

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    if (imageLoader != null) {
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                        AppUtils.putStringPref(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }
    }

    /**
     * Checks the network first, then builds a send intent with the feedback address and a subject
     * made from a prefix and the app name.
     */
    public void sendFeedback() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            String mailSubject = "Feedback for " + AppLinkUtils.getFeedbackPrefix(getActivity()) + " " + getString(R.string.app_name);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppLinkUtils.getFeedbackEmail(getActivity())});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);

            // Of all activities that can handle the intent, the last one whose package ends in
            // ".gm" or whose class name contains "gmail" is picked.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(emailIntent, 0);

            ResolveInfo emailAppResolver = null;

            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    emailAppResolver = info;
                }
            }

            // With no match the intent stays implicit and the system resolves it. If nothing can
            // handle it, the exception from startActivityForResult is caught and logged below.
            if (emailAppResolver != null) {
                ActivityInfo activityInfo = emailAppResolver.activityInfo;
                emailIntent.setClassName(activityInfo.packageName, activityInfo.name);
            }

            // Code 108 brings the user back through onActivityResult to checkProcessAd(false).
            startActivityForResult(emailIntent, 108);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * The dialog is shown only with a network, since its positive button opens the store listing.
     */
    public void onRateUsClicked() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            showRateDialog();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Sharing is offered only with a network. Otherwise the same connection alert as in feedback
     * and rating is shown.
     */
    public void onShareAppClicked() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            AppLinkUtils.shareApp(getActivity());
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Rebuilds the screen from the stored configuration. It is called from the cached path at
     * start, after a good response, and after a failure when a cached response exists.
     */
    public void refreshAppList() {
        try {
            // All four configuration loads run before any ad or list decision below reads the
            // preferences they may set.
            AdFrequency.loadConfig(getActivity());
            AdFrequency.loadAdConfig(getActivity());
            AdFrequency.loadAppConfig(getActivity());
            AdFrequency.loadExtraConfig(getActivity());

            // Clears facebook_ad only when show_progress is on and checkInstallSource reports an
            // installer outside its list. That call also logs the install source once.
            if (AppUtils.getBooleanPref(getActivity(), "show_progress", false) && !checkInstallSource(getActivity()) && AppUtils.getBooleanPref(getActivity(), "facebook_ad", false)) {
                AppUtils.putBooleanPref(getActivity(), "facebook_ad", false);
            }

            // Cleared and refilled in place, so the adapter keeps the same list object it got in
            // onCreate.
            sponsoredApps.clear();
            sponsoredApps.addAll(AdFrequency.getSponsoredApps(getActivity()));
            if (sponsoredApps.size() > 0) {
                Logger.logDebug(logTag, "moreAppData:" + sponsoredApps.size());
                moreAppsAdapter.setApps(sponsoredApps);
            } else {
                moreAppsAdapter.setApps(sponsoredApps);
            }

            // A prompt from the configuration cancels any pending start-up retry, so the
            // connection alert can't appear over it.
            if (AdFrequency.shouldShowPrompt(getActivity())) {
                handler.removeCallbacks(retryRunnable);
                permissionHelper.showPrompt(getActivity());
            }

            // Native ads are requested only with a network and the startapp_ad flag. Three ads are
            // asked for with bitmaps downloaded, and adListener appends them to the adapter.
            if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.getBooleanPref(getActivity(), "startapp_ad", false)) {
                startAppNativeAd.loadAd(new NativeAdPreferences()
                        .setAdsNumber(3)                // Load 3 Native Ads
                        .setAutoBitmapDownload(true)    // Retrieve Images object
                        .setPrimaryImageSize(2), adListener);
            }

            // Both ad calls come from AdActivity. true is passed here, while returns from other
            // screens pass false.
            loadNativeAd();
            checkProcessAd(true);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Any earlier rating dialog is closed first, so at most one is referenced by rateDialog.
     */
    public void showRateDialog() {
        try {
            dismissRateDialog();

            // Both the title and description resources are format strings that take the app name
            // as their argument.
            String rateMessage = String.format(getString(R.string.rate_us_title), "" + getString(R.string.app_name));
            String rateDesc = String.format(getString(R.string.rate_us_desc), "" + getString(R.string.app_name));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(rateMessage);
            builder.setMessage(rateDesc);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_rate_us, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AppLinkUtils.openStore(getActivity(), getPackageName());
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_remind_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                }
            });

            // Kept in rateDialog so dismissRateDialog can close it from a tap, a result or
            // onDestroy.
            rateDialog = builder.create();
            rateDialog.show();
            // AlertDialog creates its buttons only when shown, so getButton is called after
            // show(). Before that it returns null, and setTextColor would throw into the catch
            // below.
            Button positiveButton = rateDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(getResources().getColor(R.color.clr_button_positive));
            Button negativeButton = rateDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(getResources().getColor(R.color.clr_button_negative));
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Sorts results by request code. Screens that return to home pass through
     * checkProcessAd(false), and the image flow moves on from capture or pick to crop to editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Any progress view or permission alert still open is closed before the result is
            // handled.
            showProgressDialog(false);
            permissionHelper.dismiss();
        } catch (Exception e) {
            Logger.logError(e);
        }
        // 108 comes back from feedback, the privacy policy and the editor, 717 from ideas, and 616
        // from saved work.
        if (requestCode == 108 || requestCode == 717 || requestCode == 616) {
            checkProcessAd(false);
        } else if (requestCode == 111) {
            // Re-runs the start-up fetch one second after returning with code 111.
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 1000);
        } else if (requestCode == 191) {
            // A cancelled capture goes back to the ad check instead of cropping.
            if (resultCode == RESULT_OK) {
                // If the file prepared in startCameraCapture is missing, the path is taken from
                // the Uri the camera returned, when it maps to a real file.
                if (imageFile == null || !imageFile.exists()) {
                    if (data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        Logger.logDebug(logTag, "fileUri Temp : " + fileUri.getPath());
                        String realPath = FilePathUtils.getPath(getActivity(), fileUri);
                        if (realPath != null && realPath.length() != 0) {
                            imageFile = new File(realPath);
                            Logger.logDebug(logTag, "fileUri : " + imageFile.getAbsolutePath());
                        }
                    }
                }
                // Called even when no file was found. openCropScreen then shows the
                // missing-picture message.
                openCropScreen();
            } else {
                checkProcessAd(false);
            }
        } else if (requestCode == 292) {
            // Picker result: a Uri that maps to a file path is used directly, and any other Uri is
            // copied into a new JPEG.
            if (resultCode == RESULT_OK) {
                // A successful result with no data Uri neither crops nor runs the ad check.
                if (data != null && data.getData() != null) {
                    Uri fileUri = data.getData();
                    String realPath = FilePathUtils.getPath(getActivity(), fileUri);
                    if (realPath != null && realPath.length() != 0) {
                        imageFile = new File(realPath);
                        Logger.logDebug(logTag, "fileUri : " + imageFile.getAbsolutePath());
                    } else {
                        try (InputStream in = getContentResolver().openInputStream(fileUri)) {
                            // When the Uri has no file path, the image is decoded and saved as a
                            // new JPEG. saveBitmapToFile returns an empty path on a write error,
                            // and openCropScreen then shows a message because no such file
                            // exists. So it does when the content can't be opened or decoded.
                            String file_path = saveBitmapToFile(BitmapFactory.decodeStream(in));
                            imageFile = new File(file_path);
                        } catch (Exception e) {
                            imageFile = null;
                            e.printStackTrace();
                        }
                    }

                    openCropScreen();
                }
            } else {
                checkProcessAd(false);
            }
        } else if (requestCode == 393) {
            // The crop screen must return both non-empty paths. Otherwise nothing happens and the
            // user stays on this screen.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    String crop_path = data.getStringExtra("crop_path");
                    String image_path = data.getStringExtra("image_path");
                    if (crop_path != null && crop_path.length() != 0 && image_path != null && image_path.length() != 0) {
                        Logger.logDebug(logTag, "crop_path::" + crop_path);
                        Logger.logDebug(logTag, "image_path::" + image_path);
                        openEditor(image_path, crop_path);
                    }
                }
            } else {
                checkProcessAd(false);
            }
        }
    }

    /**
     * Exiting takes two back presses within the 3000 ms window. The first only arms the guard and
     * shows the exit message.
     */
    @Override
    public void onBackPressed() {
        if (BackPressGuard.isArmed()) {
            setResult(RESULT_OK);
            // RESULT_OK is set before finishing, so a caller that started this activity for a
            // result sees a normal exit.
            super.onBackPressed();
        } else {
            BackPressGuard.arm(3000);
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is set up before setContentView, with its own splash and automatic
        // interstitials turned off.
        ActivityHelper.initialize(this);

        StartAppSDK.init(SplashActivity.this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        setContentView(R.layout.activity_splash);
        setActivity(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // With permission already granted, the pictures directory is looked up once at start
        // (passing false).
        if (hasStoragePermission()) {
            AppUtils.getPicturesDirectory(getActivity(), false);
        }

        // A launch from a notification carries notify_open, which is logged as a content event.
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().containsKey("notify_open")) {
                String notify_str = this.getIntent().getExtras().getString("notify_open");
                Logger.logDebug(logTag, "notify_open::" + notify_str);
                logContentEvent("notify_open", "Notification");
            }
        }

        // This runs before initImageLoader, so the caches are cleared before the instance used by
        // the adapter is taken.
        checkForUpdate();
        initImageLoader();

        cameraIcon = findViewById(R.id.img_camera);
        galleryIcon = findViewById(R.id.img_gallery);
        myWorkIcon = findViewById(R.id.img_my_work);
        myIdeasIcon = findViewById(R.id.img_my_ideas);
        rateUsIcon = findViewById(R.id.img_rateus);
        shareAppIcon = findViewById(R.id.img_shareapp);
        feedbackIcon = findViewById(R.id.img_feedback);

        cameraIcon.setOnClickListener(clickListener);
        myWorkIcon.setOnClickListener(clickListener);
        galleryIcon.setOnClickListener(clickListener);
        myIdeasIcon.setOnClickListener(clickListener);
        feedbackIcon.setOnClickListener(clickListener);
        shareAppIcon.setOnClickListener(clickListener);
        rateUsIcon.setOnClickListener(clickListener);

        // A horizontal list of sponsored apps. It starts empty and fills when refreshAppList runs.
        moreAppsList = findViewById(R.id.list_more_apps);
        moreAppsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Uses the imageLoader from initImageLoader. It stays null if ImageLoader.getInstance
        // threw.
        moreAppsAdapter = new SponsoredAppAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);
        moreAppsAdapter.setApps(sponsoredApps);
        // Tapping a sponsored app opens it when a launchable copy is installed, and otherwise
        // opens its store page.
        moreAppsAdapter.setOnAppOpenListener(new SponsoredAppAdapter.OnAppOpenListener() {
            @Override
            public void onAppOpen(SponsoredAppData data) {
                if (data != null) {
                    if (AppUtils.hasLaunchableApp(getActivity(), data.package_name)) {
                        AppLinkUtils.openApp(getActivity(), data.package_name);
                    } else {
                        AppLinkUtils.openStore(getActivity(), data.package_name);
                    }
                }
            }
        });

        // The privacy text is underlined over its full length. If that fails, the view keeps its
        // layout text but stays clickable.
        TextView tv = findViewById(R.id.txt_privacy_policy);
        String strPolicy = "";
        try {
            strPolicy = getString(R.string.privacy_policy);
            SpannableString content = new SpannableString(strPolicy);
            content.setSpan(new UnderlineSpan(), 0, strPolicy.length(), 0);
            tv.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The policy URL opens in a viewer with code 108, so coming back runs
        // checkProcessAd(false) like feedback.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(AppLinkUtils.getPrivacyPolicyUrl(getActivity()))), 108);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        });


        // The cache path needs both a stored response and a stored FCM token. Clearing the token
        // in checkForUpdate therefore forces a fresh fetch on the next start.
        if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0 && AppUtils.getStringPref(getActivity(), RequestCodes.FCM_TOKEN, "").length() != 0) {
            // last_responce_update_date is stored only after a good response sent with a non-empty
            // token. Until then it reads "0".
            String last_update = AppUtils.getStringPref(getActivity(), "last_responce_update_date", "0");
            String curUpdate = "" + System.currentTimeMillis();
            long timeDiff = AppUtils.parseLongDifference(last_update, curUpdate);
            Logger.logDebug(logTag, "last_update:" + last_update);
            Logger.logDebug(logTag, "current_update:" + curUpdate);
            Logger.logDebug(logTag, "hour_different:" + timeDiff);

            // The cache is used only when the gap is positive and below last_update_data_interval
            // (default 3,600,000 ms, one hour). Example: a gap of 1,800,000 ms refreshes from
            // cache, while 4,000,000 ms posts the fetch after 100 ms.
            if (timeDiff < AppUtils.getLongPref(getActivity(), "last_update_data_interval", 60 * 60 * 1000) && timeDiff > 0) {
                refreshAppList();
            } else {
                handler.removeCallbacks(retryRunnable);
                handler.postDelayed(retryRunnable, 100);
            }
        } else {
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 100);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Removing the callback first keeps a queued start-up fetch from running against a
            // destroyed activity.
            handler.removeCallbacks(retryRunnable);
            showProgressDialog(false);
            permissionHelper.dismiss();
            dismissRateDialog();
            sponsoredApps.clear();
            // The adapter is released and detached so the list no longer holds it. A failure at
            // any step is caught, and super.onDestroy still runs.
            moreAppsAdapter.release();
            moreAppsList.removeAllViewsInLayout();
            moreAppsList.setAdapter(null);
        } catch (Exception e) {
            Logger.logError(e);
        }
        super.onDestroy();
    }

    /**
     * The stored permission state is checked instead of grantResults. If it is still missing,
     * nothing is reopened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (hasStoragePermission()) {
            // With storage now allowed, the application's image loader is set up again before any
            // screen that loads images opens.
            try {
                ((MyApplication) getActivity().getApplicationContext()).initImageLoader();
            } catch (Exception e) {
                Logger.logError(e);
            }

            // Re-runs the action that asked for permission, matched by its request code.
            if (requestCode == RequestCodes.PERMISSION_MY_WORK) {
                openMyWork();
            } else if (requestCode == RequestCodes.PERMISSION_MY_IDEAS) {
                openMyIdeas();
            } else if (requestCode == RequestCodes.PERMISSION_GALLERY) {
                openGallery();
            } else if (requestCode == RequestCodes.PERMISSION_CAMERA) {
                openCamera();
            }
        }
    }

    /**
     * Needs imageFile to name an existing file. The crop screen gets its absolute path as
     * image_uri, and its result returns as code 393.
     */
    public void openCropScreen() {
        if (imageFile != null && imageFile.exists()) {
            String file_path = imageFile.getAbsolutePath();
            Logger.logDebug(logTag, "file_path::" + file_path);
            processDirectAd(new Runnable() {
                @Override
                public void run() {
                    Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
                    cropIntent.putExtra("image_uri", file_path);
                    startActivityForResult(cropIntent, 393);
                }
            }, 2);
        } else {
            // Reached after a failed capture, an undecodable pick, or a write error in
            // saveBitmapToFile, all of which leave no file behind.
            permissionHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Creates the target file before the camera opens, so the full picture is written there and
     * read back through imageFile under code 191.
     */
    public void startCameraCapture() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera activity is kept out of recents and asked to finish once the capture is
            // done.
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            cameraIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            imageFile = AppUtils.createImageFile(getActivity());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.logDebug(logTag, "SDK >= N " + Build.VERSION_CODES.N);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", imageFile));
            } else {
                Logger.logDebug(logTag, "SDK: " + Build.VERSION.SDK_INT);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            }
            startActivityForResult(cameraIntent, 191);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Any app that returns image content can answer. The result comes back as code 292.
     */
    public void openImagePicker() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * After the permission is granted, onRequestPermissionsResult calls this again with
     * PERMISSION_CAMERA.
     */
    public void openCamera() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_CAMERA);
        } else {
            startCameraCapture();
        }
    }

    public void openGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_GALLERY);
        } else {
            openImagePicker();
        }
    }

    /**
     * Same pattern as openMyWork, but opens the ideas list, which returns as code 717.
     */
    public void openMyIdeas() {
        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_MY_IDEAS);
        } else {
            processDirectAd(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), DashboardImageListActivity.class);
                    startActivityForResult(intent, 717);
                }
            }, 2);
        }
    }

    /**
     * Passes both the original and the cropped path to MainActivity. Its result, code 108, leads
     * to the ad check.
     */
    private void openEditor(final String filePath, final String cropPath) {

        if (!hasStoragePermission()) {
            requestStoragePermission(RequestCodes.PERMISSION_EDITOR);
        } else {
            try {
                processDirectAd(new Runnable() {
                    @Override
                    public void run() {
                        Intent editorIntent = new Intent(getActivity(), MainActivity.class);
                        editorIntent.putExtra("image_path", filePath);
                        editorIntent.putExtra("crop_path", cropPath);
                        startActivityForResult(editorIntent, 108);
                    }
                }, 2);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * true shows the shared progress view, building it on first use. false dismisses it if one
     * exists. Errors are only logged.
     */
    private void showProgressDialog(boolean status) {
        if (status) {
            try {
                if (progressView == null) {
                    progressView = new ProgressView(getActivity());
                }
                progressView.setColor(R.color.progress_loader);
                progressView.setCancelable(true);
                progressView.run();
            } catch (Exception e) {
                try {
                    Logger.logError(e);
                } catch (Exception e1) {
                    Logger.logError(e1);
                }
            }
        } else {
            try {
                if (progressView != null) {
                    progressView.dismiss();
                }
            } catch (Exception e) {
                try {
                    Logger.logError(e);
                } catch (Exception e1) {
                    Logger.logError(e1);
                }
            }
        }
    }

    /**
     * Compresses to JPEG at quality 90 in memory, then writes the bytes to a new file from
     * createImageFile. It returns the absolute path, or "" on an IOException.
     */
    public String saveBitmapToFile(Bitmap bitmap) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A null bitmap throws here, before any file is created. The caller in onActivityResult
        // catches that and sets imageFile to null.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File outputFile = null;
        try {
            outputFile = AppUtils.createImageFile(getActivity());
            FileOutputStream fo = new FileOutputStream(outputFile);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }

            if (outputFile != null) {
                // Tells the media scanner about the new JPEG so gallery apps can list it.
                MediaScannerConnection.scanFile(this, new String[]{outputFile.getPath()}, new String[]{"image/jpeg"}, null);
                Logger.logInfo(logTag, "File Saved::--->" + outputFile.getAbsolutePath());
            }
            if (outputFile != null) {
                return outputFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The empty path gives a File that doesn't exist, so openCropScreen shows its message.
        return "";
    }

    /**
     * Posts the app-data request with parameters from UrlBuilder. Offline, the connection alert is
     * shown only when there is no cached response to fall back on.
     */
    public void requestAppData(String token) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = UrlBuilder.getParams(getActivity());
                // Requests still in flight from an earlier client are cancelled, so only the
                // newest response reaches UpdateAppHandler.
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // A new client each time, with fixNoHttpResponseException off and the default HTTP
                // and HTTPS ports.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureHttpClient(getActivity(), httpClient);
                httpClient.post(getActivity(), UrlBuilder.getAppDataUrl(), params, new UpdateAppHandler(token));
            } catch (Exception e) {
                Logger.logError(e);
            }
        } else {
            if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() == 0) {
                permissionHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), true);
            }
        }
    }

    /**
     * Logs the install source as an event once, guarded by the "Install Store" flag, and returns
     * true only when the installer is one of the two listed packages. If the lookup throws, it
     * also returns true.
     */
    public boolean checkInstallSource(Context context) {
        try {
            boolean isXDForce = true;
            final List<String> NO_XD = new ArrayList<String>(Arrays.asList(new String[]{"com.android.vending", "com.google.android.feedback"}));
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

            // A null installer means no store recorded the install, and it is logged as "Unknown".
            if (installer != null && NO_XD.contains(installer)) {
                if (!AppUtils.getBooleanPref(getActivity(), "Install Store", false)) {
                    AppUtils.putBooleanPref(getActivity(), "Install Store", true);
                    logContentEvent("Install From Play Store", installer);
                }
            } else if (installer != null) {
                if (!AppUtils.getBooleanPref(getActivity(), "Install Store", false)) {
                    AppUtils.putBooleanPref(getActivity(), "Install Store", true);
                    logContentEvent("Install From Other Store", installer);
                }
            } else {
                if (!AppUtils.getBooleanPref(getActivity(), "Install Store", false)) {
                    AppUtils.putBooleanPref(getActivity(), "Install Store", true);
                    logContentEvent("Install From Other Store", "Unknown");
                }
            }

            if (installer != null && NO_XD.contains(installer)) {
                return isXDForce;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.logError(e);
            return true;
        }
    }

    /**
     * Response callbacks for requestAppData. They carry the token that was sent, so a successful
     * response is stamped only when a real token went with it.
     */
    private class UpdateAppHandler extends AsyncHttpResponseHandler {

        private String fcmToken;

        UpdateAppHandler(String token) {
            this.fcmToken = token;
        }

        /**
         * On failure, the screen falls back to the cached response when one exists. Otherwise the
         * list stays empty.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Logger.logDebug(logTag, "error:" + error.getMessage());
            showProgressDialog(false);
            // The progress view was shown only when there was no cache, and it is now closed
            // whether or not a cache exists.
            if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0)

            {
                refreshAppList();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            showProgressDialog(false);
        }

        /**
         * Shows the progress view only on a first run with no cached response. Later starts update
         * in the background.
         */
        @Override
        public void onStart() {
            super.onStart();
            if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() == 0) {
                showProgressDialog(true);
            }
        }

        /**
         * The body is decoded with the charset named in lbl_utf8 and parsed with Gson. Only
         * statuscode 1 replaces the cache.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String jsonString = new String(responseBody, getString(R.string.lbl_utf8));
                if (jsonString.length() > 0) {
                    Logger.logDebug(logTag, "UpdateAppData length:" + jsonString.length());
                    Logger.logDebug(logTag, "UpdateAppData response:" + jsonString);
                    Type responseType = new TypeToken<ResponseApp>() {
                    }.getType();
                    Gson parser = new Gson();
                    ResponseApp response = parser.fromJson(jsonString, responseType);
                    if (response != null) {
                        // Any other status code leaves the old cache and the list as they were.
                        if (response.statuscode == 1) {
                            // Without a token the timestamp is not written, so onCreate won't take
                            // the cache path on a later start and will fetch again.
                            if (fcmToken != null && fcmToken.length() != 0)
                            {
                                Log.e(logTag, "UpdateAppData Try Complete With Fcm Token");
                                AppUtils.putStringPref(getActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
                            } else {
                                Log.e(logTag, "UpdateAppData Try Complete Without Fcm Token");
                            }
                            // The raw JSON is stored before refreshAppList runs, so the
                            // configuration loads there can see the new data.
                            AppUtils.putStringPref(getActivity(), "last_responce_data", jsonString);
                            refreshAppList();
                        }
                    }
                } else {
                    // An empty body counts as no update, and the list is rebuilt from the cache
                    // when one exists.
                    if (AppUtils.getStringPref(getActivity(), "last_responce_data", "").length() != 0)

                    {
                        refreshAppList();
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }
}
