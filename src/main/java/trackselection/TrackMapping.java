package trackselection;

import tracks.TrackGroups;

public final class TrackMapping {

  /**
   * The tracks mapped to each renderer, with the renderer's track type (1 audio, 3 text).
   */
  public static final class MappedTrackInfo {
    private final int[] rendererTypes;
    private final TrackGroups[] trackGroups;

    public MappedTrackInfo(int[] rendererTypes, TrackGroups[] trackGroups) {
      this.rendererTypes = rendererTypes;
      this.trackGroups = trackGroups;
    }

    public int getRendererCount() {
      return rendererTypes.length;
    }

    public int getRendererType(int rendererIndex) {
      return rendererTypes[rendererIndex];
    }

    public TrackGroups getTrackGroups(int rendererIndex) {
      return trackGroups[rendererIndex];
    }
  }
}
