/*
 * Looks up a service by its class through ServiceManager; the result is nullable.
 */
package com.bytedance.article.baseapp.common

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager

fun <T> service(clazz: Class<T>): T? {
    return ServiceManager.getService(clazz)
}
