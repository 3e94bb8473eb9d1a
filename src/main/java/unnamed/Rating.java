/*
 * Base for ratings that travel as Bundles. Each subclass writes its type number under the key "0",
 * and fromBundle reads that number to choose the subclass: 0 FlagRating, 1 ScalarRating, 2
 * StarRating, 3 ChoiceRating. A stored value of -1, or a false rated flag, rebuilds the unrated
 * form.
 */
package unnamed;

import android.os.Bundle;

/**
 * Base class of ratings that can be stored in a {@link Bundle}.
 */
public abstract class Rating {

  public static final String FIELD_RATING_TYPE;

  static {
    FIELD_RATING_TYPE = Integer.toString(0, 36);
  }

  /** Restores a {@code Rating} instance from a {@code Bundle}. */
  public static Rating fromBundle(Bundle bundle) {
    String ratingTypeKey = FIELD_RATING_TYPE;
    // A missing type key yields -1, which falls to the default branch along with any other unknown
    // number.
    int ratingType = bundle.getInt(ratingTypeKey, /* defaultValue= */ -1);
    switch (ratingType) {
      case 0: {
        Preconditions.checkArgument(bundle.getInt(ratingTypeKey, -1) == 0);
        if (bundle.getBoolean(FlagRating.FIELD_RATED, false)) {
          return new FlagRating(bundle.getBoolean(FlagRating.FIELD_VALUE, false));
        }
        return new FlagRating();
      }
      case 1: {
        Preconditions.checkArgument(bundle.getInt(ratingTypeKey, -1) == 1);
        float value = bundle.getFloat(ScalarRating.FIELD_VALUE, -1.0F);
        // -1 is the value written for an unrated scalar, so it maps back to the no-argument
        // constructor.
        if (value == -1.0F) {
          return new ScalarRating();
        }
        return new ScalarRating(value);
      }
      case 2: {
        Preconditions.checkArgument(bundle.getInt(ratingTypeKey, -1) == 2);
        // A bundle without the maximum-stars key falls back to 5 stars.
        int maxStars = bundle.getInt(StarRating.FIELD_MAX_STARS, 5);
        float starRating = bundle.getFloat(StarRating.FIELD_STAR_RATING, -1.0F);
        if (starRating == -1.0F) {
          return new StarRating(maxStars);
        }
        return new StarRating(starRating, maxStars);
      }
      case 3: {
        Preconditions.checkArgument(bundle.getInt(ratingTypeKey, -1) == 3);
        if (bundle.getBoolean(ChoiceRating.FIELD_RATED, false)) {
          return new ChoiceRating(bundle.getBoolean(ChoiceRating.FIELD_VALUE, false));
        }
        return new ChoiceRating();
      }
      default:
        ActionDispatcher.throwIllegalArgument("Unknown RatingType: " + ratingType);
        return null;
    }
  }

  /** Returns whether this instance is rated. */
  public abstract boolean isRated();

  /** Returns a representation of this rating which can be stored in a {@link Bundle}. */
  public abstract Bundle toBundle();
}
