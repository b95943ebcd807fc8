/*
 * Shows a list of wallpaper images one at a time, full screen. The user pages with next and
 * previous arrows. When the position runs past the loaded list, more images are fetched from the
 * server. The user can also download, delete, set as wallpaper or share the image on screen. The
 * list and its total are kept in MyApplication: loadImageList copies them into imageList and
 * totalCount, and each fetch reply appends to imageList and stores it back. Download, wallpaper
 * and share first save the bitmap through loadImageForDownload and SaveImageTask;
 * handleDownloadedImage then picks the next step from the MyQueue flags, and shareWithApp launches
 * the system intent.
 */
package com.lornenix.hdwallsappdesigns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.progressview.ProgressView;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.dialog.DialogHelper;
import com.lornenix.hdwallsappdesigns.api.UrlBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.google.gson.Gson;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.lornenix.hdwallsappdesigns.util.AppLinkUtils;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;
import com.lornenix.hdwallsappdesigns.util.RequestCodes;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DashboardImageViewsActivity extends AdActivity {
	private String logTag = DashboardImageViewsActivity.class.getSimpleName();
	private DialogHelper dialogHelper = new DialogHelper();
	private TextView noMediaText;
	private ProgressView progressLoader;
	private ImageLoader imageLoader;

	private FrameLayout shareButton;
	private FrameLayout downloadButton;
	private FrameLayout wallpaperButton;
	private FrameLayout previousButton;
	private FrameLayout nextButton;
	private ImageView fullPhotoView;

	private ImageView previousIcon;
	private ImageView nextIcon;
	private ImageView wallpaperIcon;
	private ImageView downloadIcon;
	private ImageView shareIcon;
	private AlertDialog dialog;

	/**
	 * Images loaded so far, indexed by position. It is refilled from MyApplication by
	 * loadImageList and grows by one server reply at a time.
	 */
	private ArrayList<ImageData> imageList = new ArrayList<>();
	/**
	 * Index of the shown image in imageList. It starts from the "start" extra and may briefly
	 * point past the list while a fetch is pending.
	 */
	private int position = 0;
	/**
	 * Total number of images the server reports. Zero means not yet known, and loadCurrentImage
	 * then allows any position.
	 */
	private int totalCount = 0;


	/**
	 * Adds pinch and zoom to fullPhotoView. It must be told through update() whenever the drawable
	 * changes.
	 */
	private PhotoViewAttacher photoAttacher;
	/**
	 * Client for the latest image-list request. It is replaced on every fetch after its requests
	 * are cancelled, so only one reply is expected at a time.
	 */
	private AsyncHttpClient httpClient;
	/**
	 * True from a fetchImages post until its reply. The arrows do nothing meanwhile, so each page
	 * is appended before the next one is asked for.
	 */
	private boolean fetchPending;


	private void enableActionButtons() {
		downloadButton.setEnabled(true);
		wallpaperButton.setEnabled(true);
		shareButton.setEnabled(true);
	}

	private void tintNextIcon() {
		//add orange tint to the next image icon after switch
		int appColor = Color.parseColor("#EEA849");
		nextIcon.setColorFilter(appColor, PorterDuff.Mode.MULTIPLY);
	}

	private void tintPreviousIcon() {
		//add orange tint to the previous image icon after switch
		int appColor = Color.parseColor("#EEA849");
		previousIcon.setColorFilter(appColor, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Shows imageList[position] when it is already loaded, otherwise fetches more. Example: with
	 * total 20, position 8 and 8 loaded images, the size check fails and fetchImages(1) runs.
	 */
	private void loadCurrentImage() {
		try {
			// A known total caps the position. For example, with total 20 and position 20 nothing
			// happens. A total of zero lets the first fetch through.
			if (totalCount == 0 || position < totalCount) {
				if (imageList.size() > position) {
					currentImage = imageList.get(position);
					displayCurrentImage();
				} else {
					// Direction 1 tells the reply handler to step position back by one if no
					// images come back.
					fetchImages(1);
				}
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Both extras are read as decimal strings. parseInt throws on anything else, and this method
	 * does not catch it.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("start")) {
				position = Integer.parseInt(extras.getString("start"));
			}
			if (extras.containsKey("total")) {
				totalCount = Integer.parseInt(extras.getString("total"));
			}
		}
	}

	/**
	 * Handles the arrow buttons. Clicks are ignored while offline or while a fetch is pending, so
	 * position can't move again before the reply has rolled it back or appended data.
	 */
	View.OnClickListener navigationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				dialogHelper.showAlert(getActivity(),
						getString(R.string.title_connection),
						getString(R.string.msg_connection_not_available), false);
				return;
			}
			if (fetchPending) {
				return;
			}
			if (view == nextButton) {
				showNextImage();
			} else if (view == previousButton) {
				showPreviousImage();
			}
		}
	};

	/**
	 * Handles download, wallpaper and share. All three need currentImage, which stays null until
	 * the first image is picked.
	 */
	View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (currentImage == null)
				return;
			if (view == downloadButton) {
				// An image that is already saved turns the download button into delete, matching
				// the icon chosen in updateDownloadIcon.
				if (AppUtils.isPhotoSaved(getActivity(), currentImage)) {
					String sdcardPath = AppUtils.findPhotoPath(getActivity(), currentImage);
					if (sdcardPath != null && sdcardPath.length() > 0) {
						showDeleteDialog(sdcardPath);
					} else {
						dialogHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
					}
				}
				else {
					downloadCurrentImage();
				}
			} else if (view == wallpaperButton) {
				setCurrentAsWallpaper();
			} else if (view == shareButton) {
				shareCurrentImage();
			}
		}
	};

	/**
	 * The image on screen. It is set only in loadCurrentImage, just before displayCurrentImage.
	 */
	private ImageData currentImage = null;


	/**
	 * Example: with total 20, position 18 moves to 19. At 19 the next icon is dimmed instead. Both
	 * arrows are re-tinted first, and updateNavigationState dims the proper one again once the
	 * image has loaded.
	 */
	private void showNextImage() {
		if (position < totalCount - 1) {
			position++;
			tintNextIcon();
			tintPreviousIcon();
			loadCurrentImage();
		} else {
			dimNextIcon();
		}
	}

	/**
	 * Mirrors showNextImage. Position 0 can't go back, so only the previous icon is dimmed.
	 */
	private void showPreviousImage() {
		if (position > 0) {
			position--;
			tintNextIcon();
			tintPreviousIcon();
			loadCurrentImage();
		} else {
			dimPreviousIcon();
		}
	}

	/**
	 * Shows the delete icon when the current image is already saved on the device, otherwise the
	 * download icon.
	 */
	private void updateDownloadIcon() {
		downloadIcon.setImageResource(R.drawable.ic_down_white);
		if (!AppUtils.isPhotoSaved(getActivity(), currentImage)) {
			downloadIcon.setImageResource(R.drawable.ic_down_white);
		} else {
			downloadIcon.setImageResource(R.drawable.ic_delete);
		}
	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Runs after each image finishes loading. Example: with total 20, position 19 dims next, and
	 * position 0 dims previous.
	 */
	private void updateNavigationState() {
		if (position == totalCount - 1) {
			dimNextIcon();
		}
		if (position == 0) {
			dimPreviousIcon();
		}
	}



	/**
	 * Finds the views and attaches the click listeners. This must run before any image is
	 * displayed, since display and the listeners use these fields.
	 */
	private void bindViews() {
		//initiate no data found or connection error text view
		noMediaText = findViewById(R.id.imgNoMedia);
		noMediaText.setText(R.string.no_service_available);
		noMediaText.setVisibility(View.GONE);

		//initiate right side view
		nextIcon = findViewById(R.id.img_next);
		nextButton = findViewById(R.id.frm_next);
		nextButton.setOnClickListener(navigationClickListener);

		//initiate left side view
		previousIcon = findViewById(R.id.img_previous);
		previousButton = findViewById(R.id.frm_previous);
		previousButton.setOnClickListener(navigationClickListener);

		//initiate share view
		shareIcon = findViewById(R.id.imgShare);
		shareButton = findViewById(R.id.frmShare);
		shareButton.setOnClickListener(actionClickListener);

		//initiate download view
		downloadIcon = findViewById(R.id.imgDownload);
		downloadIcon.setImageResource(R.drawable.ic_down_white);
		downloadButton = findViewById(R.id.frmDownload);
		downloadButton.setOnClickListener(actionClickListener);

		//initiate wallpaper view
		wallpaperIcon = findViewById(R.id.imgSetAsWallpaper);
		wallpaperButton = findViewById(R.id.frmSetAsWallpaper);
		wallpaperButton.setOnClickListener(actionClickListener);

		//initiate image view
		fullPhotoView = findViewById(R.id.imgFullPhoto);
		// The attacher wraps fullPhotoView once here. displayCurrentImage only calls update() on
		// it afterwards.
		photoAttacher = new PhotoViewAttacher(fullPhotoView);
		photoAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		applyIconTint();
	}

	/**
	 * Clears the old picture first, so the previous image is not left visible while the new URL
	 * loads. The action buttons stay disabled while loading runs.
	 */
	private void displayCurrentImage() {
		updateDownloadIcon();
		fullPhotoView.setImageResource(android.R.color.transparent);
		fullPhotoView.setImageBitmap(null);
		String url = UrlBuilder.getImageUrl(currentImage);
		imageLoader.displayImage(url, fullPhotoView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				showProgressDialog(true);
				disableActionButtons();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				try {
					showProgressDialog(false);
					dialogHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
				} catch (Exception e) {
					Logger.logError(e);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				try {
					showProgressDialog(false);
					// Recomputes the zoom state for the new bitmap. Without this, the attacher
					// keeps the previous image's scale.
					photoAttacher.update();
					enableActionButtons();
					updateNavigationState();
				} catch (Exception e) {
					Logger.logError(e);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				try {
					showProgressDialog(false);
				} catch (Exception e) {
					Logger.logError(e);
				}
			}
		});
	}

	/**
	 * Saves the current image without a follow-up action. Both MyQueue flags are false, so
	 * handleDownloadedImage ends with the success message.
	 */
	private void downloadCurrentImage() {
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			dialogHelper.showAlert(getActivity(),
					getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
			return;
		}

		MyQueue myQueue = new MyQueue();
		myQueue.photo = currentImage;
		myQueue.setAsWallpaper = false;
		myQueue.isShare = false;
		try {
			// Loading starts only when a pictures directory path is returned. With a null or empty
			// path, nothing happens and no message is shown.
			String sdcardDir = AppUtils.getPicturesDirectory(getActivity(), true);
			if(sdcardDir != null && sdcardDir.length() != 0) {
				loadImageForDownload(myQueue);
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * A saved image goes straight to the wallpaper intent. An unsaved one is downloaded first with
	 * setAsWallpaper set, so handleDownloadedImage runs the same call afterwards.
	 */
	private void setCurrentAsWallpaper() {
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			dialogHelper.showAlert(getActivity(),
					getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
			return;
		}
		if (!AppUtils.isPhotoSaved(getActivity(), currentImage)) {
			MyQueue myQueue = new MyQueue();
			myQueue.photo = currentImage;
			myQueue.setAsWallpaper = true;
			myQueue.isShare = false;
			try {
				String sdcardDir = AppUtils.getPicturesDirectory(getActivity(),	true);
				if(sdcardDir != null && sdcardDir.length() != 0) {
					loadImageForDownload(myQueue);
				}
			} catch (Exception e) {
				Logger.logError(e);
			}

		} else {
			String sdcardPath = AppUtils.findPhotoPath(getActivity(), currentImage);
			if (sdcardPath != null && sdcardPath.length() > 0) {
				shareWithApp(getActivity(),sdcardPath, "set_wallpaper");
			}
		}
	}

	/**
	 * Applies a MULTIPLY filter in a different color than the orange tint, marking that no further
	 * image exists in this direction.
	 */
	private void dimNextIcon() {
		int appColor = Color.parseColor("#77777777");
		nextIcon.setColorFilter(appColor, PorterDuff.Mode.MULTIPLY);
	}

	private void dimPreviousIcon() {
		int appColor = Color.parseColor("#77777777");
		previousIcon.setColorFilter(appColor, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Closes and forgets the dialog this activity last created, so a new one does not stack on
	 * top. Errors are logged and ignored.
	 */
	private void dismissDialog() {
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog.cancel();
				dialog = null;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}


	/**
	 * Every request code hides the loader, including REQUEST_CODE_SHARE from shareWithApp, because
	 * the loader may still be up when another activity returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		showProgressDialog(false);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.initialize(this);
		setContentView(R.layout.activity_dashboard_image_views);
		setActivity(this);
		// The preference flag makes logLevelEnd run only while the flag is unset. The flag is
		// written first, so later opens skip the call.
		boolean isFbSubLevelAchieved = AppUtils.getBooleanPref(
				getActivity(), "fb_mobile_level_achieved", false);
		if (!isFbSubLevelAchieved) {
			AppUtils.putBooleanPref(getActivity(), "fb_mobile_level_achieved",
					true);
			logLevelEnd("Image Details");
		}

		//read intent data
		readIntentExtras();

		//initiate local image use
		initImageLoader();

		// This replaces totalCount, so the stored total from MyApplication wins over the "total"
		// extra. Position from the "start" extra is kept.
		loadImageList(getActivity());
		bindViews();

		// Either displays the image at position from the cached list or fetches it, once the views
		// exist.
		if (currentImage != null) {
			displayCurrentImage();
		} else {
			loadCurrentImage();
		}

		loadNativeBannerAd();
		checkProcessAd(true);
	}

	/**
	 * Asks before deleting the saved file. The lambda's dialog parameter hides the field, so each
	 * button dismisses the dialog it belongs to.
	 */
	private void showDeleteDialog(final String sdcardPath) {
		try {
			dismissDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.title_image_delete);
			builder.setMessage(R.string.msg_image_delete);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.btn_del, (dialog, which) -> {
				try {
					if (dialog != null) {
						dialog.dismiss();
					}

					final File deleteFile = new File(sdcardPath);
					AppUtils.removeDownloadedFile(getActivity(), deleteFile);
				} catch (Exception e) {
					Logger.logError(e);
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
				try {
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			});
			dialog = builder.create();
			dialog.show();
			// The buttons are colored only after show(), because AlertDialog returns no buttons
			// until then.
			Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btnPositive.setTextColor(ContextCompat.getColor(
					getActivity(), R.color.clr_button_positive));
			Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			btnNegative.setTextColor(ContextCompat.getColor(
					getActivity(), R.color.clr_button_negative));
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Posts a request for more images starting at the current position. The reply handler then
	 * appends the images or rolls position back according to direction.
	 */
	private void fetchImages(final int direction) {
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			dialogHelper.showAlert(getActivity(),
					getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
			return;
		}
		try {
			// Position and the fixed value 8 are passed as strings to UrlBuilder, which builds the
			// request parameters.
			RequestParams params = UrlBuilder.getImageListParams(
					getActivity(),
					String.valueOf(position),
					String.valueOf(8));
			// Cancels any earlier request before replacing the client, so an old reply can't
			// change position or imageList.
			if (httpClient != null) {
				httpClient.cancelRequests(getActivity(), true);
			}
			httpClient = new AsyncHttpClient(true, 80, 443);
			AppUtils.configureHttpClient(getActivity(), httpClient);
			httpClient.post(getActivity(), UrlBuilder.getImageListUrl(), params,
					new ImagesResponseHandler(direction));
			// The flag is set only after post returns. If building the request throws, the arrows
			// stay usable.
			fetchPending = true;
		} catch (Exception e) {
			Logger.logError(e);
		}
	}


	private void disableActionButtons() {
		downloadButton.setEnabled(false);
		wallpaperButton.setEnabled(false);
		shareButton.setEnabled(false);
	}

	/**
	 * Receives one fetchImages reply. direction records how position moved before the fetch, so
	 * failed or empty replies can undo it: 1 decrements, -1 increments, 0 resets to 0.
	 */
	private class ImagesResponseHandler extends AsyncHttpResponseHandler {
		int direction;

		ImagesResponseHandler(int direction) {
			this.direction = direction;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			fetchPending = false;
			try {
				// The body is decoded with the charset name held in the lbl_utf8 string resource,
				// then parsed as a Category.
				String responseString = new String(response, getString(R.string.lbl_utf8));
				if (responseString.length() > 0) {
					Logger.logDebug(logTag, "response:" + responseString);
					Category category = new Gson().fromJson(responseString,	Category.class);
					// Status 0 shows the noMediaText message and undoes the position step. Status
					// 1 with a non-empty imageData is the only success path. Anything else undoes
					// the step and shows the no-images message.
					if (category != null && category.statuscode == 0) {
						if (noMediaText.getVisibility() == View.GONE) {
							noMediaText.setVisibility(View.VISIBLE);
						}
						//if server has not image data resumes the position
						if(direction == 1) {
							position--;
						} else if(direction== -1) {
							position++;
						} else if(direction == 0) {
							position = 0;
						}
					} else if (category != null	&& category.statuscode == 1
							&& category.imageData != null && !category.imageData.isEmpty()) {
						if (noMediaText.getVisibility() == View.VISIBLE) {
							noMediaText.setVisibility(View.GONE);
						}

						// total_count must be numeric. Integer.valueOf throws otherwise, and the
						// outer catch only logs it, so nothing is appended.
						totalCount = Integer.valueOf(category.total_count);
						AppUtils.putIntPref(getActivity(), "TOTAL_COUNT", totalCount);

						// The page is appended and stored in MyApplication, then read back.
						// Example: 8 loaded plus 8 new gives 16, and position 8 now passes the
						// size check in loadCurrentImage.
						imageList.addAll(category.imageData);
						storeImageList(getActivity(), imageList, totalCount);
						loadImageList(getActivity());
						// Displays the image at the position the user stepped to, now that it is
						// loaded.
						loadCurrentImage();
					} else {
						//if server has not image data resumes the position
						if(direction == 1) {
							position--;
						} else if(direction== -1) {
							position++;
						} else if(direction == 0) {
							position = 0;
						}
						if (noMediaText.getVisibility() == View.VISIBLE) {
							noMediaText.setVisibility(View.GONE);
						}
						dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
					}
				} else {
					//if server has not image data resumes the position
					if(direction == 1) {
						position--;
					} else if(direction== -1) {
						position++;
					} else if(direction == 0) {
						position = 0;
					}
					dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		}

		/**
		 * Runs before the request is sent. It blocks actions and clears the picture, so the old
		 * image isn't acted on during the fetch.
		 */
		@Override
		public void onStart() {
			super.onStart();
			try {
				disableActionButtons();
				showProgressDialog(true);
				fullPhotoView.setImageResource(android.R.color.transparent);
			} catch (Exception e) {
				Logger.logError(e);
			}
		}

		/**
		 * Runs after both success and failure, so the loader is always hidden and the buttons are
		 * re-enabled here.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			try {
				showProgressDialog(false);
				enableActionButtons();
			} catch (Exception e) {
				Logger.logError(e);
			}
		}

		/**
		 * A network or HTTP error rolls position back the same way as an empty reply, so the
		 * arrows resume from the last image that was shown.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,	byte[] errorResponse, Throwable e) {
			fetchPending = false;
			try {
				//if fails to load image resumes the position
				if(direction == 1) {
					position--;
				} else if(direction== -1) {
					position++;
				} else if(direction == 0) {
					position = 0;
				}
				Logger.logDebug(logTag, "error:" + e.getMessage());
				showProgressDialog(false);
			} catch (Exception ex) {
				Logger.logError(ex);
			}
		}

	}

	/**
	 * A single ProgressView is created lazily and reused for every show and hide call across this
	 * activity.
	 */
	private void showProgressDialog(final boolean isShow) {
		if (isShow) {
			try {
				if (progressLoader == null) {
					progressLoader = new ProgressView(getActivity());
				}
				progressLoader.setColor(R.color.progress_loader);
				progressLoader.run();

			} catch (Exception e) {
				Logger.logError(e);
			}
		} else {
			try {
				if (progressLoader != null) {
					progressLoader.dismiss();
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
	}

	/**
	 * Publishes the list and total to MyApplication. The total goes through setDownloadedPosition,
	 * which loadImageList reads back as totalCount.
	 */
	public void storeImageList(Context context,
			ArrayList<ImageData> photoList, int total) {
		try {
			MyApplication myApplication = (MyApplication) context.getApplicationContext();
			myApplication.setDownloadedWallpapers(photoList);
			myApplication.setDownloadedPosition(total);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Shows a preview of the saved file with one button per share target. Each target button
	 * checks that the matching package can be launched before dismissing the dialog and calling
	 * shareWithApp with that package name.
	 */
	public void showShareDialog(final String sdcardPath) {
		try {
			dismissDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(true);
			View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_photo_layout, null);
			builder.setView(layout);
			if (layout != null) {
				ImageView fullPhotoView = layout.findViewById(R.id.crop_photo);
				// The file URI is evicted from both caches, so the preview shows the file now on
				// disk rather than an earlier cached copy at the same path.
				MemoryCacheUtils.removeFromCache("file://" + sdcardPath, imageLoader.getMemoryCache());
				DiskCacheUtils.removeFromCache("file://" + sdcardPath, imageLoader.getDiskCache());
				imageLoader.displayImage("file://" + sdcardPath, fullPhotoView);

				ImageView shareOnFacebookButton = layout.findViewById(R.id.share_facebook);
				shareOnFacebookButton
						.setOnClickListener(view -> {
							try {
								boolean isInstalled = AppUtils.hasLaunchableApp(
										getActivity(), "com.facebook.katana");
								if (isInstalled) {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									shareWithApp(getActivity(), sdcardPath, "com.facebook.katana");
								} else {
									dialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
								}
							} catch (Exception e) {
								Logger.logError(e);
							}
						});

				ImageView shareOnWhatUpButton = layout.findViewById(R.id.share_whatup);
				shareOnWhatUpButton
						.setOnClickListener(view -> {
							try {
								boolean isInstalled = AppUtils.hasLaunchableApp(getActivity(), "com.whatsapp");
								if (isInstalled) {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									shareWithApp(getActivity(), sdcardPath, "com.whatsapp");
								} else
									dialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
							} catch (Exception e) {
								Logger.logError(e);
							}
						});

				ImageView shareOnInstagramButton = layout.findViewById(R.id.share_instagram);
				shareOnInstagramButton
						.setOnClickListener(view -> {
							try {
								boolean isInstalled = AppUtils.hasLaunchableApp(getActivity(),	"com.instagram.android");
								if (isInstalled) {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									shareWithApp(getActivity(),sdcardPath, "com.instagram.android");
								} else
									dialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
							} catch (Exception e) {
								Logger.logError(e);
							}
						});

				ImageView shareOnGplusButton = layout.findViewById(R.id.share_gplus);
				shareOnGplusButton
						.setOnClickListener(view -> {
							try {
								boolean isInstalled = AppUtils.hasLaunchableApp(getActivity(), "com.google.android.apps.plus");
								if (isInstalled) {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									shareWithApp(getActivity(), sdcardPath, "com.google.android.apps.plus");
								} else
									dialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
							} catch (Exception e) {
								Logger.logError(e);
							}
						});

				ImageView shareOnTwitterButton = layout.findViewById(R.id.share_twitter);
				shareOnTwitterButton
						.setOnClickListener(view -> {
							try {
								boolean isInstalled = AppUtils.hasLaunchableApp(getActivity(), "com.twitter.android");
								if (isInstalled) {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									shareWithApp(getActivity(), sdcardPath, "com.twitter.android");
								} else
									dialogHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
							} catch (Exception e) {
								Logger.logError(e);
							}
						});

				// The generic button skips the install check. It passes an empty mode, so
				// shareWithApp sends a plain ACTION_SEND that isn't tied to any package.
				ImageView shareOnOtherButton = layout.findViewById(R.id.share_other);
				shareOnOtherButton
						.setOnClickListener(view -> {
							try {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								shareWithApp(getActivity(), sdcardPath, "");
							} catch (Exception e) {
								Logger.logError(e);
							}
						});

			}
			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	/**
	 * Clears imageList before copying, so repeated calls replace the list instead of duplicating
	 * it.
	 */
	public void loadImageList(Context context) {
		try {
			MyApplication myApplication = (MyApplication) context.getApplicationContext();
			imageList.clear();
			imageList.addAll(myApplication.getDownloadedWallpapers());
			totalCount = myApplication.getDownloadedPosition();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Shares the current image. An unsaved image is downloaded first with isShare set, and
	 * handleDownloadedImage then opens the share dialog. A saved image opens the dialog directly.
	 */
	public void shareCurrentImage() {
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			dialogHelper.showAlert(getActivity(),
					getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
			return;
		}
		if (!AppUtils.isPhotoSaved(getActivity(),
				currentImage)) {
			MyQueue myQueue = new MyQueue();
			myQueue.photo = currentImage;
			myQueue.setAsWallpaper = false;
			myQueue.isShare = true;
			try {
				String sdcardDir = AppUtils.getPicturesDirectory(getActivity(),	true);
				if(sdcardDir != null && sdcardDir.length() != 0) {
					loadImageForDownload(myQueue);
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		} else {
			String sdcardPath = AppUtils.findPhotoPath(getActivity(), currentImage);
			if (sdcardPath != null && sdcardPath.length() > 0) {
				showShareDialog(sdcardPath);
			}
		}
	}

	/**
	 * Runs after a successful save. It looks the path up again from the photo rather than using
	 * the returned path, and registers the file. It also switches the icon to delete.
	 * setAsWallpaper takes priority over isShare, and with neither flag set only a success message
	 * is shown.
	 */
	public void handleDownloadedImage(MyQueue dataQueue) {
		String sdcardPath = AppUtils.findPhotoPath(getActivity(), dataQueue.photo);
		if (sdcardPath != null && sdcardPath.length() > 0) {

			Logger.logDebug("sdcardPath",sdcardPath);

			final File file = new File(sdcardPath);
			AppUtils.registerFile(getActivity(), file);
			updateDownloadIcon();
			if (dataQueue.setAsWallpaper) {
				shareWithApp(getActivity(),sdcardPath, "set_wallpaper");
			} else if (dataQueue.isShare) {
				showShareDialog(sdcardPath);
			} else {
				dialogHelper.showMessage(getActivity(), getString(R.string.msg_downloaded_successfully));
			}
		}
	}

	/**
	 * Applies the orange MULTIPLY tint to all five icons once, after bindViews has found them.
	 */
	public void applyIconTint() {
		//add orange tint to the all icons
		int appColor = Color.parseColor("#EEA849");
		nextIcon.setColorFilter(appColor, PorterDuff.Mode.MULTIPLY);
		previousIcon.setColorFilter(appColor, PorterDuff.Mode.MULTIPLY);
		shareIcon.setColorFilter(appColor, PorterDuff.Mode.MULTIPLY);
		downloadIcon.setColorFilter(appColor, PorterDuff.Mode.MULTIPLY);
		wallpaperIcon.setColorFilter(appColor, PorterDuff.Mode.MULTIPLY);

	}

	/**
	 * Launches the wallpaper or share intent for a saved file. The mode is "set_wallpaper", a
	 * target package name, or empty for any receiver. The work runs inside the callback handed to
	 * processDirectAd.
	 */
	public void shareWithApp(final Activity activity, final String mediaPath, final String extraMode) {
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			dialogHelper.showAlert(getActivity(),
					getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
			return;
		}

		processDirectAd(() -> {
			try {
				File file = new File(mediaPath);
				if (file.isFile()) {
					// The type comes from the text after the last dot. For example, "a.jpg" gives
					// "image/jpg". A path with no dot makes substring(-1) throw, which the catch
					// below reports as a load failure.
					String mimeType = "image/" + mediaPath.substring(mediaPath.lastIndexOf(".")).replace(".", "");
					Logger.logDebug(logTag, "mediaPath mineType : " + mimeType);

					// The file is scanned so it gets a media URI. The scan callback does not run
					// on the UI thread, which is why the intents are started through runOnUiThread
					// below.
					MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, new String[]{mimeType}, (picPath, picUri) -> {
						try {
							if (picUri == null) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									String authority = getActivity().getPackageName() + ".provider";
									picUri = FileProvider.getUriForFile(getActivity(), authority, file);
								} else {
									picUri = Uri.fromFile(file);
								}
							}
							final Uri finalPicUri = picUri;
							activity.runOnUiThread(() -> {
								Logger.logDebug(logTag, "picUri : " + finalPicUri);
								Logger.logDebug(logTag, "picPath : " + picPath);
								// The extension here is taken from the scanner's path, not from
								// mediaPath.
								final String extension = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
								Logger.logDebug(logTag, "picUri extension : " + extension);
								// Wallpaper mode sends ACTION_ATTACH_DATA through a "Set as:"
								// chooser. If no activity matches, it falls back to ACTION_VIEW.
								// Both run with REQUEST_CODE_SHARE, so onActivityResult hides the
								// loader afterwards.
								if (extraMode != null && extraMode.length() != 0 && extraMode.equalsIgnoreCase("set_wallpaper")) {
									Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setDataAndType(finalPicUri, "image/" + extension);
									intent.putExtra("mimeType", "image/" + extension);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
									Intent shareIntent = Intent.createChooser(intent, "Set as:");
									PackageManager packageManager = getPackageManager();
									List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
									boolean isIntentSafe = activities.size() > 0;
									if (isIntentSafe) {
										activity.startActivityForResult(shareIntent, RequestCodes.REQUEST_CODE_SHARE);
									} else {
										Intent viewIntent = new Intent();
										viewIntent.setAction(Intent.ACTION_VIEW);
										viewIntent.setDataAndType(finalPicUri, "image/" + extension);
										viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										viewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
										activity.startActivityForResult(viewIntent, RequestCodes.REQUEST_CODE_SHARE);
									}
								} else {
									try {
										// Every non-null mode except one package name copies the
										// app link to the clipboard and tells the user. This
										// includes the empty mode used by the generic share
										// button.
										if (extraMode != null) {
											if (!extraMode.equalsIgnoreCase("com.whatsapp")) {
												ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
												ClipData clipData = ClipData.newPlainText(activity.getString(R.string.app_name), AppLinkUtils.getAppLink(activity));
												clipboardManager.setPrimaryClip(clipData);
												dialogHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
											}
										}
									} catch (Exception e) {
										Logger.logError(e);
									}
									// A package name limits ACTION_SEND to that app through
									// setPackage. An empty mode lets the system pick the receiver.
									if (extraMode != null && extraMode.length() != 0) {
										Intent intent = new Intent(Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_STREAM, finalPicUri);
										intent.putExtra(Intent.EXTRA_TEXT, AppLinkUtils.getAppLink(activity));
										intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
										intent.setType("image/" + extension);
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
										intent.setPackage(extraMode);
										activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_SHARE);
									} else {
										Intent intent = new Intent(Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_STREAM, finalPicUri);
										intent.putExtra(Intent.EXTRA_TEXT, AppLinkUtils.getAppLink(activity));
										intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
										intent.setType("image/" + extension);
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
										activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_SHARE);
									}
								}
							});
						} catch (final Exception e) {
							Logger.logError(e);
							dialogHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
						}
					});
				}
			} catch (Exception e) {
				Logger.logError(e);
				dialogHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
			}
		}, 0);
	}

	/**
	 * Fetches the full bitmap for saving. The URL is evicted from both caches first, so the bitmap
	 * is loaded again rather than reused from the copy displayCurrentImage cached.
	 */
	private void loadImageForDownload(final MyQueue dataQueue) {
		String url_path = UrlBuilder.getImageUrl(dataQueue.photo);
		Logger.logDebug(logTag, "url_path:" + url_path);
		MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
		imageLoader.loadImage(url_path, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				showProgressDialog(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				showProgressDialog(false);
				dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Only a non-null bitmap is handed to SaveImageTask, which writes it off the UI
				// thread. A null bitmap ends like a failed load.
				if (loadedImage != null) {
					new SaveImageTask(dataQueue, loadedImage).execute();
				} else {
					showProgressDialog(false);
					dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				showProgressDialog(false);
			}
		});
	}

	/**
	 * Writes the downloaded bitmap to storage in the background. It then hands the result to
	 * handleDownloadedImage on the UI thread.
	 */
	@SuppressLint("StaticFieldLeak")
	private class SaveImageTask extends AsyncTask<String, Void, String> {
		private Bitmap bitmap;
		private MyQueue dataQueue;
		SaveImageTask(MyQueue dataQueue, Bitmap bitmap) {
			this.dataQueue = dataQueue;
			this.bitmap = bitmap;
		}

		@Override
		protected String doInBackground(String... urls) {
			String tempPath = null;
			try {
				// The file name joins a fixed prefix, the photo id and the photo name with
				// underscores. The result is passed to saveBitmap at quality 100 as jpg.
				String filename = "Sunset Photo Frame_" + dataQueue.photo.id + "_" + dataQueue.photo.name;
				if (bitmap != null) {
					try {
						tempPath = AppUtils.saveBitmap(getActivity(),
								bitmap, filename, 100, "jpg");
					} catch (Exception e) {
						Logger.logError(e);
					}
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
			// The result is null when the bitmap is missing or saving throws. onPostExecute treats
			// null and empty the same way.
			return tempPath;
		}

		// display a progress dialog for good user experiance
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(true);
		}

		@Override
		protected void onPostExecute(String sdcardPath) {
			super.onPostExecute(sdcardPath);
			try {
				showProgressDialog(false);
				if (sdcardPath != null && sdcardPath.length() != 0) {
					Logger.logDebug(logTag, "Wallpaper has been download successfully.");
					final File file = new File(sdcardPath);
					// A returned path whose file is missing is removed through
					// removeDownloadedFile and reported as no images. Only a file that exists
					// continues to handleDownloadedImage.
					if (file.exists()) {
						handleDownloadedImage(dataQueue);
					} else {
						AppUtils.removeDownloadedFile(getActivity(), file);
						dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
					}
				} else {
					Toast.makeText(getActivity(),R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(),R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
				Logger.logError(e);
			}
		}
	}
}
