// Stand-in for RxHttp's CookieStore (rxhttp is not served): an OkHttp CookieJar that keeps the
// cookies the server sets, per host, in files under the given directory.
package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {
    private final File directory;

    public CookieStore(File directory) {
        this.directory = directory;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        Map<String, Cookie> byName = new LinkedHashMap<>();
        for (Cookie cookie : loadForRequest(url)) byName.put(cookie.name(), cookie);
        for (Cookie cookie : cookies) byName.put(cookie.name(), cookie);
        StringBuilder lines = new StringBuilder();
        for (Cookie cookie : byName.values()) {
            if (cookie.persistent()) lines.append(cookie).append('\n');
        }
        try {
            directory.mkdirs();
            Files.write(new File(directory, url.host()).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // Cookies are a convenience: a failed write only loses them.
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        File file = new File(directory, url.host());
        if (!file.isFile()) return cookies;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                Cookie cookie = Cookie.parse(url, line);
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) cookies.add(cookie);
            }
        } catch (IOException ignored) {
            // An unreadable file counts as no cookies.
        }
        return cookies;
    }
}
