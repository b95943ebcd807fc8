/*
 * Shows a wallpaper list eight at a time in a fixed grid of eight thumbnail slots, with next and
 * previous paging. The starting list comes from the images imageStore returns and from the total
 * saved in preferences. Both are passed through the application object by saveCache and
 * restoreCache. loadPage moves currentPage, clears the slots, and then either draws from the list
 * in memory or posts a request for that page's offset. ImageResponseHandler then appends the
 * returned items, stores the new total and draws, or it rolls currentPage back when no images
 * came. Each thumbnail whose bitmap loads is added to imageStore, and a tap opens
 * DashboardImageViewsActivity at that image's absolute index.
 */
package com.lornenix.hdwallsappdesigns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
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
import com.lornenix.hdwallsappdesigns.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lornenix.hdwallsappdesigns.api.UrlBuilder;
import com.lornenix.hdwallsappdesigns.cache.CacheCleaner;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fields are read and written from view listeners and from the image loader and HTTP callbacks,
 * which all act on the same images list, currentPage and totalCount.
 */
public class DashboardImageListActivity extends AdActivity {
	/**
	 * Set once in initImageLoader from the library's shared instance; onCreate calls that before
	 * bindViews, so the loader exists when bindViews triggers the first loadPage.
	 */
	private ImageLoader imageLoader;

	/*
	 * UI components to display the images
	 */
	private ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5, thumbnail6, thumbnail7, thumbnail8;
	/**
	 * One progress bar per thumbnail slot, shown through the matching setLoading method while that
	 * slot's image loads; bindViews starts them all hidden.
	 */
	private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5, progressBar6, progressBar7, progressBar8;
	/**
	 * Shows currentPage + 1, so page 0 reads as 1; it starts invisible in bindViews and gets its
	 * text in loadCurrentImage.
	 */
	private TextView pageIndicator;
	private ImageView nextButtonIcon, prevButtonIcon;
	/**
	 * The frames receive taps through navClickListener, while the icons inside them only carry the
	 * active tint or the dim filter.
	 */
	private FrameLayout nextButton, prevButton;
	/**
	 * Hidden at start; onSuccess shows it when the server answers with statuscode 0 and hides it
	 * on every other parsed reply.
	 */
	private TextView emptyMessage;

	private String TAG = DashboardImageListActivity.class.getSimpleName();
	/**
	 * Turns a tapped slot into an absolute list index: the page start plus the slot's position.
	 * For example, slot 5 on page 2 gives 2 * 8 + 4 = 20, which openImageViewer passes on as the
	 * start extra.
	 */
	View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageData imageData = (ImageData) v.getTag();
			// The tag is null for a slot with no image, because clearThumbnails clears every
			// tag and loadCurrentImage only sets tags for slots it fills, so taps on empty slots
			// are ignored.
			if (imageData != null) {
				int start = currentPage * pageSize;
				if (v == thumbnail1) {
					start += 0;
				} else if (v == thumbnail2) {
					start += 1;
				} else if (v == thumbnail3) {
					start += 2;
				} else if (v == thumbnail4) {
					start += 3;
				} else if (v == thumbnail5) {
					start += 4;
				} else if (v == thumbnail6) {
					start += 5;
				} else if (v == thumbnail7) {
					start += 6;
				} else if (v == thumbnail8) {
					start += 7;
				}

				openImageViewer(start);
			} else {
				Logger.logDebug(TAG, "No photo");
			}
		}
	};
	private DialogHelper dialogHelper = new DialogHelper();
	/**
	 * Every item fetched so far, in order of arrival. loadCurrentImage reads page p from index p *
	 * pageSize upward, so the list is treated as pages laid end to end.
	 */
	private ArrayList<ImageData> images = new ArrayList<ImageData>();
	/**
	 * Built in onCreate; it supplies the starting list and receives each thumbnail whose bitmap
	 * finishes loading.
	 */
	CacheCleaner imageStore;

	/**
	 * Replaced on every page request, after the requests the previous client still holds for this
	 * context are cancelled.
	 */
	private AsyncHttpClient httpClient;
	/**
	 * True from a page request's post until its reply. loadPage does nothing meanwhile, so
	 * each page is appended before the next one is asked for.
	 */
	private boolean pageRequestPending;
	/**
	 * The network is checked first, so with no connection neither button moves the page, even when
	 * that page is already in memory. While totalCount is still 0, either button reloads page 0
	 * instead of paging.
	 */
	private View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				dialogHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			} else {

				Logger.logDebug(TAG, "total:" + totalCount);
				Logger.logDebug(TAG, "page number:" + totalCount / pageSize);
				if (totalCount != 0) {
					if (v == nextButton) {
						// The last page index is (totalCount - 1) / pageSize. For example, 20
						// images give 19 / 8 = 2 and 16 give 15 / 8 = 1, so next is not
						// requested on that page.
						if (currentPage != ((totalCount - 1) / pageSize)) {
							tintNextIcon();
							tintPrevIcon();
							loadPage(page_next);
						}
					} else if (v == prevButton) {
						// Page 0 has no previous page, so prev does nothing there.
						if (currentPage != page_first) {
							tintNextIcon();
							tintPrevIcon();
							loadPage(page_previous);
						}
					}
				} else {
					Logger.logDebug(TAG, "total page is " + totalCount);
					loadPage(page_first);
				}
			}
		}
	};
	/**
	 * Matches the eight thumbnail slots. loadCurrentImage and the click listener hard-code eight
	 * slots, so changing this value alone would skip or repeat images.
	 */
	private int pageSize = 8;
	/**
	 * Zero-based page shown in the grid. loadPage changes it before the request, and the reply
	 * handler undoes that change when no images come back.
	 */
	private int currentPage = 0;
	/**
	 * Image total reported by the server, read first from the TOTAL_COUNT preference and then from
	 * the application object. A value of 0 means the total is not known yet, and loadPage then
	 * requests any page that is not fully in memory.
	 */
	private int totalCount = 0;
	/**
	 * Directions passed to loadPage and ImageResponseHandler. page_current (-2) matches none of the
	 * branches in either place, so it keeps currentPage as it is and is never rolled back.
	 */
	private static final int page_previous = -1;
	private static final int page_first = 0;
	private static final int page_current = -2;
	private static final int page_next = 1;

	private ProgressView progressLoader;

	/**
	 * Request code 515 is the one openImageViewer uses. On return, images and totalCount are
	 * reloaded from the application object, and the grid itself is left as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 515) {
			checkProcessAd(false);
			restoreCache(getActivity());
		}
	}

	/**
	 * The order matters here. The list and count must be in place before bindViews, because
	 * bindViews ends with loadPage, which reads both. initImageLoader must also run before
	 * bindViews so loadCurrentImage has a loader.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.initialize(this);

		setContentView(R.layout.activity_dashboard_image_list);

		setActivity(this);
		imageStore = new CacheCleaner(getActivity());
		// Falls back to 0 when no total was stored, and loadPage treats 0 as unknown.
		totalCount = AppUtils.getIntPref(getActivity(), "TOTAL_COUNT", 0);
		images.clear();
		images.addAll(imageStore.getImages());
		// Pushes the store's list and the saved count into the application object, and
		// restoreCache reads them straight back, so this screen and the application start from the
		// same list.
		saveCache(getActivity(), images, totalCount);
		restoreCache(getActivity());
		initImageLoader();
		bindViews();

		loadNativeBannerAd();

		checkProcessAd(true);
	}

	@Override
	public void onDestroy() {
		// Clearing first cancels the display tasks and nulls the tags, so a late onLoadingComplete
		// finds no tag and adds nothing to the store.
		clearThumbnails();
		releaseThumbnailImages();
		// A page request still out is dropped, so its reply cannot reach the closed screen.
		if (httpClient != null) {
			httpClient.cancelRequests(getActivity(), true);
		}
		super.onDestroy();
	}

	/**
	 * Looks up the views, wires the two listeners to every slot and both nav frames, and hides all
	 * progress bars before the first page load.
	 */
	private void bindViews() {

		emptyMessage = findViewById(R.id.imgNoMedia);
		emptyMessage.setBackgroundResource(R.drawable.bg_white);
		emptyMessage.setText(R.string.no_download);
		emptyMessage.setVisibility(View.GONE);

		pageIndicator = findViewById(R.id.txt_page);
		pageIndicator.setVisibility(View.INVISIBLE);
		nextButtonIcon = findViewById(R.id.img_next);
		nextButton = findViewById(R.id.frm_next);
		nextButton.setOnClickListener(navClickListener);
		prevButtonIcon = findViewById(R.id.img_previous);
		prevButton = findViewById(R.id.frm_previous);
		prevButton.setOnClickListener(navClickListener);
		thumbnail1 = findViewById(R.id.image01);
		thumbnail1.setOnClickListener(thumbnailClickListener);
		thumbnail2 = findViewById(R.id.image02);
		thumbnail2.setOnClickListener(thumbnailClickListener);
		thumbnail3 = findViewById(R.id.image03);
		thumbnail3.setOnClickListener(thumbnailClickListener);
		thumbnail4 = findViewById(R.id.image04);
		thumbnail4.setOnClickListener(thumbnailClickListener);
		thumbnail5 = findViewById(R.id.image05);
		thumbnail5.setOnClickListener(thumbnailClickListener);
		thumbnail6 = findViewById(R.id.image06);
		thumbnail6.setOnClickListener(thumbnailClickListener);
		thumbnail7 = findViewById(R.id.image07);
		thumbnail7.setOnClickListener(thumbnailClickListener);
		thumbnail8 = findViewById(R.id.image08);
		thumbnail8.setOnClickListener(thumbnailClickListener);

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

		tintNavIcons();
		// page_current leaves currentPage at its initial 0, so the first screen is page 0 whether it
		// comes from the cache or the server.
		loadPage(page_current);

	}

	/**
	 * Any exception is only logged, which leaves imageLoader null.
	 */
	private void initImageLoader() {
		try {

			imageLoader = ImageLoader.getInstance();

		} catch (Exception e) {
			Logger.logError(e);
		}

	}

	/**
	 * Hands the list and count to the application object. The cast throws if the application is
	 * not MyApplication, and that exception is only logged.
	 */
	public void saveCache(Context context, ArrayList<ImageData> localImages,
						   int totalCount) {
		try {
			MyApplication application = (MyApplication) context.getApplicationContext();
			application.setDownloadedWallpapers(localImages);
			application.setDownloadedPosition(totalCount);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Clears the list first, so the result is exactly the application's list rather than an
	 * append. If the call throws after the clear, images stays empty and totalCount keeps its old
	 * value.
	 */
	public void restoreCache(Context context) {
		try {
			MyApplication application = (MyApplication) context.getApplicationContext();
			images.clear();
			images.addAll(application.getDownloadedWallpapers());
			totalCount = application.getDownloadedPosition();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Draws the page at currentPage: slot k shows the item at currentPage * pageSize + k when that
	 * index exists, and stays empty otherwise. For example, with 20 images page 2 starts at 16, so
	 * slots 1 to 4 show indices 16 to 19 and slots 5 to 8 stay blank. It does not clear the slots
	 * itself; loadPage does that before calling it.
	 */
	private void loadCurrentImage() {


		if (images.size() > 0) {
			pageIndicator.setText(String.valueOf(currentPage + 1));
			// Final so the listeners below can capture it. Their retries use the index from the
			// time the page was drawn, even if currentPage has changed since.
			final int start = currentPage * pageSize;



			updateNavDimming();

			// Each of the eight blocks below follows this pattern: set the tag, then display with
			// a listener that drives the slot's progress bar, retries once and stores the image.
			if (images.size() > start) {
				thumbnail1.setTag(images.get(start));
				imageLoader.displayImage(UrlBuilder.getImageUrl(images.get(start)),
						thumbnail1, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// Slot 1 uses setLoading1 for its progress bar, and the
								// other slots use setLoading2 to setLoading8.
								setLoading1(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								setLoading1(false);
								// On failure, the same URL is requested once more through
								// displayImage, and no listener is attached to that retry.
								imageLoader
										.displayImage(UrlBuilder.getImageUrl(images
												.get(start)),
												thumbnail1);
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								setLoading1(false);
								try {
									// The tag is read back at completion time, so a slot that
									// clearThumbnails cleared in the meantime is not stored.
									ImageData imageData = (ImageData) thumbnail1
											.getTag();
									if (imageData != null) {
										imageStore.addImage(
												getActivity(),
												imageData);
									}
								} catch (Exception e) {
									Logger.logError(e);

								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setLoading1(false);
							}
						});
			}

			// Slot 2, offset 1; the blocks that follow use offsets 2 to 7 for slots 3 to 8.
			if (images.size() > start + 1) {
				thumbnail2.setTag(images.get(start + 1));
				imageLoader.displayImage(
						UrlBuilder.getImageUrl(images
								.get(start + 1)),
						thumbnail2, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setLoading2(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								setLoading2(false);
								imageLoader
										.displayImage(UrlBuilder
														.getImageUrl(images
																.get(start + 1)),
												thumbnail2);
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								setLoading2(false);
								try {
									ImageData imageData = (ImageData) thumbnail2
											.getTag();
									if (imageData != null) {
										imageStore.addImage(
												getActivity(),
												imageData);
									}
								} catch (Exception e) {
									Logger.logError(e);

								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setLoading2(false);
							}
						});
			}

			if (images.size() > start + 2) {
				thumbnail3.setTag(images.get(start + 2));
				imageLoader.displayImage(
						UrlBuilder.getImageUrl(images
								.get(start + 2)),
						thumbnail3, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setLoading3(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								setLoading3(false);
								imageLoader
										.displayImage(UrlBuilder
														.getImageUrl(images
																.get(start + 2)),
												thumbnail3);
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								setLoading3(false);
								try {
									ImageData imageData = (ImageData) thumbnail3
											.getTag();
									if (imageData != null) {
										imageStore.addImage(
												getActivity(),
												imageData);
									}
								} catch (Exception e) {
									Logger.logError(e);

								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setLoading3(false);
							}
						});
			}

			if (images.size() > start + 3) {
				thumbnail4.setTag(images.get(start + 3));
				imageLoader.displayImage(
						UrlBuilder.getImageUrl(images
								.get(start + 3)),
						thumbnail4, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setLoading4(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								setLoading4(false);
								imageLoader
										.displayImage(UrlBuilder
														.getImageUrl(images
																.get(start + 3)),
												thumbnail4);
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								setLoading4(false);
								try {
									ImageData imageData = (ImageData) thumbnail4
											.getTag();
									if (imageData != null) {
										imageStore.addImage(
												getActivity(),
												imageData);
									}
								} catch (Exception e) {
									Logger.logError(e);

								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setLoading4(false);
							}
						});
			}

			if (images.size() > start + 4) {
				thumbnail5.setTag(images.get(start + 4));
				imageLoader.displayImage(
						UrlBuilder.getImageUrl(images
								.get(start + 4)),
						thumbnail5, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setLoading5(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								setLoading5(false);
								imageLoader
										.displayImage(UrlBuilder
														.getImageUrl(images
																.get(start + 4)),
												thumbnail5);
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								setLoading5(false);
								try {
									ImageData imageData = (ImageData) thumbnail5
											.getTag();
									if (imageData != null) {
										imageStore.addImage(
												getActivity(),
												imageData);
									}
								} catch (Exception e) {
									Logger.logError(e);

								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setLoading5(false);
							}
						});
			}

			if (images.size() > start + 5) {
				thumbnail6.setTag(images.get(start + 5));
				imageLoader.displayImage(
						UrlBuilder.getImageUrl(images
								.get(start + 5)),
						thumbnail6, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setLoading6(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								setLoading6(false);
								imageLoader
										.displayImage(UrlBuilder
														.getImageUrl(images
																.get(start + 5)),
												thumbnail6);
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								setLoading6(false);
								try {
									ImageData imageData = (ImageData) thumbnail6
											.getTag();
									if (imageData != null) {
										imageStore.addImage(
												getActivity(),
												imageData);
									}
								} catch (Exception e) {
									Logger.logError(e);

								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setLoading6(false);
							}
						});
			}

			if (images.size() > start + 6) {
				thumbnail7.setTag(images.get(start + 6));
				imageLoader.displayImage(
						UrlBuilder.getImageUrl(images
								.get(start + 6)),
						thumbnail7, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setLoading7(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								setLoading7(false);
								imageLoader
										.displayImage(UrlBuilder
														.getImageUrl(images
																.get(start + 6)),
												thumbnail7);
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								setLoading7(false);
								try {
									ImageData imageData = (ImageData) thumbnail7
											.getTag();
									if (imageData != null) {
										imageStore.addImage(
												getActivity(),
												imageData);
									}
								} catch (Exception e) {
									Logger.logError(e);

								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setLoading7(false);
							}
						});
			}

			// Last slot, offset 7, which is pageSize - 1.
			if (images.size() > start + 7) {
				thumbnail8.setTag(images.get(start + 7));
				imageLoader.displayImage(
						UrlBuilder.getImageUrl(images
								.get(start + 7)),
						thumbnail8, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setLoading8(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								setLoading8(false);
								imageLoader
										.displayImage(UrlBuilder
														.getImageUrl(images
																.get(start + 7)),
												thumbnail8);
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								setLoading8(false);
								try {
									ImageData imageData = (ImageData) thumbnail8
											.getTag();
									if (imageData != null) {
										imageStore.addImage(
												getActivity(),
												imageData);
									}
								} catch (Exception e) {
									Logger.logError(e);

								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								setLoading8(false);
							}
						});
			}
		} else {
			// Reached only when images is empty, for example on a first launch before any reply;
			// the grid stays cleared.
			dialogHelper
					.showMessage(getActivity(),
							getString(R.string.msg_no_images_found));
		}

	}

	/**
	 * The grey filter with a translucent alpha dims an icon. next is dimmed on the last page index
	 * ((totalCount - 1) / pageSize) and previous on page 0.
	 */
	private void updateNavDimming() {
		// With totalCount 0 this is -1 / 8, which Java truncates to 0, so next is dimmed on page 0
		// before any total is known.
		if (currentPage == ((totalCount - 1) / pageSize)) {
			// dim next
			dimNextIcon();
		}

		if (currentPage == page_first) {
			// dim prev
			dimPrevIcon();
		}
	}

	/**
	 * Applies the active tint to both icons, replacing any dim filter. It runs once from
	 * bindViews; after that, updateNavDimming decides which icons are dimmed on each drawn page.
	 */
	public void tintNavIcons() {
		int color = Color.parseColor("#EEA849");
		nextButtonIcon.setColorFilter(color, Mode.MULTIPLY);
		prevButtonIcon.setColorFilter(color, Mode.MULTIPLY);
	}

	/**
	 * Resets every slot to the transparent drawable and drops its tag, so taps and late load
	 * callbacks see no image. It also cancels the slot's pending display task and hides its
	 * progress bar. The first exception stops the remaining steps and is only logged.
	 */
	private void clearThumbnails() {
		try {

			thumbnail1.invalidate();
			thumbnail1.setImageResource(R.drawable.transperent_full);
			thumbnail1.setTag(null);
			imageLoader.cancelDisplayTask(thumbnail1);

			thumbnail2.invalidate();
			thumbnail2.setImageResource(R.drawable.transperent_full);
			thumbnail2.setTag(null);
			imageLoader.cancelDisplayTask(thumbnail2);

			thumbnail3.invalidate();
			thumbnail3.setImageResource(R.drawable.transperent_full);
			thumbnail3.setTag(null);
			imageLoader.cancelDisplayTask(thumbnail3);

			thumbnail4.invalidate();
			thumbnail4.setImageResource(R.drawable.transperent_full);
			thumbnail4.setTag(null);
			imageLoader.cancelDisplayTask(thumbnail4);

			thumbnail5.invalidate();
			thumbnail5.setImageResource(R.drawable.transperent_full);
			thumbnail5.setTag(null);
			imageLoader.cancelDisplayTask(thumbnail5);

			thumbnail6.invalidate();
			thumbnail6.setImageResource(R.drawable.transperent_full);
			thumbnail6.setTag(null);
			imageLoader.cancelDisplayTask(thumbnail6);

			thumbnail7.invalidate();
			thumbnail7.setImageResource(R.drawable.transperent_full);
			thumbnail7.setTag(null);
			imageLoader.cancelDisplayTask(thumbnail7);

			thumbnail8.invalidate();
			thumbnail8.setImageResource(R.drawable.transperent_full);
			thumbnail8.setTag(null);
			imageLoader.cancelDisplayTask(thumbnail8);


			setLoading1(false);

			setLoading2(false);
			setLoading3(false);
			setLoading4(false);
			setLoading5(false);
			setLoading6(false);
			setLoading7(false);
			setLoading8(false);

		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Moves currentPage in the given direction, then draws from memory when the page is already
	 * there, or else posts a request for it. The page end is (currentPage + 1) * pageSize. For
	 * page 1 that is 16, so 16 images in memory are enough to draw without a request.
	 */
	public void loadPage(int direction) {
		// Returns before any change, so a tap during a request neither clears the grid nor moves
		// the page.
		if (pageRequestPending) {
			return;
		}
		try {

			clearThumbnails();

			if (direction == page_next) { // next
				currentPage++;

			} else if (direction == page_previous) { // previous
				currentPage--;

			} else if (direction == page_first) {
				currentPage = 0;
			}

			int totalPhotoUpTo = ((currentPage * pageSize) + pageSize);

			if (images.size() >= totalPhotoUpTo) {
				loadCurrentImage();
			} else {
				// A known total equal to the list size means every image has been fetched, so a
				// short last page is drawn from memory. For example, with 20 of 20 loaded, page 2
				// would end at 24 but draws indices 16 to 19.
				if (totalCount != 0) {
					if (totalCount == images.size()) {
						loadCurrentImage();
					} else {
						if (AppUtils.isNetworkAvailable(getActivity())) {
							// The offset is the page's first index and the count is pageSize; page
							// 2 asks for offset 16 with count 8.
							RequestParams rp = UrlBuilder.getImageListParams(
									getActivity(),
									String.valueOf(pageSize * currentPage),
									String.valueOf(pageSize));
							if (httpClient != null) {
								httpClient.cancelRequests(getActivity(),
										true);
							}
							// Uses ports 80 and 443 for plain and secure requests.
							httpClient = new AsyncHttpClient(false, 80,
									443);
							AppUtils.configureHttpClient(getActivity(),
									httpClient);
							httpClient.post(getActivity(), UrlBuilder
												.getImageListUrl(), rp,
									new ImageResponseHandler(direction));
							// Set right after the post. The library delivers replies later through
							// the handler, so ImageResponseHandler always finds the flag set and
							// clears it.
							pageRequestPending = true;
						} else {
							dialogHelper
									.showAlert(getActivity(),
											getString(R.string.title_connection),
											getString(R.string.msg_connection_not_available),
											false);
						}
					}
				} else {
					// With no total known, any page that is not fully in memory is requested.
					if (AppUtils.isNetworkAvailable(getActivity())) {
						RequestParams rp = UrlBuilder.getImageListParams(
								getActivity(),
								String.valueOf(pageSize * currentPage),
								String.valueOf(pageSize));
						if (httpClient != null) {
							httpClient.cancelRequests(getActivity(),
									true);
						}
						httpClient = new AsyncHttpClient(false, 80, 443);
						AppUtils.configureHttpClient(getActivity(),
								httpClient);
						httpClient.post(getActivity(),
								UrlBuilder.getImageListUrl(), rp,
								new ImageResponseHandler(direction));
						pageRequestPending = true;
					} else {
						dialogHelper
								.showAlert(getActivity(),
										getString(R.string.title_connection),
										getString(R.string.msg_connection_not_available),
										false);
					}
				}
			}

		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * VISIBLE while loading and GONE otherwise, so a hidden bar takes no layout space.
	 */
	public void setLoading1(boolean b) {
		if (b) {
			progressBar1.setVisibility(View.VISIBLE);
		} else {
			progressBar1.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as setLoading1 but for slot 2; setLoading3 to setLoading8 follow the same pattern for
	 * their slots.
	 */
	public void setLoading2(boolean b) {
		if (b) {
			progressBar2.setVisibility(View.VISIBLE);
		} else {
			progressBar2.setVisibility(View.GONE);
		}

	}

	public void setLoading3(boolean b) {
		if (b) {
			progressBar3.setVisibility(View.VISIBLE);
		} else {
			progressBar3.setVisibility(View.GONE);
		}

	}

	public void setLoading4(boolean b) {
		if (b) {
			progressBar4.setVisibility(View.VISIBLE);
		} else {
			progressBar4.setVisibility(View.GONE);
		}

	}

	public void setLoading5(boolean b) {
		if (b) {
			progressBar5.setVisibility(View.VISIBLE);
		} else {
			progressBar5.setVisibility(View.GONE);
		}

	}

	public void setLoading6(boolean b) {
		if (b) {
			progressBar6.setVisibility(View.VISIBLE);
		} else {
			progressBar6.setVisibility(View.GONE);
		}

	}

	public void setLoading7(boolean b) {
		if (b) {
			progressBar7.setVisibility(View.VISIBLE);
		} else {
			progressBar7.setVisibility(View.GONE);
		}

	}

	public void setLoading8(boolean b) {
		if (b) {
			progressBar8.setVisibility(View.VISIBLE);
		} else {
			progressBar8.setVisibility(View.GONE);
		}

	}

	/**
	 * Restores the active tint before a page change so a dim from the last page does not carry
	 * over; updateNavDimming may dim the icon again once the new page is drawn.
	 */
	private void tintNextIcon() {
		int color = Color.parseColor("#EEA849");
		nextButtonIcon.setColorFilter(color, Mode.MULTIPLY);
	}

	private void tintPrevIcon() {
		int color = Color.parseColor("#EEA849");
		prevButtonIcon.setColorFilter(color, Mode.MULTIPLY);
	}

	/**
	 * Empties each slot three ways in turn: a null bitmap, resource id 0 and a null drawable. Each
	 * step has its own try, so a failure in one still lets the later ones run.
	 */
	public void releaseThumbnailImages() {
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
	 * Called only from updateNavDimming, on the last page index.
	 */
	private void dimNextIcon() {
		int color = Color.parseColor("#77777777");
		nextButtonIcon.setColorFilter(color, Mode.MULTIPLY);
	}

	private void dimPrevIcon() {
		int color = Color.parseColor("#77777777");
		prevButtonIcon.setColorFilter(color, Mode.MULTIPLY);
	}

	/**
	 * The viewer opens from the Runnable handed to processDirectAd. The index and the total travel
	 * as decimal strings, not ints, and request code 515 brings control back to onActivityResult.
	 */
	private void openImageViewer(final int start) {
		processDirectAd(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getActivity(), DashboardImageViewsActivity.class);
				intent.putExtra("start", start + "");
				intent.putExtra("total", totalCount + "");
				startActivityForResult(intent, 515);
			}
		}, 2);
	}

	/**
	 * Creates the ProgressView once and reuses it, setting its color again on each show; hiding
	 * before any show does nothing.
	 */
	private void toggleProgressDialog(boolean show) {
		try {
			if (show) {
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

	/*
	 * Inner class for server responses
	 */
	private class ImageResponseHandler extends AsyncHttpResponseHandler {
		/**
		 * Direction of the loadPage call that sent this request, used to undo that call's change
		 * to currentPage when no images come back.
		 */
		private int pageDirection = 0;

		ImageResponseHandler(int direction) {
			this.pageDirection = direction;
		}

		/**
		 * Clears the pending flag first so paging works again, then reverses loadPage's step. Next
		 * subtracts one, previous adds one, first returns to 0, and current leaves the page
		 * unchanged.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
							  byte[] responseBody, Throwable error) {
			pageRequestPending = false;
			try {
				if (this.pageDirection == page_next) { // next
					currentPage--;

				} else if (this.pageDirection == page_previous) { // previous
					currentPage++;

				} else if (this.pageDirection == page_first) { // first
					currentPage = page_first;
				}
				// The page that was showing is drawn again, since loadPage cleared the slots.
				loadCurrentImage();

				Logger.logDebug(TAG, "error:" + error.getMessage());
				toggleProgressDialog(false);
			} catch (Exception e) {
				Logger.logError(e);
			}

		}

		/**
		 * The library calls this after either onSuccess or onFailure, so the progress view is
		 * hidden on every path.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			toggleProgressDialog(false);
		}

		/**
		 * Shows the progress view as the request begins, before any reply arrives.
		 */
		@Override
		public void onStart() {
			super.onStart();
			toggleProgressDialog(true);
		}

		/**
		 * A reply with statuscode 0 shows the empty message and rolls the page back. Statuscode 1
		 * with a non-empty list appends the items, stores the total and draws. Any other reply, or
		 * an empty body, rolls the page back and shows the no-images message.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  byte[] responseBody) {
			pageRequestPending = false;

			try {
				// Decodes with the charset named by the lbl_utf8 string resource; an unknown name
				// throws, and the catch below only logs it.
				String response = new String(responseBody,
						getString(R.string.lbl_utf8));
				if (response.length() > 0) {
					Logger.logDebug(TAG, "getImages response:" + response);
					Type type = new TypeToken<Category>() {
					}.getType();
					Gson gson = new Gson();
					// Malformed JSON makes Gson throw, which also lands in the catch, so the page
					// is not rolled back on that path.
					Category category = gson.fromJson(response, type);
					if (category != null && category.statuscode == 0) {

						if (emptyMessage.getVisibility() == View.GONE) {
							emptyMessage.setVisibility(View.VISIBLE);
						}

						// Undoes loadPage's step in the same way as onFailure.
						if (this.pageDirection == page_next) { // next
							currentPage--;

						} else if (this.pageDirection == page_previous) { // previous
							currentPage++;

						} else if (this.pageDirection == page_first) { // first
							currentPage = page_first;
						}

					} else if (category != null && category.statuscode == 1
							&& category.imageData != null
							&& !category.imageData.isEmpty()) {

						if (emptyMessage.getVisibility() == View.VISIBLE) {
							emptyMessage.setVisibility(View.GONE);
						}

						// Integer.valueOf throws on a non-numeric total_count, and that is caught
						// below before any item is appended.
						totalCount = Integer.valueOf(category.total_count);
						AppUtils.putIntPref(getActivity(), "TOTAL_COUNT",
								totalCount);
						// Appends at the end, so new items take indices from the old size upward,
						// and loadCurrentImage reads them as page currentPage.
						images.addAll(category.imageData);
						// The round trip through the application object keeps it in step with the
						// list that was just extended.
						saveCache(getActivity(), images, totalCount);
						restoreCache(getActivity());
						loadCurrentImage();
					} else {

						if (emptyMessage.getVisibility() == View.VISIBLE) {
							emptyMessage.setVisibility(View.GONE);
						}

						// The reply had a status other than 0 or 1, or had no items, so loadPage's
						// step is undone before the message shows.
						if (this.pageDirection == page_next) { // next
							currentPage--;

						} else if (this.pageDirection == page_previous) { // previous
							currentPage++;

						} else if (this.pageDirection == page_first) { // first
							currentPage = page_first;
						}

						dialogHelper
								.showMessage(getActivity(),
										getString(R.string.msg_no_images_found));
					}

				} else {

					// An empty body is handled like a reply with no images: the page step is
					// undone and the message is shown.
					if (this.pageDirection == page_next) { // next
						currentPage--;

					} else if (this.pageDirection == page_previous) { // previous
						currentPage++;

					} else if (this.pageDirection == page_first) { // first
						currentPage = page_first;
					}

					dialogHelper.showMessage(getActivity(),
							getString(R.string.msg_no_images_found));
				}
			} catch (Exception e) {
				Logger.logError(e);
			}

		}

	}
}
