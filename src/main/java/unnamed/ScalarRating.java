/*
 * Percentage rating from 0 to 100, where -1 means unrated. toBundle writes type 1 with the key "1",
 * which Rating.fromBundle reads back, turning -1 into the unrated constructor.
 */
package unnamed;

import android.os.Bundle;

import java.util.Objects;

public final class ScalarRating extends Rating {

  public static final String FIELD_VALUE = Integer.toString(1, 36);

  /** The percentage, or -1 if unrated. */
  public final float value;

  /** Creates an unrated instance. */
  public ScalarRating() {
    this.value = -1.0F;
  }

  public ScalarRating(float value) {
    Preconditions.checkArgumentWithMessage("percent must be in the range of [0, 100]", value >= 0.0F && value <= 100.0F);
    this.value = value;
  }

  @Override
  public final boolean isRated() {
    return value != -1.0F;
  }

  @Override
  public final Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putInt(Rating.FIELD_RATING_TYPE, 1);
    bundle.putFloat(FIELD_VALUE, value);
    return bundle;
  }

  @Override
  public final boolean equals(Object o) {
    return o instanceof ScalarRating && value == ((ScalarRating) o).value;
  }

  @Override
  public final int hashCode() {
    return Objects.hashCode(value);
  }
}
