// Stand-in for StartApp's Banner view: no banner ad ever fills.
package com.startapp.android.publish.ads.banner;

import android.content.Context;

public class Banner extends BannerBase {
    public Banner(Context context, BannerListener listener) {
        super(context, listener);
    }
}
