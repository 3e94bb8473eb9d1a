/*
 * Stand-in for Chaquopy's PyObject: wraps a stand-in module or a returned value. callAttr calls
 * the module's function of that name; toString gives the value's text, as Python's str() does.
 */
package com.chaquo.python;

public class PyObject {
    /** A module of this folder answers calls by name. */
    public interface Module {
        Object call(String name, Object[] args);
    }

    private final Object value;

    PyObject(Object value) {
        this.value = value;
    }

    public PyObject callAttr(String name, Object... args) {
        if (!(value instanceof Module)) throw new PyException("AttributeError: '" + name + "'");
        return new PyObject(((Module) value).call(name, args));
    }

    @Override
    public String toString() {
        return value == null ? "None" : value.toString();
    }
}
