/*
 * Provides a Kotlin-style class reference over a plain Java Class without full Kotlin reflection.
 * simpleName derives a Kotlin-style short name from jClass, and equality and hashing both go
 * through AppUtils.boxedType. Annotation lookup is unsupported. A static table, built once, pairs
 * the Kotlin function interfaces with their arity.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function10;
import kotlin.jvm.functions.Function11;
import kotlin.jvm.functions.Function12;
import kotlin.jvm.functions.Function13;
import kotlin.jvm.functions.Function14;
import kotlin.jvm.functions.Function15;
import kotlin.jvm.functions.Function16;
import kotlin.jvm.functions.Function17;
import kotlin.jvm.functions.Function18;
import kotlin.jvm.functions.Function19;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function20;
import kotlin.jvm.functions.Function21;
import kotlin.jvm.functions.Function22;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.functions.Function7;
import kotlin.jvm.functions.Function8;
import kotlin.jvm.functions.Function9;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KClassifier;
import kotlin.text.StringsKt;

public final class ClassReference implements KClassifier, KAnnotatedElement
{
    /**
     * Maps Function0 through Function22 to the numbers 0 through 22, in that order.
     */
    public static final Map functionArities;
    public final Class jClass;

    static {
        // Each interface's position in this list becomes its value, so Function3 is paired with 3.
        final Iterable iterable = ArraysKt.asIterable(new Class[] { Function0.class, Function1.class, Function2.class, Function3.class, Function4.class, Function5.class, Function6.class, Function7.class, Function8.class, Function9.class, Function10.class, Function11.class, Function12.class, Function13.class, Function14.class, Function15.class, Function16.class, Function17.class, Function18.class, Function19.class, Function20.class, Function21.class, Function22.class });
        final List list = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        int index = 0;
        for (final Object next : iterable) {
            // Guards the counter against wrapping negative; with 23 entries it cannot trigger.
            if (index >= 0) {
                final Class clazz = (Class) next;
                list.add(new Pair(clazz, index));
                ++index;
            }
            else {
                throw new ArithmeticException("Index overflow has happened.");
            }
        }
        Map map = null;
        // The list always holds 23 pairs here, so the default branch runs and its LinkedHashMap
        // keeps the Function0..Function22 order.
        switch (list.size()) {
            case 0: {
                map = MapsKt.emptyMap();
                break;
            }
            case 1: {
                final Pair keyValue = (Pair) list.get(0);
                map = Collections.singletonMap(keyValue.getFirst(), keyValue.getSecond());
                break;
            }
            default: {
                map = new LinkedHashMap(AppUtils.hashMapCapacity(list.size()));
                for (final Object element : list) {
                    final Pair pair = (Pair) element;
                    map.put(pair.getFirst(), pair.getSecond());
                }
                break;
            }
        }
        functionArities = map;
    }

    public ClassReference(final Class jClass) {
        this.jClass = jClass;
    }

    /**
     * Anonymous classes get null. For a local class, the enclosing method or constructor name plus
     * "$" is cut from the simple name, so "run$Helper" inside method run gives "Helper". Failing
     * both, the text after the last "$" is kept, or the whole name if
     * none is found.
     */
    public final String simpleName() {
        if (this.jClass.isAnonymousClass()) {
            return null;
        }
        if (this.jClass.isLocalClass()) {
            final String simpleName = this.jClass.getSimpleName();
            final Method enclosingMethod = this.jClass.getEnclosingMethod();
            if (enclosingMethod != null) {
                return StringsKt.substringAfter(simpleName, enclosingMethod.getName() + "$", simpleName);
            }
            final Constructor enclosingConstructor = this.jClass.getEnclosingConstructor();
            if (enclosingConstructor != null) {
                return StringsKt.substringAfter(simpleName, enclosingConstructor.getName() + "$", simpleName);
            }
            final int lastIndexOfChar = simpleName.lastIndexOf('$');
            if (lastIndexOfChar == -1) {
                return simpleName;
            }
            return simpleName.substring(lastIndexOfChar + 1, simpleName.length());
        }
        else {
            // Arrays of a primitive that PrimitiveTypeMap names get that name plus "Array"; object
            // arrays and unmapped primitives give just "Array".
            if (this.jClass.isArray()) {
                final Class<?> component = this.jClass.getComponentType();
                String arrayName = null;
                if (component.isPrimitive()) {
                    final String primitiveName = PrimitiveTypeMap.kotlinName(component.getName());
                    if (primitiveName != null) {
                        arrayName = primitiveName.concat("Array");
                    }
                }
                if (arrayName == null) {
                    return "Array";
                }
                return arrayName;
            }
            // Non-array classes use the PrimitiveTypeMap name when one exists, otherwise the Java
            // simple name.
            final String kotlinName = PrimitiveTypeMap.kotlinName(this.jClass.getName());
            if (kotlinName == null) {
                return this.jClass.getSimpleName();
            }
            return kotlinName;
        }
    }

    /**
     * equals and hashCode both compare AppUtils.boxedType results, so references that are equal
     * also hash equally.
     */
    @Override
    public final boolean equals(final Object o) {
        return o instanceof ClassReference && AppUtils.boxedType(this).equals(AppUtils.boxedType((ClassReference)o));
    }

    /**
     * Always throws KotlinReflectionNotSupportedError; annotations cannot be read through this type.
     */
    @Override
    public final List getAnnotations() {
        throw new KotlinReflectionNotSupportedError();
    }

    @Override
    public final int hashCode() {
        return AppUtils.boxedType(this).hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
