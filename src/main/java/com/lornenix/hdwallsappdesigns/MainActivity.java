/*
 * Lets the user build a photo: a cropped image from the "crop_path" extra sits behind a frame
 * overlay, with stickers and text images layered on top. Tone-curve filters can be applied to the
 * background, and the result is saved or shared as a JPEG. Startup loads a default frame through
 * loadFromUrl, which passes the bitmap to displayPhoto; after a 1500 ms delay displayPhoto sizes
 * every layer to the scaled frame, then reloads the crop file as the background through
 * loadFileImage and setBackground. Frame, sticker and text choices come back from other activities
 * in onActivityResult under request codes 212, 313 and 414. originalBitmap holds the unfiltered
 * background that FilterTask reads and the remove button restores, and activeSticker tracks the
 * sticker in edit mode.
 */
package com.lornenix.hdwallsappdesigns;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.android.hlistview.widget.HListView;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.adapter.FilterAdapter;
import com.lornenix.hdwallsappdesigns.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lornenix.hdwallsappdesigns.sticker.StickerView;
import com.lornenix.hdwallsappdesigns.util.AppLinkUtils;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;
import com.lornenix.hdwallsappdesigns.util.RequestCodes;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The listeners, tasks and loader callbacks below read and write the screen state in these fields
 * on the main thread, except for the doInBackground bodies of the tasks.
 */
public class MainActivity extends AdActivity {
    /**
     * Objects
     */
    private String TAG = MainActivity.class.getSimpleName();
    private DialogHelper dialogs = new DialogHelper();
    /**
     * Serves frames, stickers, the crop file and the share preview. loadFileImage and
     * showShareDialog purge its memory and disk entries for a file URI before loading, so a file
     * rewritten under the same path is decoded again instead of shown from cache.
     */
    private ImageLoader imageLoader;
    //--- Core
    private ImageView backgroundImage, mainFrameImage, frameButton, emojiButton, textButton, emojiRemoveButton, effectButton, saveButton, shareButton;
    /**
     * frameLayout is the view that SaveTask captures. canvasLayout holds the StickerView children,
     * which the remove button clears.
     */
    private FrameLayout frameLayout, canvasLayout;
    /**
     * setBackground sets originalBitmap, and no filter changes it, so each filter starts from it.
     * filteredBitmap holds the last filter output, or the original after a background reset.
     */
    private Bitmap originalBitmap, filteredBitmap;
    /**
     * sourceBitmap is the frame image given to displayPhoto. scaledBitmap is its frame-fitted
     * copy, and its size becomes the size of all four layers.
     */
    private Bitmap sourceBitmap, scaledBitmap;
    //--- Sticker View
    private StickerView activeSticker;
    //--- GPU
    private GPUImageToneCurveFilter toneCurveFilter;
    /**
     * Created once in onCreate and reused by every FilterTask, which reloads the curve and the
     * input image each time.
     */
    private GPUImage gpuImage;
    /**
     * Created on the first show and reused after that.
     */
    private com.android.progressview.ProgressView progressView;
    /**
     * Frame view size cached by computeScaledBitmap. Zero means not read yet, so if the view
     * measured zero the size is read again on the next call.
     */
    private int frameWidth;
    private int frameHeight;
    //--- Share Dialog
    private AlertDialog shareDialog;
    private LinearLayout effectsContainer;
    private HListView effectsList;
    //--- Filter assets list View
    private boolean filtersLoaded = false;
    private FilterAdapter effectsAdapter;
    /**
     * Listeners
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Every button first restores full overlay opacity and ends sticker editing, so no
            // edit handles or dimmed overlay are left before the next action or a save capture.
            mainFrameImage.setAlpha(1.0f);
            clearEditSelection();

            if (view == frameButton) {
                if (effectsContainer.getVisibility() == View.VISIBLE) {
                    hideView(effectsContainer);
                }
                // The picker opens only inside the callback given to processDirectAd. Code 212
                // must match the onActivityResult branch that reads "url_path".
                processDirectAd(() -> {
                    Intent intent = new Intent(getActivity(), FrameActivity.class);
                    startActivityForResult(intent, 212);
                }, 2);
            } else if (view == emojiButton) {
                if (effectsContainer.getVisibility() == View.VISIBLE) {
                    hideView(effectsContainer);
                }
                // Code 313 pairs with the onActivityResult branch that reads "sticker_path".
                processDirectAd(() -> {
                    Intent intent = new Intent(getActivity(), StickerActivity.class);
                    startActivityForResult(intent, 313);
                }, 2);
            } else if (view == textButton) {
                if (effectsContainer.getVisibility() == View.VISIBLE) {
                    hideView(effectsContainer);
                }
                // Code 414 pairs with the "text_path" branch, which decodes the returned file
                // directly.
                processDirectAd(() -> {
                    Intent intent = new Intent(getActivity(), TextActivity.class);
                    startActivityForResult(intent, 414);
                }, 2);
            } else if (view == effectButton) {
                try {
                    // loadFilterNames only starts an AsyncTask, so the flag is set before the
                    // names arrive. Later presses only toggle the panel, even if that first load
                    // failed.
                    if (!filtersLoaded) {
                        loadFilterNames();
                        filtersLoaded = true;
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
                if (effectsContainer.getVisibility() == View.VISIBLE) {
                    hideView(effectsContainer);
                } else {
                    showView(effectsContainer);
                }
            } else if (view == emojiRemoveButton) {
                if (effectsContainer.getVisibility() == View.VISIBLE) {
                    hideView(effectsContainer);
                }
                // Removes every sticker and text layer, then restores the unfiltered background:
                // from originalBitmap when one exists, otherwise by reloading the crop file. This
                // also discards any filter on screen.
                canvasLayout.removeAllViews();
                if (originalBitmap != null) {
                    setBackground(originalBitmap);
                } else {
                    loadFileImage(cropPath);
                }
            } else if (view == saveButton) {
                if (effectsContainer.getVisibility() == View.VISIBLE) {
                    hideView(effectsContainer);
                }
                // false means save and then finish; the share branch runs the same task with true
                // and continues to the share dialog. Both capture frameLayout as it currently
                // appears.
                SaveTask saveTask = new SaveTask(false);
                saveTask.execute(frameLayout);
            } else if (view == shareButton) {
                if (effectsContainer.getVisibility() == View.VISIBLE) {
                    hideView(effectsContainer);
                }
                SaveTask saveTask = new SaveTask(true);
                saveTask.execute(frameLayout);
            }
        }
    };
    //--- Touch Listener

    com.android.collageviews.MultiTouchListener.TouchCallback touchListener = new com.android.collageviews.MultiTouchListener.TouchCallback() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            // A press or drag on the background dims the overlay to 0.9 and a release restores
            // 1.0. A press also ends sticker editing, like a button tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clearEditSelection();
                mainFrameImage.setAlpha(0.9f);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mainFrameImage.setAlpha(1.0f);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mainFrameImage.setAlpha(0.9f);
            }
        }
    };
    /**
     * Built once per activity instance from the current time in whole seconds, so every save from
     * this screen passes the same name to AppUtils.saveBitmap. For example, 12345678 ms gives
     * "Sunset Photo Frame_12345".
     */
    private String outputName = "Sunset Photo Frame" + "_" + (System.currentTimeMillis() / 1000L);
    /**
     * Path from the "crop_path" launch extra. The background is reloaded from it after each frame
     * change, and by the remove button when no originalBitmap exists.
     */
    private String cropPath;
    /**
     * Filters Assets Listeners
     */
    private String[] filterNames = new String[]{};
    /**
     * filterList holds the 64 display names from buildFilterList. filterNames, above, holds the
     * raw file names from the filters asset folder. FilterTask indexes filterNames by the clicked
     * position, not filterList.
     */
    private ArrayList<String> filterList = new ArrayList<>();
    android.widget.AdapterView.OnItemClickListener effectItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long l) {
            // The adapter position is passed directly to FilterTask as the index into filterNames.
            if (adapterView == effectsList) {
                FilterTask filterTask = new FilterTask(position);
                filterTask.execute();
            }
        }
    };

    /**
     * Fades to transparent over 100 ms and sets INVISIBLE only when the animation ends; INVISIBLE
     * keeps the view's layout space. Below API 16 the view is hidden at once and its alpha is not
     * changed.
     */
    public void hideView(final View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity clears the progress view, including request codes this method
        // does not otherwise handle.
        showProgressDialog(false);
        // Each branch calls checkProcessAd(false) whether or not the user picked anything. It acts
        // only on RESULT_OK with a non-empty path extra.
        if (requestCode == 212) {
            checkProcessAd(false);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("url_path")) {
                    String url_path = data.getStringExtra("url_path");
                    if (url_path != null && url_path.length() != 0) {
                        // A new frame goes through loadFromUrl and displayPhoto, which also
                        // reloads the crop file as the background. Any filter applied earlier is
                        // therefore replaced by the unfiltered image.
                        loadFromUrl(url_path);
                    }
                }
            }
        } else if (requestCode == 313) {
            checkProcessAd(false);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("sticker_path")) {
                    String sticker_path = data.getStringExtra("sticker_path");
                    if (sticker_path != null && sticker_path.length() != 0) {
                        addStickerFromPath(sticker_path);
                    }
                }
            }
        } else if (requestCode == 414) {
            checkProcessAd(false);
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
                    String text_path = data.getStringExtra("text_path");
                    if (text_path != null && text_path.length() != 0) {
                        // Add Item to Canvas
                        try {
                            Bitmap photoImg = null;
                            // Unlike stickers, the text image is read directly from the path with
                            // BitmapFactory, not through the image loader, so no cache is
                            // involved. A null decode adds nothing.
                            photoImg = BitmapFactory.decodeFile(text_path);
                            if (photoImg != null) {
                                Logger.logDebug(TAG, "decodeFile getHeight is " + photoImg.getHeight());
                                Logger.logDebug(TAG, "decodeFile getHeight is " + photoImg.getWidth());
                                addStickerView(photoImg);
                            }
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        setContentView(R.layout.activity_main);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Without a "crop_path" extra there is nothing to edit, and the activity finishes at once.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("crop_path")) {
            cropPath = getIntent().getExtras().getString("crop_path");
            Logger.logDebug(TAG, "crop_path::" + cropPath);
            // The loader must exist before initViews runs, because initViews calls loadFromUrl at
            // its end.
            initImageLoader();
            toneCurveFilter = new GPUImageToneCurveFilter();
            gpuImage = new GPUImage(getActivity());
            //--- Initialize Views
            initViews();
            loadBannerAd();
            checkProcessAd(true);
        } else {
            finish();
        }
    }

    /**
     * Mirror of hideView. It animates alpha back to 1 over 100 ms and sets VISIBLE only once the
     * animation ends; below API 16 it just sets VISIBLE.
     */
    public void showView(final View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // Add Views
        frameLayout = findViewById(R.id.layout_main_frame);
        mainFrameImage = findViewById(R.id.img_main_frame);
        backgroundImage = findViewById(R.id.img_main_background);
        canvasLayout = findViewById(R.id.canvasView);

        // All seven toolbar buttons share buttonClickListener, which tells them apart by comparing
        // view references.
        frameButton = findViewById(R.id.img_frame);
        frameButton.setOnClickListener(buttonClickListener);
        emojiButton = findViewById(R.id.img_emoji);
        emojiButton.setOnClickListener(buttonClickListener);
        textButton = findViewById(R.id.img_textplus);
        textButton.setOnClickListener(buttonClickListener);
        effectButton = findViewById(R.id.img_effect);
        effectButton.setOnClickListener(buttonClickListener);
        emojiRemoveButton = findViewById(R.id.img_emojiremove);
        emojiRemoveButton.setOnClickListener(buttonClickListener);
        saveButton = findViewById(R.id.img_save);
        saveButton.setOnClickListener(buttonClickListener);
        shareButton = findViewById(R.id.img_share);
        shareButton.setOnClickListener(buttonClickListener);
        // Add Effects
        effectsContainer = findViewById(R.id.effects_hor);
        effectsList = findViewById(R.id.effects_layout);
        // The adapter starts empty. loadFilterNames fills it on the first effect-button press.
        effectsAdapter = new FilterAdapter(getActivity());
        effectsList.setAdapter(effectsAdapter);
        effectsList.setOnItemClickListener(effectItemClickListener);
        // Add Default Background
        loadFromUrl("drawable://2131230915");
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFilterNames() {
        // buildFilterList and the asset listing run on a background thread; the adapter gets
        // filterList only in onPostExecute on the main thread. If either step throws, the error is
        // logged and the adapter still receives whatever filterList holds.
        AsyncTask<Void, Void, Void> filterLoadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    /*
                     * Load Filters
                     */
                    buildFilterList();
                    // Lists the file names in the filters asset folder in the order the asset
                    // manager returns them. FilterTask opens "filters/" plus the name at the
                    // clicked index.
                    filterNames = getActivity().getAssets().list("filters");
                } catch (Exception e) {
                    Logger.logError(e);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(true);
            }

            @Override
            protected void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
                effectsAdapter.setItems(filterList);
                showProgressDialog(false);
            }
        };
        filterLoadTask.execute();
    }

    private void loadFileImage(String file_path) {
        Logger.logDebug(TAG, "file_path:" + file_path);
        // Removing the file URI from both caches makes the loader decode the file again, so a crop
        // rewritten under the same path shows its new contents.
        MemoryCacheUtils.removeFromCache("file://" + file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + file_path, imageLoader.getDiskCache());
        // A failed or cancelled load is only logged, and the current background stays as it is.
        imageLoader.loadImage("file://" + file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(TAG, "onLoadingStarted");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(TAG, "onLoadingCancelled");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logDebug(TAG, "onLoadingFailed");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(TAG, "Image Loaded");
                setBackground(loadedImage);
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class SaveTask extends AsyncTask<FrameLayout, Void, String> {
        /**
         * true sends the saved image to the share dialog; false shows a success message and
         * finishes the activity.
         */
        final boolean share;

        SaveTask(boolean share) {
            this.share = share;
        }

        @Override
        protected String doInBackground(FrameLayout... frameLayout) {
            String imgPath = null;
            try {
                // Runs off the main thread. Any exception leaves imgPath null, which onPostExecute
                // treats as a failed save.
                Bitmap b = AppUtils.captureLayout(frameLayout[0]);
                // Quality 100 and the "jpg" format go to AppUtils.saveBitmap under the outputName
                // shared by this activity instance.
                imgPath = AppUtils.saveBitmap(getActivity(), b, outputName, 100, "jpg");
            } catch (Exception e) {
                Logger.logDebug(TAG, e.getMessage());
            }
            return imgPath;
        }

        @Override
        protected void onPostExecute(String imgPath) {
            super.onPostExecute(imgPath);
            try {
                showProgressDialog(false);
                // A null or empty path means the capture or the save failed.
                if (imgPath != null && imgPath.length() != 0) {
                    // The follow-up runs only inside the callback given to processDirectAd. In
                    // save mode the activity finishes right after the message.
                    processDirectAd(() -> {
                        if (share) {
                            showShareDialog(imgPath);
                        } else {
                            dialogs.showMessage(getActivity(), getString(R.string.saved_success));
                            finish();
                        }
                    }, 2);
                } else {
                    dialogs.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
                }
            } catch (Exception e) {
                // An exception while handling the result shows the same failure message and is
                // logged.
                dialogs.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
                Logger.logError(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }
    }

    /**
     * Applies the selected filter asset to the background image.
     */
    @SuppressLint("StaticFieldLeak")
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {

        int position = 0;

        FilterTask(int index) {
            position = index;
        }

        @Override
        protected Bitmap doInBackground(Void... unused) {
            try {
                // The clicked position indexes the asset listing. If the listing is empty or
                // shorter than the position, this throws; the error is logged and the method
                // returns the earlier filteredBitmap.
                InputStream in = getActivity().getAssets().open("filters/" + filterNames[position]);
                toneCurveFilter.setFromCurveFileInputStream(in);
                in.close();
                // The input is always originalBitmap, so filters replace one another instead of
                // stacking.
                gpuImage.setImage(originalBitmap);
                gpuImage.setFilter(toneCurveFilter);
                filteredBitmap = gpuImage.getBitmapWithFilterApplied();
            } catch (Exception e) {
                Logger.logError(e);
            }
            // On success this is the new output. After an exception it is whatever the field held
            // before, and onPostExecute still displays it.
            return filteredBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            // Only the background view shows the result and originalBitmap is not reassigned, so
            // the remove button or a new frame brings back the unfiltered image.
            if (result != null)
                backgroundImage.setImageBitmap(result);
        }
    }

    private void buildFilterList() {
        filterList.clear();
        // Produces "filter_1" through "filter_64", 64 entries. The earlier clear stops a repeat
        // call from adding duplicates.
        for (int i = 1; i < 65; i++) {
            filterList.add("filter_" + i);
        }
    }

    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                // Dismisses the dialog if it is showing, then cancels it and drops the reference,
                // so showShareDialog always builds a fresh one.
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void initImageLoader() {
        try {
            // A failure is only logged, and imageLoader stays null for the methods that use it.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void addStickerFromPath(final String sticker_path) {
        Logger.logDebug(TAG, "sticker_path:" + sticker_path);
        // The path goes to the loader unchanged, so it must already be a URI the loader accepts.
        // The progress view covers the load, and the decoded bitmap becomes a new sticker when
        // loading completes.
        imageLoader.loadImage(sticker_path, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgressDialog(true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgressDialog(false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap photoImg) {
                showProgressDialog(false);
                // Add Item to Canvas
                if (photoImg != null) {
                    Logger.logDebug(TAG, " photoImg.getHeight():" + photoImg.getHeight());
                    Logger.logDebug(TAG, "photoImg.getWidth():" + photoImg.getWidth());
                    addStickerView(photoImg);
                }
            }
        });
    }

    public void showShareDialog(final String mediaPath) {
        try {
            // Any earlier share dialog is closed first, so only one exists at a time.
            dismissShareDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setCancelable(true);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_share_photo_layout, null);
            builder.setView(dialogView);

            if (dialogView != null) {
                ImageView crop_photo = dialogView.findViewById(R.id.crop_photo);

                // Every save from this screen reuses the same file name, so the cache entries are
                // purged before the preview loads the file again.
                MemoryCacheUtils.removeFromCache("file://" + mediaPath, imageLoader.getMemoryCache());
                DiskCacheUtils.removeFromCache("file://" + mediaPath, imageLoader.getDiskCache());
                imageLoader.displayImage("file://" + mediaPath, crop_photo);

                ImageView btn_facebook = dialogView.findViewById(R.id.share_facebook);
                // Each app button checks that its fixed package has a launchable activity, closes
                // the dialog, then calls shareToApp with that package. If the app is missing, the
                // user is asked to install it. The next four buttons repeat this pattern with
                // other packages.
                btn_facebook.setOnClickListener(view -> {
                    String appPackageName = "com.facebook.katana";
                    try {
                        if (AppUtils.hasLaunchableApp(getActivity(), appPackageName)) {
                            if (shareDialog != null && shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                            shareToApp(getActivity(), mediaPath, appPackageName);
                        } else {
                            dialogs.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                });
                ImageView btn_whatsapp = dialogView.findViewById(R.id.share_whatup);
                btn_whatsapp.setOnClickListener(view -> {
                    String appPackageName = "com.whatsapp";
                    try {
                        if (AppUtils.hasLaunchableApp(getActivity(), appPackageName)) {
                            if (shareDialog != null && shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                            shareToApp(getActivity(), mediaPath, appPackageName);
                        } else {
                            dialogs.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                });
                ImageView btn_instagram = dialogView.findViewById(R.id.share_instagram);
                btn_instagram.setOnClickListener(view -> {
                    String appPackageName = "com.instagram.android";
                    try {
                        if (AppUtils.hasLaunchableApp(getActivity(), appPackageName)) {
                            if (shareDialog != null && shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                            shareToApp(getActivity(), mediaPath, appPackageName);
                        } else {
                            dialogs.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                });
                ImageView btn_google = dialogView.findViewById(R.id.share_gplus);
                btn_google.setOnClickListener(view -> {
                    String appPackageName = "com.google.android.apps.plus";
                    try {
                        if (AppUtils.hasLaunchableApp(getActivity(), appPackageName)) {
                            if (shareDialog != null && shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                            shareToApp(getActivity(), mediaPath, appPackageName);
                        } else {
                            dialogs.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                });
                ImageView btn_twitter = dialogView.findViewById(R.id.share_twitter);
                btn_twitter.setOnClickListener(view -> {
                    String appPackageName = "com.twitter.android";
                    try {
                        if (AppUtils.hasLaunchableApp(getActivity(), appPackageName)) {
                            if (shareDialog != null && shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                            shareToApp(getActivity(), mediaPath, appPackageName);
                        } else {
                            dialogs.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                });
                ImageView btn_other = dialogView.findViewById(R.id.share_other);
                // The generic button skips the install check and passes an empty package, which
                // makes shareToApp send the image without a target package.
                btn_other.setOnClickListener(view -> {
                    try {
                        if (shareDialog != null && shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }
                        shareToApp(getActivity(), mediaPath, "");
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                });
            }
            // The click listeners read shareDialog when clicked, not when bound, so they see the
            // instance created here.
            shareDialog = builder.create();
            shareDialog.show();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Scales the source bitmap to fit the frame view, keeping its aspect ratio.
     */
    public Bitmap computeScaledBitmap() {
        // Fits the source inside the frame view. The longer side takes the frame's size first, and
        // if the derived other side overflows, both are scaled down; integer division truncates.
        // Example: 1200x800 in a 1000x900 frame gives factor 800*1000/1200 = 666, which fits, so
        // 1000x666. 2000x1000 in 400x150 gives factor 200, which exceeds 150, so the width becomes
        // 400*150/200 = 300 and the result is 300x150.
        int currentBitmapHeight = sourceBitmap.getHeight();
        int currentBitmapWidth = sourceBitmap.getWidth();
        if (frameHeight == 0) {
            frameHeight = mainFrameImage.getHeight();
        }
        if (frameWidth == 0) {
            frameWidth = mainFrameImage.getWidth();
        }
        int finalWidth = frameWidth;
        int finalHeight = frameHeight;
        if (currentBitmapWidth >= currentBitmapHeight) {
            int factor = currentBitmapHeight * finalWidth / currentBitmapWidth;
            if (factor > finalHeight) {
                finalWidth = finalWidth * finalHeight / factor;
            } else {
                finalHeight = factor;
            }
        } else {
            // The portrait case mirrors this on the height. Example: 600x900 in a 1000x900 frame
            // gives factor 600*900/900 = 600, which fits the width of 1000, so the result is
            // 600x900.
            int factor = currentBitmapWidth * finalHeight / currentBitmapHeight;
            if (factor > finalWidth) {
                finalHeight = finalHeight * finalWidth / factor;
            } else {
                finalWidth = factor;
            }
        }
        // Passing false for filter scales without bilinear filtering.
        return Bitmap.createScaledBitmap(sourceBitmap, finalWidth, finalHeight, false);
    }

    public void clearEditSelection() {
        // Only one sticker is tracked as active, so only that one needs to leave edit mode.
        if (activeSticker != null) {
            activeSticker.setInEdit(false);

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setBackground(Bitmap background) {
        // A null bitmap is ignored, and the previous background stays.
        if (background != null) {
            originalBitmap = background;
            // Resetting filteredBitmap drops the output of any earlier filter.
            filteredBitmap = originalBitmap;
            // The overlay is left at 0.9 alpha after a new background. The next button tap or
            // touch release sets it back to 1.
            mainFrameImage.setAlpha(0.9f);
            backgroundImage.setImageBitmap(originalBitmap);
            // A new MultiTouchListener is attached on every call, each bound to the same callback
            // that dims the overlay and ends sticker editing.
            backgroundImage.setOnTouchListener(new com.android.collageviews.MultiTouchListener(touchListener));
        }
    }

    public void addStickerView(final Bitmap image) {
        if (image != null) {

            // Each sticker fills canvasLayout, centred, and becomes the active one. Its listener
            // removes it from the canvas when deleted and moves edit mode to whichever sticker is
            // selected.
            final StickerView layout = new StickerView(this);
            layout.setBitmap(image);
            layout.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onStickerRemoved() {
                    canvasLayout.removeView(layout);
                }

                @Override
                public void onStickerSelected(StickerView layout) {
                    activeSticker.setInEdit(false);
                    activeSticker = layout;
                    activeSticker.setInEdit(true);
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            canvasLayout.addView(layout, params);
            setActiveSticker(layout);
        }
    }

    /**
     * Keeps at most one sticker in edit mode by clearing the previous one before marking the new
     * one.
     */
    private void setActiveSticker(StickerView sticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);

        }
        activeSticker = sticker;
        activeSticker.setInEdit(true);
    }

    /**
     * Set progress view visibility
     */
    private void showProgressDialog(boolean visible) {
        try {
            // Called from many callbacks. Hiding before anything was shown does nothing, because
            // progressView is still null, and any error is only logged.
            if (visible) {
                if (progressView == null) {
                    progressView = new com.android.progressview.ProgressView(getActivity());
                }
                progressView.setColor(R.color.progress_loader);
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void displayPhoto(Bitmap image) {
        // A null bitmap is ignored.
        if (image != null) {
            sourceBitmap = image;
            showProgressDialog(true);
            // The layout work waits 1500 ms on a Handler bound to the calling thread, with the
            // progress view shown. computeScaledBitmap then reads the frame view's size.
            new Handler().postDelayed(() -> {

                showProgressDialog(false);

                scaledBitmap = computeScaledBitmap();

                if (scaledBitmap == null) {
                    scaledBitmap = sourceBitmap;
                }
                // All four layers get the same exact size and centre gravity, so background,
                // stickers and overlay line up inside frameLayout.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
                params.gravity = Gravity.CENTER;
                frameLayout.setLayoutParams(params);
                backgroundImage.setLayoutParams(params);
                canvasLayout.setLayoutParams(params);
                mainFrameImage.setLayoutParams(params);
                mainFrameImage.setImageBitmap(scaledBitmap);
                mainFrameImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout));
                // The crop file is reloaded as the background after every frame change, which
                // replaces any filtered background.
                loadFileImage(cropPath);
            }, 1500);
        }
    }

    public void shareToApp(final Activity activity, final String mediaPath, final String packageName) {

        // Sharing stops with an alert if no network is reported, before any file or intent work.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            dialogs.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            return;
        }
        // The share work runs through processDirectAd with 0, where the other call sites pass 2.
        processDirectAd(() -> {
            try {
                final File file = new File(mediaPath);

                if (file.isFile()) {
                    // The MIME subtype is the text after the last dot: "/a/b.jpg" gives
                    // "image/jpg". A path with no dot makes substring(-1) throw, and the outer
                    // catch reports a load failure.
                    String mimeType = "image/" + mediaPath.substring(mediaPath.lastIndexOf(".")).replace(".", "");

                    Logger.logDebug(TAG, "mediaPath mimeType : " + mimeType);

                    // The scanner callback may run off the main thread, so the intent work is
                    // posted back with runOnUiThread.
                    MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, new String[]{mimeType},
                            (path, uri) -> {
                                try {
                                    // If the scanner returns no content Uri, API 24 and later use
                                    // FileProvider with the authority package name plus
                                    // ".provider"; older versions use a plain file Uri.
                                    if (uri == null) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                                        } else {
                                            uri = Uri.fromFile(file);
                                        }
                                    }
                                    final Uri picUri = uri;
                                    activity.runOnUiThread(() -> {
                                        Logger.logDebug(TAG, "picUri : " + picUri);

                                        Logger.logDebug(TAG, "picPath : " + path);

                                        // The extension comes from the path the scanner reports,
                                        // using the same after-the-last-dot rule as above.
                                        String extension = path.substring(path.lastIndexOf(".")).replace(".", "");

                                        Logger.logDebug(TAG, "picUri extension : " + extension);

                                        // "set_wallpaper" is a marker, not a real package. It
                                        // leads to an ATTACH_DATA chooser, with ACTION_VIEW as the
                                        // fallback when nothing resolves ATTACH_DATA.
                                        if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
                                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setDataAndType(picUri, "image/" + extension);
                                            intent.putExtra("mimeType", "image/" + extension);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            Intent chooser = Intent.createChooser(intent, "Set as:");
                                            // The chooser is used when at least one activity
                                            // resolves the attach intent. Otherwise the image is
                                            // opened with ACTION_VIEW.
                                            boolean useChoose = getPackageManager().queryIntentActivities(intent,
                                                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                                            if (useChoose) {
                                                activity.startActivityForResult(chooser, RequestCodes.REQUEST_CODE_SHARE);
                                            } else {
                                                Intent intentSet = new Intent();
                                                intentSet.setAction(Intent.ACTION_VIEW);
                                                intentSet.setDataAndType(picUri, "image/" + extension);
                                                intentSet.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intentSet.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                activity.startActivityForResult(intentSet, RequestCodes.REQUEST_CODE_SHARE);
                                            }
                                        } else {
                                            try {
                                                // For every non-null package except the one excluded
                                                // here, including the empty package from the generic
                                                // button, the app link is copied to the clipboard
                                                // and a message says so.
                                                if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), AppLinkUtils.getAppLink(activity));
                                                    clipboard.setPrimaryClip(clip);
                                                    dialogs.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                                                }
                                            } catch (Exception e) {
                                                Logger.logError(e);
                                            }
                                            //--- Share Image now
                                            if (packageName != null && packageName.length() != 0) {
                                                // A named package limits the send intent to that
                                                // app. With an empty package, the else branch sends
                                                // the same intent without a package, so any app that
                                                // accepts it can handle it.
                                                Intent share = new Intent(Intent.ACTION_SEND);
                                                share.putExtra(Intent.EXTRA_STREAM, picUri);
                                                share.putExtra(Intent.EXTRA_TEXT, AppLinkUtils.getAppLink(activity));
                                                share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                share.setType("image/" + extension);
                                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                share.setPackage(packageName);
                                                activity.startActivityForResult(share, RequestCodes.REQUEST_CODE_SHARE);
                                            } else {
                                                Intent share = new Intent(Intent.ACTION_SEND);
                                                share.putExtra(Intent.EXTRA_STREAM, picUri);
                                                share.putExtra(Intent.EXTRA_TEXT, AppLinkUtils.getAppLink(activity));
                                                share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                share.setType("image/" + extension);
                                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                activity.startActivityForResult(share, RequestCodes.REQUEST_CODE_SHARE);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.logError(e);
                                    dialogs.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
                                }
                            });
                }
            } catch (Exception e) {
                Logger.logError(e);
                dialogs.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
            }
        }, 0);
    }

    public void loadFromUrl(final String url_path) {
        Logger.logDebug(TAG, "url_path:" + url_path);
        // Used for the default frame and for frames picked in the frame screen. Progress shows
        // during the load, and the bitmap goes to displayPhoto, which resizes the layers and
        // reloads the background. Failures or cancellations only hide the progress view.
        imageLoader.loadImage(url_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgressDialog(true);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgressDialog(false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                showProgressDialog(false);
                if (bitmap != null) {
                    displayPhoto(bitmap);
                }
            }
        });
    }
}
