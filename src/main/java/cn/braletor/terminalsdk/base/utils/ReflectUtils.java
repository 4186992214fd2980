/*
 * Thin reflection wrappers for class lookup by name, accessible constructors and fields, field
 * reads and writes, and calls of a method taking (String, int, MesageInterface). Every getter
 * makes its member accessible before use, so private members work too. Failed lookups either throw
 * the reflection exception or, in isValidClassPath and getConstructor, turn into false or null.
 */
package cn.braletor.terminalsdk.base.utils;

import cn.braletor.terminalsdk.minterface.MesageInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for NativeDirUtil and MethodCallTask.
 */
public class ReflectUtils {

    public static Class classForName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static boolean isValidClassPath(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The declared constructor with these parameter types, made accessible; null if there is none.
     */
    public static Constructor getConstructor(Class clz, Class... parameterTypes) {
        try {
            Constructor ctr = clz.getDeclaredConstructor(parameterTypes);
            ctr.setAccessible(true);
            return ctr;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The field of this class or of its nearest superclass that declares it, made accessible.
     */
    public static Field getField(Class clz, String name) throws NoSuchFieldException {
        // Walks from clz up towards Object, so a field declared only in a subclass of clz is never
        // found; a name declared at two levels resolves to the lowest one.
        for (Class c = clz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object getFieldValue(Object receiver, Field field) throws IllegalAccessException {
        field.setAccessible(true);
        return field.get(receiver);
    }

    public static Object getFieldValue(Object receiver, Class clz, String name) throws NoSuchFieldException, IllegalAccessException {
        return getFieldValue(receiver, getField(clz, name));
    }

    public static void setFieldValue(Object receiver, Field field, Object value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(receiver, value);
    }

    /**
     * Calls method(tag, level, listener) on the receiver (null for a static method).
     */
    public static Object callMethod(Method method, Object receiver, String tag, int level, MesageInterface listener)
            throws InvocationTargetException, IllegalAccessException {
        method.setAccessible(true);
        // The method must take exactly these three arguments in this order; an exception thrown
        // inside it arrives wrapped in InvocationTargetException.
        return method.invoke(receiver, tag, level, listener);
    }
}
