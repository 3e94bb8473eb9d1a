/*
 * Rating style a MediaSessionController declares for its items; a Rating subclass type number
 * (see Rating.fromBundle).
 */
package unnamed;

public final class RatingStyle {
    public final int ratingType;

    public RatingStyle(int ratingType) {
        this.ratingType = ratingType;
    }
}
