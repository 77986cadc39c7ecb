package tracks;

/**
 * One renderer's groups of tracks: each group holds the names of its tracks.
 */
public final class TrackGroups {
  public final int length;
  private final String[][] groups;

  public TrackGroups(String[]... groups) {
    this.groups = groups;
    this.length = groups.length;
  }

  public String[] get(int index) {
    return groups[index];
  }
}
