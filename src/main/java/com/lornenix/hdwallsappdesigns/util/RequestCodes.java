package com.lornenix.hdwallsappdesigns.util;

/**
 * Request codes and preference keys shared between screens. The int codes are distinct from each
 * other and from the literal codes the screens use (108, 111, 191, 212, 292, 313, 393, 414, 515,
 * 616, 717).
 */
public class RequestCodes {

    /**
     * Preference key of the FCM token. AppUtils.configureHttpClient reads the token under "token".
     */
    public static final String FCM_TOKEN = "token";
    /**
     * Prefix of the once-per-version update check key; the version code is appended.
     */
    public static final String UPDATE_CHECK = "update_check_";

    public static final int PERMISSION_MY_WORK = 1001;
    public static final int PERMISSION_MY_IDEAS = 1002;
    public static final int PERMISSION_GALLERY = 1003;
    public static final int PERMISSION_CAMERA = 1004;
    public static final int PERMISSION_EDITOR = 1005;
    public static final int STORAGE_PERMISSION = 1006;

    public static final int REQUEST_CODE_SHARE = 1101;
}
