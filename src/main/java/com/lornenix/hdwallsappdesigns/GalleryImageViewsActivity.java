/*
 * Full-screen viewer that pages through saved photo files by index. onCreate reads a start index
 * and a count from the intent extras, builds the views and calls reloadPhotos, which posts a task
 * that refills photoPaths from AppUtils and then shows the photo at startPosition through
 * ImageLoader. startPosition, totalCount, photoPaths and currentPhotoPath are shared by every
 * step: navigation moves startPosition, and showCurrentPhoto turns it into currentPhotoPath and
 * loads that file. The three action buttons delete the photo (after a confirmation, then a reload
 * in mode 1), set it as wallpaper, or share it. Setting as wallpaper and sharing both go through
 * sharePhoto, which runs a media scan and then starts an intent.
 */
package com.lornenix.hdwallsappdesigns;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.progressview.ProgressView;
import com.hdwalls.sunset.photo.frame.R;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.lornenix.hdwallsappdesigns.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.lornenix.hdwallsappdesigns.util.AppLinkUtils;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;
import com.lornenix.hdwallsappdesigns.util.RequestCodes;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the saved photos one by one in full size.
 */

public class GalleryImageViewsActivity extends AdActivity {

	// Variable Declaration
	private FrameLayout frmNext, frmPrevious;
	private FrameLayout frmShare, frmDownload, frmSetAsWallpaper;
	private ImageView imgNext, imgPrevious;
	private ImageView imgShare, imgDownload, imgSetAsWallpaper;
	private ImageView imgFullPhoto;
	private PhotoViewAttacher photoAttacher;
	private AlertDialog alertDialog;
	/**
	 * Log tag passed to Logger.logDebug so this screen's messages can be filtered.
	 */
	private String tag = GalleryImageViewsActivity.class.getSimpleName();
	private ProgressView progressView;
	private DialogHelper messageHelper = new DialogHelper();
	/**
	 * File paths of the saved photos, cleared and refilled on every reload; startPosition indexes
	 * into this list.
	 */
	private ArrayList<String> photoPaths = new ArrayList<>();
	/**
	 * Index of the photo on screen; starts from the "start" extra and stays 0 if that extra is
	 * absent.
	 */
	private int startPosition = 0;
	/**
	 * Starts from the "total" extra but is overwritten with photoPaths.size() once a reload
	 * finishes, so later bounds checks use the real list size.
	 */
	private int totalCount = 0;
	private ImageLoader imageLoader;

	/**
	 * Routes the three action frames; frmDownload acts as delete, which is why initViews swaps its
	 * icon to ic_delete.
	 */
	View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// currentPhotoPath is set only by showCurrentPhoto, so taps before the first photo is
			// chosen do nothing.
			if (currentPhotoPath == null)
				return;

			if (v == frmDownload) {
				if (currentPhotoPath.length() > 0) {
					confirmDeletePhoto(currentPhotoPath);
				} else
					messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
			} else if (v == frmSetAsWallpaper) {
				if (currentPhotoPath.length() > 0) {
					setAsWallpaper();
				} else
					messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
			} else if (v == frmShare) {
				if (currentPhotoPath.length() > 0) {
					shareCurrentPhoto();
				} else
					messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
			}
		}
	};

	/**
	 * Paging is refused with a connection alert whenever AppUtils reports no network, even though
	 * the photos are local files.
	 */
	View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				messageHelper.showAlert(getActivity(), getString(R.string.title_connection),
						getString(R.string.msg_connection_not_available), false);
			} else {
				if (v == frmNext){
					showNextPhoto();
				} else if (v == frmPrevious) {
					showPreviousPhoto();
				}
			}
		}
	};

	/**
	 * Both extras are read as strings and parsed, so a missing key keeps the default 0, and a
	 * non-numeric value makes Integer.parseInt throw inside onCreate.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("start")) {
				String value = extras.getString("start");
				startPosition = Integer.parseInt(value);
			}
			if (extras.containsKey("total")) {
				String value = extras.getString("total");
				totalCount = Integer.parseInt(value);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.initialize(this);
		// The layout must be set before initViews, because every findViewById there reads from it.
		setContentView(R.layout.activity_gallery_image_views);
		setActivity(this);
		// Extras are read before reloadPhotos so that the posted reload shows the requested index
		// rather than index 0.
		readIntentExtras();
		initImageLoader();
		initViews();
		// Mode 2 shows the photo at startPosition as it stands, without the post-delete adjustment
		// of mode 1.
		reloadPhotos(2);
		loadBannerAd();
		checkProcessAd(true);
	}

	/**
	 * Initiate image loader object.
	 */
	private void initImageLoader() {
		try {
			// Kept in a field because loadFullPhoto and showShareDialog both display through this
			// shared instance.
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Check the current photo position and dim the navigation on the edges.
	 */
	private void updateNavigationEdges() {

		// This method only dims; undimming happens in showNextPhoto and showPreviousPhoto through
		// the reset methods. With 3 photos, index 2 dims Next and index 0 dims Previous; with a
		// single photo both are dimmed.
		if (startPosition == (totalCount - 1)) {
			dimNextIcon();
		}
		if (startPosition == 0) {
			dimPreviousIcon();
		}
	}

	/**
	 * Initialize all views.
	 */
	private void initViews() {
		imgNext = findViewById(R.id.img_next);
		frmNext = findViewById(R.id.frm_next);
		frmNext.setOnClickListener(navClickListener);

		imgPrevious = findViewById(R.id.img_previous);
		frmPrevious = findViewById(R.id.frm_previous);
		frmPrevious.setOnClickListener(navClickListener);

		imgShare = findViewById(R.id.imgShare);
		frmShare = findViewById(R.id.frmShare);
		frmShare.setOnClickListener(actionClickListener);

		imgDownload = findViewById(R.id.imgDownload);
		// The download slot is reused as the delete button on this screen.
		imgDownload.setImageResource(R.drawable.ic_delete);
		frmDownload = findViewById(R.id.frmDownload);
		frmDownload.setOnClickListener(actionClickListener);

		imgSetAsWallpaper = findViewById(R.id.imgSetAsWallpaper);
		frmSetAsWallpaper = findViewById(R.id.frmSetAsWallpaper);
		frmSetAsWallpaper.setOnClickListener(actionClickListener);

		imgFullPhoto = findViewById(R.id.imgFullPhoto);
		// The attacher adds zoom and pan to imgFullPhoto; it has to be refreshed with update()
		// after each new bitmap, which onLoadingComplete does.
		photoAttacher = new PhotoViewAttacher(imgFullPhoto);
		photoAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		tintAllIcons();
	}

	/**
	 * Load current image into image view for full resolution display
	 */
	private void loadFullPhoto() {
		// Both calls clear the view so the previous photo is not left visible while the next file
		// loads.
		imgFullPhoto.setImageResource(android.R.color.transparent); // clear image
		imgFullPhoto.setImageBitmap(null); // clear image
		Logger.logDebug(tag, "photo:" + currentPhotoPath);
		// The path is turned into a file URI for ImageLoader; the listener below controls the
		// progress view and the action buttons around the load.
		imageLoader.displayImage("file:///" + currentPhotoPath, imgFullPhoto, new ImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					// On success the spinner hides, the zoom attacher picks up the new drawable,
					// the actions come back and the edge icons are dimmed for the new index.
					showProgressDialog(false);
					photoAttacher.update();
					enableActionButtons();
					updateNavigationEdges();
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

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				try {
					showProgressDialog(false);
					messageHelper.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
				} catch (Exception e) {
					Logger.logError(e);
				}
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Actions stay disabled until the load completes, so delete or share cannot act
				// while a photo is still loading. A failed or cancelled load only hides the
				// spinner.
				showProgressDialog(true);
				disableActionButtons();
			}
		});
	}

	public void shareCurrentPhoto() { // Open the share dialog for the current photo
		if (currentPhotoPath != null && currentPhotoPath.length() > 0) {
			showShareDialog(currentPhotoPath);
		} else
			messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
	}

	public void tintAllIcons() {
		// Multiply filter with one color for all five icons; resetNextIconTint and
		// resetPreviousIconTint reapply this same color to undo dimming.
		int clr = Color.parseColor("#EEA849");
		imgNext.setColorFilter(clr, PorterDuff.Mode.MULTIPLY);
		imgPrevious.setColorFilter(clr, PorterDuff.Mode.MULTIPLY);
		imgShare.setColorFilter(clr, PorterDuff.Mode.MULTIPLY);
		imgDownload.setColorFilter(clr, PorterDuff.Mode.MULTIPLY);
		imgSetAsWallpaper.setColorFilter(clr, PorterDuff.Mode.MULTIPLY);
	}

	private void enableActionButtons() { // Enable the process button
		frmDownload.setEnabled(true);
		frmSetAsWallpaper.setEnabled(true);
		frmShare.setEnabled(true);
	}

	private void disableActionButtons() { // Disable the process button
		frmDownload.setEnabled(false);
		frmSetAsWallpaper.setEnabled(false);
		frmShare.setEnabled(false);
	}

	private void resetNextIconTint() {
		int clr = Color.parseColor("#EEA849");
		imgNext.setColorFilter(clr, PorterDuff.Mode.MULTIPLY);
	}

	private void dimNextIcon() {
		// Same filter mode with a different color marks the Next arrow as being at the end of the
		// list.
		int clr = Color.parseColor("#77777777");
		imgNext.setColorFilter(clr, PorterDuff.Mode.MULTIPLY);
	}

	private void dimPreviousIcon() {
		int clr = Color.parseColor("#77777777");
		imgPrevious.setColorFilter(clr, PorterDuff.Mode.MULTIPLY);
	}

	Handler reloadHandler = new Handler();

	/**
	 * Reload all images and show the position available images
	 */
	public void reloadPhotos(final int from) {
		showProgressDialog(true);
		// This runs on the looper of the thread that built reloadHandler, after the current message
		// ends, so onCreate finishes before the list is read.
		reloadHandler.post(() -> {
			photoPaths.clear();
			// Without storage permission the list stays empty, so totalCount becomes 0.
			if (hasStoragePermission()) {
				photoPaths.addAll(AppUtils.getSavedPhotoPaths(getActivity()));
			}
			showProgressDialog(false);
			totalCount = photoPaths.size();
			if (from == 1) {
				navigateAfterReload(); // Navigate position
			} else if (from == 2) {
				showCurrentPhoto(); // Show the loaded current position image
			}
		});
	}

	/**
	 * Navigate position available item
	 */
	private void navigateAfterReload() {
		// Worked cases after a delete: 5 photos with index 4 removed leaves total 4 and start 4,
		// so it steps back to 3. Removing the only photo leaves 0 and 0, so the screen closes.
		// Removing index 2 of 5 falls to the last branch and moves to index 1.
		if (startPosition == totalCount) {
			if (totalCount == 0) {
				getActivity().onBackPressed();
			} else {
				showPreviousPhoto();
			}
		} else if (totalCount == 1 && startPosition == 0) {
			// For example, with 2 photos and index 0 deleted, the one left is now at index 0.
			showCurrentPhoto();
		} else if (totalCount > 1 && startPosition == 0) {
			// With more than one photo left after deleting index 0, the photo that followed it has
			// moved up to index 0, so that index is shown again.
			showCurrentPhoto();
		} else {
			// Any middle index steps back one place, so the photo before the deleted one is shown.
			showPreviousPhoto();
		}
	}

	/**
	 * Load the current position image
	 */
	private void showCurrentPhoto() {
		try {
			// An out-of-range index only logs the values, and currentPhotoPath keeps the previous
			// path.
			if (photoPaths.size() > startPosition) {
				currentPhotoPath = photoPaths.get(startPosition);
				Logger.logDebug(tag, "photo:" + currentPhotoPath);
				loadFullPhoto();
			} else {
				Logger.logDebug(tag, "startPos:" + startPosition);
				Logger.logDebug(tag, "total:" + totalCount);
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Show next position photo
	 */
	private void showNextPhoto() {
		// With 3 photos, index 1 moves to 2 and loads it; at index 2 the index stays and Next is
		// dimmed.
		if (startPosition < totalCount - 1) {
			startPosition = startPosition + 1;
			resetNextIconTint();
			resetPreviousIconTint();
			showCurrentPhoto();
		} else {
			dimNextIcon();
		}
	}

	/**
	 * Show previous position photo
	 */
	private void showPreviousPhoto() {
		// Mirror of showNextPhoto: index 0 only dims Previous, and any larger index moves down one
		// and loads that photo.
		if (startPosition > 0) {
			startPosition = startPosition - 1;
			resetNextIconTint();
			resetPreviousIconTint();
			showCurrentPhoto();
		} else {
			dimPreviousIcon();
		}
	}

	/**
	 * One alertDialog field is shared by the delete and share dialogs, so each builder calls this
	 * first to drop the older dialog and keep a single one tracked.
	 */
	private void closeAlertDialog() {
		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing())
					alertDialog.dismiss();
				alertDialog.cancel();
				alertDialog = null;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	private void resetPreviousIconTint() {
		int clr = Color.parseColor("#EEA849");
		imgPrevious.setColorFilter(clr, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Path of the photo on screen, read by the action listener, the share and wallpaper methods,
	 * and the delete confirmation.
	 */
	String currentPhotoPath = null;

	/**
	 * Show Progress Dialog
	 */
	private void showProgressDialog(boolean show) {
		// A single ProgressView is created lazily and reused; hiding before one exists does
		// nothing.
		try {
			if (show) {
				if (progressView == null)
					progressView = new ProgressView(getActivity());
				progressView.setColor(R.color.progress_loader);
				progressView.run();
			} else if (progressView != null)
				progressView.dismiss();
		} catch (Exception ex) {
			Logger.logError(ex);
		}
	}

	/**
	 * Set current photo as wallpaper
	 */
	private void setAsWallpaper() {
		if (currentPhotoPath != null && currentPhotoPath.length() > 0) {
			// Wallpaper goes through sharePhoto with the "set_wallpaper" marker, which selects the
			// attach-data branch there.
			sharePhoto(getActivity(), currentPhotoPath, "set_wallpaper");
		} else
			messageHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For any request code, the spinner is hidden when control comes back from a share or
		// wallpaper intent.
		showProgressDialog(false);
	}

	/**
	 * Confirm to delete the photo
	 */
	private void confirmDeletePhoto(final String photoPath) {
		try {
			closeAlertDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.title_image_delete);
			builder.setMessage(R.string.msg_image_delete);
			builder.setCancelable(true);
			// The file is deleted only on the positive button. Once AppUtils reports it removed,
			// the file is unregistered and the list reloads in mode 1; if removal returns false,
			// the list and index stay as they were.
			builder.setPositiveButton(R.string.btn_del, (dialog, which) -> {
				try {
					if (dialog != null)
						dialog.dismiss();
					if (AppUtils.removeDownloadedFile(getActivity(), new File(photoPath))) {
						AppUtils.unregisterFile(getActivity(), new File(currentPhotoPath));
						reloadPhotos(1);
					}
				} catch (Exception e) {
					Logger.logError(e);
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
				if (dialog != null) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						Logger.logError(e);
					}
				}
			});

			alertDialog = builder.create();
			alertDialog.show();
			// getButton returns the buttons only after show(), so the colors are set after the
			// dialog is shown.
			Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			btnPositive.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.clr_button_positive));
			Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			btnNegative.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.clr_button_negative));
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Load share dialog
	 *
	 * @param photoPath Photo to send to social media
	 */
	public void showShareDialog(final String photoPath) {
		// Builds the share dialog: a preview of the photo plus one button per target app, each of
		// which closes the dialog and calls sharePhoto.
		try {
			closeAlertDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(true);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.dialog_share_photo_layout, null);

			builder.setView(dialogLayout);

			if (dialogLayout != null) {
				final ImageView cropPhoto = dialogLayout.findViewById(R.id.crop_photo);
				// Memory and disk cache entries for this URI are removed first, so the preview is
				// decoded from the file as it is now.
				MemoryCacheUtils.removeFromCache("file://" + photoPath, imageLoader.getMemoryCache());
				DiskCacheUtils.removeFromCache("file://" + photoPath, imageLoader.getDiskCache());
				imageLoader.displayImage("file://" + photoPath, cropPhoto);

				final ImageView share_facebook = dialogLayout.findViewById(R.id.share_facebook);
				// Each named target first checks through AppUtils that its package has a
				// launchable app; otherwise an install message is shown and nothing is shared.
				share_facebook.setOnClickListener(v -> {
					try {
						if (AppUtils.hasLaunchableApp(getActivity(), "com.facebook.katana")) {
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
							sharePhoto(getActivity(), photoPath, "com.facebook.katana");
						} else
							messageHelper.showMessage(getActivity(),
									getString(R.string.msg_install_application_first));
					} catch (Exception e) {
						Logger.logError(e);
					}
				});

				final ImageView share_whatup = dialogLayout.findViewById(R.id.share_whatup);
				share_whatup.setOnClickListener(v -> {
					try {
						if (AppUtils.hasLaunchableApp(getActivity(), "com.whatsapp")) {
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
							sharePhoto(getActivity(), photoPath, "com.whatsapp");
						} else
							messageHelper.showMessage(getActivity(),
									getString(R.string.msg_install_application_first));
					} catch (Exception e) {
						Logger.logError(e);
					}
				});

				final ImageView share_instagram = dialogLayout.findViewById(R.id.share_instagram);
				share_instagram.setOnClickListener(v -> {
					try {
						if (AppUtils.hasLaunchableApp(getActivity(), "com.instagram.android")) {
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
							sharePhoto(getActivity(), photoPath, "com.instagram.android");
						} else
							messageHelper.showMessage(getActivity(),
									getString(R.string.msg_install_application_first));
					} catch (Exception e) {
						Logger.logError(e);
					}
				});

				final ImageView share_gplus = dialogLayout.findViewById(R.id.share_gplus);
				share_gplus.setOnClickListener(v -> {
					try {
						if (AppUtils.hasLaunchableApp(getActivity(), "com.google.android.apps.plus")) {
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
							sharePhoto(getActivity(), photoPath, "com.google.android.apps.plus");
						} else
							messageHelper.showMessage(getActivity(),
									getString(R.string.msg_install_application_first));
					} catch (Exception e) {
						Logger.logError(e);
					}
				});

				final ImageView share_twitter = dialogLayout.findViewById(R.id.share_twitter);
				share_twitter.setOnClickListener(v -> {
					try {
						if (AppUtils.hasLaunchableApp(getActivity(), "com.twitter.android")) {
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
							sharePhoto(getActivity(), photoPath, "com.twitter.android");
						} else
							messageHelper.showMessage(getActivity(),
									getString(R.string.msg_install_application_first));
					} catch (Exception e) {
						Logger.logError(e);
					}
				});

				final ImageView share_other = dialogLayout.findViewById(R.id.share_other);
				share_other.setOnClickListener(v -> {
					try {
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
						// An empty package selects the generic send branch in sharePhoto, which
						// lets the system offer any matching app.
						sharePhoto(getActivity(), photoPath, "");
					} catch (Exception e) {
						Logger.logError(e);
					}
				});
			}
			alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Share the selected photo
	 *
	 * @param _act       Activity instance
	 * @param mediaPath  Photo path to share
	 * @param packageStr Target app package, "set_wallpaper", or empty for any app
	 */
	public void sharePhoto(final Activity _act, final String mediaPath, final String packageStr) {
		// The network check runs before anything else; the rest of the work is handed to
		// processDirectAd as a callback.
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			messageHelper.showAlert(getActivity(), getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
			return;
		}
		processDirectAd(() -> {
			try {
				final File file = new File(mediaPath);
				if (file.isFile()) {
					// The MIME type comes from the extension: "/x/a.jpg" gives ".jpg", then "jpg",
					// then "image/jpg". A path with no dot makes substring(-1) throw, and the
					// catch below shows the load-failure message.
					String ext = mediaPath.substring(mediaPath.lastIndexOf("."));
					ext = ext.replace(".", "");
					final String mimeType = "image/" + ext;
					Logger.logDebug(tag, "mediaPath mimeType : " + mimeType);

					// The scan yields a content URI for the file. The intent work is posted back
					// with runOnUiThread because it starts activities and shows messages.
					MediaScannerConnection.scanFile(_act, new String[]{file.toString()},
							new String[]{mimeType},
							(path, uri) -> {
								try {
									Uri picUri = uri;
									// If the scan returns no URI, API 24 and later need a
									// FileProvider URI (the authority is the package name plus
									// ".provider"), because passing a file URI to another app
									// there throws FileUriExposedException.
									if (picUri == null) {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
											picUri = FileProvider.getUriForFile(getActivity(),
													getActivity().getPackageName() + ".provider",
													file);
										} else
											picUri = Uri.fromFile(file);
									}
									final Uri picUriFinal = picUri;

									_act.runOnUiThread(() -> {
										Logger.logDebug(tag, "picUri : " + picUriFinal);
										Logger.logDebug(tag, "picPath : " + path);
										// The extension is taken again from the path the scanner
										// reports, with the same substring rule as above.
										String ext1 = path.substring(path.lastIndexOf("."));
										ext1 = ext1.replace(".", "");
										Logger.logDebug(tag, "picUri extension : " + ext1);

										// The wallpaper marker is compared case-insensitively;
										// every other value, including empty, goes to the send
										// branch.
										if (packageStr != null && packageStr.length() != 0
												&& packageStr.equalsIgnoreCase("set_wallpaper")) {

												Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
												intent.addCategory(Intent.CATEGORY_DEFAULT);
												intent.setDataAndType(picUriFinal,
														"image/" + ext1);
												intent.putExtra("mimeType", "image/" + ext1);
												intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
												Intent chooser = Intent.createChooser(intent,
														"Set as:");
												// If nothing resolves the attach intent, the
												// photo is opened with ACTION_VIEW instead.
												boolean canAttach = getPackageManager()
														.queryIntentActivities(intent,
																PackageManager.MATCH_DEFAULT_ONLY)
														.size() > 0;
												// The chooser is started only if some activity
												// resolves the attach intent; otherwise the photo is
												// opened with ACTION_VIEW.
												if (canAttach) {
													_act.startActivityForResult(chooser,
															RequestCodes.REQUEST_CODE_SHARE);
												} else {
													Intent i = new Intent();
													i.setAction(Intent.ACTION_VIEW);
													i.setDataAndType(picUriFinal, "image/" + ext1);
													i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
													i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
													_act.startActivityForResult(i,
															RequestCodes.REQUEST_CODE_SHARE);
												}
									} else {
											try {
												// For every target except the one package compared
												// here, including the empty one, the app link is
												// copied to the clipboard as a caption and a message
												// says so.
												if (packageStr != null && !packageStr.equalsIgnoreCase("com.whatsapp")) {
													ClipboardManager clipboard = (ClipboardManager)
															this.getSystemService(Context.CLIPBOARD_SERVICE);
													ClipData clip = ClipData.newPlainText(_act.getString(R.string.app_name), AppLinkUtils.getAppLink(_act));
													clipboard.setPrimaryClip(clip);
													messageHelper.showMessage(_act, _act.getString(R.string.msg_caption_copied));
												}
											} catch (Exception ex) {
												Logger.logError(ex);
											}
											// A non-empty package limits the send intent to that
											// app through setPackage; an empty one leaves the
											// choice to the system.
											if (packageStr != null && packageStr.length() != 0) {
												Intent intent = new Intent(Intent.ACTION_SEND);
												intent.putExtra(Intent.EXTRA_STREAM, picUriFinal);
												intent.putExtra(Intent.EXTRA_TEXT, AppLinkUtils.getAppLink(_act));
												intent.putExtra(Intent.EXTRA_SUBJECT,
														_act.getString(R.string.app_name));
												intent.setType("image/" + ext1);
												intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
												intent.setPackage(packageStr);
												_act.startActivityForResult(intent,
														RequestCodes.REQUEST_CODE_SHARE);
											} else {
												Intent intent = new Intent(Intent.ACTION_SEND);
												intent.putExtra(Intent.EXTRA_STREAM, picUriFinal);
												intent.putExtra(Intent.EXTRA_TEXT, AppLinkUtils.getAppLink(_act));
												intent.putExtra(Intent.EXTRA_SUBJECT,
														_act.getString(R.string.app_name));
												intent.setType("image/" + ext1);
												intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
												_act.startActivityForResult(intent,
														RequestCodes.REQUEST_CODE_SHARE);
											}
										}
									});
								} catch (Exception e1) {
									// A failure while building the URI is logged and reported with
									// the same load-failure message as the outer catch.
									Logger.logError(e1);
									messageHelper.showMessage(_act,
											_act.getString(R.string.msg_fail_to_load_image));
								}
							});
				}
			} catch (Exception e2) {
				Logger.logError(e2);
				messageHelper.showMessage(_act, _act.getString(R.string.msg_fail_to_load_image));
			}
		}, 0);

	}
}
