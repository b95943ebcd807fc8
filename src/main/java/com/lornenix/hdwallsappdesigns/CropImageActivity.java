/*
 * Lets the user crop and rotate one image, passed in as a file path, and returns the crop as a
 * PNG. onCreate reads the path and calls initViews, which wires the toolbar and then calls
 * loadImage. loadImage asks the media scanner for a uri and hands it to the crop view on the UI
 * thread. One shared click listener handles rotation, and the done button saves the crop off the
 * main thread. Both the RESULT_OK intent (with "image_path" and "crop_path") and the back-press
 * RESULT_CANCELED go back to the caller.
 */
package com.lornenix.hdwallsappdesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.android.progressview.ProgressView;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;
import com.lornenix.hdwallsappdesigns.util.RequestCodes;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends AdActivity {

    private String logTag = CropImageActivity.class.getSimpleName();
    private CropImageView cropImageView;
    private ImageView rotateClockwiseView;
    private ImageView rotateCounterClockwiseView;
    private ImageView cropDoneView;
    private ProgressView progressLoader;
    /**
     * Holds a file path even though it comes from the "image_uri" extra. onCreate sets it before
     * initViews, so loadImage can read it.
     */
    private String imagePath;
    /**
     * Target of the most recent save. It is assigned on the background thread just before
     * saveCroppedBitmap reads it.
     */
    private File croppedFile;

    /**
     * Writes the current crop as a PNG into croppedFile and returns its absolute path. croppedFile
     * must already be set; the crop-done task assigns it just before calling. An IOException
     * only prints its trace, so the path is still registered and returned.
     */
    private String saveCroppedBitmap() {
        Bitmap cropped = cropImageView.getCroppedBitmap();
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            // For a lossless format like PNG the quality argument is ignored, so 100 has no effect
            // on the output.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppUtils.registerFile(getActivity(), croppedFile);
        Logger.logInfo(logTag,"crop_path:"+croppedFile.getAbsolutePath());
        return croppedFile.getAbsolutePath();
    }

    /**
     * Shared by all three toolbar images and tells them apart by reference. Each view must
     * therefore be assigned in initViews before any click can match.
     */
    View.OnClickListener onCropClickListener = new View.OnClickListener() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onClick(View view) {
            // Without storage permission, request it and ignore this click.
            boolean missingPermission;
            missingPermission = !hasStoragePermission();
            if (missingPermission) {
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
            }
            if (missingPermission) {
                return;
            }
            if (view == cropDoneView) {
                try {
                    // onPreExecute shows the loader on the UI thread, doInBackground writes the
                    // file and sets the result, and onPostExecute hides the loader and finishes.
                    new AsyncTask<Void,Void,Void>(){

                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                // The name uses whole seconds, e.g. 12345678 ms gives
                                // "cropped_12345.png". Two saves within the same second get the
                                // same name, and the later one overwrites the earlier.
                                croppedFile = new File(getFilesDir(),"cropped_"+System.currentTimeMillis()/1000+".png");
                                Intent intent = new Intent();
                                intent.putExtra("image_path",imagePath);
                                intent.putExtra("crop_path", saveCroppedBitmap());
                                // If anything above throws, this is skipped but the activity still
                                // finishes, so the caller receives no "crop_path".
                                setResult(Activity.RESULT_OK,intent);
                            }catch (Exception e){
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
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            showProgressDialog(false);
                            // Finishing delivers whichever result was set to the calling activity.
                            finish();
                        }
                    }.execute();
                }catch (Exception e){
                    Logger.logError(e);
                }
            } else if (view == rotateClockwiseView) {
                try {
                    // Each click turns the image a quarter turn; four clicks return it to its
                    // start.
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                }catch (Exception e){
                    Logger.logError(e);
                }
            } else if (view == rotateCounterClockwiseView) {
                try {
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                }catch (Exception e){
                    Logger.logError(e);
                }
            }
        }
    };

    private void initViews() {
        rotateClockwiseView = findViewById(R.id.img_rotate_clockwise);
        rotateClockwiseView.setOnClickListener(onCropClickListener);
        rotateCounterClockwiseView = findViewById(R.id.img_rotate_counter_clockwise);
        rotateCounterClockwiseView.setOnClickListener(onCropClickListener);
        cropDoneView = findViewById(R.id.img_crop_done);
        cropDoneView.setOnClickListener(onCropClickListener);
        cropImageView = findViewById(R.id.cropImageView);
        // FREE lets the frame take any aspect ratio. Handles are always drawn, and guide lines
        // only while touching.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        // Must run after cropImageView is found, because the scan callback loads into it.
        loadImage();
    }

    private void loadImage() {
        Logger.logInfo(logTag,"file_path:"+this.imagePath);
        try {
            // Shown before the scan starts; the catches below hide it again when loading fails.
            showProgressDialog(true);
            File srcFile = new File(this.imagePath);
            if (srcFile.isFile()) {
                // The scan finishes asynchronously, and its callback gets the file's MediaStore
                // uri, or null.
                MediaScannerConnection.scanFile(getActivity(), new String[]{srcFile.toString()}, null, (path, uri) -> {
                    try {
                        Uri imageUri = uri;
                        // Fall back to a file-based uri when the scanner returns none.
                        if (imageUri == null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // From N on, a content uri is built through the FileProvider whose
                                // authority is the package name plus ".provider".
                                imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName()+".provider", srcFile);
                            } else {
                                imageUri = Uri.fromFile(srcFile);
                            }
                        }
                        if (imageUri != null) {
                            Uri finalUri = imageUri;
                            // The load is posted to the UI thread because it touches the view.
                            getActivity().runOnUiThread(() -> {
                                Logger.logInfo(logTag, "picUri : " + finalUri);
                                try {
                                    cropImageView.startLoad(finalUri, new CropLoadListener(this));
                                }catch (Exception e2){
                                    Logger.logError(e2);
                                }
                            });
                        }
                    }catch (Exception e1){
                        Logger.logError(e1);
                        showProgressDialog(false);
                        ToastUtil.showToast(getActivity(),getString(R.string.msg_fail_to_load_image));
                    }
                });
            }
        }catch (Exception e){
            Logger.logError(e);
            showProgressDialog(false);
            ToastUtil.showToast(getActivity(),getString(R.string.msg_fail_to_load_image));
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the loader for any returning result, whatever its request code.
        showProgressDialog(false);
    }

    @Override
    public void onBackPressed() {
        // Tells the caller that no crop was produced.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        setContentView(R.layout.activity_crop);
        setActivity(this);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        // Without the "image_uri" extra the activity finishes at once, with no views set up.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            this.imagePath = getIntent().getExtras().getString("image_uri");
            initViews();
            loadBannerAd();
        } else {
            finish();
        }
    }

    /**
     * Creates one ProgressView lazily and reuses it for later calls. Hiding is a no-op until the
     * loader has been shown once.
     */
    void showProgressDialog(boolean show) {
        try {
            if (show) {
                try {
                    if (this.progressLoader == null) {
                        this.progressLoader = new ProgressView(getActivity());
                    }
                    this.progressLoader.setColor(R.color.progress_loader);
                    this.progressLoader.run();
                } catch (Exception e) {
                    Logger.logError(e);
                }
            } else if (this.progressLoader != null) {
                this.progressLoader.dismiss();
            }
        } catch (Exception e1) {
            Logger.logError(e1);
        }
    }
}
