/*
 * Describes a named member of a class, holding its receiver, owner class, name, signature and
 * whether it is package-level. It resolves lazily to a Reflector that is then cached. Reflective
 * queries such as getAnnotations are delegated to the resolved object, which must differ from this
 * reference.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public abstract class ClassReferenceBase implements Reflector, Serializable {
    /**
     * Transient, so a deserialized reference recomputes it on its first resolve.
     */
    public transient Reflector cachedReflection;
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

    public Reflector resolve() {
        Reflector local = this.cachedReflection;
        if (local == null) {
            local = this.compute();
            this.cachedReflection = local;
        }
        return local;
    }

    public Reflector compute() {
        return this;
    }

    public final DeclarationContainer getContainer() {
        Class ownerClass = this.jClass;
        return this.isPackageLevel ? new PackageReference(ownerClass) : ReflectionSupport.createContainer(ownerClass);
    }

    public Reflector getNonRecursive() {
        Reflector function = this.resolve();
        // compute returns this unless overridden, so a subclass that keeps the default fails here
        // with CyclicReferenceException instead of recursing forever in getAnnotations.
        if (function == this) {
            throw new CyclicReferenceException();
        }
        return (CallableReflection) function;
    }

    @Override
    public final List getAnnotations() {
        return ((ClassReferenceBase) getNonRecursive()).getAnnotations();
    }
}
