package com.lornenix.hdwallsappdesigns;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.util.AppUtils;

import org.junit.Test;

public class HomeTest extends AppTestBase {

    @Test
    public void startFetchesAppDataAndShowsSponsoredApps() {
        SplashActivity activity = launch(SplashActivity.class, null);
        RecyclerView apps = activity.findViewById(R.id.list_more_apps);
        waitUntil(() -> apps.getAdapter().getItemCount() == 3);
        assertEquals(true, AppUtils.getStringPref(activity, "last_responce_data", "").contains("sponsored_apps"));
    }
}
