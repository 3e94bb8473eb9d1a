/*
 * Star rating out of maxStars, where a starRating of -1 means unrated. toBundle writes type 2 with
 * the keys "1" and "2", which Rating.fromBundle reads back, turning -1 into the unrated
 * constructor.
 */
package unnamed;

import android.os.Bundle;

import java.util.Objects;

/**
 * A rating expressed as "number of stars".
 */
public final class StarRating extends Rating {

  public static final String FIELD_MAX_STARS;
  public static final String FIELD_STAR_RATING;

  static {
    FIELD_MAX_STARS = Integer.toString(1, 36);
    FIELD_STAR_RATING = Integer.toString(2, 36);
  }

  /** The maximum number of stars. */
  public final int maxStars;

  /** The rating, or -1 if unrated. */
  public final float starRating;

  public StarRating(int maxStars) {
    Preconditions.checkArgumentWithMessage("maxStars must be a positive integer", maxStars > 0);
    this.maxStars = maxStars;
    this.starRating = -1.0F;
  }

  public StarRating(float starRating, int maxStars) {
    Preconditions.checkArgumentWithMessage("maxStars must be a positive integer", maxStars > 0);
    // The range is inclusive: with 5 stars, 0 and 5 are accepted while 5.5 and -0.5 are rejected.
    Preconditions.checkArgumentWithMessage("starRating is out of range [0, maxStars]", starRating >= 0.0F && starRating <= maxStars);
    this.maxStars = maxStars;
    this.starRating = starRating;
  }

  @Override
  public final boolean isRated() {
    return starRating != -1.0F;
  }

  @Override
  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putInt(Rating.FIELD_RATING_TYPE, 2);
    bundle.putInt(FIELD_MAX_STARS, maxStars);
    // An unrated value is written as -1, and the reader treats that value as unrated.
    bundle.putFloat(FIELD_STAR_RATING, starRating);
    return bundle;
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof StarRating)) {
      return false;
    }
    StarRating other = (StarRating) o;
    // Floats are compared with ==, so the values must match exactly.
    return maxStars == other.maxStars && starRating == other.starRating;
  }

  @Override
  public final int hashCode() {
    return Objects.hash(maxStars, starRating);
  }
}
