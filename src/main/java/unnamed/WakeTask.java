/*
 * Timed wake-up posted on OngoingNotifier.mainHandler. Kind 1 is the room wake: while
 * roomWakeScheduled is set (a ROOM item exists and the screen is off) it sends the page a
 * 'solmeren:room-wake' event, so a room out of sight still gets its work done, and posts itself
 * again 20 s later. refreshOngoing removes it when the wake-ups are turned off.
 */
package unnamed;

public final class WakeTask implements Runnable {
    public final byte kind;

    public WakeTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!OngoingNotifier.roomWakeScheduled) {
            return;
        }
        WebViewManager.postWebAction("window.dispatchEvent(new Event('solmeren:room-wake'))", null);
        OngoingNotifier.mainHandler.postDelayed(this, 20000L);
    }
}
