/*
 * Turns a MessageSender into a platform Person (API 28+).
 */
package unnamed;

import android.app.Person;

public abstract class PersonConverter {
    public static Person toPlatformPerson(MessageSender sender) {
        return new Person.Builder().setName(sender.name).setKey(sender.key).build();
    }
}
