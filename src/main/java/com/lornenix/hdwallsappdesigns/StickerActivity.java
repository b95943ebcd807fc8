/*
 * Lets the user pick a sticker from a server list shown fifteen items at a time in fixed image
 * slots, and hands the chosen image's URL back to the caller. loadPage moves pageIndex, then
 * either draws the page from imageDataList or posts a request. Its ImagesResponseHandler appends
 * the reply, stores the list and total in the application object and calls showPage. showPage
 * binds each slot to one ImageData through the view tag and starts a load whose listener toggles
 * that slot's progress bar. The arrow frames call loadPage with a direction, their tint marks
 * whether a move is possible, and a tap on a filled slot runs returnSticker.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.lornenix.hdwallsappdesigns.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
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

/**
 * Each page has fifteen items, one per slot, kept in imageDataList in the order the server
 * returned them. pageIndex and totalCount together decide whether a page can be drawn from memory
 * or must be fetched. setActivity, getActivity, loadNativeBannerAd, checkProcessAd and
 * processDirectAd come from AdActivity.
 */
public class StickerActivity extends AdActivity {
    /**
     * Log tag used by every Logger.logDebug call in this class.
     */
    private String tag = StickerActivity.class.getSimpleName();
    /**
     * Slot n shows item pageIndex * pageSize + n - 1. previousImage and nextImage are the arrow
     * icons whose colour filter is changed, separate from the clickable frames that receive taps.
     */
    private ImageView imageView1, imageView2,
            imageView3, imageView4, imageView5,
            imageView6, imageView7, imageView8, imageView9,
            imageView10, imageView11, imageView12, imageView13,
            imageView14, imageView15, previousImage, nextImage;

    /**
     * Clickable frames around the arrow icons; navigationClickListener tells them apart by
     * comparing view identity.
     */
    private FrameLayout previousButton, nextButton;
    /**
     * One progress bar per slot, numbered like the slots. They are hidden at start and by
     * clearSlots, and a slot's load listener shows its bar only while that load runs.
     */
    private ProgressBar progressBar1, progressBar2,
            progressBar3, progressBar4, progressBar5,
            progressBar6, progressBar7, progressBar8, progressBar9,
            progressBar10, progressBar11, progressBar12, progressBar13,
            progressBar14, progressBar15;
    private DialogHelper dialogHelper = new DialogHelper();


    /**
     * Every item fetched so far, in page order, including items restored from the application
     * object. Replies are appended at the end, so item k belongs to page k / pageSize; for example
     * item 37 sits on page 2, slot 8.
     */
    private ArrayList<ImageData> imageDataList = new ArrayList<>();
    /**
     * Created on the first showLoader(true) and reused for later requests.
     */
    private ProgressView progressLoader;
    private TextView pageText;
    /**
     * Client of the latest page request. loadPage cancels this activity's requests on the old
     * client before making a new one, and onDestroy cancels through it too.
     */
    private AsyncHttpClient httpClient;
    /**
     * True from a page request's post until its reply. loadPage does nothing meanwhile, so each
     * page is appended before the next one is asked for.
     */
    private boolean pageRequestPending;
    private ImageLoader imageLoader;

    /**
     * A slot's tag is the ImageData set by showPage, or null after clearSlots, so tapping an
     * emptied or not yet filled slot only logs instead of returning an item.
     */
    View.OnClickListener imageClickListener = view -> {
        ImageData imageData = (ImageData) view.getTag();
        if (imageData != null) {
            returnSticker(imageData);
        } else {
            Logger.logDebug(tag, "No photo");
        }
    };

    /**
     * One listener serves both arrow frames. It checks the network first, so nothing moves or gets
     * dimmed while offline; only the connection alert appears.
     */
    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
                return;
            }

            // totalCount stays 0 until a reply with items arrives or a stored count is restored.
            // With no known total, both arrows fall back to loadPage(0), which resets to the first
            // page and fetches it.
            if (totalCount == 0) {
                Logger.logDebug(tag, "total page is " + totalCount);
                loadPage(0);
            } else {
                Logger.logDebug(tag, "page number:" + totalCount / pageSize);

                if (view == nextButton) {
                    // The last page index is (totalCount - 1) / pageSize with integer division.
                    // For example, a totalCount of 40 gives 2, so pages 0, 1 and 2 exist, and 45
                    // gives 2 as well. At the last page, "next" only greys its arrow and loads
                    // nothing.
                    if (pageIndex == (totalCount - 1) / pageSize) {
                        dimNextArrow();

                    } else {
                        // These two calls tint both arrows back to the
                        // enabled colour before moving. updateNavigation greys them again if the
                        // new page sits at a bound.
                        enablePreviousArrow();
                        enableNextArrow();
                        loadPage(1);
                    }

                } else if (view == previousButton) {
                    // Page 0 is the first page, so previous only dims its arrow and loads nothing.
                    if (pageIndex == 0) {
                        dimPreviousArrow();
                    } else {
                        // Same re-enable step as for next; updateNavigation dims the arrow again
                        // if page 0 is reached.
                        enableNextArrow();
                        enablePreviousArrow();
                        loadPage(-1);
                    }

                }
            }

        }
    };

    /**
     * pageSize has to equal the number of slots, because showPage fills fifteen slots starting at
     * pageIndex * pageSize. pageIndex is moved by loadPage before its data is known, and the
     * response handler moves it back when no page arrives.
     */
    private int pageSize = 15, pageIndex = 0;
    /**
     * Total number of items reported by the server or restored from the application object. 0
     * means unknown and sends navigation clicks to loadPage(0).
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.initialize(this);
        setContentView(R.layout.activity_sticker);
        setActivity(this);

        // Order matters here. The image loader must exist before initViews, whose loadPage calls
        // clearSlots and may call showPage. restoreImageState must fill imageDataList and
        // totalCount first, so a list fetched earlier can be drawn without a request.
        initImageLoader();
        restoreImageState(getActivity());
        initViews();

        loadNativeBannerAd();

        checkProcessAd(true);

    }

    @Override
    public void onDestroy() {
        // Cancels pending image loads and resets every slot before releasing their images, so a
        // late load cannot paint into a view of the closing screen.
        clearSlots();
        releaseSlotImages();
        // A page request still out is dropped, so its reply cannot reach the closed screen.
        if (httpClient != null) {
            httpClient.cancelRequests(getActivity(), true);
        }
        super.onDestroy();
    }

    // Marks the next arrow as enabled.
    private void enableNextArrow() {
        int color = Color.parseColor("#EEA849");
        nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

    }


    // Marks the previous arrow as enabled.
    private void enablePreviousArrow() {
        int color = Color.parseColor("#EEA849");
        previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

    }

    /**
     * ImageLoader.getInstance returns the library's shared instance. If it throws, the error is
     * logged and imageLoader stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Only dims, never re-enables; the navigation listener re-tints before each move. With
     * totalCount 40 the last page is 39 / 15 = 2, so page 2 dims next and page 0 dims previous,
     * and a single page dims both. With totalCount still 0, (0 - 1) / 15 truncates to 0, so page 0
     * also dims next.
     */
    private void updateNavigation() {
        if (pageIndex == (totalCount - 1) / pageSize) {
            dimNextArrow();

        }
        if (pageIndex == 0) {
            dimPreviousArrow();
        }
    }

    /**
     * Binds the arrow and slot views and attaches their listeners, hides every progress bar, tints
     * both arrows as enabled, then loads the current page or shows the connection alert.
     */
    private void initViews() {

        pageText = findViewById(R.id.txt_page);
        // Kept invisible here; showPage still writes the one-based page number into it.
        pageText.setVisibility(View.INVISIBLE);
        nextImage = findViewById(R.id.img_next);
        nextButton = findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navigationClickListener);

        previousImage = findViewById(R.id.img_previous);
        previousButton = findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navigationClickListener);


        imageView1 = findViewById(R.id.image01);
        imageView1.setOnClickListener(imageClickListener);
        imageView2 = findViewById(R.id.image02);
        imageView2.setOnClickListener(imageClickListener);
        imageView3 = findViewById(R.id.image03);
        imageView3.setOnClickListener(imageClickListener);
        imageView4 = findViewById(R.id.image04);
        imageView4.setOnClickListener(imageClickListener);
        imageView5 = findViewById(R.id.image05);
        imageView5.setOnClickListener(imageClickListener);
        imageView6 = findViewById(R.id.image06);
        imageView6.setOnClickListener(imageClickListener);
        imageView7 = findViewById(R.id.image07);
        imageView7.setOnClickListener(imageClickListener);
        imageView8 = findViewById(R.id.image08);
        imageView8.setOnClickListener(imageClickListener);
        imageView9 = findViewById(R.id.image09);
        imageView9.setOnClickListener(imageClickListener);
        imageView10 = findViewById(R.id.image10);
        imageView10.setOnClickListener(imageClickListener);
        imageView11 = findViewById(R.id.image11);
        imageView11.setOnClickListener(imageClickListener);
        imageView12 = findViewById(R.id.image12);
        imageView12.setOnClickListener(imageClickListener);
        imageView13 = findViewById(R.id.image13);
        imageView13.setOnClickListener(imageClickListener);
        imageView14 = findViewById(R.id.image14);
        imageView14.setOnClickListener(imageClickListener);
        imageView15 = findViewById(R.id.image15);
        imageView15.setOnClickListener(imageClickListener);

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
        progressBar9 = findViewById(R.id.progressBar09);
        progressBar9.setVisibility(View.GONE);
        progressBar10 = findViewById(R.id.progressBar10);
        progressBar10.setVisibility(View.GONE);
        progressBar11 = findViewById(R.id.progressBar11);
        progressBar11.setVisibility(View.GONE);
        progressBar12 = findViewById(R.id.progressBar12);
        progressBar12.setVisibility(View.GONE);
        progressBar13 = findViewById(R.id.progressBar13);
        progressBar13.setVisibility(View.GONE);
        progressBar14 = findViewById(R.id.progressBar14);
        progressBar14.setVisibility(View.GONE);
        progressBar15 = findViewById(R.id.progressBar15);
        progressBar15.setVisibility(View.GONE);

        // Arrows start enabled so that updateNavigation in showPage only has to dim the bounds.
        enableArrows();

        if (AppUtils.isNetworkAvailable(getActivity())) {
            // -2 matches none of loadPage's cases, so pageIndex keeps its initial 0. Page 0 is
            // then drawn from restored data when at least fifteen items are held, or else fetched.
            loadPage(-2);
        } else {
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
        }

    }


    /**
     * Called with true from the handler's onStart and with false from onFinish and onFailure. Any
     * exception from the progress view is only logged, so a loader problem does not stop the page
     * flow.
     */
    private void showLoader(boolean isShow) {
        try {
            if (isShow) {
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

    // Clears all image slots and hides their progress bars.
    private void clearSlots() {

        // loadPage calls this before moving pageIndex, and onDestroy calls it too. Each slot gets
        // the transparent placeholder and loses its tag, and its pending display task is cancelled
        // so an old page's image cannot land in the slot later. One try covers all slots, so an
        // exception leaves the remaining slots as they were.
        try {

            imageView1.invalidate();
            imageView1.setImageResource(R.drawable.transperent_full);
            imageView1.setTag(null);
            imageLoader.cancelDisplayTask(imageView1);

            imageView2.invalidate();
            imageView2.setImageResource(R.drawable.transperent_full);
            imageView2.setTag(null);
            imageLoader.cancelDisplayTask(imageView2);

            imageView3.invalidate();
            imageView3.setImageResource(R.drawable.transperent_full);
            imageView3.setTag(null);
            imageLoader.cancelDisplayTask(imageView3);

            imageView4.invalidate();
            imageView4.setImageResource(R.drawable.transperent_full);
            imageView4.setTag(null);
            imageLoader.cancelDisplayTask(imageView4);

            imageView5.invalidate();
            imageView5.setImageResource(R.drawable.transperent_full);
            imageView5.setTag(null);
            imageLoader.cancelDisplayTask(imageView5);

            imageView6.invalidate();
            imageView6.setImageResource(R.drawable.transperent_full);
            imageView6.setTag(null);
            imageLoader.cancelDisplayTask(imageView6);

            imageView7.invalidate();
            imageView7.setImageResource(R.drawable.transperent_full);
            imageView7.setTag(null);
            imageLoader.cancelDisplayTask(imageView7);

            imageView8.invalidate();
            imageView8.setImageResource(R.drawable.transperent_full);
            imageView8.setTag(null);
            imageLoader.cancelDisplayTask(imageView8);

            imageView9.invalidate();
            imageView9.setImageResource(R.drawable.transperent_full);
            imageView9.setTag(null);
            imageLoader.cancelDisplayTask(imageView9);

            imageView10.invalidate();
            imageView10.setImageResource(R.drawable.transperent_full);
            imageView10.setTag(null);
            imageLoader.cancelDisplayTask(imageView10);

            imageView11.invalidate();
            imageView11.setImageResource(R.drawable.transperent_full);
            imageView11.setTag(null);
            imageLoader.cancelDisplayTask(imageView11);

            imageView12.invalidate();
            imageView12.setImageResource(R.drawable.transperent_full);
            imageView12.setTag(null);
            imageLoader.cancelDisplayTask(imageView12);

            imageView13.invalidate();
            imageView13.setImageResource(R.drawable.transperent_full);
            imageView13.setTag(null);
            imageLoader.cancelDisplayTask(imageView13);

            imageView14.invalidate();
            imageView14.setImageResource(R.drawable.transperent_full);
            imageView14.setTag(null);
            imageLoader.cancelDisplayTask(imageView14);

            imageView15.invalidate();
            imageView15.setImageResource(R.drawable.transperent_full);
            imageView15.setTag(null);
            imageLoader.cancelDisplayTask(imageView15);

            // Cancelled loads may never reach their listeners, so the bars are hidden here
            // directly.
            setProgressBar1Visible(false);
            setProgressBar2Visible(false);
            setProgressBar3Visible(false);
            setProgressBar4Visible(false);
            setProgressBar5Visible(false);
            setProgressBar6Visible(false);
            setProgressBar7Visible(false);
            setProgressBar8Visible(false);
            setProgressBar9Visible(false);
            setProgressBar10Visible(false);
            setProgressBar11Visible(false);
            setProgressBar12Visible(false);
            setProgressBar13Visible(false);
            setProgressBar14Visible(false);
            setProgressBar15Visible(false);

        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    // Greys out the next arrow.
    private void dimNextArrow() {
        int color = Color.parseColor("#77777777");
        nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    // Greys out the previous arrow.
    private void dimPreviousArrow() {
        int color = Color.parseColor("#77777777");
        previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    // Shows the images of the current page.
    private void showPage() {
        // An empty list shows the no-images message and leaves the slots blank. Otherwise slot n
        // gets item index + n - 1 when that item exists. For example, totalCount 40 on page 2
        // gives index 30, so slots 1 to 10 get items 30 to 39 and slots 11 to 15 keep the
        // placeholder from clearSlots.
        if (imageDataList.size() > 0) {
            // pageIndex is zero-based, so the label shows one more; page 0 reads as 1.
            pageText.setText(String.valueOf(pageIndex + 1));
            int index = (pageIndex) * pageSize;
            // Runs before the slots fill, so the arrow tint matches the page being drawn.
            updateNavigation();
            if (imageDataList.size() > index) {
                // The tag is set before the load starts, so a tap works while the image is still
                // loading.
                imageView1.setTag(imageDataList.get(index));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index)), imageView1,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar1Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar1Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar1Visible(false);
                                // On failure the same URL is displayed once more without a
                                // listener. This slot's bar therefore stays hidden during the
                                // retry, and a second failure is not handled here.
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index)), imageView1);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar1Visible(false);
                            }
                        });
            }

            // Slots 2 to 15 repeat slot 1's pattern with offsets 1 to 14 and their own progress
            // bar. Each size check skips slots past the end of the list, which happens on the
            // last, partly filled page.
            if (imageDataList.size() > (index + 1)) {
                imageView2.setTag(imageDataList.get(index + 1));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 1)), imageView2,
                        new ImageLoadingListener() {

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
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 1)), imageView2);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar2Visible(false);
                            }
                        });
            }
            if (imageDataList.size() > (index + 2)) {
                imageView3.setTag(imageDataList.get(index + 2));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 2)), imageView3,
                        new ImageLoadingListener() {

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
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 2)), imageView3);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar3Visible(false);
                            }
                        });
            }

            if (imageDataList.size() > (index + 3)) {
                imageView4.setTag(imageDataList.get(index + 3));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 3)), imageView4,
                        new ImageLoadingListener() {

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
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 3)), imageView4);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar4Visible(false);
                            }
                        });
            }
            if (imageDataList.size() > (index + 4)) {
                imageView5.setTag(imageDataList.get(index + 4));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 4)), imageView5,
                        new ImageLoadingListener() {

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
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 4)), imageView5);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar5Visible(false);
                            }
                        });
            }
            if (imageDataList.size() > (index + 5)) {
                imageView6.setTag(imageDataList.get(index + 5));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 5)), imageView6,
                        new ImageLoadingListener() {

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
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 5)), imageView6);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar6Visible(false);
                            }
                        });
            }
            if (imageDataList.size() > (index + 6)) {
                imageView7.setTag(imageDataList.get(index + 6));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 6)), imageView7,
                        new ImageLoadingListener() {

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
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 6)), imageView7);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar7Visible(false);
                            }
                        });
            }
            if (imageDataList.size() > (index + 7)) {
                imageView8.setTag(imageDataList.get(index + 7));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 7)), imageView8,
                        new ImageLoadingListener() {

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
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 7)), imageView8);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar8Visible(false);
                            }
                        });
            }
            if (imageDataList.size() > (index + 8)) {
                imageView9.setTag(imageDataList.get(index + 8));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 8)), imageView9,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar9Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar9Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar9Visible(false);
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 8)), imageView9);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar9Visible(false);
                            }
                        });
            }
            if (imageDataList.size() > (index + 9)) {
                imageView10.setTag(imageDataList.get(index + 9));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 9)), imageView10,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar10Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar10Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar10Visible(false);
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 9)), imageView10);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar10Visible(false);
                            }
                        });
            }
            if (imageDataList.size() > (index + 10)) {
                imageView11.setTag(imageDataList.get(index + 10));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 10)), imageView11,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar11Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar11Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar11Visible(false);
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 10)), imageView11);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar11Visible(false);
                            }
                        });
            }
            if (imageDataList.size() > (index + 11)) {
                imageView12.setTag(imageDataList.get(index + 11));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 11)), imageView12,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar12Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar12Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar12Visible(false);
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 11)), imageView12);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar12Visible(false);
                            }
                        });
            }
            if (imageDataList.size() > (index + 12)) {
                imageView13.setTag(imageDataList.get(index + 12));

                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 12)), imageView13,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar13Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar13Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar13Visible(false);
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 12)), imageView13);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar13Visible(false);
                            }
                        });

            }
            if (imageDataList.size() > (index + 13)) {
                imageView14.setTag(imageDataList.get(index + 13));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 13)), imageView14,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar14Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar14Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar14Visible(false);
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 13)), imageView14);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar14Visible(false);
                            }
                        });

            }
            if (imageDataList.size() > (index + 14)) {
                imageView15.setTag(imageDataList.get(index + 14));
                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 14)), imageView15,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgressBar15Visible(true);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgressBar15Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgressBar15Visible(false);
                                imageLoader.displayImage(UrlBuilder.getImageUrl(imageDataList.get(index + 14)), imageView15);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgressBar15Visible(false);
                            }
                        });
            }
        } else {
            // Reached when nothing was fetched or restored, for example after a reply whose status
            // was not 1.
            dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
        }

    }

    /**
     * Each setProgressBarNVisible maps true to VISIBLE and false to GONE, so a hidden bar takes no
     * layout space.
     */
    public void setProgressBar2Visible(boolean isVisible) {
        if (isVisible) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgressBar3Visible(boolean isVisible) {
        if (isVisible) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }


    // pageChange: 1 next page, -1 previous page, 0 first page, anything else keeps the current page.
    public void loadPage(int pageChange) {
        // While a request is out, a second move would fetch at an offset that no longer matches
        // the end of imageDataList, so taps are ignored until the reply.
        if (pageRequestPending) {
            return;
        }
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // The slots are cleared even when the page is served from memory, so items of the
                // old page never stay on screen.
                clearSlots();

                if (pageChange == 1) {
                    pageIndex++;
                } else if (pageChange == -1) {
                    pageIndex--;
                } else if (pageChange == 0) {
                    pageIndex = 0;
                }

                // Count of items needed to fill the target page. For pageIndex 2 that is 2 * 15 +
                // 15 = 45, so 45 or more held items draw page 2 without a request.
                int numberDataLoaded = pageIndex * pageSize + pageSize;
                if (imageDataList.size() >= numberDataLoaded) {
                    showPage();
                } else {
                    // With 40 of 40 items held, page 2 needs 45 but nothing more exists, so the
                    // partly filled last page is drawn from memory.
                    if (totalCount != 0 && totalCount == imageDataList.size()) {
                        showPage();
                    } else {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            // The offset is the index of the page's first item and the count is
                            // pageSize. Page 2 asks for start "30" and count "15", matching the
                            // end of imageDataList when pages were fetched in order.
                            RequestParams params = UrlBuilder.getStickerListParams(getActivity(), String.valueOf(pageSize * pageIndex), String.valueOf(pageSize));
                            if (httpClient != null) {
                                // Drops any earlier request of this activity so only one reply is
                                // ever in flight.
                                httpClient.cancelRequests(getActivity(), true);
                            }
                            httpClient = new AsyncHttpClient(true, 80, 443);
                            AppUtils.configureHttpClient(getActivity(), httpClient);
                            // The handler gets pageChange so it can undo the move when no page
                            // comes back.
                            httpClient.post(getActivity(), UrlBuilder.getImageListUrl(), params, new ImagesResponseHandler(pageChange));
                            // Set only once the post is made. The branches that show a page or an
                            // alert leave it false, so the next tap is accepted.
                            pageRequestPending = true;
                        } else {
                            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                                    getString(R.string.msg_connection_not_available), false);
                        }
                    }

                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        } else {
            // loadPage checks the network twice; either check failing shows the same alert without
            // moving pageIndex.
            dialogHelper.showAlert(getActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
        }
    }

    public void setProgressBar4Visible(boolean isVisible) {
        if (isVisible) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

    public void setProgressBar5Visible(boolean isVisible) {
        if (isVisible) {
            progressBar5.setVisibility(View.VISIBLE);
        } else {
            progressBar5.setVisibility(View.GONE);
        }
    }

    public void setProgressBar6Visible(boolean isVisible) {
        if (isVisible) {
            progressBar6.setVisibility(View.VISIBLE);
        } else {
            progressBar6.setVisibility(View.GONE);
        }
    }

    public void setProgressBar7Visible(boolean isVisible) {
        if (isVisible) {
            progressBar7.setVisibility(View.VISIBLE);
        } else {
            progressBar7.setVisibility(View.GONE);
        }
    }

    public void setProgressBar8Visible(boolean isVisible) {
        if (isVisible) {
            progressBar8.setVisibility(View.VISIBLE);
        } else {
            progressBar8.setVisibility(View.GONE);
        }
    }

    public void setProgressBar9Visible(boolean isVisible) {
        if (isVisible) {
            progressBar9.setVisibility(View.VISIBLE);
        } else {
            progressBar9.setVisibility(View.GONE);
        }
    }

    public void setProgressBar10Visible(boolean isVisible) {
        if (isVisible) {
            progressBar10.setVisibility(View.VISIBLE);
        } else {
            progressBar10.setVisibility(View.GONE);
        }
    }

    public void setProgressBar11Visible(boolean isVisible) {
        if (isVisible) {
            progressBar11.setVisibility(View.VISIBLE);
        } else {
            progressBar11.setVisibility(View.GONE);
        }
    }

    public void setProgressBar12Visible(boolean isVisible) {
        if (isVisible) {
            progressBar12.setVisibility(View.VISIBLE);
        } else {
            progressBar12.setVisibility(View.GONE);
        }
    }

    public void setProgressBar13Visible(boolean isShow) {
        if (isShow) {
            progressBar13.setVisibility(View.VISIBLE);
        } else {
            progressBar13.setVisibility(View.GONE);
        }
    }

    public void setProgressBar14Visible(boolean isShow) {
        if (isShow) {
            progressBar14.setVisibility(View.VISIBLE);
        } else {
            progressBar14.setVisibility(View.GONE);
        }
    }

    public void setProgressBar15Visible(boolean isShow) {
        if (isShow) {
            progressBar15.setVisibility(View.VISIBLE);
        } else {
            progressBar15.setVisibility(View.GONE);
        }
    }

    // Releases the images held by all slots.
    public void releaseSlotImages() {

        // Three passes clear the slots through three setters, each in its own try, so an exception
        // in one pass still lets the others run.
        try {

            imageView1.setImageBitmap(null);
            imageView2.setImageBitmap(null);
            imageView3.setImageBitmap(null);
            imageView4.setImageBitmap(null);
            imageView5.setImageBitmap(null);
            imageView6.setImageBitmap(null);
            imageView7.setImageBitmap(null);
            imageView8.setImageBitmap(null);
            imageView9.setImageBitmap(null);
            imageView10.setImageBitmap(null);
            imageView11.setImageBitmap(null);
            imageView12.setImageBitmap(null);
            imageView13.setImageBitmap(null);
            imageView14.setImageBitmap(null);
            imageView15.setImageBitmap(null);


        } catch (Exception e) {
            Logger.logError(e);
        }
        try {


            imageView1.setImageResource(0);
            imageView2.setImageResource(0);
            imageView3.setImageResource(0);
            imageView4.setImageResource(0);
            imageView5.setImageResource(0);
            imageView6.setImageResource(0);
            imageView7.setImageResource(0);
            imageView8.setImageResource(0);
            imageView9.setImageResource(0);
            imageView10.setImageResource(0);
            imageView11.setImageResource(0);
            imageView12.setImageResource(0);
            imageView13.setImageResource(0);
            imageView14.setImageResource(0);
            imageView15.setImageResource(0);


        } catch (Exception e) {
            Logger.logError(e);
        }
        try {

            imageView1.setImageDrawable(null);
            imageView2.setImageDrawable(null);
            imageView3.setImageDrawable(null);
            imageView4.setImageDrawable(null);
            imageView5.setImageDrawable(null);
            imageView6.setImageDrawable(null);
            imageView7.setImageDrawable(null);
            imageView8.setImageDrawable(null);
            imageView9.setImageDrawable(null);
            imageView10.setImageDrawable(null);
            imageView11.setImageDrawable(null);
            imageView12.setImageDrawable(null);
            imageView13.setImageDrawable(null);
            imageView14.setImageDrawable(null);
            imageView15.setImageDrawable(null);

        } catch (Exception e) {
            Logger.logError(e);
        }


    }


    // Marks both navigation arrows as enabled.
    public void enableArrows() {
        // Used by initViews before the first page; uses the same tint as enableNextArrow and
        // enablePreviousArrow.
        int color = Color.parseColor("#EEA849");
        nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);


    }

    /**
     * Handles the reply to one page request. It clears pageRequestPending, then either appends and
     * draws the new page or undoes the move made in loadPage.
     */
    private class ImagesResponseHandler extends AsyncHttpResponseHandler {

        /**
         * Direction passed to loadPage: 1 and -1 are undone by the opposite step, 0 resets to page
         * 0, and any other value leaves pageIndex alone.
         */
        private int pageChange = 0;

        ImagesResponseHandler(int pageChange) {
            this.pageChange = pageChange;

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Cleared first, so navigation works again even if the code below throws.
            pageRequestPending = false;
            try {
                // Undo the page change made before the request.
                if (pageChange == 1) {
                    pageIndex--;
                } else if (pageChange == -1) {
                    pageIndex++;
                } else if (pageChange == 0) {
                    // A 0 move stored no earlier page, so the undo resets to page 0 again.
                    pageIndex = 0;
                }
                // The page that was showing is drawn again, since loadPage cleared the slots.
                showPage();

                Logger.logDebug(tag, "error:" + error.getMessage());
                // Hidden here as well as in onFinish; showLoader ignores a dismiss when no
                // progress view exists.
                showLoader(false);

            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success or failure, so the loader is hidden in both cases.
            showLoader(false);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Shows the shared progress view while the request runs.
            showLoader(true);
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Cleared before parsing, so an exception in parsing does not block later taps.
            pageRequestPending = false;
            try {

                // Decoded with the charset named by the lbl_utf8 string resource. An unsupported
                // name throws into the catch below, which undoes the move.
                String response = new String(responseBody, getString(R.string.lbl_utf8));
                if (response.length() > 0) {
                    Logger.logDebug(tag, "getImages response:" + response);
                    Type categoryType = new TypeToken<Category>() {
                    }.getType();
                    Gson jsonParser = new Gson();
                    // Gson maps the JSON object onto Category, whose statuscode, total_count and
                    // imageData fields drive the branches below.
                    Category category = jsonParser.fromJson(response, categoryType);
                    // Status 0 carries no page, so the move is undone. showPage is not called, and
                    // the slots stay as cleared by loadPage.
                    if (category != null && category.statuscode == 0) {
                        if (pageChange == 1) {
                            pageIndex--;
                        } else if (pageChange == -1) {
                            pageIndex++;
                        } else if (pageChange == 0) {
                            pageIndex = 0;
                        }
                    } else if (category != null && category.statuscode == 1 && category.imageData != null && !category.imageData.isEmpty()) {

                        // A non-numeric total_count throws here, before any items are added. The
                        // catch below then logs it and undoes the page move.
                        totalCount = Integer.valueOf(category.total_count);
                        // Appended after the held items, which is where the requested offset
                        // pointed, since only one request runs at a time.
                        imageDataList.addAll(category.imageData);
                        // Stores the grown list and the total in the application object, so a
                        // later instance of this screen can restore them in onCreate.
                        saveImageState(StickerActivity.this.getActivity(), imageDataList, totalCount);
                        // Reads the list and total back from the application object into this
                        // activity's fields before drawing.
                        restoreImageState(getActivity());
                        showPage();

                    } else {
                        // Any other status, or status 1 with a null or empty list, is treated as
                        // no page: the move is undone and the no-images message shown.
                        if (pageChange == 1) {
                            pageIndex--;
                        } else if (pageChange == -1) {
                            pageIndex++;
                        } else if (pageChange == 0) {
                            pageIndex = 0;
                        }
                        dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                }
            } catch (Exception e) {
                // Reached on a parse failure, an unreadable total_count or a charset error.
                Logger.logError(e);
                // An unreadable reply delivered no page either, so the move is undone too.
                if (pageChange == 1) {
                    pageIndex--;
                } else if (pageChange == -1) {
                    pageIndex++;
                } else if (pageChange == 0) {
                    pageIndex = 0;
                }
            }
        }
    }

    /**
     * The chosen item's URL goes back in the "sticker_path" extra with RESULT_OK. The result is
     * set and the screen finished only inside the callback passed to processDirectAd, together
     * with the argument 2.
     */
    private void returnSticker(final ImageData imageData) {

        this.processDirectAd(() -> {
            Intent data = new Intent();
            data.putExtra("sticker_path", UrlBuilder.getImageUrl(imageData));
            setResult(RESULT_OK, data);
            finish();
        }, 2);

    }

    /**
     * Slot 1's progress bar, with the same VISIBLE or GONE mapping as the other setters.
     */
    public void setProgressBar1Visible(boolean isShow) {
        if (isShow) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);
        }
    }


    /**
     * The list goes to setSelectedWallpapers and the total count to setSelectedPosition on the
     * application object. A failed cast or setter is only logged, and the activity's own fields
     * are left unchanged.
     */
    public void saveImageState(Context context, ArrayList<ImageData> imageDataList, int totalCount) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.setSelectedWallpapers(imageDataList);
            myApplication.setSelectedPosition(totalCount);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Replaces imageDataList with the application's stored list and takes totalCount from
     * getSelectedPosition. If the stored list is null, addAll throws after clear: the exception is
     * logged, the list is left empty and totalCount keeps its old value.
     */
    public void restoreImageState(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            imageDataList.clear();
            imageDataList.addAll(myApplication.getSelectedWallpapers());
            totalCount = myApplication.getSelectedPosition();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
