package com.galdelia.android.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An API to dynamically bind to code for static and non-static method invocations without creating compile-time
 * dependencies on the target code.
 */
public class Reflection {
    private static final String TAG = "GaldeliaReflection";

    /**
     * Locates a Java class by its fully qualified name.
     * All runtime exceptions are caught and null is returned in those cases.
     *
     * @return A class instance corresponding to a classname param or null if unable to locate the class at runtime.
     */
    public static Class forName(String clsName) {
        Class cls;
        try {
            // Catches Throwable, so linkage and class-initialisation errors also produce null.
            cls = Class.forName(clsName);
        } catch (Throwable e) {
            return null;
        }
        return cls;
    }

    /**
     * Creates a new instance of the given class
     * All runtime exceptions are caught and null is returned in those cases.
     *
     * @return A new instance of the given class
     */
    public static Object newInstance(String clsName) {
        // Requires a public no-argument constructor.
        try {
            return Class.forName(clsName).newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Invoke a static method in a target class given a set of runtime arguments.
     * All runtime exceptions are caught and null is returned in those cases.
     *
     * @param className The name of the Class to act on
     * @param methodName The name of the method to call
     * @param paramTypes The types of the params for the method
     * @param paramVals The value of each parameter
     * @return    The object returned by the executed method, null if executing the method fails,
     * void methods will return null
     */
    public static Object runStaticMethod(String className,
                                         String methodName,
                                         Class[] paramTypes,
                                         Object... paramVals) throws Exception {
        try {
            Class cls = Class.forName(className);
            if (cls == null) return null;

            // A null target makes runMethod perform a static invocation.
            return runMethod(cls, methodName, null, paramTypes, paramVals);
        } catch (InvocationTargetException | ClassNotFoundException |
                NoSuchMethodException | IllegalAccessException e) {
            // Exceptions thrown by the invoked method arrive as InvocationTargetException and end
            // here. Callers get null, not the exception.
            Log.e(TAG, "Error running static method " + methodName + " on " + className + " : " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Error running static method " + methodName + " on " + className + " : " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Invoke a non static method on a target object given a set of runtime arguments.
     * All runtime exceptions are caught and null is returned in those cases.
     *
     * @param target     The object to act on
     * @param methodName The name of the method to call
     * @param paramTypes The types of the params for the method
     * @param paramVals  The value of each parameter
     * @return    The object returned by the executed method, null if executing the method fails,
     * void methods will return null
     */
    public static Object runInstanceMethod(Object target, String methodName, Class[] paramTypes, Object... paramVals) throws Exception {
        try {
            // A null target or method name returns null without logging.
            if (target == null || methodName == null) return null;
            Class cls = target.getClass();
            if (cls == null) return null;

            return runMethod(cls, methodName, target, paramTypes, paramVals);
        } catch (InvocationTargetException | ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            // Failures here are silent, unlike the static variant, which logs them.
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Error running instance method " + methodName + " on " + target.toString() + " : " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * The method that does the actual running.  This should never be used directly outside of the class
     */
    private static Object runMethod(Class cls, String methodName, Object target, Class[] paramTypes, Object... paramVals)
            throws Exception {
        if (cls == null || methodName == null) return null;
        // getMethod finds public methods only, including inherited ones, and matches exact
        // parameter types. Null paramTypes selects the no-argument method.
        Method method = cls.getMethod(methodName, paramTypes);
        if (method == null) return null;
        // When called as runInstanceMethod(obj, "x", null), the null binds to paramTypes and
        // paramVals is an empty array.
        return method.invoke(target, paramVals);
    }
}
