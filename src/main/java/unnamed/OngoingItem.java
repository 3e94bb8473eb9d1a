/*
 * Content of one ongoing-notification entry: a progress percent (negative for none), a title and
 * a text.
 */
package unnamed;

public final class OngoingItem {
    public final int percent;
    public final String title;
    public final String text;

    public OngoingItem(int percent, String title, String text) {
        this.percent = percent;
        this.title = title;
        this.text = text;
    }
}
