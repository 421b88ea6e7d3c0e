package com.dortavia.util;

import com.hihonor.cspcommon.CspLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * reflect helper class
 *
 */
public class ReflectHelper {
    private static final String TAG = "ReflectHelper";

    /**
     * Invoke a method declared by the container's class through reflection
     *
     * @param container The object containing the method
     * @param methodName The name of the method to invoke
     * @param parameterTypes Parameter type
     * @param methodValue Parameter value
     * @return invocation result
     */
    public static Optional<Object> callReflectMethod(Object container, String methodName,
            Class[] parameterTypes, Object[] methodValue) {
        if (container == null || DortaViaUtils.isStringNull(methodName)) {
            CspLog.d(TAG, "ReflectHelper callReflectMethod container is null or methodName is null");
            return Optional.empty();
        }

        Object resultValue = null;
        try {
            Class clazz = container.getClass();
            // getDeclaredMethod searches only the runtime class itself, not superclasses, but does
            // find private methods. parameterTypes must match the declared types exactly.
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            // A null result, a void method and a caught failure all give Optional.empty, so
            // callers cannot tell them apart. IllegalArgumentException from wrong argument values
            // is not caught and propagates.
            resultValue = method.invoke(container, methodValue);
        } catch (NoSuchMethodException e) {
            CspLog.d(TAG, "NoSuchMethodException occurs when call reflect method.");
        } catch (IllegalAccessException e) {
            CspLog.d(TAG, "IllegalAccessException occurs when call reflect method.");
        } catch (InvocationTargetException e) {
            CspLog.d(TAG, "InvocationTargetException occurs when call reflect method.");
        }

        return Optional.ofNullable(resultValue);
    }

    /**
     * Invoke a method declared by the named class on the container through reflection
     *
     * @param container The object containing the method
     * @param className Class name
     * @param methodName The name of the method to invoke
     * @param parameterTypes Parameter type
     * @param methodValue Parameter value
     * @return invocation result
     */
    public static Optional<Object> callReflectMethodWithSuper(Object container, String className,
            String methodName, Class[] parameterTypes, Object[] methodValue) {
        // className is checked only for null, unlike methodName. A blank name reaches
        // Class.forName and ends as a logged ClassNotFoundException.
        if (container == null || className == null || DortaViaUtils.isStringNull(methodName)) {
            CspLog.d(TAG, "callReflectMethodWithSuper container is null or methodName is null");
            return Optional.empty();
        }

        Object resultValue = null;
        try {
            // The named class may be a superclass of the container's class, which reaches declared
            // methods hidden from getClass. If container is not an instance of it, invoke throws
            // IllegalArgumentException, which is not caught.
            Class clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            resultValue = method.invoke(container, methodValue);
        } catch (ClassNotFoundException e) {
            CspLog.d(TAG, "ClassNotFoundException occurs when callReflectMethodWithSuper.");
        } catch (NoSuchMethodException e) {
            CspLog.d(TAG, "NoSuchMethodException occurs when callReflectMethodWithSuper.");
        } catch (IllegalAccessException e) {
            CspLog.d(TAG, "IllegalAccessException occurs when callReflectMethodWithSuper.");
        } catch (InvocationTargetException e) {
            CspLog.d(TAG, "InvocationTargetException occurs when callReflectMethodWithSuper.");
        } catch (SecurityException e) {
            CspLog.d(TAG, "SecurityException occurs when callReflectMethodWithSuper.");
        }

        return Optional.ofNullable(resultValue);
    }

    /**
     * Invoke a public static method through reflection
     *
     * @param className The name of the class containing the method.
     * @param methodName The name of the method to invoke.
     * @param parameterTypes Parameter type
     * @param methodValue Parameter value
     * @return invocation result
     */
    public static Optional<Object> callReflectStaticMethod(String className, String methodName,
            Class[] parameterTypes, Object[] methodValue) {
        if (DortaViaUtils.isStringNull(className) || DortaViaUtils.isStringNull(methodName)) {
            CspLog.d(TAG, "ReflectHelper callReflectStaticMethod className is null or methodName is null");
            return Optional.empty();
        }

        Object resultValue = null;
        try {
            Class clazz = Class.forName(className);
            // getMethod finds only public methods, inherited ones included, so no setAccessible is
            // needed. A non-static method would get a null receiver and throw
            // NullPointerException, which is not caught.
            Method method = clazz.getMethod(methodName, parameterTypes);
            resultValue = method.invoke(null, methodValue);
        } catch (ClassNotFoundException e) {
            CspLog.d(TAG, "ClassNotFoundException occurs when call reflect static method.");
        } catch (NoSuchMethodException e) {
            CspLog.d(TAG, "NoSuchMethodException occurs when call reflect static method.");
        } catch (IllegalAccessException e) {
            CspLog.d(TAG, "IllegalAccessException occurs when call reflect static method.");
        } catch (InvocationTargetException e) {
            CspLog.d(TAG, "InvocationTargetException occurs when call reflect static method.");
        }

        return Optional.ofNullable(resultValue);
    }

    /**
     * Reflect the call to the parent class method
     *
     * @param container The object containing the method
     * @param methodName The name of the method to reflect
     * @param parameterTypes Parameter type
     * @param methodValue Parameter value
     */
    public static void callSuperClassReflectMethod(Object container, String methodName,
            Class[] parameterTypes, Object[] methodValue) {
        if (container == null || DortaViaUtils.isStringNull(methodName)) {
            CspLog.d(TAG, "ReflectHelper callSuperClassReflectMethod container is null or methodName is null");
            return;
        }

        try {
            // The search starts at the runtime class, so a subclass override is found before the
            // superclass version. If no class declares the method, nothing is invoked or logged,
            // and any return value is discarded.
            Method method = getMethodOrSuperMethod(container.getClass(), methodName, parameterTypes)
                    .orElse(null);
            if (method != null) {
                method.setAccessible(true);
                method.invoke(container, methodValue);
            }
        } catch (IllegalAccessException e) {
            CspLog.d(TAG, "callSuperClassReflectMethod IllegalAccessException when call reflect method");
        } catch (InvocationTargetException e) {
            CspLog.d(TAG, "callSuperClassReflectMethod InvocationTargetException when call reflect method");
        }
    }

    /**
     * Retrieve the declared method from the class or its super classes
     *
     * @param object Class object
     * @param methodName The name of the method to retrieve.
     * @param parameterTypes Parameter type
     * @return method object
     */
    private static Optional<Method> getMethodOrSuperMethod(Class object, String methodName,
            Class[] parameterTypes) {
        if (object == null || DortaViaUtils.isStringNull(methodName)) {
            CspLog.d(TAG, "ReflectHelper getSuperMethod object is null or methodName is null");
            return Optional.empty();
        }
        Method method;
        try {
            // Recurses one superclass per level, trying getDeclaredMethod each time. Interfaces
            // are never walked, so a default method reachable only through an interface is not
            // found.
            method = object.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            // getSuperclass is null once the walk passes Object, which ends the recursion.
            if (object.getSuperclass() == null) {
                return Optional.empty(); // 到顶端的类仍旧找不到该方法，返回空对象
            }
            method = getMethodOrSuperMethod(object.getSuperclass(), methodName, parameterTypes)
                    .orElse(null);
        }
        return Optional.ofNullable(method);
    }
}
