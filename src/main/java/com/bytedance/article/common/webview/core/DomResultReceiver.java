/*
 * Matches DOM results, which arrive as URLs, to the BlankDetectJob waiting for them. Each job
 * registers a receiver holding a token and its report map. handleUrl pulls the token and result
 * from a getHtmlDom URL, and onResult puts the result under webView_dom in the matching receiver's
 * map, then unregisters that receiver. Receivers are held by weak references in a static list, and
 * each scan drops the ones that have been cleared.
 */
package com.bytedance.article.common.webview.core;

import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * html dom 获取结果接受类
 */
public class DomResultReceiver {

    /**
     * Weak references keep this list from holding receivers alive; BlankDetectJob's timeout task
     * keeps each one reachable until it unregisters it.
     */
    private static List<WeakReference<DomResultReceiver>> receivers = new ArrayList<>(20);

    private final int token;
    private final Map<String, Object> map;

    DomResultReceiver(int token, Map<String, Object> map) {
        this.token = token;
        this.map = map;
    }

    static void register(DomResultReceiver receiver) {
        if (receiver != null) {
            receivers.add(new WeakReference<>(receiver));
        }
    }

    /**
     * Removes the given receiver and, in the same pass, prunes null or cleared references.
     */
    static void unregister(DomResultReceiver receiver) {

        // 先清理已经被释放的内存
        for (Iterator<WeakReference<DomResultReceiver>> iterator = receivers.iterator();
             iterator.hasNext(); ) {
            final WeakReference<DomResultReceiver> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
                continue;
            }
            final DomResultReceiver ref = reference.get();
            if (ref == null) {
                iterator.remove();
                continue;
            }
            if (ref == receiver) {
                iterator.remove();
            }
        }
    }

    /**
     * Ignores a null URI, any host other than getHtmlDom, and a missing token; only the host is
     * checked, not the scheme. A token that is not a number throws inside the try and is only
     * printed.
     */
    public static void handleUrl(Uri uri) {
        if (uri == null) {
            return;
        }
        final String host = uri.getHost();
        if (!"getHtmlDom".equals(host)) {
            return;
        }
        final String tokenStr = uri.getQueryParameter("token");
        if (tokenStr == null) {
            return;
        }
        try {
            final int token = Integer.parseInt(tokenStr);
            // The result is whatever getQueryParameter returns (decoded text, or null if absent),
            // and it is stored as is.
            onResult(token, uri.getQueryParameter("result"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops at the first receiver with the token. Tokens come from a single shared counter, so
     * only one receiver matches unless the counter wraps.
     */
    private static void onResult(int token, String content) {
        Iterator<WeakReference<DomResultReceiver>> iterator = receivers.iterator();
        DomResultReceiver receiver = null;
        while (iterator.hasNext()) {
            final WeakReference<DomResultReceiver> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
                continue;
            }
            final DomResultReceiver ref = reference.get();
            if (ref == null) {
                iterator.remove();
                continue;
            }

            if (ref.token == token) {
                final Map<String, Object> map = ref.map;
                if (map != null) {
                    map.put("webView_dom", content);
                }
                receiver = ref;
                break;
            }
        }
        // Unregistering scans the list again, removing the matched receiver and pruning cleared
        // entries.
        if (receiver != null) {
            unregister(receiver);
        }
    }

}
