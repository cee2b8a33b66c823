/*
 * Implements the monitor protocol by sending each MonitorParam's fields on to MonitorUtils, Npth
 * crash reporting or ALog upload. The metric methods pass fields straight through and report
 * nothing back. uploadAlog and reportDartError answer through monitorParam.result with a map whose
 * "code" is 0 on success or -1 on failure, and some failure paths add an "errMsg". uploadAlog does
 * its work on AsyncTask's shared thread pool, so its callback arrives off the calling thread.
 */
package com.valneren.flutter.defaultmonitor

import android.os.AsyncTask
import android.text.TextUtils

import com.valneren.flutter.monitorprotocol.MonitorParam
import com.valneren.flutter.monitorprotocol.MonitorProtocol
import com.bytedance.crash.IUploadCallback
import com.bytedance.crash.Npth
import com.bytedance.framwork.core.monitor.MonitorCommon
import com.bytedance.framwork.core.monitor.MonitorUtils
import com.ss.android.agilelogger.ALog

class DefaultMonitor : MonitorProtocol {

    override fun monitorCommonLog(monitorParam: MonitorParam) {
        MonitorUtils.monitorCommonLog(monitorParam.logType, monitorParam.extJson)
    }

    override fun monitorStatusRate(monitorParam: MonitorParam) {
        MonitorUtils.monitorStatusRate(monitorParam.serviceName, monitorParam.status, monitorParam.extJson)
    }

    override fun monitorEvent(monitorParam: MonitorParam) {
        MonitorUtils.monitorEvent(monitorParam.serviceName, monitorParam.category, monitorParam.metric, monitorParam.extraLog)
    }

    override fun uploadAlog(monitorParam: MonitorParam) {
        val result = monitorParam.result
        val resultdata = HashMap<String, Any>()
        val scene = monitorParam.scene
        val beginTime = monitorParam.beginTime
        val endTime = monitorParam.endTime

        // Upload needs ALog configured with a log directory; otherwise it fails at once with code
        // -1 and never reaches the pool.
        if (ALog.sConfig == null || TextUtils.isEmpty(ALog.sConfig.logDirPath)) {
            val log = "[uploadAlogInternal] Error : ${if (ALog.sConfig == null) "ALog.sConfig is null" else "Alog logDirPath is empty!"}"
            ALog.w(TAG, log)
            resultdata["code"] = -1
            resultdata["errMsg"] = log
            result.onResult(resultdata)
            return
        }

        // Runs on a pool thread because it sleeps; onResult is called from that thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            try {
                ALog.flush()
                ALog.forceLogSharding()
                // Flushes and shards so buffered entries reach log files, then pauses one second
                // before the directory is uploaded.
                Thread.sleep(1000L)
            } catch (e: Exception) {
                ALog.e(TAG, "[uploadAlogInternal] Error in flush Alog to file!", e)
                resultdata["code"] = -1
                resultdata["errMsg"] = "[uploadAlogInternal] Error in flush Alog to file!"
                result.onResult(resultdata)
                return@execute
            }

            // Times are divided by 1000, so a beginTime of 5000 becomes 5. Code 0 is reported as
            // soon as this call returns, without checking its outcome.
            MonitorCommon.activeUploadAlog(ALog.sConfig.logDirPath, beginTime / 1000, endTime / 1000, scene, null)
            resultdata["code"] = 0
            result.onResult(resultdata)
        }
    }

    override fun monitorPerformance(monitorParam: MonitorParam) {
        val serviceName = monitorParam.serviceName
        val extraValue = monitorParam.extraValue
        val extraStatus = monitorParam.extraStatus
        val extraLog = monitorParam.extraLog
        MonitorUtils.monitorPerformance(serviceName, monitorParam.metricSwitchName, extraValue, extraStatus, extraLog)
    }

    override fun reportDartError(monitorParam: MonitorParam) {
        val errorDetails = monitorParam.dartErrorDetails
        val result = monitorParam.result
        val resultData = HashMap<String, Any?>()
        errorDetails?.let {
            val error = if (errorDetails["errorString"] != null) errorDetails["errorString"] as String else "UnKnownError"
            // customData and customLongData may be absent and are then passed to Npth as null.
            val errorMap = errorDetails["customData"] as Map<String, String>?
            val errorMapLong = errorDetails["customLongData"] as Map<String, String>?
            Npth.reportDartError(error, errorMap, errorMapLong, object : IUploadCallback {
                override fun afterUpload(uploadSucc: Boolean) {
                    // Success maps to code 0, and failure maps to -1 with an errMsg.
                    if (uploadSucc) {
                        resultData["code"] = 0
                    } else {
                        resultData["code"] = -1
                        resultData["errMsg"] = "report dart eroor failed"
                    }
                    result.onResult(resultData)
                }
            })
        } ?: run {
            // No error details means an immediate code -1 with no errMsg.
            resultData["code"] = -1
            result.onResult(resultData)
        }
    }

    override fun monitorStatusAndDuration(monitorParam: MonitorParam) {
        MonitorUtils.monitorStatusAndDuration(monitorParam.serviceName, monitorParam.status, monitorParam.duration, monitorParam.extraLog)
    }

    override fun monitorDuration(monitorParam: MonitorParam) {
        MonitorUtils.monitorDuration(monitorParam.serviceName, monitorParam.duration, monitorParam.extraLog)
    }

    companion object {

        private const val TAG = "ContentValues"
    }
}
