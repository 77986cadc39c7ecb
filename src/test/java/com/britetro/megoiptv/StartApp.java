/*
 * An unset property leaves its extra null, which MainActivity treats as absent. Output shows the
 * visible text views in order, with checked rows marked "(x) ", then each queued download URI,
 * then the dialog's text views if a dialog opened.
 */
package com.britetro.megoiptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Starts MainActivity under Robolectric with the extras update_url, audio_tracks and subtitle_tracks (comma-separated)
 * from -D properties; prints its screen, then what each button brings. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("update_url", System.getProperty("update_url"))
                .putExtra("audio_tracks", names("audio_tracks"))
                .putExtra("subtitle_tracks", names("subtitle_tracks"));
        // setup takes the activity to resumed, so both buttons are wired before they are clicked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        print(activity.findViewById(android.R.id.content));

        System.out.println("-- update_button clicked");
        activity.findViewById(R.id.update_button).performClick();
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // Shadow request ids run from 0, so the loop index is the request id.
        for (int id = 0; id < downloads.getRequestCount(); id++) {
            System.out.println("queued download: " + shadowOf(downloads.getRequest(id)).getUri());
        }
        System.out.println("-- tracks_button clicked");
        activity.findViewById(R.id.tracks_button).performClick();
        // Idling lets the dialog fragment commit and show before the check below looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null when the tracks button did nothing because no audio or subtitle track was
        // mapped.
        if (ShadowDialog.getLatestDialog() != null) {
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
    }

    private static String[] names(String property) {
        String names = System.getProperty(property);
        // Names are not trimmed, so "a, b" keeps a leading space in " b"; split also drops
        // trailing empty entries, so "a,b," yields two names.
        return names == null ? null : names.split(",");
    }

    private static void print(View view) {
        // isShown skips hidden views such as a GONE disable row; group children are printed depth
        // first, in child order.
        if (view instanceof TextView && view.isShown()) {
            boolean checked = view instanceof Checkable && ((Checkable) view).isChecked();
            System.out.println((checked ? "(x) " : "") + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
