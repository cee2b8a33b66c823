/*
 * Keeps an in-memory cache of ActionData per group id and passes changes on to listeners. Each
 * update goes through notifyDataChanged, which calls the listeners registered for that id and then
 * every ActionDeleteListener. After that the cache is written and an ActionDataUpdateDbEvent is
 * posted on the message bus. A group deletion also reaches the GroupDeleteListeners.
 */
package com.bytedance.article.common.model.ugc.actionsync

import com.bytedance.article.common.model.ActionData
import com.bytedance.article.common.model.ActionDataUpdateDbEvent
import com.ss.android.messagebus.BusProvider

import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object ActionDataSyncManager {
    //gid 与数据变化监听器的对应关系
    private val syncActionListenerMap =
        ConcurrentHashMap<Long, HashSet<ActionDataChangeListener>>()

    //记录群Id与ActionData对应关系，缓存数据
    private val syncActionMap = ConcurrentHashMap<Long, ActionData>()

    /**
     * Iterated as a copy-on-write snapshot, so a listener may unregister while being notified.
     */
    private val syncDeletedListeners = CopyOnWriteArrayList<GroupDeleteListener>()

    /**
     * These listeners are called on every data change, not only on deletions; see
     * notifyDataChanged.
     */
    private val actionDeletedListeners = CopyOnWriteArrayList<ActionDeleteListener>()

    fun getGroupActionData(gid: Long): ActionData? {
        return syncActionMap[gid]
    }

    fun putGroupActionData(gid: Long, data: ActionData, isRemote:Boolean = true) {
        // A local write (isRemote false) only fills an empty slot, while a remote write always
        // replaces. For example, cached remote data stays in place when a local copy arrives
        // later.
        if(syncActionMap[gid] == null || isRemote){
            syncActionMap[gid] = data
        }
    }

    fun updateGroupActionCount(gid: Long, data: ActionData) {
        updateGroupActionCount(gid, data, true)
    }

    fun updateGroupActionCount(gid: Long, data: ActionData, updateDb: Boolean){
        // Listeners run before the cache is written, so getGroupActionData inside a callback still
        // returns the previous entry.
        notifyDataChanged(gid, data)
        syncActionMap[gid] = data
        if(updateDb){
            BusProvider.post(ActionDataUpdateDbEvent(gid, false))
        }
    }

    fun updateGroupDeleteStatus(gid: Long) {
        // Scans every cached entry. If gid itself is not cached, no GroupDeleteListener is called,
        // but entries that point to it through origin_gid are still updated.
        for (keyMap in syncActionMap.entries) {
            if (keyMap.key == gid) {
                keyMap.value.delete = true
                notifyDataDeleted(gid)
                BusProvider.post(ActionDataUpdateDbEvent(gid, true))
            }
            // This is not an else branch, because one entry can match both checks.
            if(keyMap.value.origin_gid == gid){
                keyMap.value.origin_delete = true
                notifyDataChanged(keyMap.key, keyMap.value)
                BusProvider.post(ActionDataUpdateDbEvent(keyMap.key, false))
            }
        }
    }

    /**
     * 更新用户点赞的状态
     */
    fun updateCacheUserDiggStatus(gid: Long, digg: Boolean, diggCount: Int) {
        // Does nothing when the group is not cached. A digg of true is stored as 1 and false as 0.
        if (syncActionMap[gid] != null) {
            syncActionMap[gid]!!.user_digg = if (digg) 1 else 0
            syncActionMap[gid]!!.digg_count = diggCount
            notifyDataChanged(gid, syncActionMap[gid]!!)
        }
    }

    //注册同步状态监听器
    fun registerSyncListener(gid: Long, listener: ActionDataChangeListener) {
        // Ids of zero or below are ignored, here and in unregisterSyncListener.
        if (gid <= 0) {
            return
        }
        if (syncActionListenerMap[gid] == null) {
            syncActionListenerMap[gid] = HashSet()
        }
        // Each id's listeners are kept in a HashSet, so registering the same listener twice leaves
        // one entry.
        syncActionListenerMap[gid]!!.add(listener)
    }

    fun unregisterSyncListener(gid: Long, listener: ActionDataChangeListener) {
        if (gid <= 0) {
            return
        }
        syncActionListenerMap[gid]?.remove(listener)
    }

    private fun notifyDataChanged(id: Long, data: ActionData) {
        for (keyMap in syncActionListenerMap.entries) {
            val keyId = keyMap.key
            val listenerSet = keyMap.value
            if (keyId == id) {
                // The set is copied first, so a listener can unregister itself during its
                // callback.
                for (listener in listenerSet.toList()) {
                    listener.onDataChanged(data)
                }
            }
        }

        // This loop runs for every id, whether or not any per-id listener matched.
        for(listener in actionDeletedListeners){
            listener.onActionDeleted(id, data)
        }
    }

    /**
     * 处理群的删除
     */
    fun registerDeleteSyncListener(listener: GroupDeleteListener) {
        syncDeletedListeners.add(listener)
    }

    fun unRegisterDeleteSyncListener(listener: GroupDeleteListener) {
        syncDeletedListeners.remove(listener)
    }

    fun registerActionDeleteListener(listener:ActionDeleteListener){
        actionDeletedListeners.add(listener)
    }

    fun unRegisterActionDeleteListener(listener:ActionDeleteListener){
        actionDeletedListeners.remove(listener)
    }

    private fun notifyDataDeleted(id: Long) {
        for (listener in syncDeletedListeners) {
            listener.onGroupDeleted(id)
        }
    }

    interface ActionDataChangeListener {
        fun onDataChanged(data: ActionData?)
    }

    interface GroupDeleteListener {
        fun onGroupDeleted(gid: Long)
    }

    interface ActionDeleteListener{
        fun onActionDeleted(gid:Long, data: ActionData)
    }

}
