/*
 * Notification state of one media session; dismissed is set once the user swiped its notification
 * away.
 */
package unnamed;

public final class NotificationState {
    public boolean dismissed;
}
