/*
 * Checks GridUtil's column counts against Robolectric screen configurations, and its package check
 * against the app's own context and a wrapper reporting another package name.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GridUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void columnsFitTheDefaultScreen() {
        // 320 px at mdpi, columns of 160dp, a sidebar of 240dp
        assertEquals(2, GridUtil.getGridColumnCount(context));
        // 320 minus the 240dp sidebar leaves 80dp, less than one 160dp column, so no column fits.
        assertEquals(0, GridUtil.getGridColumnCountWithSidebar(context));
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void widerScreenGivesMoreColumns() {
        // 1280 / 160 gives 8 columns; (1280 - 240) / 160 is 6.5, and the expected 6 shows the
        // count rounds down.
        assertEquals(8, GridUtil.getGridColumnCount(context));
        assertEquals(6, GridUtil.getGridColumnCountWithSidebar(context));
    }

    @Test
    public void packageCheckIsTrueForThisAppOnly() {
        assertTrue(GridUtil.isMegoiPackage(context));
        // Only getPackageName is overridden, so the false result comes from the package name
        // alone.
        assertFalse(GridUtil.isMegoiPackage(new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "com.example.player";
            }
        }));
    }
}
