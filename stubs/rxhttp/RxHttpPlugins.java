// Stand-in for RxHttp's RxHttpPlugins (rxhttp is not served): holds the OkHttpClient every
// request goes through (so the app's interceptors run) and the response cache settings.
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {
    private static final RxHttpPlugins plugins = new RxHttpPlugins();
    private OkHttpClient okClient = new OkHttpClient();
    private File cacheDir;
    private CacheMode cacheMode = CacheMode.ONLY_NETWORK;
    private List<String> excludeCacheKeys = Arrays.asList();

    public static RxHttpPlugins init(OkHttpClient client) {
        plugins.okClient = client;
        return plugins;
    }

    /** Request and response logging: off here whatever is asked. */
    public RxHttpPlugins setDebug(boolean debug, boolean segmentPrint) {
        return this;
    }

    public RxHttpPlugins setCache(File directory, long maxSize, CacheMode mode) {
        // maxSize is ignored, unlike RxHttp, which bounds its cache by it. No file written here is
        // ever removed.
        directory.mkdirs();
        cacheDir = directory;
        cacheMode = mode;
        return this;
    }

    /** Parameters left out of the cache key (e.g. a timestamp). */
    public RxHttpPlugins setExcludeCacheKeys(String... keys) {
        excludeCacheKeys = Arrays.asList(keys);
        return this;
    }

    /** Runs the request and returns the body; a failed network read falls back to the cache. */
    public static String execute(Request request, String cacheKey) throws IOException {
        File cached = plugins.cacheDir == null || plugins.cacheMode == CacheMode.ONLY_NETWORK
                ? null : new File(plugins.cacheDir, md5(cacheKey));
        try (Response response = plugins.okClient.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + request.url());
            String body = response.body().string();
            if (cached != null) Files.write(cached.toPath(), body.getBytes(StandardCharsets.UTF_8));
            return body;
        } catch (IOException e) {
            if (cached != null && cached.isFile()) return new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
            throw e;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<String> getExcludeCacheKeys() {
        return plugins.excludeCacheKeys;
    }
}
