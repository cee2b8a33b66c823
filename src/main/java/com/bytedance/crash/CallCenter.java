/*
 * Registry of crash-reporting hooks. It holds attached user data per crash type in two separate
 * maps, normal and long, plus a tag map, per-type crash callback lists, OOM callbacks and a single
 * filter. Registration methods are package-private, while the getters are public and return the
 * stored collections themselves rather than copies. ALL expands differently by kind: user data
 * covers LAUNCH, JAVA, CUSTOM_JAVA, NATIVE, ANR and DART, but crash callbacks cover only LAUNCH,
 * JAVA, NATIVE and ANR.
 */
package com.bytedance.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallCenter {
    /**
     * The list for a type is created on first add, so get returns null for a type that never
     * received data.
     */
    private Map<CrashType, List<AttachUserData>> sCrashAttachContextMap = new HashMap<>();
    private Map<CrashType, List<AttachUserData>> sCrashAttachLongContextMap = new HashMap<>();
    /**
     * Merged with putAll, so a repeated key keeps the value added last.
     */
    private Map<String, String> mTagMap = new HashMap<>();
    /**
     * CopyOnWriteArrayList lets callbacks be added or removed while another thread iterates; the
     * iterator sees a snapshot and throws no ConcurrentModificationException.
     */
    private final List<ICrashCallback> sLaunchCrashCallbackMap = new CopyOnWriteArrayList<>();
    private final List<ICrashCallback> sJavaCrashCallbackMap = new CopyOnWriteArrayList<>();
    private final List<ICrashCallback> sNativeCrashCallbackMap = new CopyOnWriteArrayList<>();
    private final List<ICrashCallback> sANRCrashCallbackMap = new CopyOnWriteArrayList<>();
    private final List<IOOMCallback> sOOMCrashCallbackMap = new CopyOnWriteArrayList<>();
    /**
     * One filter only. setCrashFilter replaces any earlier one, and the value is null until set.
     */
    private ICrashFilter mFilter = null;

    void addAttachUserData(AttachUserData attachUserData, CrashType crashType) {
        // With ALL, the same object goes into six lists. Removing with ALL takes it out of all
        // six. Adding with ALL and then removing with JAVA leaves it in the other five.
        if (crashType == CrashType.ALL) {
            addAttachUserDataByType(CrashType.LAUNCH, attachUserData);
            addAttachUserDataByType(CrashType.JAVA, attachUserData);
            addAttachUserDataByType(CrashType.CUSTOM_JAVA, attachUserData);
            addAttachUserDataByType(CrashType.NATIVE, attachUserData);
            addAttachUserDataByType(CrashType.ANR, attachUserData);
            addAttachUserDataByType(CrashType.DART, attachUserData);
        } else {
            addAttachUserDataByType(crashType, attachUserData);
        }
    }

    void addAttachLongUserData(AttachUserData attachUserData, CrashType crashType) {
        if (crashType == CrashType.ALL) {
            addAttachLongUserDataByType(CrashType.LAUNCH, attachUserData);
            addAttachLongUserDataByType(CrashType.JAVA, attachUserData);
            addAttachLongUserDataByType(CrashType.CUSTOM_JAVA, attachUserData);
            addAttachLongUserDataByType(CrashType.NATIVE, attachUserData);
            addAttachLongUserDataByType(CrashType.ANR, attachUserData);
            addAttachLongUserDataByType(CrashType.DART, attachUserData);
        } else {
            addAttachLongUserDataByType(crashType, attachUserData);
        }
    }

    void removeAttachCrashContext(CrashType crashType, AttachUserData attachUserData) {
        if (crashType == CrashType.ALL) {
            removeAttachUserDataByType(CrashType.LAUNCH, attachUserData);
            removeAttachUserDataByType(CrashType.JAVA, attachUserData);
            removeAttachUserDataByType(CrashType.CUSTOM_JAVA, attachUserData);
            removeAttachUserDataByType(CrashType.NATIVE, attachUserData);
            removeAttachUserDataByType(CrashType.ANR, attachUserData);
            removeAttachUserDataByType(CrashType.DART, attachUserData);
        } else {
            removeAttachUserDataByType(crashType, attachUserData);
        }
    }

    void removeAttachLongCrashContext(CrashType crashType, AttachUserData attachUserData) {
        if (crashType == CrashType.ALL) {
            removeAttachLongUserDataByType(CrashType.LAUNCH, attachUserData);
            removeAttachLongUserDataByType(CrashType.JAVA, attachUserData);
            removeAttachLongUserDataByType(CrashType.CUSTOM_JAVA, attachUserData);
            removeAttachLongUserDataByType(CrashType.NATIVE, attachUserData);
            removeAttachLongUserDataByType(CrashType.ANR, attachUserData);
            removeAttachLongUserDataByType(CrashType.DART, attachUserData);
        } else {
            removeAttachLongUserDataByType(crashType, attachUserData);
        }
    }


    /**
     * Duplicates are kept: adding the same object twice stores it twice, and one List.remove call
     * drops only the first copy.
     */
    private void addAttachUserDataByType(CrashType crashType, AttachUserData attachUserData) {
        List<AttachUserData> list = null;
        if (sCrashAttachContextMap.get(crashType) == null) {
            list = new ArrayList<>();
            sCrashAttachContextMap.put(crashType, list);
        } else {
            list = sCrashAttachContextMap.get(crashType);
        }
        list.add(attachUserData);
    }

    private void addAttachLongUserDataByType(CrashType crashType, AttachUserData attachUserData) {
        List<AttachUserData> list = null;
        if (sCrashAttachLongContextMap.get(crashType) == null) {
            list = new ArrayList<>();
            sCrashAttachLongContextMap.put(crashType, list);
        } else {
            list = sCrashAttachLongContextMap.get(crashType);
        }
        list.add(attachUserData);
    }


    /**
     * Does nothing when the type has no list yet.
     */
    private void removeAttachUserDataByType(CrashType crashType, AttachUserData attachUserData) {
        List<AttachUserData> list;
        list = sCrashAttachContextMap.get(crashType);
        if (list != null) {
            list.remove(attachUserData);
        }
    }

    private void removeAttachLongUserDataByType(CrashType crashType, AttachUserData attachUserData) {
        List<AttachUserData> list;
        list = sCrashAttachLongContextMap.get(crashType);
        if (list != null) {
            list.remove(attachUserData);
        }
    }

    /**
     * 移除userData。
     */
    public void removeAttachCrashContext(CrashType crashType) {
        // Affects only the normal map; long user data stays. Using ALL clears every key, including
        // ones outside the ALL expansion.
        if (crashType == CrashType.ALL) {
            sCrashAttachContextMap.clear();
        } else {
            sCrashAttachContextMap.remove(crashType);
        }
    }

    /**
     * May return null, as described for the map above; the returned list is the live one.
     */
    @Nullable
    public List<AttachUserData> getAttachUserData(CrashType crashType) {
        return sCrashAttachContextMap.get(crashType);
    }

    @Nullable
    public List<AttachUserData> getAttachLongUserData(CrashType crashType) {
        return sCrashAttachLongContextMap.get(crashType);
    }

    /**
     * HashMap.putAll throws NullPointerException if tagMap is null.
     */
    void addTags(Map<? extends String, ? extends String> tagMap) {
        mTagMap.putAll(tagMap);
    }


    public Map<String, String> getTagMap() {
        return mTagMap;
    }


    void addCrashCallback(ICrashCallback callback, CrashType crashType) {
        // A switch on a null enum throws NullPointerException. CUSTOM_JAVA, DART and other types
        // reach default, so the callback is dropped without notice.
        switch (crashType) {
            case ANR:
                sANRCrashCallbackMap.add(callback);
                break;
            case ALL:
                sLaunchCrashCallbackMap.add(callback);
                sJavaCrashCallbackMap.add(callback);
                sNativeCrashCallbackMap.add(callback);
                sANRCrashCallbackMap.add(callback);
                break;
            case JAVA:
                sJavaCrashCallbackMap.add(callback);
                break;
            case LAUNCH:
                sLaunchCrashCallbackMap.add(callback);
                break;
            case NATIVE:
                sNativeCrashCallbackMap.add(callback);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same mapping as addCrashCallback, so a callback added with a type is removed by
     * passing that same type.
     */
    void removeCrashCallback(ICrashCallback callback, CrashType crashType) {
        switch (crashType) {
            case ANR:
                sANRCrashCallbackMap.remove(callback);
                break;
            case ALL:
                sLaunchCrashCallbackMap.remove(callback);
                sJavaCrashCallbackMap.remove(callback);
                sNativeCrashCallbackMap.remove(callback);
                sANRCrashCallbackMap.remove(callback);
                break;
            case JAVA:
                sJavaCrashCallbackMap.remove(callback);
                break;
            case LAUNCH:
                sLaunchCrashCallbackMap.remove(callback);
                break;
            case NATIVE:
                sNativeCrashCallbackMap.remove(callback);
                break;
            default:
                break;
        }
    }

    /**
     * OOM callbacks have no crash type and live in one list.
     */
    void addOOMCallback(IOOMCallback callback) {
        sOOMCrashCallbackMap.add(callback);
    }

    void removeOOMCallback(IOOMCallback callback) {
        sOOMCrashCallbackMap.remove(callback);
    }

    /**
     * Returns the live list, so a caller's changes alter the registry.
     */
    @NonNull
    public List<IOOMCallback> getOOMCallbackMap() {
        return sOOMCrashCallbackMap;
    }

    @NonNull
    public List<ICrashCallback> getLaunchCrashCallbackMap() {
        return sLaunchCrashCallbackMap;
    }

    @NonNull
    public List<ICrashCallback> getJavaCrashCallbackMap() {
        return sJavaCrashCallbackMap;
    }

    @NonNull
    public List<ICrashCallback> getNativeCrashCallbackMap() {
        return sNativeCrashCallbackMap;
    }

    @NonNull
    public List<ICrashCallback> getANRCrashCallbackMap() {
        return sANRCrashCallbackMap;
    }

    void setCrashFilter(ICrashFilter filter) {
        mFilter = filter;
    }

    @Nullable
    public ICrashFilter getCrashFilter() {
        return mFilter;
    }
}
