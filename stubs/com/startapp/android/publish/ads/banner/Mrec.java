// Stand-in for StartApp's Mrec view: no MREC ad ever fills.
package com.startapp.android.publish.ads.banner;

import android.content.Context;

public class Mrec extends BannerBase {
    public Mrec(Context context, BannerListener listener) {
        super(context, listener);
    }
}
