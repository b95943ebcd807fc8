/*
 * Reports the result of an image load back to CropImageActivity: both outcomes dismiss the
 * progress dialog, and a failure also shows a toast with the load-failure message.
 */
package com.lornenix.hdwallsappdesigns;

import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.callback.ImageLoadCallback;

class CropLoadListener implements ImageLoadCallback {
    final CropImageActivity activity;

    CropLoadListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.showProgressDialog(false);
    }

    @Override
    public void onFailure(Throwable error) {
        activity.showProgressDialog(false);
        ToastUtil.showToast(activity.getActivity(), activity.getString(R.string.msg_fail_to_load_image));
    }
}
