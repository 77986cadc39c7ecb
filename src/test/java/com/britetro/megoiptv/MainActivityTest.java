/*
 * Builds MainActivity without extras and checks that the device info text equals the device_info
 * string formatted from the same MAC, Base64 and column-count helpers onCreate uses.
 */
package com.britetro.megoiptv;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.GridUtil;
import app.util.MacAddressUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void showsTheMacItsBase64AndTheColumnCounts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String mac = MacAddressUtil.getMacAddress();
        // Built from the helpers rather than literal values, so the test holds whatever MAC the
        // host reports.
        String expected = activity.getString(R.string.device_info, mac, MacAddressUtil.encodeBase64(mac),
                GridUtil.getGridColumnCount(activity), GridUtil.getGridColumnCountWithSidebar(activity));
        assertEquals(expected, ((TextView) activity.findViewById(R.id.device_info)).getText().toString());
    }
}
