/*
 * Process-wide registry of video controllers, held by the single enum constant REF. Controllers
 * are stored by key in a concurrent map. A separate current-controller field tracks the most
 * recently registered or set one, and lookups without a key use that field. Core config and
 * data-context lookups go through the current or keyed controller, and a default config is used
 * when no controller is current.
 */
package com.alvabex.common.videocore.core.context;

import android.text.TextUtils;

import com.alvabex.common.videocore.api.VideoCoreContext;
import com.alvabex.common.videocore.core.videocontroller.base.PluginVideoController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum VideoDataContextRef {
    REF;

    private PluginVideoController currentController;
    private VideoCoreContext.VideoCoreConfig videoCoreConfig;
    private Map<String, PluginVideoController> controllerMap = new ConcurrentHashMap<>();
    private static String TAG = VideoDataContextRef.class.getSimpleName();

    /**
     * Also stores the controller under the TAG key; passing null removes that entry and clears the
     * current controller.
     */
    public void setCurrentController(PluginVideoController currentController) {
        if (currentController == null) {
            unregisterController(TAG);
            this.currentController = null;
        } else {
            this.currentController = currentController;
            registerController(TAG, currentController);
        }
    }


    /**
     * Registering always makes the controller current; with a null key it becomes current without
     * being stored in the map.
     */
    public void registerController(String key, PluginVideoController videoController) {
        if (key != null && videoController != null) {
            controllerMap.put(key, videoController);
        }
        if (videoController != null) {
            currentController = videoController;
        }
    }

    /**
     * Any non-null key clears the current controller, even when the removed entry was a different
     * controller.
     */
    public void unregisterController(String key) {
        if (key != null) {
            controllerMap.remove(key);
            this.currentController = null;
        }
    }

    public PluginVideoController getCurrentController() {
        return currentController;
    }


    /**
     * A null or empty key means the current controller; otherwise only the map is consulted, which
     * may return null.
     */
    public PluginVideoController getCurrentController(String key) {
        if (TextUtils.isEmpty(key)) {
            return getCurrentController();
        } else {
            return controllerMap.get(key);
        }
    }

    /**
     * A current controller's config is returned even when it is null; the default from
     * setDefaultCoreConfig applies only when no controller is current.
     */
    public VideoCoreContext.VideoCoreConfig getCurrentCoreConfig() {
        PluginVideoController controller = getCurrentController();
        if (controller != null) {
            return controller.getCoreConfig();
        }
        return videoCoreConfig;
    }


    public void setDefaultCoreConfig(VideoCoreContext.VideoCoreConfig videoCoreConfig) {
        this.videoCoreConfig = videoCoreConfig;
    }


    /**
     * The class check is exact, so a data context whose class is a subclass of clazz yields null.
     */
    @SuppressWarnings("unchecked")
    public <T extends VideoBaseDataContext> T getCurrentVideoDataContext(Class<T> clazz) {

        PluginVideoController controller = getCurrentController();
        if (controller != null) {
            VideoBaseDataContext dataContext = controller.getVideoDataContext();
            if (dataContext != null && dataContext.getClass().equals(clazz)) {
                return (T) dataContext;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends VideoBaseDataContext> T getCurrentVideoDataContext(String key, Class<T> clazz) {
        if (TextUtils.isEmpty(key)) {
            return getCurrentVideoDataContext(clazz);
        } else {
            PluginVideoController controller = getCurrentController(key);
            if (controller != null) {
                VideoBaseDataContext dataContext = controller.getVideoDataContext();
                if (dataContext != null && dataContext.getClass().equals(clazz)) {
                    return (T) dataContext;
                }
            }
            return null;
        }
    }

}
