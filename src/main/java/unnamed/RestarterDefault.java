/*
 * Shared default value every SavedStateRestarter made with the no-argument constructor starts with.
 */
package unnamed;

public final class RestarterDefault {
    public static final Object DEFAULT = new Object();
}
