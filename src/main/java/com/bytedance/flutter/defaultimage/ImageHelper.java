/*
 * Resolves an Android drawable resource id from a package name and a resource name. getDrawableId
 * first tries getDrawableByReflection, which loads the package's generated R class, finds its
 * nested drawable class and reads the named static int field, memoising hits in static maps. If no
 * positive id comes back, it falls back to drawableMap and then to a reflective method lookup done
 * at most once per process. Every failure path ends in -1.
 */
package com.bytedance.flutter.defaultimage;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ImageHelper {

    private static HashMap<String, Integer> drawableMap = new HashMap<>();
    /**
     * Resolved ids keyed by resource name only; an entry is added only when a field read succeeds,
     * so misses are retried on every call.
     */
    private static HashMap<String, Integer> cacheDrawable = new HashMap<>();
    /**
     * Maps an R class name such as com.example.app.R to its nested drawable class; filled only
     * when that nested class is found, so a missing R class is looked up again next time.
     */
    private static HashMap<String, Class> cacheClass = new HashMap<>();

    private static Class clz;
    private static Method method;
    /**
     * Set before the reflective lookup runs, so the lookup is attempted once even if it throws and
     * leaves clz or method null.
     */
    private static boolean isFind = false;

    public static int getDrawableId(String packageName, String name) {
        int id = getDrawableByReflection(packageName, name);
        if (id > 0) {
            return id;
        }
        if (drawableMap.containsKey(name)) {
            return drawableMap.get(name);
        }
        if (!isFind) {
            try {
                isFind = true;
                clz = Class.forName("com.bytedance.flutter.defaultimage.ImageHelper");
                method = clz.getMethod("getDrawableId", String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (clz == null || method == null) {
            return -1;
        }
        try {
            int drawableId = (Integer) method.invoke(clz);
            // Only positive ids are stored in drawableMap; zero or negative results are returned
            // without caching.
            if (drawableId > 0) {
                drawableMap.put(name, drawableId);
            }
            return drawableId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private static int getDrawableByReflection(String hostPackageName, String name) {
        if (cacheDrawable.containsKey(name)) {
            return cacheDrawable.get(name);
        }
        if (TextUtils.isEmpty(hostPackageName) || TextUtils.isEmpty(name)) {
            return -1;
        }
        String rClassName = hostPackageName + ".R";
        Class rClass = null;
        if (!cacheClass.containsKey(rClassName)) {
            try {
                Class clazz = Class.forName(rClassName);
                Class[] childClasses = clazz.getDeclaredClasses();
                for (Class childClass : childClasses) {
                    if (childClass != null) {
                        if ("drawable".equals(childClass.getSimpleName())) {
                            rClass = childClass;
                            cacheClass.put(rClassName, rClass);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rClass = cacheClass.get(rClassName);
        }
        if (rClass != null) {
            try {
                Field field = rClass.getField(name);
                int drawableId = field.getInt(rClass);
                cacheDrawable.put(name, drawableId);
                return drawableId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
}
