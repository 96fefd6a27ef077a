/*
 * Maps a page URL to a stored string. It strips the query and a trailing '#', checks a 32-entry
 * in-memory LRU cache, and on a miss reads the config database under the URL-encoded key, caching
 * any non-empty result. A separate currentElements value is loaded lazily from the database and
 * can be overwritten. Every database read sits between init and release on the shared
 * ConfigDatabase instance, and any failure yields an empty string.
 */
package app.codeless.config.db;

import android.text.TextUtils;
import android.util.LruCache;

import java.net.URLEncoder;

/**
 * 设置hybrid，根据url匹配返回响应信息
 * 内部维护一份LRU缓存，size是32条
 */
public class UrlCache {

    // 直接数据库用事件类型hybrid获取
    public volatile LruCache<String, String> cache = new LruCache<>(32);
    public String currentElements;

    /**
     * A null or empty field triggers a database read, so a stored empty result is queried again on
     * every call.
     */
    public synchronized String getCurrentElements() {
        if (TextUtils.isEmpty(currentElements)) {
            currentElements = loadCurrentElements();
        }
        return currentElements;
    }

    /**
     * Any throwable, including one from init, is turned into "", so a failed read and an absent
     * value look the same to callers.
     */
    public final String loadCurrentElements() {
        String events = "";
        try {
            ConfigDatabase.getInstance().init();
            events = ConfigDatabase.getInstance().getEvents("hybrid_value", "currentElements");
            ConfigDatabase.getInstance().release();
        } catch (Throwable e) {
            events = "";
        }
        return events;
    }

    public synchronized void setCurrentElements(String currentElements) {
        this.currentElements = currentElements;
    }

    public UrlCache() {
    }

    /**
     * INSTANCE is created when Holder is first touched, on the first getInstance call, and the
     * JVM's class initialisation makes that creation happen once.
     */
    public static class Holder {
        public static final UrlCache INSTANCE = new UrlCache();

        public static UrlCache get() {
            return INSTANCE;
        }
    }

    public static UrlCache getInstance() {
        return Holder.get();
    }

    public synchronized String getElements(String url) {
        // For example "a/dd.html?x=1#" becomes "a/dd.html", so URLs that differ only in query
        // share one cache entry.
        url = UrlCache.normalizeUrl(url);
        String s = cache.get(url);
        if (!TextUtils.isEmpty(s)) {
            return s;
        }
        // Empty results are not cached, so a URL with no stored value reaches the database on each
        // lookup.
        s = queryElements(url);
        if (!TextUtils.isEmpty(s)) {
            putCache(url, s);
            return s;
        }
        return "";
    }

    public final String queryElements(String url) {
        String events = "";
        // The URL is normalised again because this method is public and may be called without
        // going through getElements.
        url = UrlCache.normalizeUrl(url);
        try {
            // The database key is the UTF-8 URL-encoded form of the normalised URL, not the raw
            // URL.
            String key = URLEncoder.encode(url, "UTF-8");
            ConfigDatabase.getInstance().init();
            events = ConfigDatabase.getInstance().getEvents(key, "hybrid");
            ConfigDatabase.getInstance().release();
        } catch (Throwable e) {
        }
        return events;
    }

    public synchronized void putCache(String url, String hybrid) {
        url = UrlCache.normalizeUrl(url);
        // Android's LruCache rejects null keys and values, and this check also keeps empty strings
        // out of the cache.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(hybrid)) {
            return;
        }
        cache.put(url, hybrid);
    }

    /**
     * @param url dd.html?#
     * @return dd.html
     */
    public static String normalizeUrl(String url) {
        // Null or empty input yields "". Otherwise everything from the first '?' is cut, then one
        // trailing '#': "dd.html#" gives "dd.html", while "dd.html#top" is left unchanged.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.endsWith("#")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
