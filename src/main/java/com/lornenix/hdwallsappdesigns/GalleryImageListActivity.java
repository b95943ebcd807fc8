/*
 * Shows the photos returned by AppUtils.getSavedPhotoPaths one page at a time in a grid of eight
 * fixed ImageView slots, and opens a tapped photo in GalleryImageViewsActivity. reloadImageList
 * re-reads the path list through the activity's Handler. changePage then clears every slot, moves
 * pageIndex according to an action code and calls showPage, which loads each slot through the
 * Universal Image Loader singleton and switches that slot's spinner from the loading callbacks.
 * imagePaths, pageIndex and imageCount are shared by these methods and by the two click listeners,
 * and imageCount changes only when showPage renders a non-empty list. Clearing and rendering are
 * skipped, with an alert instead, whenever AppUtils reports no network; returning from the viewer
 * reloads the list and steps back a page if the current page now starts past the end.
 */
package com.lornenix.hdwallsappdesigns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.progressview.ProgressView;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;

import java.util.ArrayList;

public class GalleryImageListActivity extends AdActivity {

    /**
     * Tag passed to every Logger call in this activity.
     */
    private String logTag = GalleryImageListActivity.class.getSimpleName();
    /**
     * Built in the constructor with no Looper argument, so it posts to the looper of the thread
     * that constructs the activity; reloadImageList uses it to defer reading the list until the
     * current callback has returned.
     */
    private Handler handler2;
    /**
     * Saved photo paths in the order AppUtils returns them, cleared and refilled on every reload;
     * an index into this list is what the viewer receives as "start".
     */
    ArrayList<String> imagePaths;

    /**
     * Slot k, counted from 0, shows imagePaths[pageIndex * pageSize + k] while that index exists.
     */
    private ImageView firstImage, secondImage, thirdImage, fourthImage, fifthImage, sixthImage, seventhImage, eighthImage;
    private ImageView previousIcon,nextIcon;
    private FrameLayout previousButton,nextButton;

    private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5, progressBar6, progressBar7, progressBar8;

    private TextView pageText;
    private TextView noMediaText;
    private ImageLoader imageLoader;

    private ProgressView progressLoader;
    private DialogHelper alertHelper;


    /**
     * Equal to the eight slots; showPage and imageClickListener both assume exactly eight per
     * page.
     */
    private int pageSize = 8;
    /**
     * Zero-based page number; the page label shows pageIndex + 1.
     */
    private int pageIndex = 0;
    /**
     * Size of imagePaths as last recorded by showPage. It stays at its old value when the list
     * becomes empty, and stays 0 until the first non-empty render, which makes the page arrows do
     * nothing but log.
     */
    private int imageCount = 0;

    /**
     * Creates the dialog helper, handler and empty list before onCreate runs; views are bound
     * later in initViews.
     */
    public GalleryImageListActivity() {
        alertHelper = new DialogHelper();
        handler2 = new Handler();
        imagePaths = new ArrayList<>();
    }


    /**
     * A slot's tag is non-null only after showPage has filled it, because clearSlots sets it to
     * null, so taps on empty slots are only logged. The list position is pageIndex * pageSize plus
     * the slot's offset: on pageIndex 2 the third slot gives 16 + 2 = 18.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if( view.getTag() != null){
                int selected = pageIndex * pageSize;

                if (view == firstImage) {
                    selected += 0;
                } else if (view == secondImage) {
                    selected += 1;
                } else if (view == thirdImage) {
                    selected += 2;
                } else if (view == fourthImage) {
                    selected += 3;
                } else if (view == fifthImage) {
                    selected += 4;
                } else if (view == sixthImage) {
                    selected += 5;
                } else if (view == seventhImage) {
                    selected += 6;
                } else if (view == eighthImage) {
                    selected += 7;
                }
                openImageViewer(selected);
            }
            else{
                Logger.logDebug(logTag, "No photo");
            }
        }
    };


    /**
     * Next counts the current page as the last one when pageIndex equals imageCount / pageSize, or
     * when the next page would start exactly at the list end. With 20 images, index 2 stops on the
     * first test; with 16 images, index 1 stops because start 16 equals the size.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                if (imageCount != 0) {
                    if (view == nextButton) {

                        Logger.logDebug(logTag, "page number:" + (imageCount / pageSize));
                        if (pageIndex == (imageCount / pageSize)) {
                            dimNextArrow();
                        } else {
                            int start = (pageIndex + 1) * pageSize;
                            if (imagePaths.size() == start) {
                                dimNextArrow();
                            } else {
                                // Both arrows are tinted active before changePage, so
                                // updateNavigationButtons can then dim whichever ones apply to the
                                // new page.
                                enableNextArrow();
                                enablePreviousArrow();
                                changePage(1);
                            }
                        }
                    } else if (view == previousButton) {
                        // On the first page previous only dims its arrow; changePage is not
                        // called.
                        if (pageIndex == 0) {
                            dimPreviousArrow();
                        } else {
                            enableNextArrow();
                            enablePreviousArrow();
                            changePage(-1);
                        }
                    }
                } else {
                    Logger.logDebug(logTag, "total page is " + imageCount);
                }
            } else {
                // Paging is refused with a non-cancelable connection alert when no network is
                // reported, even though the images are local paths.
                alertHelper.showAlert(
                        getActivity(),
                        getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            }
        }
    };

    /**
     * Renders the current page from imagePaths into the eight slots and updates imageCount, the
     * page label and the arrow tints. An empty list shows a message instead, leaving the slots as
     * they were cleared by changePage.
     */
    private void showPage() {


        int total = imagePaths.size();
        if (total > 0) {
            imageCount = total;

            Logger.logDebug(logTag, "total images :" + imageCount);

            // The label must show the zero-based index plus one, so pageIndex 0 reads as page 1.
            pageText.setText(String.valueOf(pageIndex + 1));

            int start = pageIndex * pageSize;

            // Runs after imageCount is set, because the last-page test in updateNavigationButtons
            // reads it.
            updateNavigationButtons();

            // Each slot is filled only if the list reaches that far, so a last page holding 3
            // images fills three slots and leaves the other five as clearSlots left them. The tag
            // marks the slot as tappable, and the listener shows the slot's spinner while the
            // image loads.
            if (imagePaths.size() > start) {
                firstImage.setTag("file:///" + imagePaths.get(start));
                imageLoader.displayImage("file:///" + imagePaths.get(start), firstImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar1Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar1Visible(false);
                    }

                    // On failure the same URI is displayed once more without a listener, so a
                    // second failure changes nothing further and the spinner stays hidden.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar1Visible(false);
                        imageLoader.displayImage("file:///" + imagePaths.get(start), firstImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar1Visible(false);
                    }

                });
            }

            // Slots two to eight repeat the first slot's pattern with offsets 1 to 7, each
            // toggling its own spinner.
            if (imagePaths.size() > start + 1) {
                secondImage.setTag("file:///" + imagePaths.get(start + 1));
                imageLoader.displayImage("file:///" + imagePaths.get(start + 1), secondImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar2Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar2Visible(false);
                        imageLoader.displayImage("file:///" + imagePaths.get(start + 1), secondImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar2Visible(false);
                    }
                });
            }

            if (imagePaths.size() > start + 2) {
                thirdImage.setTag("file:///" + imagePaths.get(start + 2));
                imageLoader.displayImage("file:///" + imagePaths.get(start + 2), thirdImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar3Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar3Visible(false);
                        imageLoader.displayImage("file:///" + imagePaths.get(start + 2), thirdImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar3Visible(false);
                    }

                });
            }

            if (imagePaths.size() > start + 3) {
                fourthImage.setTag("file:///" + imagePaths.get(start + 3));
                imageLoader.displayImage("file:///" + imagePaths.get(start + 3), fourthImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar4Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar4Visible(false);
                        imageLoader.displayImage("file:///" + imagePaths.get(start + 3), fourthImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar4Visible(false);
                    }

                });
            }

            if (imagePaths.size() > start + 4) {
                fifthImage.setTag("file:///" + imagePaths.get(start + 4));
                imageLoader.displayImage("file:///" + imagePaths.get(start + 4), fifthImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar5Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar5Visible(false);
                        imageLoader.displayImage("file:///" + imagePaths.get(start + 4), fifthImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar5Visible(false);
                    }

                });
            }

            if (imagePaths.size() > start + 5) {
                sixthImage.setTag("file:///" + imagePaths.get(start + 5));
                imageLoader.displayImage("file:///" + imagePaths.get(start + 5), sixthImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar6Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar6Visible(false);
                        imageLoader.displayImage("file:///" + imagePaths.get(start + 5), sixthImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar6Visible(false);
                    }

                });
            }

            if (imagePaths.size() > start + 6) {
                seventhImage.setTag("file:///" + imagePaths.get(start + 6));
                imageLoader.displayImage("file:///" + imagePaths.get(start + 6), seventhImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar7Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar7Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar7Visible(false);
                        imageLoader.displayImage("file:///" + imagePaths.get(start + 6), seventhImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar7Visible(false);
                    }

                });
            }

            if (imagePaths.size() > start + 7) {
                eighthImage.setTag("file:///" + imagePaths.get(start + 7));
                imageLoader.displayImage("file:///" + imagePaths.get(start + 7), eighthImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgressBar8Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgressBar8Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgressBar8Visible(false);
                        imageLoader.displayImage("file:///" + imagePaths.get(start + 7), eighthImage);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setProgressBar8Visible(false);
                    }

                });
            }
        } else {
            // An empty list leaves imageCount, the page label and the arrow tints unchanged.
            alertHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
        }
    }

    /**
     * Multiplies the icon by the active tint; enablePreviousArrow and enableArrows apply the same
     * colour.
     */
    private void enableNextArrow() {
        int mColor = Color.parseColor("#EEA849");
        nextIcon.setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousArrow() {
        int mColor = Color.parseColor("#EEA849");
        previousIcon.setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Takes the library's singleton loader; any exception is logged and leaves imageLoader null.
     */
    private void initImageLoader() {

        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Only dims arrows and never re-enables them; enabling is done by enableArrows and by the next
     * and previous handlers just before they call changePage.
     */
    private void updateNavigationButtons() {
        // The last page index is (imageCount - 1) / pageSize, so 16 images give 1 and 20 give 2.
        if (pageIndex == ((imageCount - 1) / pageSize)) {
            dimNextArrow();
        }

        if (pageIndex == 0) {
            dimPreviousArrow();
        }
    }

    /**
     * Binds all views and wires both listeners. It hides the no-media text, the page label and all
     * eight spinners, tints both arrows active and then starts the first reload.
     */
    private void initViews() {
        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);

        pageText = findViewById(R.id.txt_page);
        pageText.setVisibility(View.INVISIBLE);

        nextIcon = findViewById(R.id.img_next);
        nextButton = findViewById(R.id.frm_next);
        nextButton.setOnClickListener(pageClickListener);

        previousIcon = findViewById(R.id.img_previous);
        previousButton = findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageClickListener);

        firstImage = findViewById(R.id.image01);
        firstImage.setOnClickListener(imageClickListener);

        secondImage = findViewById(R.id.image02);
        secondImage.setOnClickListener(imageClickListener);

        thirdImage = findViewById(R.id.image03);
        thirdImage.setOnClickListener(imageClickListener);

        fourthImage = findViewById(R.id.image04);
        fourthImage.setOnClickListener(imageClickListener);

        fifthImage = findViewById(R.id.image05);
        fifthImage.setOnClickListener(imageClickListener);

        sixthImage = findViewById(R.id.image06);
        sixthImage.setOnClickListener(imageClickListener);

        seventhImage = findViewById(R.id.image07);
        seventhImage.setOnClickListener(imageClickListener);

        eighthImage = findViewById(R.id.image08);
        eighthImage.setOnClickListener(imageClickListener);

        progressBar1 = findViewById(R.id.progressBar01);
        progressBar1.setVisibility(View.GONE);

        progressBar2 = findViewById(R.id.progressBar02);
        progressBar2.setVisibility(View.GONE);

        progressBar3 = findViewById(R.id.progressBar03);
        progressBar3.setVisibility(View.GONE);

        progressBar4 = findViewById(R.id.progressBar04);
        progressBar4.setVisibility(View.GONE);

        progressBar5 = findViewById(R.id.progressBar05);
        progressBar5.setVisibility(View.GONE);

        progressBar6 = findViewById(R.id.progressBar06);
        progressBar6.setVisibility(View.GONE);

        progressBar7 = findViewById(R.id.progressBar07);
        progressBar7.setVisibility(View.GONE);

        progressBar8 = findViewById(R.id.progressBar08);
        progressBar8.setVisibility(View.GONE);

        enableArrows();
        // -2 matches no page action, so the current page is loaded as is
        reloadImageList(-2);
    }

    /**
     * Shows the no-media text only when the loaded list is empty and hides it otherwise, changing
     * visibility only when it differs.
     */
    private void updateNoMediaText() {

        if (imagePaths != null && imagePaths.isEmpty()) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets every slot before a page is drawn. Each slot gets the transparent placeholder, a null
     * tag so that taps are ignored, and a cancelled display task so that a load started for the
     * previous page cannot land in it. All spinners are then hidden. One try block covers every
     * slot, so an exception partway through leaves the later slots untouched and is only logged.
     */
    private void clearSlots() {
        try {
            firstImage.invalidate();
            firstImage.setImageResource(R.drawable.transperent_full);
            firstImage.setTag(null);
            imageLoader.cancelDisplayTask(firstImage);

            secondImage.invalidate();
            secondImage.setImageResource(R.drawable.transperent_full);
            secondImage.setTag(null);
            imageLoader.cancelDisplayTask(secondImage);

            thirdImage.invalidate();
            thirdImage.setImageResource(R.drawable.transperent_full);
            thirdImage.setTag(null);
            imageLoader.cancelDisplayTask(thirdImage);

            fourthImage.invalidate();
            fourthImage.setImageResource(R.drawable.transperent_full);
            fourthImage.setTag(null);
            imageLoader.cancelDisplayTask(fourthImage);

            fifthImage.invalidate();
            fifthImage.setImageResource(R.drawable.transperent_full);
            fifthImage.setTag(null);
            imageLoader.cancelDisplayTask(fifthImage);

            sixthImage.invalidate();
            sixthImage.setImageResource(R.drawable.transperent_full);
            sixthImage.setTag(null);
            imageLoader.cancelDisplayTask(sixthImage);

            seventhImage.invalidate();
            seventhImage.setImageResource(R.drawable.transperent_full);
            seventhImage.setTag(null);
            imageLoader.cancelDisplayTask(seventhImage);

            eighthImage.invalidate();
            eighthImage.setImageResource(R.drawable.transperent_full);
            eighthImage.setTag(null);
            imageLoader.cancelDisplayTask(eighthImage);

            setProgressBar1Visible(false);
            setProgressBar2Visible(false);
            setProgressBar3Visible(false);
            setProgressBar4Visible(false);
            setProgressBar5Visible(false);
            setProgressBar6Visible(false);
            setProgressBar7Visible(false);
            setProgressBar8Visible(false);

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Multiplies the icon by the dim tint; dimPreviousArrow uses the same colour.
     */
    private void dimNextArrow() {
        int mColor = Color.parseColor("#77777777");
        nextIcon.setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
    }

    private void dimPreviousArrow() {
        int mColor = Color.parseColor("#77777777");
        previousIcon.setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * 515 is the request code openImageViewer starts the viewer with. Action 2 re-reads the list
     * and steps back a page if the current page's first index no longer exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 515) {
            checkProcessAd(false);
            reloadImageList(2);
        }
    }

    /**
     * setActivity and initImageLoader run before initViews, because initViews starts the first
     * reload, which uses getActivity() and imageLoader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        setContentView(R.layout.activity_gallery_image_list);
        setActivity(this);
        initImageLoader();
        initViews();
        loadBannerAd();
        checkProcessAd(true);
    }

    /**
     * clearSlots first cancels pending loads and hides the spinners, then releaseSlotImages drops
     * the images, both before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        clearSlots();
        releaseSlotImages();
        super.onDestroy();
    }

    /**
     * Clears all eight images three times with different setters. Each pass has its own try block,
     * so an exception in one pass is logged and does not skip the next.
     */
    public void releaseSlotImages() {
        try {
            firstImage.setImageBitmap(null);
            secondImage.setImageBitmap(null);
            thirdImage.setImageBitmap(null);
            fourthImage.setImageBitmap(null);
            fifthImage.setImageBitmap(null);
            sixthImage.setImageBitmap(null);
            seventhImage.setImageBitmap(null);
            eighthImage.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logError(e);
        }

        try {
            firstImage.setImageResource(0);
            secondImage.setImageResource(0);
            thirdImage.setImageResource(0);
            fourthImage.setImageResource(0);
            fifthImage.setImageResource(0);
            sixthImage.setImageResource(0);
            seventhImage.setImageResource(0);
            eighthImage.setImageResource(0);
        } catch (Exception e) {
            Logger.logError(e);
        }

        try {

            firstImage.setImageDrawable(null);
            secondImage.setImageDrawable(null);
            thirdImage.setImageDrawable(null);
            fourthImage.setImageDrawable(null);
            fifthImage.setImageDrawable(null);
            sixthImage.setImageDrawable(null);
            seventhImage.setImageDrawable(null);
            eighthImage.setImageDrawable(null);

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Tints both arrows active; initViews calls it before the first render, and showPage later
     * dims whichever arrows apply.
     */
    public void enableArrows() {
        int mColor = Color.parseColor("#EEA849");
        nextIcon.setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
        previousIcon.setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * index is an absolute position in imagePaths. The launch is wrapped in a Runnable and handed
     * to processDirectAd with 2. "start" and "total" are sent as strings, with total taken from
     * imageCount. Request code 515 is what onActivityResult matches.
     */
    private void openImageViewer(final int index) {
        processDirectAd(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), GalleryImageViewsActivity.class);
                intent.putExtra("start", "" + index);
                intent.putExtra("total", "" + imageCount);
                startActivityForResult(intent, 515);
            }
        }, 2);
    }

    /**
     * Creates the ProgressView once and reuses it on later calls, calling run() to show it and
     * dismiss() to hide it. The hide branch does nothing if no view was ever created, and any
     * exception is only logged.
     */
    private void toggleLoader(boolean visible) {
        try {
            if (visible) {
                if (progressLoader == null) {
                    progressLoader = new ProgressView(getActivity());
                }
                progressLoader.setColor(R.color.progress_loader);
                progressLoader.run();
            } else {
                if (progressLoader != null) {
                    progressLoader.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Spinner for slot one; each of the eight setters switches only its own bar between VISIBLE
     * and GONE.
     */
    public void setProgressBar1Visible(boolean visible) {
        if (visible) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);
        }
    }

    public void setProgressBar2Visible(boolean visible) {
        if (visible) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgressBar3Visible(boolean visible) {
        if (visible) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loader, then defers the rest to handler2. The posted task refills imagePaths only
     * when storage permission is held, so without permission the list stays empty and the no-media
     * text and message appear. It then hides the loader, renders with changePage(action) and
     * updates the no-media text last, once the list is final.
     */
    public void reloadImageList(final int action) {
        toggleLoader(true);

        handler2.post(new Runnable() {
            @Override
            public void run() {
                imagePaths.clear();
                if (hasStoragePermission()) {
                    imagePaths.addAll(AppUtils.getSavedPhotoPaths(getActivity()));
                }
                toggleLoader(false);

                changePage(action);

                updateNoMediaText();
            }
        });
    }

    /**
     * Applies an action code to pageIndex and redraws the page. With no network it clears and
     * renders nothing and shows the connection alert instead.
     */
    public void changePage(int action) {

        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                clearSlots();

                // 1: next page, -1: previous page, 0: first page,
                // 2: step back a page if the current one has no images left
                if (action == 1) {
                    pageIndex++;
                } else if (action == -1) {
                    pageIndex--;
                } else if (action == 0) {
                    pageIndex = 0;
                } else if (action == 2) {
                    // With 16 images on pageIndex 2, start is 16, which is not below the size, so
                    // previous is clicked. That click runs changePage(-1) to render pageIndex 1,
                    // and this call then carries on to showPage and renders the same page again.
                    // With 17 images, start 16 is valid and the page stays.
                    if (imagePaths.size() > 0) {
                        int start = (pageIndex) * pageSize;

                        Logger.logDebug(logTag, "filelist.size():" + imagePaths.size());
                        Logger.logDebug(logTag, "start:" + start);

                        if (imagePaths.size() > start) {
                            Logger.logDebug(logTag, "No Need previous click");
                        } else {
                            Logger.logDebug(logTag, "Need previous click");
                            previousButton.performClick();
                        }
                    } else {
                        // An empty list leaves the screen through onBackPressed; showPage still
                        // runs below and shows the no-images message.
                        getActivity().onBackPressed();
                    }
                }

                // Any other action, such as -2, leaves pageIndex unchanged and simply redraws the
                // current page.
                showPage();

            } catch (Exception e) {
                // An exception in paging or rendering is logged, leaving the slots as clearSlots
                // reset them.
                Logger.logError(e);
            }

        } else {
            alertHelper.showAlert(getActivity(),
                    getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Spinner for slot eight, driven by the listener attached in showPage.
     */
    public void setProgressBar8Visible(boolean visible) {
        if (visible) {
            progressBar8.setVisibility(View.VISIBLE);
        } else {
            progressBar8.setVisibility(View.GONE);
        }
    }

    public void setProgressBar4Visible(boolean visible) {
        if (visible) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

    public void setProgressBar7Visible(boolean visible) {
        if (visible) {
            progressBar7.setVisibility(View.VISIBLE);
        } else {
            progressBar7.setVisibility(View.GONE);
        }
    }

    public void setProgressBar6Visible(boolean visible) {
        if (visible) {
            progressBar6.setVisibility(View.VISIBLE);
        } else {
            progressBar6.setVisibility(View.GONE);
        }
    }

    /**
     * Spinner for slot five; the setters are declared out of slot order.
     */
    public void setProgressBar5Visible(boolean visible) {
        if (visible) {
            progressBar5.setVisibility(View.VISIBLE);
        } else {
            progressBar5.setVisibility(View.GONE);
        }
    }


}
