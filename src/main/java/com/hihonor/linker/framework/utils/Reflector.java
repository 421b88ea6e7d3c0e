/*
 * Wraps Java reflection in a chainable object that holds one target class, an optional bound
 * instance and one selected member. A Reflector is built with forClass, forName or onInstance.
 * Then createMethod, field or getConstructor selects a member, makes it accessible and clears the
 * other two kinds. After that, invoke, getFiledValue/setFiledValue or newInstance act on the
 * selected member. Method and field lookup first tries public members, including inherited ones,
 * then declared members up the superclass chain. Reflection exceptions come back as
 * FrameworkException.
 */
package com.hihonor.linker.framework.utils;

import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.framework.exception.FrameworkException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * 通用反射器.
 */
public class Reflector {
    private static final String TAG = "Reflector";
    /**
     * Target class; every lookup and every caller instance check is made against it.
     */
    private Class<?> classType;
    /**
     * Caller set only through onInstance/bind; the no-argument invoke, getFiledValue and
     * setFiledValue use it, so after forClass or forName they only reach static members.
     */
    private Object instance;
    /**
     * Each of createMethod, field and getConstructor sets its own member and nulls the other two
     * of method, field and mConstructor, so at most one is set at a time.
     */
    private Method method;
    private Field field;
    private Constructor<?> mConstructor;

    private Reflector() {
    }

    private Reflector bind(Object object) throws FrameworkException {
        this.instance = checked(object);
        return this;
    }

    /**
     * A caller may be null only for a static member; a non-null caller must also be an instance of
     * classType, e.g. a String passed for a Reflector on Integer is rejected.
     */
    private void check(Object object, Member member, String message) throws FrameworkException {
        if (member == null) {
            throw new FrameworkException(message + " was null!");
        }
        if (object == null && !Modifier.isStatic(member.getModifiers())) {
            throw new FrameworkException("Need a caller!");
        }
        checked(object);
    }

    /**
     * Null passes through unchanged, which is what static members need; the object itself is
     * returned so bind can store it in one step.
     */
    private Object checked(Object object) throws FrameworkException {
        if (object != null && !this.classType.isInstance(object)) {
            throw new FrameworkException(
                "Caller [" + object + "] is not a instance of type [" + this.classType + "]!");
        }
        return object;
    }

    /**
     * getMethod finds public methods, inherited ones included. Otherwise getDeclaredMethod is
     * tried on each class from classType upward, so a private or protected method in a superclass
     * is found, with the subclass first. Each class without the method logs a warning, and if none
     * has it the original exception from getMethod is thrown.
     */
    private Method findMethod(String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        try {
            return classType.getMethod(methodName, parameterTypes);
        } catch (final NoSuchMethodException e) {
            Class<?> clazz = classType;
            while (clazz != null) {
                try {
                    return clazz.getDeclaredMethod(methodName, parameterTypes);
                } catch (NoSuchMethodException e1) {
                    LogUtils.w(TAG, "Reflect fail for method:" + classType.getName() + "." + methodName);
                }
                clazz = clazz.getSuperclass();
            }
            throw e;
        }
    }

    public static Reflector forClass(Class<?> clazz) {
        Reflector reflector = new Reflector();
        reflector.classType = clazz;
        return reflector;
    }

    /**
     * forName.
     *
     * @param name name
     * @return Reflector
     */
    public static Reflector forName(String name) {
        Reflector reflector = new Reflector();
        try {
            // Passing true runs the class's static initializers, and the class is resolved through
            // the loader that loaded Reflector.
            reflector.classType = Class.forName(name, true, Reflector.class.getClassLoader());
        } catch (final ClassNotFoundException e) {
            // The failure is only logged; the returned Reflector has no target class set.
            LogUtils.w(TAG, "Reflect for class fail:" + name);
        }
        return reflector;
    }

    /**
     * InvocationTargetException is unwrapped, so the FrameworkException's cause is the exception
     * thrown inside the invoked method.
     */
    private <T> T invokeByCaller(Object caller, Object... args) throws FrameworkException {
        this.check(caller, this.method, "Method");
        try {
            return (T) method.invoke(caller, args);
        } catch (final InvocationTargetException e) {
            throw new FrameworkException(e.getMessage(), e.getTargetException());
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new FrameworkException(e.getMessage(), e);
        }
    }

    /**
     * Uses the object's runtime class, so lookups start from the most derived type, and binds the
     * object as the default caller.
     */
    public static Reflector onInstance(Object object) throws FrameworkException {
        return forClass(object.getClass()).bind(object);
    }

    public Reflector createMethod(String methodName, Class<?>... parameterTypes) throws FrameworkException {
        try {
            method = findMethod(methodName, parameterTypes);
            method.setAccessible(true);
            this.mConstructor = null;
            this.field = null;
            return this;
        } catch (final NoSuchMethodException e) {
            throw new FrameworkException(e.getMessage(), e);
        }
    }

    public Reflector field(String fieldName) throws FrameworkException {
        try {
            this.field = findField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new FrameworkException(e.getMessage(), e);
        }
        // unlock the field if it is not accessible
        if (!this.field.isAccessible()) {
            // setAccessible runs inside AccessController.doPrivileged, so any security check uses
            // this class's permissions.
            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                @Override
                public Object run() {
                    Reflector.this.field.setAccessible(true);
                    return null;
                }
            });
        }
        this.mConstructor = null;
        this.method = null;
        return this;
    }

    /**
     * Same search order as findMethod: a public field, inherited included, first, then declared
     * fields from classType up through its superclasses.
     */
    protected Field findField(String fieldName) throws NoSuchFieldException {
        try {
            return classType.getField(fieldName);
        } catch (final NoSuchFieldException e) {
            Class<?> clazz = classType;
            while (clazz != null) {
                try {
                    return clazz.getDeclaredField(fieldName);
                } catch (NoSuchFieldException e1) {
                    LogUtils.w(TAG, "Reflect fail for field:" + classType.getName() + "." + fieldName);
                }
                clazz = clazz.getSuperclass();
            }
            throw e;
        }
    }

    public Reflector getConstructor(Class<?>... parameterTypes) throws FrameworkException {
        try {
            // Only constructors declared on classType itself are searched, and the parameter types
            // must match exactly.
            mConstructor = classType.getDeclaredConstructor(parameterTypes);
            mConstructor.setAccessible(true);
            this.field = null;
            this.method = null;
            return this;
        } catch (final NoSuchMethodException e) {
            // Only the message of the NoSuchMethodException is carried into the
            // FrameworkException.
            throw new FrameworkException(e.getMessage());
        }
    }

    public <T> T getFiledValue() throws FrameworkException {
        return getFiledValue(instance);
    }

    public <T> T invoke(Object... args) throws FrameworkException {
        return invokeByCaller(instance, args);
    }

    /**
     * getConstructor must be called first, since it is the only place that sets mConstructor.
     */
    public <T> T newInstance(Object... args) throws FrameworkException {
        if (mConstructor == null) {
            throw new FrameworkException("Constructor was null!");
        }

        try {
            return (T) mConstructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new FrameworkException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new FrameworkException(e.getMessage(), e);
        } catch (InstantiationException e) {
            throw new FrameworkException(e.getMessage(), e);
        }
    }

    public Reflector setFiledValue(Object value) throws FrameworkException {
        return setFiledValue(instance, value);
    }

    /**
     * The caller may differ from the bound instance. Any Throwable, including an access or type
     * failure, is rethrown as FrameworkException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getFiledValue(Object caller) throws FrameworkException {
        check(caller, field, "Field");
        try {
            return (T) field.get(caller);
        } catch (final Throwable ignored) {
            throw new FrameworkException(ignored.getMessage(), ignored);
        }
    }

    /**
     * Returns this so further calls can be chained, e.g. field(name).setFiledValue(obj,
     * v).getFiledValue(obj).
     */
    public Reflector setFiledValue(Object caller, final Object value) throws FrameworkException {
        check(caller, field, "Field");
        try {
            field.set(caller, value);
            return this;
        } catch (final Throwable ignored) {
            throw new FrameworkException(ignored.getMessage(), ignored);
        }
    }
}
