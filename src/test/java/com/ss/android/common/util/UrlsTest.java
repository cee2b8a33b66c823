/*
 * Checks the URL helpers. UrlBuilder appends parameters and URLUtil strips a hash-bang, matches
 * hosts against a white list and adds an enter parameter to a schema. WebSchemaUri reads query
 * values, UriUtils.convertUriToPath handles each URI scheme, and LRUWeakCache evicts entries by
 * recent use.
 */
package com.ss.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bytedance.tt.middle_business_utils.URLUtil;
import com.ss.android.common.load.LRUWeakCache;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlsTest {
    @Test
    public void buildsAndParsesUrls() throws Exception {
        UrlBuilder builder = new UrlBuilder("https://m.a.example/page?x=1");
        builder.addParam("q", "a b");
        builder.addParam("n", 2);
        // The existing x=1 is kept and new params are joined with &, the space in "a b" is encoded
        // as +, and the int 2 is written as "2".
        assertEquals("https://m.a.example/page?x=1&q=a+b&n=2", builder.build());

        assertEquals("https://a.example/p", URLUtil.removeUrlHashBang("https://a.example/p#!/x"));
        // A subdomain of a listed host matches: m.a.example passes for "a.example".
        assertTrue(URLUtil.isInWhiteList("https://m.a.example/page", Collections.singletonList("a.example")));
        // xa.example ends with the same letters but is not a subdomain, so a bare suffix match is
        // not enough.
        assertFalse(URLUtil.isInWhiteList("https://xa.example/page", Collections.singletonList("a.example")));
        // With an empty JSONObject, the only change is enter_from=feed appended to the existing
        // query with &.
        assertEquals("sslocal://forum?id=1&enter_from=feed",
                URLUtil.tryAddEnterParamInSchema("sslocal://forum?id=1", "feed", new JSONObject()));

        // The url parameter is percent-encoded and holds its own k=1, while the outer query has
        // k=2 and t=3.
        WebSchemaUri schema = WebSchemaUri.parse("sslocal://webview?url=https%3A%2F%2Fa.example%2F%3Fk%3D1&k=2&t=3");
        // The one-argument call gives the outer k, 2; with false, k reads as 1, the value inside
        // the encoded url, and t, found only outside, still reads as 3.
        assertEquals("2", schema.getQueryParamater("k"));
        assertEquals("1", schema.getQueryParamater("k", false));
        assertEquals("3", schema.getQueryParamater("t", false));
    }

    @Test
    public void uriPathKeepsWebUrlsWhole() {
        // An http URI is returned whole, a file URI gives its path even with a null context, and
        // ftp gives null.
        assertEquals("http://a.example/i.png",
                UriUtils.convertUriToPath(RuntimeEnvironment.getApplication(), Uri.parse("http://a.example/i.png")));
        assertEquals("/sdcard/i.png", UriUtils.convertUriToPath(null, Uri.parse("file:///sdcard/i.png")));
        assertNull(UriUtils.convertUriToPath(null, Uri.parse("ftp://a.example/i.png")));
    }

    @Test
    public void cacheEvictsItsLeastRecentlyUsedEntry() {
        LRUWeakCache<String, String> cache = new LRUWeakCache<>(2);
        cache.put("a", "1");
        cache.put("b", "2");
        // Reading "a" makes it recently used, so "b" is the least recent entry when "c" pushes the
        // cache past its capacity of 2.
        cache.get("a");
        cache.put("c", "3");
        assertNull(cache.get("b"));
        assertEquals("1", cache.get("a"));
        assertEquals("3", cache.get("c"));
    }
}
