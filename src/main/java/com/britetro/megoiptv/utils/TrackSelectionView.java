/*
 * Lists one renderer's tracks as single-choice rows: row 0 disables the renderer, row 1 clears all
 * overrides to restore default selection, and one row per track follows, tagged with its group and
 * track index. The setters must be called before init, which reads showDisableOption while
 * building rows. Each click updates an override map keyed by group index, re-checks every row,
 * then reports the disabled flag and a copy of the overrides. Unless multiple overrides are
 * allowed, choosing a track in one group drops the overrides of every other group.
 */
package com.britetro.megoiptv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.britetro.megoiptv.R;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view that lists one renderer's tracks under a disable row and a default row.
 */
public class TrackSelectionView extends LinearLayout {

  public interface TrackSelectionListener {
    /**
     * Called after every click with a new list holding at most one override per group.
     */
    void onTrackSelectionChanged(boolean isDisabled, List<SelectionOverride> overrides);
  }

  /**
   * Keyed by group index, so a group never has two overrides; the listener only ever receives
   * copies.
   */
  private final Map<Integer, SelectionOverride> overrides = new HashMap<>();
  private boolean showDisableOption;
  private boolean allowMultipleOverrides;
  private boolean allowAdaptiveSelections;
  private TrackGroupArray trackGroups;
  private boolean isDisabled;
  private TrackSelectionListener listener;
  /**
   * Kept as fields because updateViews and onClick identify these two rows by reference; track
   * rows always follow them.
   */
  private CheckedTextView disableView;
  private CheckedTextView defaultView;

  public TrackSelectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  public void setShowDisableOption(boolean showDisableOption) {
    this.showDisableOption = showDisableOption;
  }

  public void setAllowMultipleOverrides(boolean allowMultipleOverrides) {
    this.allowMultipleOverrides = allowMultipleOverrides;
  }

  public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
    this.allowAdaptiveSelections = allowAdaptiveSelections;
  }

  public void init(
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
      int rendererIndex,
      boolean isDisabled,
      List<SelectionOverride> overrides,
      TrackSelectionListener listener) {
    this.trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
    this.isDisabled = isDisabled;
    this.listener = listener;
    this.overrides.clear();
    // When two given overrides share a group index, the later one wins.
    for (SelectionOverride override : overrides) {
      this.overrides.put(override.groupIndex, override);
    }
    removeAllViews();
    disableView = addRow(getContext().getString(R.string.track_selection_disable), null);
    // Hidden rather than left out, so track rows always start at child index 2.
    disableView.setVisibility(showDisableOption ? VISIBLE : GONE);
    defaultView = addRow(getContext().getString(R.string.track_selection_default), null);
    for (int group = 0; group < trackGroups.length; group++) {
      TrackGroup tracks = trackGroups.get(group);
      for (int track = 0; track < tracks.length; track++) {
        // Row order is group by group, track by track: with groups of two tracks and one track,
        // rows 2 and 3 are group 0 and row 4 is group 1.
        addRow(tracks.getFormat(track).label, new int[] {group, track});
      }
    }
    updateViews();
  }

  private CheckedTextView addRow(String text, int[] groupAndTrack) {
    CheckedTextView row = (CheckedTextView) LayoutInflater.from(getContext())
        .inflate(android.R.layout.simple_list_item_single_choice, this, false);
    row.setText(text);
    // The disable and default rows get a null tag; only track rows carry the index pair.
    row.setTag(groupAndTrack);
    row.setOnClickListener(this::onClick);
    addView(row);
    return row;
  }

  private void onClick(View view) {
    // Any click other than on the disable row turns the renderer back on, including a click on a
    // track.
    isDisabled = view == disableView;
    if (view == disableView || view == defaultView) {
      overrides.clear();
    } else {
      int[] groupAndTrack = (int[]) view.getTag();
      onTrackClicked(groupAndTrack[0], groupAndTrack[1]);
    }
    updateViews();
    // listener must be non-null by now; init is the only place that sets it.
    listener.onTrackSelectionChanged(isDisabled, new ArrayList<>(overrides.values()));
  }

  private void onTrackClicked(int groupIndex, int trackIndex) {
    SelectionOverride override = overrides.get(groupIndex);
    // Adaptive only when the group already has an override, adaptive selections are allowed, and
    // the group has more than one track; a single-track group always takes the replace path, so
    // clicking its chosen track again keeps it chosen.
    boolean adaptive = override != null && allowAdaptiveSelections && trackGroups.get(groupIndex).length > 1;
    if (!adaptive && !allowMultipleOverrides) {
      overrides.clear();
    }
    // Toggles the track among the group's chosen tracks, or replaces them where not adaptive
    int[] tracks = adaptive ? override.tracks : new int[0];
    // Holds the kept tracks plus one slot for a newly added track.
    int[] toggled = new int[tracks.length + 1];
    int count = 0;
    for (int track : tracks) {
      if (track != trackIndex) {
        toggled[count++] = track;
      }
    }
    // count equals tracks.length only when trackIndex was not among the chosen tracks, so it is
    // appended; otherwise it was skipped, which removes it. Example: [0] clicked on 1 gives [0,
    // 1], and [0, 1] clicked on 0 gives [1].
    if (count == tracks.length) {
      toggled[count++] = trackIndex;
    }
    // Removing a group's last chosen track removes the override, which returns that group to
    // default selection.
    if (count == 0) {
      overrides.remove(groupIndex);
    } else {
      overrides.put(groupIndex, new SelectionOverride(groupIndex, Arrays.copyOf(toggled, count)));
    }
  }

  private void updateViews() {
    disableView.setChecked(isDisabled);
    // Default is checked only when the renderer is on and no group has an override.
    defaultView.setChecked(!isDisabled && overrides.isEmpty());
    // Starts past the disable and default rows, whose null tags would fail the cast below.
    for (int i = 2; i < getChildCount(); i++) {
      CheckedTextView row = (CheckedTextView) getChildAt(i);
      int[] groupAndTrack = (int[]) row.getTag();
      SelectionOverride override = overrides.get(groupAndTrack[0]);
      row.setChecked(override != null && override.containsTrack(groupAndTrack[1]));
    }
  }
}
