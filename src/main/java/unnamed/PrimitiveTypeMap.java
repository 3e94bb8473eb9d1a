/*
 * Kotlin short names for the JVM primitive types and their wrapper classes (plus Object as Any),
 * keyed by Class.getName(); ClassReference uses it for Kotlin-style simple names.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class PrimitiveTypeMap {
    private static final Map<String, String> names = new HashMap<>();

    static {
        final String[] primitives = { "boolean", "char", "byte", "short", "int", "float", "long", "double" };
        final String[] wrappers = { "java.lang.Boolean", "java.lang.Character", "java.lang.Byte", "java.lang.Short",
            "java.lang.Integer", "java.lang.Float", "java.lang.Long", "java.lang.Double" };
        final String[] kotlinNames = { "Boolean", "Char", "Byte", "Short", "Int", "Float", "Long", "Double" };
        for (int i = 0; i < kotlinNames.length; i++) {
            names.put(primitives[i], kotlinNames[i]);
            names.put(wrappers[i], kotlinNames[i]);
        }
        names.put("java.lang.Object", "Any");
    }

    private PrimitiveTypeMap() {
    }

    /**
     * Returns the Kotlin short name for the given JVM class name, or null when none is known.
     */
    public static String kotlinName(final String className) {
        return names.get(className);
    }
}
