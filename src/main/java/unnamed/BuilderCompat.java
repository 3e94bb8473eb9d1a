/*
 * Copies the fields of a NotificationBuilder into a platform Notification.Builder, actions
 * included, ready for a style to apply itself before build.
 */
package unnamed;

import android.app.Notification;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Builds a platform Notification.Builder from a NotificationBuilder, all in the constructor.
 * Common fields come first, then the parts that depend on a setting or the API level, then each
 * action with its remote inputs. groupAlert keeps the source's group alert mode.
 */
public final class BuilderCompat {
    public final NotificationBuilder source;
    public final Notification.Builder builder;
    public final int groupAlert;

    public BuilderCompat(NotificationBuilder source) {
        this.source = source;
        Notification notification = source.notification;
        // The channel id constructor exists only from API 26; on older versions the channel id is
        // not passed on.
        builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(source.context, source.channelId)
                : new Notification.Builder(source.context);
        // Ongoing, auto-cancel and alert-once are each read from their own bit of
        // notification.flags. A flags value with only FLAG_AUTO_CANCEL set gives autoCancel true
        // and the other two false.
        builder.setWhen(notification.when)
                .setSmallIcon(notification.icon)
                .setContentTitle(source.contentTitle)
                .setContentText(source.contentText)
                .setContentIntent(source.contentIntent)
                .setDeleteIntent(notification.deleteIntent)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setShowWhen(source.showTimestamp)
                .setCategory(source.category)
                .setColor(source.color)
                .setVisibility(source.visibility);
        builder.setProgress(source.progressMax, source.progress, source.indeterminate)
                .setLocalOnly(source.localOnly)
                .setNumber(source.badgeCount)
                .setPriority(source.priority);
        if (source.largeIcon != null) builder.setLargeIcon(source.largeIcon.toIcon(source.context));
        // A silent notification has both sound and vibration cleared.
        if (source.silent) builder.setSound(null).setVibrate(null);
        // The timeout is set only when it is positive and the API level is 26 or higher; otherwise
        // the notification has no timeout.
        if (source.timeoutMillis > 0 && Build.VERSION.SDK_INT >= 26) builder.setTimeoutAfter(source.timeoutMillis);
        for (Object item : source.actions) {
            // Every element of actions must be a NotificationCompat.Action, or the cast throws
            // ClassCastException.
            NotificationCompat.Action a = (NotificationCompat.Action) item;
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(
                    a.getIconCompat() == null ? null : a.getIconCompat().toIcon(source.context), a.title, a.actionIntent);
            // Each remote input goes along, so a reply typed into the notification reaches the intent.
            androidx.core.app.RemoteInput[] inputs = a.getRemoteInputs();
            // An action without remote inputs returns null here and is built with no inputs.
            if (inputs != null) {
                for (androidx.core.app.RemoteInput remoteInput : inputs) {
                    actionBuilder.addRemoteInput(new android.app.RemoteInput.Builder(remoteInput.getResultKey()).setLabel(remoteInput.getLabel())
                            .setChoices(remoteInput.getChoices()).setAllowFreeFormInput(remoteInput.getAllowFreeFormInput()).addExtras(remoteInput.getExtras()).build());
                }
            }
            actionBuilder.addExtras(a.getExtras());
            builder.addAction(actionBuilder.build());
        }
        groupAlert = source.groupAlertMode;
    }
}
