/*
 * Opens TrackSelectionDialog through MainActivity's tracks button with two audio names and one
 * subtitle name, clicks rows in its tabs and checks the parameters written to the activity's
 * selector. A separate selector with only video mapped tests hasSelectableTracks and
 * TrackSelectionView's toggling directly. Tab 0 is the audio renderer and tab 1 the text renderer,
 * in the renderer order MainActivity passes to selectTracks. Rows follow TrackSelectionView: 0
 * disables, 1 restores default, 2 and up are tracks.
 */
package com.britetro.megoiptv.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.fragment.app.Fragment;

import com.britetro.megoiptv.MainActivity;
import com.britetro.megoiptv.R;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackSelectionDialogTest {
  /**
   * A field initializer, so every test method gets a fresh activity because JUnit creates a new
   * test instance for each one.
   */
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
      new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
          .putExtra("audio_tracks", new String[] {"English", "French"})
          .putExtra("subtitle_tracks", new String[] {"English"})).setup().get();
  /**
   * The selector the dialog edits; parameters are read from it after OK or Cancel.
   */
  private final DefaultTrackSelector selector = activity.trackSelector;
  private View dialog;

  /** Opens the dialog from the start's button, clicks a row (disable, default, then the tracks) in a tab. */
  private void clickRow(int tab, int row) {
    activity.findViewById(R.id.tracks_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Index 0 is taken as the dialog, the only fragment the activity adds.
    Fragment dialogFragment = activity.getSupportFragmentManager().getFragments().get(0);
    dialog = dialogFragment.requireView();
    // The tab index is used as the index of the tab's child fragment.
    Fragment tabFragment = dialogFragment.getChildFragmentManager().getFragments().get(tab);
    ((ViewGroup) tabFragment.requireView().findViewById(R.id.exo_track_selection_view)).getChildAt(row).performClick();
  }

  private void click(int buttonId) {
    dialog.findViewById(buttonId).performClick();
    // Idling runs the dialog's dismissal and the callback that enables the tracks button again.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void choosesAudioAndDisablesSubtitles() {
    // Renderer 0's groups, one per audio name: "English" is group 0 and "French" group 1.
    TrackGroupArray audio = selector.getCurrentMappedTrackInfo().getTrackGroups(0);
    // Row 3 is the second track row, "French", which sits alone in group 1, hence the override's
    // groupIndex of 1.
    clickRow(0, 3);
    TabLayout tabs = dialog.findViewById(R.id.track_selection_dialog_tab_layout);
    assertEquals(activity.getString(R.string.exo_track_selection_title_audio), tabs.getTabAt(0).getText());
    assertEquals(activity.getString(R.string.subtitle), tabs.getTabAt(1).getText());
    // Still disabled while the dialog is open.
    assertFalse(activity.findViewById(R.id.tracks_button).isEnabled());
    click(R.id.track_selection_dialog_ok_button);
    assertEquals(1, selector.getParameters().getSelectionOverride(0, audio).groupIndex);
    assertTrue(activity.findViewById(R.id.tracks_button).isEnabled());

    // Row 0 of the subtitle tab is its disable row.
    clickRow(1, 0);
    click(R.id.track_selection_dialog_ok_button);
    assertTrue(selector.getParameters().getRendererDisabled(1));

    DefaultTrackSelector.Parameters before = selector.getParameters();
    // Cancel after a row click must leave the very same Parameters object, showing nothing was
    // written.
    clickRow(0, 2);
    click(R.id.track_selection_dialog_cancel_button);
    assertSame(before, selector.getParameters());
  }

  /** Maps a video group of two tracks and one of a single track to a video renderer, and none to an audio one. */
  private DefaultTrackSelector mapVideo() throws Exception {
    // A separate selector, so the activity's own mapping is untouched.
    DefaultTrackSelector selector = new DefaultTrackSelector(activity);
    selector.init(() -> { }, DefaultBandwidthMeter.getSingletonInstance(activity));
    // Only video groups are given, so the audio renderer at index 1 gets no groups.
    selector.onSelectionActivated(selector.selectTracks(new RendererCapabilities[] {
            new MediaCodecVideoRenderer(activity, MediaCodecSelector.DEFAULT),
            new MediaCodecAudioRenderer(activity, MediaCodecSelector.DEFAULT)},
        new TrackGroupArray(new TrackGroup(video("720p"), video("1080p")), new TrackGroup(video("4K"))),
        new MediaPeriodId(this), Timeline.EMPTY).info);
    return selector;
  }

  private static Format video(String label) {
    return new Format.Builder().setLabel(label).setSampleMimeType(MimeTypes.VIDEO_H264).build();
  }

  @Test
  public void hasNoSelectableTracksWithoutMappedAudioOrText() throws Exception {
    // A selector that never ran selectTracks has no mapped info, and the result is false.
    assertFalse(TrackSelectionDialog.hasSelectableTracks(new DefaultTrackSelector(activity)));
    // Video tracks alone do not count as selectable.
    assertFalse(TrackSelectionDialog.hasSelectableTracks(mapVideo()));
  }

  @Test
  public void viewReplacesOtherGroupsAndTogglesWithinAdaptiveGroup() throws Exception {
    List<List<SelectionOverride>> told = new ArrayList<>();
    TrackSelectionView view = new TrackSelectionView(activity, null);
    // Multiple overrides stay off, so a click that is not adaptive drops other groups' overrides.
    view.setAllowAdaptiveSelections(true);
    view.init(mapVideo().getCurrentMappedTrackInfo(), 0, false, new ArrayList<>(),
        (isDisabled, overrides) -> told.add(overrides));
    // Rows 2 and 3 are group 0's 720p and 1080p, row 4 is group 1's 4K; each click adds one entry
    // to told, starting with [0] for group 0.
    for (int row : new int[] {2, 3, 2, 4, 3, 3}) {
      view.getChildAt(row).performClick();
    }
    // The second click finds group 0 already chosen and adaptive, so track 1 is added to [0].
    assertArrayEquals(new int[] {0, 1}, told.get(1).get(0).tracks);
    // Clicking 720p again removes track 0 from [0, 1].
    assertArrayEquals(new int[] {1}, told.get(2).get(0).tracks);
    assertEquals(1, told.get(3).size());
    // 4K is in a single-track group, so the click is not adaptive and clears group 0's override.
    assertEquals(1, told.get(3).get(0).groupIndex);
    // Group 0 has no override left, so 1080p replaces the 4K choice instead of joining it.
    assertArrayEquals(new int[] {1}, told.get(4).get(0).tracks);
    // A second 1080p click removes the group's only track and with it the last override.
    assertTrue(told.get(5).isEmpty());
    // With no overrides and the renderer on, the default row is checked again.
    assertTrue(((Checkable) view.getChildAt(1)).isChecked());
  }
}
