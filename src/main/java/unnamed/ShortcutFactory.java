/*
 * Builds a platform ShortcutInfo from public fields that the caller fills in beforehand. activity,
 * id, shortLabel and intents go straight into the builder, so they should be set before build() is
 * called. longLabel and extras are optional, and the icon is converted through IconCompat.toIcon
 * against the activity. build() chooses the long-lived setting by SDK level, and on older levels
 * it may create the extras bundle and keep it in the field.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import app.solmeren.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class ShortcutFactory
{
    public MainActivity activity;

    public String id;

    public IconCompat icon;

    public PersistableBundle extras;

    public String shortLabel;

    public String longLabel;

    public Intent[] intents;

    public final ShortcutInfo build() {
        final ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this.activity, this.id)
                .setShortLabel(this.shortLabel)
                .setIntents(this.intents);

        builder.setIcon(this.icon.toIcon(this.activity));

        // An empty or null long label is skipped, so the builder keeps no long label at all.
        if (!TextUtils.isEmpty(this.longLabel)) {
            builder.setLongLabel(this.longLabel);
        }
        if (!TextUtils.isEmpty(null)) {
            builder.setDisabledMessage(null);
        }
        // The rank is always 0 for every shortcut built here.
        builder.setRank(0);
        if (this.extras != null) {
            builder.setExtras(this.extras);
        }
        // On SDK 29 and above the long-lived setting is applied by PlatformCalls.applyLongLived;
        // below that it is written into the extras bundle instead.
        if (Build.VERSION.SDK_INT >= 29) {
            PlatformCalls.applyLongLived(builder);
        } else {
            // Older platforms keep the long-lived flag in the extras bundle.
            if (this.extras == null) {
                // The new bundle is stored back in the field, so a later build() on the same
                // factory reuses it.
                this.extras = new PersistableBundle();
            }
            this.extras.putBoolean("extraLongLived", false);
            builder.setExtras(this.extras);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            ShortcutCompat33.configure(builder);
        }
        return builder.build();
    }

    /**
     * Replaces the app's dynamic launcher shortcuts with the given ones, built in list order.
     */
    public static void publish(MainActivity activity, List<ShortcutFactory> shortcuts) {
        ArrayList<ShortcutInfo> infos = new ArrayList<>(shortcuts.size());
        for (ShortcutFactory shortcut : shortcuts) {
            infos.add(shortcut.build());
        }
        activity.getSystemService(ShortcutManager.class).setDynamicShortcuts(infos);
    }
}
