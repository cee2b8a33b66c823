/*
 * Reads the network operator name and the MCC+MNC code from the telephony service of the app
 * context obtained through ServiceManager. Both values are URI-encoded and cached per instance.
 * The getters fill the cache lazily and query again while a value is still empty.
 */
package com.bytedance.frontend.util

import android.content.Context
import android.net.Uri
import android.telephony.TelephonyManager
import com.bytedance.common.utility.StringUtils
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager
import com.bytedance.services.app.common.context.api.AppCommonContext

class FrontEndUtils {

    companion object {
        /**
         * Each access builds a new object, so cached values are not shared between separate uses
         * of instance.
         */
        val instance: FrontEndUtils
            get() = FrontEndUtils()
    }

    private var ccmncValue: String? = null
    private var carrierValue: String? = null

    fun getCarrier(): String? {
        if (StringUtils.isEmpty(carrierValue)) {
            initCarrierMNC()
        }
        return carrierValue
    }

    fun getMCCMNC(): String? {
        if (StringUtils.isEmpty(ccmncValue)) {
            initCarrierMNC()
        }
        return ccmncValue
    }

    fun initCarrierMNC() {
        val appCommonContext = ServiceManager.getService(AppCommonContext::class.java)
        // Without an app context, both values stay null and the getters return null.
        val context = appCommonContext.context ?: return

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (telephonyManager != null) {
            val networkOperatorName = telephonyManager.networkOperatorName
            if (!StringUtils.isEmpty(networkOperatorName)) {
                // Uri.encode percent-escapes characters outside the unreserved set, such as spaces
                // in an operator name.
                carrierValue = Uri.encode(networkOperatorName)
            }

            val networkOperator = telephonyManager.networkOperator
            if (!StringUtils.isEmpty(networkOperator)) {
                ccmncValue = Uri.encode(networkOperator)
            }
        }
    }
}
