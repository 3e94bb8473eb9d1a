/*
 * Immutable snapshot of a playback position: the media item and period indices, the position and
 * content position in ms, and the ad group and ad indices, with -1 meaning not in an ad. toBundle
 * and fromBundle write and read it under short base-36 keys. The uid fields are not bundled, so a
 * restored position has null uids. equals compares every field, while hasSamePosition skips the
 * two uids.
 */
package unnamed;

import android.os.Bundle;

import androidx.media3.common.MediaItem;

import java.util.Objects;

/**
 * A position in a playback.
 */
public final class PlaybackPosition {

  public static final String FIELD_MEDIA_ITEM_INDEX;
  public static final String FIELD_MEDIA_ITEM;
  public static final String FIELD_PERIOD_INDEX;
  public static final String FIELD_POSITION_MS;
  public static final String FIELD_CONTENT_POSITION_MS;
  public static final String FIELD_AD_GROUP_INDEX;
  public static final String FIELD_AD_INDEX;

  static {
    // The keys are the base-36 strings "0" to "6"; writer and reader must use the same values.
    FIELD_MEDIA_ITEM_INDEX = Integer.toString(0, 36);
    FIELD_MEDIA_ITEM = Integer.toString(1, 36);
    FIELD_PERIOD_INDEX = Integer.toString(2, 36);
    FIELD_POSITION_MS = Integer.toString(3, 36);
    FIELD_CONTENT_POSITION_MS = Integer.toString(4, 36);
    FIELD_AD_GROUP_INDEX = Integer.toString(5, 36);
    FIELD_AD_INDEX = Integer.toString(6, 36);
  }

  /**
   * Not written by toBundle, so it is null after fromBundle.
   */
  public final Object windowUid;

  /** The index of the media item. */
  public final int mediaItemIndex;

  /** The media item at the position, or null. */
  public final MediaItem mediaItem;

  /**
   * Not bundled either; it is null after fromBundle.
   */
  public final Object periodUid;

  /** The index of the period in the containing media item. */
  public final int periodIndex;

  /** The position in the current media item or ad. */
  public final long positionMs;

  /** The content position in the current media item. */
  public final long contentPositionMs;

  /** The index of the ad group that is being played, or -1 if an ad is not being played. */
  public final int adGroupIndex;

  /** The index of the ad in the ad group that is being played, or -1 if an ad is not being played. */
  public final int adIndexInAdGroup;

  public PlaybackPosition(
      Object windowUid,
      int mediaItemIndex,
      MediaItem mediaItem,
      Object periodUid,
      int periodIndex,
      long positionMs,
      long contentPositionMs,
      int adGroupIndex,
      int adIndexInAdGroup) {
    // Negative indices are rejected here; fromBundle clamps them to 0 first, so a malformed bundle
    // does not fail this check.
    Preconditions.checkArgument(mediaItemIndex >= 0);
    Preconditions.checkArgument(periodIndex >= 0);

    this.windowUid = windowUid;
    this.mediaItemIndex = mediaItemIndex;
    this.mediaItem = mediaItem;
    this.periodUid = periodUid;
    this.periodIndex = periodIndex;
    this.positionMs = positionMs;
    this.contentPositionMs = contentPositionMs;
    this.adGroupIndex = adGroupIndex;
    this.adIndexInAdGroup = adIndexInAdGroup;
  }

  /** Creates a new instance from the provided bundle. */
  public static PlaybackPosition fromBundle(int bundleVersion, Bundle bundle) {
    // Missing or negative indices become 0, the same value toBundle leaves out from version 3 on.
    int mediaItemIndex = Math.max(0, bundle.getInt(FIELD_MEDIA_ITEM_INDEX, /* defaultValue= */ 0));
    Bundle mediaItemBundle = bundle.getBundle(FIELD_MEDIA_ITEM);

    MediaItem mediaItem =
        (mediaItemBundle == null) ? null : MediaItem.fromBundle(mediaItemBundle);

    int periodIndex = Math.max(0, bundle.getInt(FIELD_PERIOD_INDEX, /* defaultValue= */ 0));
    long positionMs = bundle.getLong(FIELD_POSITION_MS, /* defaultValue= */ 0);
    long contentPositionMs = bundle.getLong(FIELD_CONTENT_POSITION_MS, /* defaultValue= */ 0);
    // A missing ad key means not in an ad (-1), which matches toBundle omitting -1.
    int adGroupIndex = bundle.getInt(FIELD_AD_GROUP_INDEX, /* defaultValue= */ -1);
    int adIndex = bundle.getInt(FIELD_AD_INDEX, /* defaultValue= */ -1);

    return new PlaybackPosition(
        /* windowUid= */ null,
        mediaItemIndex,
        mediaItem,
        /* periodUid= */ null,
        periodIndex,
        positionMs,
        contentPositionMs,
        adGroupIndex,
        adIndex);
  }

  /**
   * Returns whether this position points to the same position in the same media item, period and
   * advert as {@code other}. This does not compare {@code windowUid} and {@code periodUid}.
   */
  public final boolean hasSamePosition(PlaybackPosition other) {
    return mediaItemIndex == other.mediaItemIndex
        && periodIndex == other.periodIndex
        && positionMs == other.positionMs
        && contentPositionMs == other.contentPositionMs
        && adGroupIndex == other.adGroupIndex
        && adIndexInAdGroup == other.adIndexInAdGroup
        && Objects.equals(mediaItem, other.mediaItem);
  }

  /**
   * Returns a copy of this position with the position fields reset unless {@code preservePosition}
   * is set, and with the indices reset to 0 unless {@code preservePeriodIndex} is set.
   */
  public final PlaybackPosition withFieldsKept(boolean preservePosition, boolean preservePeriodIndex) {
    // With both flags set nothing changes, so the same instance is returned without copying.
    if (preservePosition && preservePeriodIndex) {
      return this;
    }
    return new PlaybackPosition(
        windowUid,
        /* mediaItemIndex= */ preservePeriodIndex ? mediaItemIndex : 0,
        /* mediaItem= */ preservePosition ? mediaItem : null,
        periodUid,
        /* periodIndex= */ preservePeriodIndex ? periodIndex : 0,
        /* positionMs= */ preservePosition ? positionMs : 0,
        /* contentPositionMs= */ preservePosition ? contentPositionMs : 0,
        /* adGroupIndex= */ preservePosition ? adGroupIndex : -1,
        /* adIndexInAdGroup= */ preservePosition ? adIndexInAdGroup : -1);
  }

  /**
   * Returns a representation of this position which can be stored in a {@link Bundle}.
   *
   * @param bundleTypeVersion The version in which we are creating the bundle.
   */
  public final Bundle toBundle(int bundleTypeVersion) {
    Bundle bundle = new Bundle();
    // From version 3 on, zero values are left out and read back as 0 by fromBundle's defaults. For
    // example, positionMs 0 writes no key and restores as 0. Versions below 3 always write these
    // keys.
    if (bundleTypeVersion < 3 || mediaItemIndex != 0) {
      bundle.putInt(FIELD_MEDIA_ITEM_INDEX, mediaItemIndex);
    }
    if (mediaItem != null) {
      bundle.putBundle(FIELD_MEDIA_ITEM, mediaItem.toBundle());
    }
    if (bundleTypeVersion < 3 || periodIndex != 0) {
      bundle.putInt(FIELD_PERIOD_INDEX, periodIndex);
    }
    if (bundleTypeVersion < 3 || positionMs != 0) {
      bundle.putLong(FIELD_POSITION_MS, positionMs);
    }
    if (bundleTypeVersion < 3 || contentPositionMs != 0) {
      bundle.putLong(FIELD_CONTENT_POSITION_MS, contentPositionMs);
    }
    // In every version the ad indices are written only when not -1, the value fromBundle assumes
    // when the key is missing.
    if (adGroupIndex != -1) {
      bundle.putInt(FIELD_AD_GROUP_INDEX, adGroupIndex);
    }
    if (adIndexInAdGroup != -1) {
      bundle.putInt(FIELD_AD_INDEX, adIndexInAdGroup);
    }
    return bundle;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PlaybackPosition that = (PlaybackPosition) o;
    return hasSamePosition(that)
        && Objects.equals(windowUid, that.windowUid)
        && Objects.equals(periodUid, that.periodUid);
  }

  @Override
  public final int hashCode() {
    // Hashes the same fields that equals compares, including both uids, so equal objects hash
    // alike.
    return Objects.hash(
        windowUid,
        mediaItemIndex,
        mediaItem,
        periodUid,
        periodIndex,
        positionMs,
        contentPositionMs,
        adGroupIndex,
        adIndexInAdGroup);
  }

  @Override
  public final String toString() {
    String result =
        "mediaItem="
            + mediaItemIndex
            + ", period="
            + periodIndex
            + ", pos="
            + positionMs;
    // Content position and ad indices are printed only while an ad group is set.
    if (adGroupIndex != -1) {
      result +=
          ", contentPos="
              + contentPositionMs
              + ", adGroup="
              + adGroupIndex
              + ", ad="
              + adIndexInAdGroup;
    }
    return result;
  }
}
