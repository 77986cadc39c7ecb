/*
 * Shows a tabbed dialog that lets the user pick audio and subtitle tracks for an ExoPlayer
 * DefaultTrackSelector and writes the choice back into the selector's parameters. newInstance
 * calls configure, which builds one TrackSelectionFragment for each renderer that has track groups
 * of a supported type. It stores each fragment in tabFragments keyed by renderer index and records
 * its type in trackTypes in the same order. TrackPagerAdapter shows those fragments as pages, and
 * each page's view writes edits back into its fragment's fields. The OK button runs the listener
 * from newInstance, which reads those fields through isDisabled and getOverrides.
 */
package com.britetro.megoiptv.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.material.tabs.TabLayout;
import com.britetro.megoiptv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A dialog for selecting tracks.
 */
public final class TrackSelectionDialog extends DialogFragment {

  /**
   * Keyed by renderer index; because configure adds keys in ascending order, valueAt(position)
   * lines up with trackTypes.get(position).
   */
  private final SparseArray<TrackSelectionFragment> tabFragments;
  private final ArrayList<Integer> trackTypes;

  private int titleResId;
  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnDismissListener dismissListener;

  /**
   * Creates a dialog for a given {@link DefaultTrackSelector}, whose parameters are
   * updated when the selection is confirmed. The dialog is not shown by this method.
   *
   * @param trackSelector The track selector whose parameters are updated.
   * @param onDismissListener Called when the dialog is dismissed.
   */
  public static TrackSelectionDialog newInstance(
      DefaultTrackSelector trackSelector,
   DialogInterface.OnDismissListener onDismissListener) {


    // Throws when the selector has no mapped track info yet; hasSelectableTracks returns false in
    // that same case.
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
            Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
    TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
    DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();

    trackSelectionDialog.configure(
            R.string.track_selection_title,
            mappedTrackInfo,
            parameters,
            /* allowAdaptiveSelections= */ true,
            /* allowMultipleOverrides= */ false,
            (dialog, which) -> {
              // Runs on OK and starts from the parameters captured at creation, not the selector's
              // current ones. Every renderer has its overrides cleared, and a renderer without a
              // tab reads as enabled with no overrides, so e.g. a video renderer at index 0 has
              // its overrides removed and is re-enabled. Only the first override of each tab is
              // applied.
              DefaultTrackSelector.ParametersBuilder
                      parametersBuilder = parameters.buildUpon();
              for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                parametersBuilder.clearSelectionOverrides(i).setRendererDisabled(i, trackSelectionDialog.isDisabled(i));
                List<DefaultTrackSelector.SelectionOverride> overrides = trackSelectionDialog.getOverrides(i);
                if (!overrides.isEmpty()) {
                  parametersBuilder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i),  overrides.get( 0));
                }
              }
              trackSelector.setParameters(parametersBuilder);
            },
            onDismissListener);

    return trackSelectionDialog;
  }

  private static String getSubtitleLabel(Resources resources, int trackType) {
    switch (trackType) {
      case C.TRACK_TYPE_AUDIO:
        return resources.getString(R.string.exo_track_selection_title_audio);
      case C.TRACK_TYPE_TEXT:
        return resources.getString(R.string.subtitle);
      default:
        // Only reached for types other than audio and text, which configure never puts into
        // trackTypes.
        throw new IllegalArgumentException();
    }
  }

  private  static boolean isSupportedTrackType(int trackType) {
    switch (trackType) {
      case C.TRACK_TYPE_AUDIO:
      case C.TRACK_TYPE_TEXT:
        return true;
      default:
        return false;
    }
  }

  private void configure(
            int titleId,
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
            DefaultTrackSelector.Parameters parameters,
            boolean allowAdaptiveSelections,
            boolean allowMultipleOverrides,
             DialogInterface.OnClickListener onClickListener,
             DialogInterface.OnDismissListener onDismissListener) {
    this.titleResId = titleId;
    this.positiveListener = onClickListener;
    this.dismissListener = onDismissListener;

    // Example: renderers 0 video, 1 audio and 2 text give tabFragments keys 1 and 2 and trackTypes
    // [audio, text]; renderers with no track groups are skipped as well.
    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      if (isTrackTypeSelectable(mappedTrackInfo, i)) {
        int trackType = mappedTrackInfo.getRendererType(i);
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);

          TrackSelectionFragment trackSelectionFragment = new TrackSelectionFragment();
        // Each fragment starts from its renderer's current disabled flag and existing override.
        trackSelectionFragment.initialize(
            mappedTrackInfo,
            i,
            parameters.getRendererDisabled(i),
            parameters.getSelectionOverride(i, trackGroups),
                allowAdaptiveSelections,
            allowMultipleOverrides);
        tabFragments.put(i, trackSelectionFragment);
        trackTypes.add(trackType);
      }
    }
  }

  /**
   * Retaining the instance keeps tabFragments, the listeners and the title across configuration
   * changes, since configure stores them only in fields.
   */
  public TrackSelectionDialog() {
    super();
      tabFragments = new SparseArray<>();
      trackTypes = new ArrayList<>();
    this.setRetainInstance(true);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The title comes from the resource id stored by configure, so configure must run before the
    // dialog is shown.
    AppCompatDialog dialogBuilder =
            new AppCompatDialog(requireContext(), R.style.TrackSelectionDialogThemeOverlay);
    dialogBuilder.setTitle(titleResId);
    return dialogBuilder;
  }

  private  static boolean isTrackTypeSelectable(
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
    // A renderer with no track groups gets no tab even when its type is supported.
    if (mappedTrackInfo.getTrackGroups(rendererIndex).length == 0) {
      return false;
    }

    return isSupportedTrackType(mappedTrackInfo.getRendererType(rendererIndex));
  }

  /**
   * Returns whether the selector has mapped tracks that this dialog can offer.
   */
  public static boolean hasSelectableTracks(DefaultTrackSelector trackSelector) {
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    // Null mapped info means no tracks have been mapped yet, so nothing is selectable.
    return mappedTrackInfo != null && hasSelectableRenderers(mappedTrackInfo);
  }

  /**
   * Returns whether any renderer has tracks of a type that this dialog can offer.
   */
  public static boolean hasSelectableRenderers(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      if (isTrackTypeSelectable(mappedTrackInfo, i)) {
        return true;
      }
    }
    return false;
  }

  public boolean isDisabled(int rendererIndex) {
    TrackSelectionFragment rendererView = tabFragments.get(rendererIndex);
    // Renderers without a tab, e.g. video, report false.
    return rendererView != null && rendererView.disabled;
  }

  public List<DefaultTrackSelector.SelectionOverride> getOverrides(int rendererIndex) {
    TrackSelectionFragment rendererView = tabFragments.get(rendererIndex);
    // Returns the fragment's current list, or an empty list for a renderer without a tab.
    return rendererView == null ? Collections.emptyList() : rendererView.selectedOverrides;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);
    // Runs after every dismissal, OK included, so the listener must be non-null; after OK, the
    // selector parameters are already updated by the time it runs.
    dismissListener.onDismiss(dialogInterface);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Dialog dialog = Objects.requireNonNull(getDialog());
    Window window = Objects.requireNonNull(dialog.getWindow());
    // The transparent window background leaves the inflated layout to provide the dialog's visible
    // background.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    View dialogView =
            inflater.inflate(R.layout.track_selection_dialog, container, false);
    TabLayout tabLayout = dialogView.findViewById(R.id.track_selection_dialog_tab_layout);
    ViewPager viewPager = dialogView.findViewById(R.id.track_selection_dialog_view_pager);
    Button cancelButton = dialogView.findViewById(R.id.track_selection_dialog_cancel_button);
    Button okButton = dialogView.findViewById(R.id.track_selection_dialog_ok_button);

    viewPager.setAdapter(new TrackPagerAdapter(getChildFragmentManager()));
    tabLayout.setupWithViewPager(viewPager);
    // Tabs are hidden when there is at most one page, since a single track type needs no
    // switching.
    tabLayout.setVisibility(tabFragments.size() <= 1 ? View.GONE : View.VISIBLE);
    cancelButton.setOnClickListener(v -> onCancelClicked(v));
    okButton.setOnClickListener(v -> onOkClicked(v));

    return dialogView;
  }

  private void onCancelClicked(View view) {
    dismiss();
  }

  private void onOkClicked(View view) {
    // The listener applies the selection before dismiss triggers onDismiss; Cancel skips it and
    // leaves the selector unchanged.
    positiveListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
    dismiss();
  }

  /**
   * Track selection dialog fragment. Allows selection of a track.
   */
  public static final class TrackSelectionFragment extends Fragment
          implements TrackSelectionView.TrackSelectionListener {
    private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    private int rendererIndex;
    private boolean allowAdaptiveSelections;
    private boolean allowMultipleOverrides;
    /**
     * disabled and selectedOverrides are package-private so the enclosing dialog can read them
     * when OK is pressed; they hold the user's current choice.
     */
    boolean disabled;
    List<DefaultTrackSelector.SelectionOverride> selectedOverrides;

    public TrackSelectionFragment() {
      super();
      this.setRetainInstance(true);
    }

    public void initialize(
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
        int rendererIndex,
        boolean isDisabled,
            DefaultTrackSelector.SelectionOverride override,
        boolean allowAdaptiveSelections,
        boolean allowMultipleOverrides) {
      this.mappedTrackInfo = mappedTrackInfo;
      this.rendererIndex = rendererIndex;
      this.disabled = isDisabled;
      // An existing override becomes a one-element list, and no override gives an empty list.
      this.selectedOverrides =
          override == null ? Collections.emptyList() : Collections.singletonList(override);
      this.allowAdaptiveSelections = allowAdaptiveSelections;
      this.allowMultipleOverrides = allowMultipleOverrides;
    }

    @Override
    public void onTrackSelectionChanged(boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
      // Called by the TrackSelectionView this fragment registers in onCreateView, replacing the
      // stored state on each edit.
      this.disabled = isDisabled;
      this.selectedOverrides = overrides;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView =
              inflater.inflate(
                      R.layout.exo_track_selection_dialog, container, false);
      TrackSelectionView trackSelectionView =
          rootView.findViewById(R.id.exo_track_selection_view);
      // The view is built from the fragment's current fields, so a recreated page shows the latest
      // choice rather than the initial one.
      trackSelectionView.setShowDisableOption(true);
      trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
      trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
      trackSelectionView.init(mappedTrackInfo,
          rendererIndex,  disabled,
          selectedOverrides,  this);
      return rootView;
    }
  }

  private final class TrackPagerAdapter extends FragmentPagerAdapter {

    public TrackPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return tabFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
      // Positions follow the SparseArray's sorted key order, not renderer indices, so position 0
      // is the lowest selectable renderer.
      return tabFragments.valueAt(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Uses the trackTypes entry at the same position, so only audio and text labels are ever
      // requested.
      return getSubtitleLabel(getResources(), trackTypes.get(position));
    }
  }
}
