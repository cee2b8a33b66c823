/*
 * Static entry point to the plugin framework that keeps no state of its own and forwards each call
 * to another component. Setup calls (init, start, and registering the interceptor, listener and
 * error reporter) go to the MiraManager singleton. Queries, install and uninstall go to
 * PluginPackageManager's static methods. loadPlugin goes to PluginManager and the attribute list
 * comes from PluginAttributeManager, so any state is held in those components.
 */
package com.bytedance.mira;

import android.app.Application;

import com.bytedance.frameworks.plugin.ActivityThreadInterceptor;
import com.bytedance.frameworks.plugin.MiraErrorReporter;
import com.bytedance.frameworks.plugin.MiraPluginEventListener;
import com.bytedance.frameworks.plugin.dependency.PluginAttribute;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;
import com.bytedance.frameworks.plugin.refactor.PluginAttributeManager;
import com.bytedance.frameworks.plugin.refactor.PluginManager;
import com.bytedance.mira.core.MiraManager;

import java.io.File;
import java.util.List;

public class Mira {
    
    public static void init(Application app) {
        // The one-argument overload passes a null MiraParam to the two-argument init.
        Mira.init(app, null);
    }

    public static void init(Application app, MiraParam miraParam) {
        // Both overloads end here, handing the application and the possibly null parameters to
        // MiraManager.
        MiraManager.getInstance().init(app, miraParam);
    }


    /**
     * 初始化Mira框架的Hook
     */
    public static void start() {
        // Hooks are installed through MiraManager, separately from init.
        MiraManager.getInstance().initHook();
    }


    public static void setActivityThreadHInterceptor(ActivityThreadInterceptor interceptor) {
        MiraManager.getInstance().setActivityThreadHInterceptor(interceptor);
    }


    /**
     * 注册MiraPlugin事件监听器
     */
    public static void registerPluginEventListener(MiraPluginEventListener listener) {
        MiraManager.getInstance().registerPluginEventListener(listener);
    }


    public static void setErrorReporter(MiraErrorReporter reporter) {
        MiraManager.getInstance().setMiraErrorReporter(reporter);
    }


    /**
     * 插件是否已安装
     */
    public static boolean isPluginInstalled(String packageName) {
        // Answers from PluginPackageManager's records by package name.
        return PluginPackageManager.checkPluginInstalled(packageName);
    }


    /**
     * 获取插件的安装版本号
     */
    public static int getIntalledPluginVersion(String packageName) {
        return PluginPackageManager.getInstalledPluginVersion(packageName);
    }


    /**
     * 获取已安装插件包名
     */
    public static List<String> getInstalledPackageNames() {
        return PluginPackageManager.getInstalledPackageNames();
    }


    /**
     * 加载插件
     */
    public static boolean loadPlugin(String packageName) {
        // Only asks PluginManager to preload; the return value is true whenever preload returns
        // without throwing, so it does not report whether loading succeeded.
        PluginManager.getInstance().preload(packageName);
        return true;
    }

    
    /**
     * 安装插件
     */
    public static void installPlugin(File packageFile) {
        // The File is reduced to its absolute path before being passed, together with the fixed
        // arguments true and 0.
        PluginPackageManager.installPackage(packageFile.getAbsolutePath(), true, 0);
    }


    /**
     * 卸载插件
     */
    public static boolean unInstallPlugin(String packageName) {
        // Success means deletePackage returned 0; any other return code gives false.
        return PluginPackageManager.deletePackage(packageName, 0) == 0;
    }

    /**
     * 获取插件描述信息
     */
    public static List<PluginAttribute> getPluginConfAttributes() {
        // The attribute list comes straight from the PluginAttributeManager singleton.
        return PluginAttributeManager.getInstance().list();
    }

}
