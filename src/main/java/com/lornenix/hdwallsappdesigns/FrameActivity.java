/*
 * Shows images listed by a server as pages of eight thumbnails, lets the user step between pages,
 * and hands the tapped image's URL back to the calling activity as its result. onCreate restores
 * any list saved on the application object, then initViews wires the views and calls loadPage.
 * loadPage first shifts currentPage and clears the eight slots. It then either draws the page from
 * imageDataList or posts a request for it. PageResponseHandler appends the reply and draws the
 * page, or reverses the shift when no images arrive. These steps share imageDataList, totalCount,
 * currentPage and pageRequestPending.
 */
package com.lornenix.hdwallsappdesigns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.progressview.ProgressView;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.api.UrlBuilder;
import com.lornenix.hdwallsappdesigns.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.reflect.TypeToken;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FrameActivity extends AdActivity {

    /**
     * The eight slots of one page. showCurrentPage fills them in order from the page's first list
     * index, and resetSlots empties them all.
     */
    private ImageView thumbnail1;
    private ImageView thumbnail2;
    private ImageView thumbnail3;
    private ImageView thumbnail4;
    private ImageView thumbnail5;
    private ImageView thumbnail6;
    private ImageView thumbnail7;
    private ImageView thumbnail8;
    /**
     * The icons only take colour filters; the FrameLayouts around them take the clicks.
     */
    private ImageView previousIcon;
    private ImageView nextIcon;
    private FrameLayout previousButton;
    private FrameLayout nextButton;
    /**
     * progressBar1 to progressBar8 pair with thumbnail1 to thumbnail8 by number, each switched by
     * its own setProgressNVisible method.
     */
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private ProgressBar progressBar5;
    private ProgressBar progressBar6;
    private ProgressBar progressBar7;
    private ProgressBar progressBar8;
    private String logTag = FrameActivity.class.getSimpleName();
    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * Every image received so far, appended in the order pages were fetched. Item i belongs to
     * page i / 8 at offset i % 8, so with 20 items index 19 is the fourth thumbnail of page 2. The
     * list is also saved on the application object by storeImageList and read back by
     * loadFromApplication.
     */
    private ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();
    /**
     * showCurrentPage sets each thumbnail's ImageData as its view tag, and resetSlots sets it to
     * null. A tap on an empty slot, or on one not yet filled, therefore only logs and returns
     * nothing.
     */
    View.OnClickListener imageClickListener = src -> {
        ImageData imageData = (ImageData) src.getTag();
        if (imageData != null) {
            returnImageResult(imageData);
        } else {
            Logger.logDebug(logTag, "No photo");
        }
    };
    private TextView pageText;
    /**
     * The library's shared loader, set by initImageLoader; it stays null if getInstance threw.
     */
    private ImageLoader imageLoader;

    /**
     * A new client is made for each page request. The field keeps the latest one so the next
     * request and onDestroy can cancel whatever it still has running.
     */
    private AsyncHttpClient httpClient;
    /**
     * True from a page request's post until its reply. loadPage does nothing meanwhile, so each
     * page is appended before the next one is asked for.
     */
    private boolean pageRequestPending;

    /**
     * One listener serves both buttons and tells them apart by comparing the clicked view with
     * nextButton and previousButton.
     */
    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The network check comes first, so with no connection a press only shows the alert
            // and leaves currentPage and the slots untouched.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            // A totalCount of 0 means no total has been received or restored yet, so either button
            // falls through to loadPage(0) and fetches page 0 instead of paging.
            if (totalCount != 0) {
                // Logs totalCount / pageSize, which is 2 for 20 images.
                Logger.logDebug(logTag, "page number:" + ((totalCount / pageSize)));
                if (v == nextButton) {
                    // Integer division gives the last page index. 20 images give 19 / 8 = 2, the
                    // page holding indices 16 to 19, and 16 images give 15 / 8 = 1. On that page
                    // next only greys its icon and loads nothing.
                    if (currentPage == ((totalCount - 1) / pageSize)) {
                        dimNextIcon();
                    } else {
                        // Both icons are lit before the move; showCurrentPage then greys whichever
                        // end the new page reaches.
                        highlightPreviousIcon();
                        highlightNextIcon();
                        loadPage(1);
                    }
                } else if (v == previousButton) {
                    // On page 0, previous only greys its icon and loads nothing.
                    if (currentPage == 0) {
                        dimPreviousIcon();
                    } else {
                        highlightNextIcon();
                        highlightPreviousIcon();
                        loadPage(-1);
                    }
                }
            } else {
                Logger.logDebug(logTag, "total page is " + (totalCount));
                loadPage(0);
            }
        }
    };
    /**
     * One page equals the eight thumbnail slots. A different size needs matching views and slot
     * code in showCurrentPage.
     */
    private int pageSize = 8;
    /**
     * Zero-based page index. loadPage changes it before any request is sent, and
     * PageResponseHandler moves it back when that request yields no images.
     */
    private int currentPage = 0;
    /**
     * Total image count from the last successful reply, or restored from the application object; 0
     * means unknown. loadPage treats the list as complete when this equals imageDataList.size(),
     * which lets a short last page be drawn from the list.
     */
    private int totalCount = 0;
    /**
     * Created by toggleLoading on first use and reused for later requests.
     */
    private ProgressView progressView;

    /**
     * MULTIPLY scales the icon's pixels by this colour. highlightPreviousIcon and
     * highlightNavigationIcons use the same value, while the dim methods swap in a different one.
     */
    private void highlightNextIcon() {
        int color = Color.parseColor("#EEA849");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void highlightPreviousIcon() {
        int color = Color.parseColor("#EEA849");
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * If getInstance throws, the error is logged and imageLoader stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception exception) {
            Logger.logError(exception);
        }
    }

    /**
     * Only greys icons; lighting them again is left to the navigation listener and
     * highlightNavigationIcons. Java division truncates toward zero, so a totalCount of 0 gives -1
     * / 8 = 0 and page 0 greys next.
     */
    private void updateNavigationButtons() {
        // Greys next on the last page and previous on page 0. With 5 images, 4 / 8 = 0, so page 0
        // greys both.
        if (currentPage == ((totalCount - 1) / pageSize))
            dimNextIcon();
        if (currentPage == 0)
            dimPreviousIcon();
    }

    /**
     * Initialize the views for catalog screen
     */
    private void initViews() {
        //---- text page
        pageText = findViewById(R.id.txt_page);
        // The page number text stays hidden, although showCurrentPage still updates its text.
        pageText.setVisibility(View.INVISIBLE);
        //--- next button---
        nextIcon = findViewById(R.id.img_next);
        nextButton = findViewById(R.id.frm_next);
        // Both buttons get the same listener, which branches on the clicked view.
        nextButton.setOnClickListener(navigationClickListener);
        //---- previous button---
        previousIcon = findViewById(R.id.img_previous);
        previousButton = findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navigationClickListener);
        //---- thumbnail1---
        thumbnail1 = findViewById(R.id.image01);
        // All eight thumbnails share imageClickListener, which reads the slot's ImageData tag
        // rather than its position.
        thumbnail1.setOnClickListener(imageClickListener);
        //---- thumbnail2---
        thumbnail2 = findViewById(R.id.image02);
        thumbnail2.setOnClickListener(imageClickListener);
        //---- thumbnail3---
        thumbnail3 = findViewById(R.id.image03);
        thumbnail3.setOnClickListener(imageClickListener);
        //---- thumbnail4---
        thumbnail4 = findViewById(R.id.image04);
        thumbnail4.setOnClickListener(imageClickListener);
        //---- thumbnail5---
        thumbnail5 = findViewById(R.id.image05);
        thumbnail5.setOnClickListener(imageClickListener);
        //---- thumbnail6---
        thumbnail6 = findViewById(R.id.image06);
        thumbnail6.setOnClickListener(imageClickListener);
        //---- thumbnail7---
        thumbnail7 = findViewById(R.id.image07);
        thumbnail7.setOnClickListener(imageClickListener);
        //---- thumbnail8---
        thumbnail8 = findViewById(R.id.image08);
        thumbnail8.setOnClickListener(imageClickListener);
        //---- progress1---
        progressBar1 = findViewById(R.id.progressBar01);
        // Progress bars start hidden. Each one is shown only while its slot's image is loading.
        progressBar1.setVisibility(View.GONE);
        //---- progress2---
        progressBar2 = findViewById(R.id.progressBar02);
        progressBar2.setVisibility(View.GONE);
        //---- progress3---
        progressBar3 = findViewById(R.id.progressBar03);
        progressBar3.setVisibility(View.GONE);
        //---- progress4---
        progressBar4 = findViewById(R.id.progressBar04);
        progressBar4.setVisibility(View.GONE);
        //---- progress5---
        progressBar5 = findViewById(R.id.progressBar05);
        progressBar5.setVisibility(View.GONE);
        //---- progress6---
        progressBar6 = findViewById(R.id.progressBar06);
        progressBar6.setVisibility(View.GONE);
        //---- progress7---
        progressBar7 = findViewById(R.id.progressBar07);
        progressBar7.setVisibility(View.GONE);
        //---- progress8---
        progressBar8 = findViewById(R.id.progressBar08);
        progressBar8.setVisibility(View.GONE);
        //--- highlight both navigation buttons
        highlightNavigationIcons();
        //----- check network connection---
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // -2 matches none of loadPage's cases, so currentPage keeps its value, 0 on a new
            // screen. Page 0 is drawn from the restored list when that list covers it, and
            // requested otherwise.
            loadPage(-2);
        } else {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Greys the previous icon until a navigation press or highlightNavigationIcons lights it
     * again.
     */
    private void dimPreviousIcon() {
        int color = Color.parseColor("#77777777");
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Show the images of the current page
     */
    private void showCurrentPage() {
        //---- check not empty
        if (imageDataList.size() > 0) {

            // Shown one-based, so page 0 reads as 1.
            pageText.setText(String.valueOf(currentPage + 1));
            // First list index of the page, so page 2 starts at 16. It is final because every
            // listener below captures it.
            final int position = currentPage * pageSize;
            /// grey out navigation buttons at the first and last page
            updateNavigationButtons();
            //--- set the image path---
            if (imageDataList.size() > position) {
                //---- thumbnail1---
                thumbnail1.setTag(imageDataList.get(position));
                // Each slot is filled only when the list reaches its index. With 20 items on page
                // 2, slots one to four get indices 16 to 19, and slots five to eight keep the
                // transparent image and null tag that resetSlots left.
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position)), thumbnail1, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Slot one uses setProgress1Visible, which drives progressBar1. Slots two
                        // to eight have their own setters.
                        setProgress1Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress1Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress1Visible(false);
                        // After a failure the image is requested once more without a listener.
                        // This second try shows no progress bar, and if it also fails no further
                        // retry follows.
                        imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position)), thumbnail1);
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        setProgress1Visible(false);
                    }
                });
            }
            // Slots two to eight repeat slot one's steps at offsets 1 to 7, each with its own
            // progress setter.
            if (imageDataList.size() > position + 1) {
                //---- thumbnail2---
                thumbnail2.setTag(imageDataList.get(position + 1));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 1)), thumbnail2, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress2Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress2Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress2Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 1)), thumbnail2);
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        setProgress2Visible(false);
                    }
                });
            }

            if (imageDataList.size() > position + 2) {
                //---- thumbnail3---
                thumbnail3.setTag(imageDataList.get(position + 2));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 2)), thumbnail3, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress3Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress3Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress3Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 2)), thumbnail3);
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        setProgress3Visible(false);
                    }
                });
            }
            if (imageDataList.size() > position + 3) {
                //---- thumbnail4---
                thumbnail4.setTag(imageDataList.get(position + 3));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 3)), thumbnail4, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress4Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress4Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress4Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 3)), thumbnail4);
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        setProgress4Visible(false);
                    }
                });
            }
            if (imageDataList.size() > position + 4) {
                //---- thumbnail5---
                thumbnail5.setTag(imageDataList.get(position + 4));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 4)), thumbnail5, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress5Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress5Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress5Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 4)), thumbnail5);
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        setProgress5Visible(false);
                    }
                });
            }
            if (imageDataList.size() > position + 5) {
                //---- thumbnail6---
                thumbnail6.setTag(imageDataList.get(position + 5));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 5)), thumbnail6, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress6Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress6Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress6Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 5)), thumbnail6);
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        setProgress6Visible(false);
                    }
                });
            }
            if (imageDataList.size() > position + 6) {
                //---- thumbnail7---
                thumbnail7.setTag(imageDataList.get(position + 6));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 6)), thumbnail7, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress7Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress7Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress7Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 6)), thumbnail7);
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        setProgress7Visible(false);
                    }
                });
            }
            // Offset 7 is the page's last index, pageSize - 1.
            if (imageDataList.size() > position + 7) {
                //---- thumbnail8---
                thumbnail8.setTag(imageDataList.get(position + 7));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 7)), thumbnail8, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress8Visible(true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress8Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress8Visible(false);
                        imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(position + 7)), thumbnail8);
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        setProgress8Visible(false);
                    }
                });

            }
        } else {
            // An empty list shows the no-images message and leaves the slots and icons as they
            // were.
            dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        // The layout is set before initViews looks up views in it.
        setContentView(R.layout.activity_frame);
        setActivity(this);
        initImageLoader();
        // The stored list and total are restored before initViews calls loadPage. Page 0 can then
        // be drawn without a request when the application object already holds it.
        loadFromApplication(getActivity());
        //---- init views---
        initViews();
        loadNativeBannerAd();
        checkProcessAd(true);
    }

    @Override
    public void onDestroy() {
        // The slots are emptied and their pending image loads cancelled before the request client
        // is dropped and the activity torn down.
        resetSlots();
        clearSlotImages();
        // A page request still out is dropped, so its reply cannot reach the closed screen.
        if (httpClient != null) {
            httpClient.cancelRequests(getActivity(), true);
        }
        super.onDestroy();
    }

    /**
     * Toggle visibility of progress view
     */
    private void toggleLoading(boolean isLoading) {
        // Exceptions from the progress view are logged and swallowed, so they do not stop the
        // response handler callback that called this.
        try {
            if (isLoading) {
                // One ProgressView is created lazily and reused for each request.
                if (progressView == null) progressView = new ProgressView(getActivity());
                progressView.setColor(R.color.progress_loader);
                progressView.run();
            } else {
                if (progressView != null) progressView.dismiss();
            }
        } catch (Exception exception) {
            Logger.logError(exception);
        }
    }

    /**
     * Returns all eight slots to empty: transparent image, no tag, pending load cancelled and
     * progress bar hidden. All of it sits in one try, so an exception partway skips the remaining
     * steps.
     */
    private void resetSlots() {
        try {
            //---- thumbnail1---
            thumbnail1.invalidate();
            thumbnail1.setImageResource(R.drawable.transperent_full);
            thumbnail1.setTag(null);
            // Cancelling the display task stops a load started for the previous page from landing
            // on this view once it shows another page.
            imageLoader.cancelDisplayTask(thumbnail1);
            //---- thumbnail2---
            thumbnail2.invalidate();
            thumbnail2.setImageResource(R.drawable.transperent_full);
            thumbnail2.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail2);
            //---- thumbnail3---
            thumbnail3.invalidate();
            thumbnail3.setImageResource(R.drawable.transperent_full);
            thumbnail3.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail3);
            //---- thumbnail4---
            thumbnail4.invalidate();
            thumbnail4.setImageResource(R.drawable.transperent_full);
            thumbnail4.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail4);
            //---- thumbnail5---
            thumbnail5.invalidate();
            thumbnail5.setImageResource(R.drawable.transperent_full);
            thumbnail5.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail5);
            //---- thumbnail6---
            thumbnail6.invalidate();
            thumbnail6.setImageResource(R.drawable.transperent_full);
            thumbnail6.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail6);
            //---- thumbnail7---
            thumbnail7.invalidate();
            thumbnail7.setImageResource(R.drawable.transperent_full);
            thumbnail7.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail7);
            //---- thumbnail8---
            thumbnail8.invalidate();
            thumbnail8.setImageResource(R.drawable.transperent_full);
            thumbnail8.setTag(null);
            imageLoader.cancelDisplayTask(thumbnail8);
            //--- progress visibility
            setProgress1Visible(false);
            setProgress2Visible(false);
            setProgress3Visible(false);
            setProgress4Visible(false);
            setProgress5Visible(false);
            setProgress6Visible(false);
            setProgress7Visible(false);
            setProgress8Visible(false);
        } catch (Exception exception) {
            Logger.logError(exception);
        }
    }

    /**
     * Greys the next icon; it stays grey until a navigation press or highlightNavigationIcons
     * lights it again.
     */
    private void dimNextIcon() {
        int color = Color.parseColor("#77777777");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }


    /**
     * Shows the second slot's bar, or hides it with GONE so it takes no layout space. The other
     * slots use matching setters.
     */
    public void setProgress2Visible(boolean visible) {
        if (visible) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgress3Visible(boolean visible) {
        if (visible) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    /**
     * load a page of images
     *
     * @param pageIndex 1 next, -1 previous, 0 first page, other values keep the current page
     */
    public void loadPage(int pageIndex) {
        // While a reply is awaited, every call returns here before resetSlots or any change to
        // currentPage. Presses made during a load are dropped, not queued.
        if (pageRequestPending) {
            return;
        }
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                //---- pageIndex 0 first,1 next,-1 previous---
                resetSlots();
                if (pageIndex == 1) {
                    currentPage++;
                } else if (pageIndex == -1) {
                    currentPage--;
                } else if (pageIndex == 0) {
                    currentPage = 0;
                }
                // One past the page's last index. For page 1 this is 16, so with 16 or more items
                // loaded the page is drawn from the list without a request.
                int pageEnd = (currentPage * pageSize) + pageSize;
                //---- check the image available in imagelist---
                if (imageDataList.size() >= pageEnd) {
                    showCurrentPage();
                } else {
                    //----- check the total count---start is zero---
                    if ((totalCount != 0) && (totalCount == imageDataList.size())) {
                        // A short last page counts as loaded when the list holds totalCount items.
                        // With totalCount 20 and 20 items, page 2 has pageEnd 24 but is still
                        // drawn from the list.
                        showCurrentPage();
                    } else {
                        //----- check network connection---
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            // Asks for pageSize items starting at offset pageSize * currentPage,
                            // so page 2 sends start 16 and count 8. The reply is appended at the
                            // list's end, which lines up with that offset when the list already
                            // holds exactly currentPage * pageSize items.
                            RequestParams params = UrlBuilder.getFrameListParams(getActivity(), String.valueOf(pageSize * currentPage),
                                    String.valueOf(pageSize));
                            if (httpClient != null) {
                                // Any request this activity still has running on the previous
                                // client is cancelled before a new client is built for this one.
                                httpClient.cancelRequests(getActivity(), true);
                            }
                            // The three arguments follow the library's constructor: the first
                            // flag, then port 80 for http and 443 for https.
                            httpClient = new AsyncHttpClient(false, 80, 443);
                            AppUtils.configureHttpClient(getActivity(), httpClient);
                            httpClient.post(getActivity(), UrlBuilder.getImageListUrl(),
                                    params, new PageResponseHandler(pageIndex));
                            // The flag is raised once post returns, and lowered by onSuccess or
                            // onFailure. onFinish does not touch it.
                            pageRequestPending = true;
                        } else {
                            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                                    getString(R.string.msg_connection_not_available), false);
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        } else {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
        }
    }

    public void setProgress4Visible(boolean visible) {
        if (visible) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

    public void setProgress5Visible(boolean visible) {
        if (visible) {
            progressBar5.setVisibility(View.VISIBLE);
        } else {
            progressBar5.setVisibility(View.GONE);
        }
    }

    public void setProgress6Visible(boolean visible) {
        if (visible) {
            progressBar6.setVisibility(View.VISIBLE);
        } else {
            progressBar6.setVisibility(View.GONE);
        }
    }

    public void setProgress7Visible(boolean visible) {
        if (visible) {
            progressBar7.setVisibility(View.VISIBLE);
        } else {
            progressBar7.setVisibility(View.GONE);
        }
    }

    public void setProgress8Visible(boolean visible) {
        if (visible) {
            progressBar8.setVisibility(View.VISIBLE);
        } else {
            progressBar8.setVisibility(View.GONE);
        }
    }

    /**
     * Clears each thumbnail's image in three passes, each in its own try. An exception in one pass
     * stops the rest of that pass but not the later passes.
     */
    public void clearSlotImages() {
        try {
            thumbnail1.setImageBitmap(null);
            thumbnail2.setImageBitmap(null);
            thumbnail3.setImageBitmap(null);
            thumbnail4.setImageBitmap(null);
            thumbnail5.setImageBitmap(null);
            thumbnail6.setImageBitmap(null);
            thumbnail7.setImageBitmap(null);
            thumbnail8.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logError(e);
        }
        try {
            thumbnail1.setImageResource(0);
            thumbnail2.setImageResource(0);
            thumbnail3.setImageResource(0);
            thumbnail4.setImageResource(0);
            thumbnail5.setImageResource(0);
            thumbnail6.setImageResource(0);
            thumbnail7.setImageResource(0);
            thumbnail8.setImageResource(0);
        } catch (Exception e) {
            Logger.logError(e);
        }
        try {
            thumbnail1.setImageDrawable(null);
            thumbnail2.setImageDrawable(null);
            thumbnail3.setImageDrawable(null);
            thumbnail4.setImageDrawable(null);
            thumbnail5.setImageDrawable(null);
            thumbnail6.setImageDrawable(null);
            thumbnail7.setImageDrawable(null);
            thumbnail8.setImageDrawable(null);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Lights both arrows at once; initViews calls it before the first page so neither starts
     * greyed.
     */
    public void highlightNavigationIcons() {
        int color = Color.parseColor("#EEA849");
        nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Return the image result to callingActivity
     *
     * @param imageData selectedImageData
     */
    private void returnImageResult(final ImageData imageData) {
        // The result is built inside the callback handed to processDirectAd, so it is set and the
        // screen finished only when that callback runs. The url_path extra holds the URL
        // UrlBuilder builds for the tapped item.
        processDirectAd(() -> {
            Intent data = new Intent();
            data.putExtra("url_path", UrlBuilder.getImageUrl(imageData));
            setResult(RESULT_OK, data);
            finish();
        }, 2);
    }

    /**
     * Drives progressBar1 for slot one, showing it or hiding it with GONE.
     */
    public void setProgress1Visible(boolean visible) {
        if (visible) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);
        }
    }

    /// store the image list
    public void storeImageList(final Context context, final ArrayList<ImageData> dataList, final int totalCount) {
        // Saves the list and total on the application object so they outlive this activity, and
        // loadFromApplication reads them back. If the application is not a MyApplication, the cast
        // throws; the error is logged and nothing is stored.
        try {
            //---- store application level ---
            MyApplication application = (MyApplication) context.getApplicationContext();
            application.setWallpapers(dataList);
            application.setWallpaperPosition(totalCount);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public void loadFromApplication(final Context context) {
        try {
            //---- load from application level ---
            MyApplication application = (MyApplication) context.getApplicationContext();
            // The list is cleared before copying, so a reload replaces the list rather than
            // duplicating it. If getWallpapers returns null, addAll throws and the error is
            // logged. The list is then left empty, and totalCount keeps its old value.
            imageDataList.clear();
            imageDataList.addAll(application.getWallpapers());
            totalCount = application.getWallpaperPosition();
        } catch (Exception ex) {
            Logger.logError(ex);
        }

    }

    /**
     * class PageResponseHandler
     */
    private class PageResponseHandler extends AsyncHttpResponseHandler {
        /// declare the variables
        private int pageIndex;

        /**
         * Keeps the step loadPage applied so a reply without images can reverse it. 1 is undone by
         * stepping back, -1 by stepping forward and 0 by resetting to page 0; any other value,
         * such as initViews' -2, leaves currentPage alone.
         */
        PageResponseHandler(final int pageIndex) {
            this.pageIndex = pageIndex;
        }


        @Override
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
            // Cleared first, so a later loadPage call is accepted even if the steps below throw.
            pageRequestPending = false;
            try {
                //---- undo the page change: 0 first,1 next,-1 previous---
                if (pageIndex == 1) {
                    currentPage--;
                } else if (pageIndex == -1) {
                    currentPage++;
                } else if (pageIndex == 0) {
                    currentPage = 0;
                }
                // The page that was showing is drawn again, since loadPage cleared the slots.
                showCurrentPage();
                Logger.logDebug(logTag, "error:" + error.getMessage());
                toggleLoading(false);
            } catch (Exception exception) {
                Logger.logError(exception);
            }
        }

        @Override
        public void onFinish() {
            // Dismisses the loader that onStart showed, after success and failure alike.
            super.onFinish();
            //stop progress here
            toggleLoading(false);
        }

        @Override
        public void onStart() {
            // The loader covers the screen from the start of the request until onFinish.
            super.onStart();
            // start progress here
            toggleLoading(true);
        }

        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
            // Cleared before parsing so an exception below cannot leave loadPage blocked.
            pageRequestPending = false;
            try {
                // The body is decoded with the charset named by a string resource before it is
                // parsed.
                final String response = new String(responseBody, getString(R.string.lbl_utf8));
                // JSON Object
                if (response.length() > 0) {
                    Logger.logDebug(logTag, "getImages response:" + response);
                    final Type type = new TypeToken<Category>() {
                    }.getType();
                    // Gson maps the reply onto Category. Status 0 and status 1 are handled below,
                    // and any other status counts as no images.
                    final Category category = new Gson().fromJson(response, type);
                    //--- check status here---
                    if (category != null && category.statuscode == 0) {
                        //---- undo the page change: 0 first,1 next,-1 previous---
                        if (pageIndex == 1) {
                            // Status 0 reverses the page step and, unlike the other no-image
                            // branches, shows no message.
                            currentPage--;
                        } else if (pageIndex == -1) {
                            currentPage++;
                        } else if (pageIndex == 0) {
                            currentPage = 0;
                        }
                    } else if (category != null && category.statuscode == 1) {
                        if (category.imageData != null) {
                            if (!category.imageData.isEmpty()) {
                                // add the loaded images and show them
                                totalCount = Integer.valueOf(category.total_count);
                                imageDataList.addAll(category.imageData);
                                storeImageList(getActivity(), imageDataList, totalCount);
                                // Reloading replaces imageDataList with what storeImageList has
                                // just saved.
                                loadFromApplication(getActivity());
                                showCurrentPage();
                            } else {
                                //---- undo the page change: 0 first,1 next,-1 previous---
                                if (pageIndex == 1) {
                                    // Returned, but empty, images reverse the page step and show
                                    // the no-images message.
                                    currentPage--;
                                } else if (pageIndex == -1) {
                                    currentPage++;
                                } else if (pageIndex == 0) {
                                    currentPage = 0;
                                }
                                dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                            }
                        } else {
                            //---- undo the page change: 0 first,1 next,-1 previous---
                            if (pageIndex == 1) {
                                // A reply with no image list is treated like an empty one.
                                currentPage--;
                            } else if (pageIndex == -1) {
                                currentPage++;
                            } else if (pageIndex == 0) {
                                currentPage = 0;
                            }
                            dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                        }
                    } else {
                        //---- undo the page change: 0 first,1 next,-1 previous---
                        if (pageIndex == 1) {
                            currentPage--;
                        } else if (pageIndex == -1) {
                            currentPage++;
                        } else if (pageIndex == 0) {
                            currentPage = 0;
                        }
                        dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    // An empty body shows the message without reversing the page step.
                    dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                }
            } catch (Exception ex) {
                // Decoding, parsing and number conversion failures land here and are only logged;
                // pageRequestPending was already cleared above.
                Logger.logError(ex);
            }
        }
    }
}
