// Stand-in for StartApp's Cover view: no cover ad ever fills.
package com.startapp.android.publish.ads.banner;

import android.content.Context;

public class Cover extends BannerBase {
    public Cover(Context context, BannerListener listener) {
        super(context, listener);
    }
}
