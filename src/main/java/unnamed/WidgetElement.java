/*
 * The parts a widget layout can have views for: title and artist (WORDS), cover, previous/next
 * (STEPS), like, shuffle, lyrics, progress bar, time row, the block that lets the artist wrap, and
 * the mark of the cover widget. WidgetRenderer.layoutVisibleTypes lists them per layout.
 */
package unnamed;

public enum WidgetElement {
    WORDS,
    COVER,
    STEPS,
    LIKE,
    SHUFFLE,
    LYRICS,
    PROGRESS,
    TIME,
    BLOCK,
    MARK
}
