/*
 * Puts the app-private "libs" directory at the front of the native library search path of the
 * app's PathClassLoader by rewriting hidden loader fields through ReflectUtils.
 * initNativeDirectory picks the path: when BaseDexClassLoader exists it tries the File[] layout,
 * then the List plus Element layout, then the List plus NativeLibraryElement layout, moving on
 * only when the previous attempt throws; otherwise it edits the loader's mLibPaths string array.
 * Each variant builds an array one slot longer, stores the new entry at index 0 and shifts the old
 * entries up by one. Failures are logged or swallowed and never reach the caller.
 */
package cn.braletor.terminalsdk.base.utils;

import android.content.Context;
import android.os.Build;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

class NativeDirUtil {
    private static final String TAG = "NativeDirUtil";

    public NativeDirUtil() {
    }

    /**
     * For SDK 26 and up: adds the libs directory to both directory lists and prepends a
     * NativeLibraryElement built from its path to nativeLibraryPathElements; a missing class,
     * field or constructor throws to the caller.
     */
    private static void createNewNativeDirAboveEqualApiLevel26(Context context) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // Returning here rather than throwing makes initNativeDirectory log this step as done and
        // stop trying further variants.
        if (Build.VERSION.SDK_INT <= 25) {
            return;
        }

        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        Object pathList = getPathList(pathClassLoader);
        Class clz = ReflectUtils.classForName("dalvik.system.DexPathList$NativeLibraryElement");
        Constructor ctr = ReflectUtils.getConstructor(clz, File.class);

        Field systemNativeLibraryDirectories = ReflectUtils.getField(pathList.getClass(), "systemNativeLibraryDirectories");
        Field nativeLibraryDirectories = ReflectUtils.getField(pathList.getClass(), "nativeLibraryDirectories");
        Field nativeLibraryPathElements = ReflectUtils.getField(pathList.getClass(), "nativeLibraryPathElements");

        List<File> systemNativeLibraryDirs = (List<File>) ReflectUtils.getFieldValue(pathList, systemNativeLibraryDirectories);
        List<File> nativeLibraryDirs = (List<File>) ReflectUtils.getFieldValue(pathList, nativeLibraryDirectories);

        Object[] nativeLibraryPathElementsValue = (Object[]) ReflectUtils.getFieldValue(pathList, nativeLibraryPathElements);
        // The new array is typed by the element class so the field accepts it; 3 existing elements
        // give a length of 4.
        final Object newNativeLibraryPathElements = Array.newInstance(clz, nativeLibraryPathElementsValue.length + 1);
        // The lists are changed in place, and the directory is appended at their end, while in the
        // element array it goes first.
        systemNativeLibraryDirs.add(context.getDir("libs", Context.MODE_PRIVATE));
        nativeLibraryDirs.add(context.getDir("libs", Context.MODE_PRIVATE));

        // These writes store back the same list objects that were just changed.
        ReflectUtils.setFieldValue(pathList, systemNativeLibraryDirectories, systemNativeLibraryDirs);
        ReflectUtils.setFieldValue(pathList, nativeLibraryDirectories, nativeLibraryDirs);
        // When ctr is null, only the two lists are changed and the element array is left as it
        // was.
        if (ctr != null) {
            Array.set(newNativeLibraryPathElements, 0, ctr.newInstance(new File(context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath())));
            // Each old element at index i-1 moves to index i, so [a, b] becomes [libs, a, b].
            for (int i = 1; i < nativeLibraryPathElementsValue.length + 1; ++i) {
                Array.set(newNativeLibraryPathElements, i, nativeLibraryPathElementsValue[i - 1]);
            }
            ReflectUtils.setFieldValue(pathList, nativeLibraryPathElements, newNativeLibraryPathElements);
        }
    }

    /**
     * Android API level > 22
     *
     * @param context Context
     * @throws ClassNotFoundException    class not found exception
     * @throws IllegalAccessException    exception
     * @throws InstantiationException    exception
     * @throws NoSuchFieldException      exception
     * @throws NoSuchMethodException     exception
     * @throws InvocationTargetException exception
     */
    private static void createNewNativeDirAboveEqualApiLevel21(Context context) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // At SDK 22 or lower this returns without change, which initNativeDirectory also counts as
        // success.
        if (Build.VERSION.SDK_INT <= 22) {
            return;
        }

        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        Object pathList = getPathList(pathClassLoader);
        Class clz = ReflectUtils.classForName("dalvik.system.DexPathList$Element");
        // Element is looked up by its (File, boolean, File, DexFile) constructor.
        Constructor ctr = ReflectUtils.getConstructor(clz, File.class, boolean.class, File.class, DexFile.class);

        Field systemNativeLibraryDirectories = ReflectUtils.getField(pathList.getClass(), "systemNativeLibraryDirectories");
        Field nativeLibraryDirectories = ReflectUtils.getField(pathList.getClass(), "nativeLibraryDirectories");
        Field nativeLibraryPathElements = ReflectUtils.getField(pathList.getClass(), "nativeLibraryPathElements");

        List<File> systemNativeLibraryDirs = (List<File>) ReflectUtils.getFieldValue(pathList, systemNativeLibraryDirectories);
        List<File> nativeLibraryDirs = (List<File>) ReflectUtils.getFieldValue(pathList, nativeLibraryDirectories);

        Object[] nativeLibraryPathElementsValue = (Object[]) ReflectUtils.getFieldValue(pathList, nativeLibraryPathElements);
        final Object newNativeLibraryPathElements = Array.newInstance(clz, nativeLibraryPathElementsValue.length + 1);
        systemNativeLibraryDirs.add(context.getDir("libs", Context.MODE_PRIVATE));
        nativeLibraryDirs.add(context.getDir("libs", Context.MODE_PRIVATE));

        ReflectUtils.setFieldValue(pathList, systemNativeLibraryDirectories, systemNativeLibraryDirs);
        ReflectUtils.setFieldValue(pathList, nativeLibraryDirectories, nativeLibraryDirs);
        if (ctr != null) {
            // The element is built from the directory, true, and null for both the File and
            // DexFile arguments.
            Array.set(newNativeLibraryPathElements, 0, ctr.newInstance(new File(context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath()), true, null, null));
            for (int i = 1; i < nativeLibraryPathElementsValue.length + 1; ++i) {
                Array.set(newNativeLibraryPathElements, i, nativeLibraryPathElementsValue[i - 1]);
            }
            ReflectUtils.setFieldValue(pathList, nativeLibraryPathElements, newNativeLibraryPathElements);
        }
    }

    /**
     * Android API level >= 14
     *
     * @param context Context
     * @throws ClassNotFoundException class not found exception
     * @throws IllegalAccessException exception
     * @throws NoSuchFieldException   exception
     */
    private static void createNewNativeDirAboveEqualApiLevel14(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // There is no version check here; if the loader is not a PathClassLoader, the cast throws
        // ClassCastException and the caller moves on.
        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        Object pathList = getPathList(pathClassLoader);
        Field nativeLibraryDirectories = ReflectUtils.getField(pathList.getClass(), "nativeLibraryDirectories");
        nativeLibraryDirectories.setAccessible(true);
        // If the field holds a List instead of a File[], this cast throws ClassCastException,
        // which sends initNativeDirectory on to the next variant.
        File[] nativeDirs = (File[]) ReflectUtils.getFieldValue(pathList, nativeLibraryDirectories);
        final Object newNativeDirs = Array.newInstance(File.class, nativeDirs.length + 1);
        // Index 0 puts the libs directory ahead of every existing directory; the old entries
        // follow in their original order.
        Array.set(newNativeDirs, 0, context.getDir("libs", Context.MODE_PRIVATE));
        for (int i = 1; i < nativeDirs.length + 1; i++) {
            Array.set(newNativeDirs, i, nativeDirs[i - 1]);
        }
        ReflectUtils.setFieldValue(pathList, nativeLibraryDirectories, newNativeDirs);
    }

    /**
     * Reads pathList through BaseDexClassLoader, the class that declares it, so the lookup works
     * for a PathClassLoader, which inherits the field.
     */
    private static Object getPathList(Object classLoader) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        final Class clz = ReflectUtils.classForName("dalvik.system.BaseDexClassLoader");
        return ReflectUtils.getFieldValue(classLoader, clz, "pathList");
    }

    /**
     * Picks between the pathList-based variants and the mLibPaths variant.
     */
    private static boolean hasDexClassLoader() {
        return ReflectUtils.isValidClassPath("dalvik.system.BaseDexClassLoader");
    }

    /**
     * Android API level < 14
     *
     * @param context Context
     * @throws IllegalAccessException exception
     * @throws NoSuchFieldException   exception
     */
    private static void createNewNativeDirBelowApiLevel14(Context context) throws IllegalAccessException, NoSuchFieldException {
        ClassLoader appClassLoader = context.getClassLoader();
        PathClassLoader pathClassLoader = (PathClassLoader) appClassLoader;
        // The field is looked up on the loader's runtime class and holds path strings, so the
        // absolute path of the directory is stored, not a File.
        Field mLibPaths = ReflectUtils.getField(pathClassLoader.getClass(), "mLibPaths");
        String[] libPaths = (String[]) ReflectUtils.getFieldValue(pathClassLoader, mLibPaths);
        final Object newLibPaths = Array.newInstance(String.class, libPaths.length + 1);
        Array.set(newLibPaths, 0, context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath());
        for (int i = 1; i < libPaths.length + 1; i++) {
            Array.set(newLibPaths, i, libPaths[i - 1]);
        }
        ReflectUtils.setFieldValue(pathClassLoader, mLibPaths, newLibPaths);

    }

    /**
     * Copies the asset libsdk.so into the libs directory and loads it by absolute path; an
     * Exception from the load is swallowed.
     */
    private static void createNewNativewSo(Context context) {
        File libFile = context.getDir("libs", Context.MODE_PRIVATE);
        File sdkLib = new File(libFile, "libsdk.so");
        MeFileUtils.assetToFile(context, "libsdk.so", sdkLib);
        try {
            System.load(sdkLib.getAbsolutePath());
        } catch (Exception e) {


        }
    }

    /**
     * Call this before the libraries in the libs directory are loaded, so that the lookup sees the
     * changed path.
     */
    public static void initNativeDirectory(Context context) {
        if (hasDexClassLoader()) {
            try {
                createNewNativeDirAboveEqualApiLevel14(context);
                Lg.d(TAG, "----------SOS------initNativeDirectory--->>1");
            } catch (Throwable t) {
                try {
                    createNewNativeDirAboveEqualApiLevel21(context);
                    Lg.d(TAG, "----------SOS------initNativeDirectory--->>2");
                } catch (Throwable e) {
                    try {
                        createNewNativeDirAboveEqualApiLevel26(context);
                        Lg.d(TAG, "----------SOS------initNativeDirectory--->>3");
                    } catch (Throwable tt) {
                        Lg.d(TAG, "----------SOS------initNativeDirectory--->>4");
                    }
                }
            }
        } else {
            try {
                createNewNativeDirBelowApiLevel14(context);
                Lg.d(TAG, "----------SOS------initNativeDirectory--->>5");
            } catch (Throwable t) {

            }
        }
    }
}
