/*
 * Sender of a conversation message: a display name and a key that tells senders apart. toBundle
 * gives the bundle form used in notification extras before API 28.
 */
package unnamed;

import android.os.Bundle;

public final class MessageSender {
    public CharSequence name;
    public String key;

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("name", name);
        bundle.putString("key", key);
        bundle.putBoolean("isBot", false);
        bundle.putBoolean("isImportant", false);
        return bundle;
    }
}
