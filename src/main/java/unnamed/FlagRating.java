/*
 * Yes/no rating (a heart: set or not), or unrated. toBundle writes type 0 with the keys "1" (rated) and "2" (value), which Rating.fromBundle reads
 * back, rebuilding the unrated form when the rated flag is false.
 */
package unnamed;

import android.os.Bundle;

import java.util.Objects;

public final class FlagRating extends Rating {

  public static final String FIELD_RATED = Integer.toString(1, 36);
  public static final String FIELD_VALUE = Integer.toString(2, 36);

  public final boolean rated;
  public final boolean value;

  /** Creates an unrated instance. */
  public FlagRating() {
    this.rated = false;
    this.value = false;
  }

  public FlagRating(boolean value) {
    this.rated = true;
    this.value = value;
  }

  @Override
  public final boolean isRated() {
    return rated;
  }

  @Override
  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putInt(Rating.FIELD_RATING_TYPE, 0);
    bundle.putBoolean(FIELD_RATED, rated);
    bundle.putBoolean(FIELD_VALUE, value);
    return bundle;
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof FlagRating)) {
      return false;
    }
    FlagRating other = (FlagRating) o;
    return rated == other.rated && value == other.value;
  }

  @Override
  public final int hashCode() {
    return Objects.hash(rated, value);
  }
}
