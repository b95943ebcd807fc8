package com.lornenix.hdwallsappdesigns.imageloader.assist;

/** Why an image failed to load: Universal Image Loader's FailReason (type and cause). */
public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
