/*
 * Describes a named member of a class, holding its receiver, owner class, name, signature and
 * whether it is package-level. It resolves lazily to a KCallable that is then cached. Reflective
 * queries such as getAnnotations are delegated to the resolved object, which must differ from this
 * reference.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KCallable;
import kotlin.reflect.KDeclarationContainer;

public abstract class ClassReferenceBase implements KCallable, Serializable {
    /**
     * Transient, so a deserialized reference recomputes it on its first resolve.
     */
    public transient KCallable cachedReflection;
    public final Object receiver;
    public final Class jClass;
    public final String name;
    public final String signature;
    public final boolean isPackageLevel;

    public ClassReferenceBase(Object receiver, Class ownerClass, String name, String signature, boolean isPackageClass) {
        this.receiver = receiver;
        this.jClass = ownerClass;
        this.name = name;
        this.signature = signature;
        this.isPackageLevel = isPackageClass;
    }

    public KCallable resolve() {
        KCallable local = this.cachedReflection;
        if (local == null) {
            local = this.compute();
            this.cachedReflection = local;
        }
        return local;
    }

    public KCallable compute() {
        return this;
    }

    public final KDeclarationContainer getContainer() {
        Class ownerClass = this.jClass;
        return this.isPackageLevel ? Reflection.getOrCreateKotlinPackage(ownerClass) : Reflection.getOrCreateKotlinClass(ownerClass);
    }

    public KCallable getNonRecursive() {
        KCallable function = this.resolve();
        // compute returns this unless overridden, so a subclass that keeps the default fails here
        // with KotlinReflectionNotSupportedError instead of recursing forever in getAnnotations.
        if (function == this) {
            throw new KotlinReflectionNotSupportedError();
        }
        return (KCallable) function;
    }

    @Override
    public final List getAnnotations() {
        return getNonRecursive().getAnnotations();
    }
}
