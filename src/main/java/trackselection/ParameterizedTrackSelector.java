package trackselection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tracks.TrackGroups;

/**
 * Holds the tracks mapped to each renderer and the parameters that choose among them.
 */
public class ParameterizedTrackSelector {
  private TrackMapping.MappedTrackInfo mappedTrackInfo;
  private Parameters parameters = new Parameters(new ParametersBuilder());

  /** Returns the mapped tracks, or null until tracks are mapped. */
  public TrackMapping.MappedTrackInfo getMappedTrackInfo() {
    return mappedTrackInfo;
  }

  /** Maps tracks into the selector, as a player does with the tracks of a stream. */
  public void setMappedTrackInfo(TrackMapping.MappedTrackInfo mappedTrackInfo) {
    this.mappedTrackInfo = mappedTrackInfo;
  }

  public Parameters getParameters() {
    return parameters;
  }

  public void setParameters(ParametersBuilder parametersBuilder) {
    parameters = new Parameters(new ParametersBuilder(parametersBuilder));
  }

  public static final class Parameters {
    private final ParametersBuilder values;

    private Parameters(ParametersBuilder values) {
      this.values = values;
    }

    public boolean isRendererDisabled(int rendererIndex) {
      return values.disabledRenderers.contains(rendererIndex);
    }

    /** Returns the override set for the renderer and these same groups, or null. */
    public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroups groups) {
      return values.overrideGroups.get(rendererIndex) == groups ? values.overrides.get(rendererIndex) : null;
    }

    public ParametersBuilder buildUpon() {
      return new ParametersBuilder(values);
    }
  }

  public static final class ParametersBuilder {
    private final Set<Integer> disabledRenderers = new HashSet<>();
    private final Map<Integer, TrackGroups> overrideGroups = new HashMap<>();
    private final Map<Integer, SelectionOverride> overrides = new HashMap<>();

    private ParametersBuilder() {
    }

    private ParametersBuilder(ParametersBuilder other) {
      disabledRenderers.addAll(other.disabledRenderers);
      overrideGroups.putAll(other.overrideGroups);
      overrides.putAll(other.overrides);
    }

    public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
      overrideGroups.remove(rendererIndex);
      overrides.remove(rendererIndex);
      return this;
    }

    public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
      if (disabled) {
        disabledRenderers.add(rendererIndex);
      } else {
        disabledRenderers.remove(rendererIndex);
      }
      return this;
    }

    public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroups groups, SelectionOverride override) {
      overrideGroups.put(rendererIndex, groups);
      overrides.put(rendererIndex, override);
      return this;
    }
  }

  /** The chosen tracks of one group. */
  public static final class SelectionOverride {
    public final int groupIndex;
    public final int[] tracks;

    public SelectionOverride(int groupIndex, int... tracks) {
      this.groupIndex = groupIndex;
      this.tracks = tracks;
    }

    public boolean containsTrack(int track) {
      for (int selected : tracks) {
        if (selected == track) {
          return true;
        }
      }
      return false;
    }
  }
}
