/*
 * Wraps either a class or an object so fields can be read by reflection in a fluent chain. forName
 * loads a class, field finds a field by name and wraps its value in a new Reflector, and get
 * unwraps the final value. Checked reflection failures come out as the unchecked ReflectException.
 */
package com.solnevik.share.util.reflect;

import android.annotation.SuppressLint;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

@SuppressLint("DefaultLocale")
public class Reflector {

    private final Object target;
    /**
     * True when target is the Class itself, so type() returns target directly instead of
     * target.getClass().
     */
    private final boolean isClass;

    private Reflector(Class<?> type) {
        this.target = type;
        this.isClass = true;
    }

    private Reflector(Object target) {
        this.target = target;
        this.isClass = false;
    }

    public static Reflector of(Class<?> type) {
        return new Reflector(type);
    }

    public static Reflector of(Object target) {
        return new Reflector(target);
    }

    public static Reflector forName(String name) throws ReflectException {
        return of(loadClass(name));
    }

    public <T> T get() {
        return (T) target;
    }

    public Reflector field(String name) throws ReflectException {
        try {
            Field field = findField(name);
            // When this Reflector wraps a class, target is the Class object. Field.get ignores the
            // instance argument for static fields, so only static fields can be read this way.
            return of(field.get(target));
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    private Field findField(String name) throws ReflectException {
        Class type = this.type();

        try {
            // getField finds public fields, including inherited ones.
            return type.getField(name);
        } catch (NoSuchFieldException e) {
            // Not public: walk up the hierarchy looking for a declared field
            do {
                try {
                    return makeAccessible(type.getDeclaredField(name));
                } catch (NoSuchFieldException ignored) {
                    // Moves up to the superclass. Reaching null means no class in the chain
                    // declares the name, and the original lookup error is rethrown.
                    type = type.getSuperclass();
                }
            } while (type != null);

            throw new ReflectException(e);
        }
    }

    public static <T extends AccessibleObject> T makeAccessible(T accessible) {
        if (accessible == null) {
            return null;
        } else {
            if (Member.class.isInstance(accessible)) {
                Member member = Member.class.cast(accessible);
                // A public member of a public class needs no setAccessible call.
                if (Modifier.isPublic(member.getModifiers()) && Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
                    return accessible;
                }
            }

            if (!accessible.isAccessible()) {
                accessible.setAccessible(true);
            }

            return accessible;
        }
    }

    private static Class<?> loadClass(String name) throws ReflectException {
        try {
            return Class.forName(name);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    public Class<?> type() {
        return (Class) (this.isClass ? this.target : this.target.getClass());
    }

    public <T> T fieldValue(String name) throws ReflectException {
        return field(name).get();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashing both delegate to the wrapped target, so two Reflectors over equal
        // objects are equal.
        return obj instanceof Reflector ? this.target.equals(((Reflector) obj).get()) : false;
    }

    @Override
    public int hashCode() {
        return this.target.hashCode();
    }

    @Override
    public String toString() {
        return this.target.toString();
    }
}
