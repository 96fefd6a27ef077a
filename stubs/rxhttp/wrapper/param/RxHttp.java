// Stand-in for RxHttp's generated RxHttp class (rxhttp is not served). As the generated class
// does, it resolves relative paths against the app's default domain, ApiConfig.baseUrl.
package rxhttp.wrapper.param;

import app.login.onepass.ApiConfig;

public final class RxHttp {
    private RxHttp() {
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam("POST", resolve(url));
    }

    public static RxHttpFormParam get(String url) {
        return new RxHttpFormParam("GET", resolve(url));
    }

    private static String resolve(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : ApiConfig.baseUrl + url;
    }
}
