/*
 * Works out how many fixed-width grid columns fit across the screen, with or without a category
 * sidebar's width taken off, and checks the app's package name for a substring.
 */
package app.util;

import android.content.Context;

import com.britetro.megoiptv.R;

public class GridUtil {
    public static int getGridColumnCountWithSidebar(Context context) {
        int columnWidth = context.getResources().getDimensionPixelSize(R.dimen.gv_column_width);
        int listViewCatWidth = context.getResources().getDimensionPixelSize(R.dimen.listView_cat_width);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The int division already truncates before Math.floor runs, e.g. (1920 - 400) / 300 gives
        // 5; a column width of zero would throw ArithmeticException.
        return (int) Math.floor((screenWidth - listViewCatWidth) / columnWidth);
    }

    public static int getGridColumnCount(Context context) {
        int columnWidth = context.getResources().getDimensionPixelSize(R.dimen.gv_column_width);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return (int) Math.floor(screenWidth / columnWidth);
    }

    public static boolean isMegoiPackage(Context context) {
        String packageName = context.getPackageName();
        return packageName.contains("egoi");
    }
}
