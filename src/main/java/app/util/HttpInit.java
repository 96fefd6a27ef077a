/*
 * Sets up the shared HTTP stack. init builds an OkHttpClient with a file-backed cookie store under
 * the app's external cache directory, 10-second connect, read and write timeouts, SSL parameters
 * from HttpsUtils and two interceptors. It then registers the client with RxHttpPlugins along with
 * a response cache.
 */
package app.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

import app.module.core.base.HeaderInterceptor;
import app.module.core.base.LoginResponseInterceptor;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.ssl.HttpsUtils;

public class HttpInit {
    static {
        new OkHttpClient.Builder().build();
    }

    public static void init(Application app) {
        File cookieFile = new File(app.getExternalCacheDir(), "RxHttpCookie");
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cookieFile))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.sSLSocketFactory,sslParams.trustManager)
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new LoginResponseInterceptor())
                .build();
        // Requests that differ only in their "time" parameter share one cache entry, and the cache
        // is read when the network request fails.
        RxHttpPlugins.init(client)
                .setDebug(false,true)
                .setCache(new File(app.getExternalCacheDir(), "RxHttpCache"), 100000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .setExcludeCacheKeys("time");
    }

}
