// Stand-in for RxHttp's RxHttpFormParam (rxhttp is not served): form or query parameters and
// headers, sent on RxHttpPlugins' OkHttpClient on an io thread; the body is parsed with Gson into
// the model and handed on as an RxJava 3 Observable. With REQUEST_NETWORK_FAILED_READ_CACHE a
// successful body is kept on disk and read back when the network fails.
package rxhttp.wrapper.param;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.parse.SimpleParser;

public class RxHttpFormParam {
    private final String method;
    private final String url;
    private final List<String[]> params = new ArrayList<>();
    private final Request.Builder builder = new Request.Builder();

    RxHttpFormParam(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public RxHttpFormParam add(String key, Object value) {
        params.add(new String[]{key, value == null ? "" : String.valueOf(value)});
        return this;
    }

    public RxHttpFormParam addHeader(String key, String value) {
        builder.addHeader(key, value);
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<T>(type) {
        });
    }

    public <T> Observable<T> asParser(SimpleParser<T> parser) {
        return Observable.fromCallable(() -> parser.onParse(execute())).subscribeOn(Schedulers.io());
    }

    private String execute() throws IOException {
        if ("GET".equals(method)) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (String[] p : params) query.addQueryParameter(p[0], p[1]);
            builder.url(query.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : params) form.add(p[0], p[1]);
            builder.url(url).post(form.build());
        }
        StringBuilder key = new StringBuilder(method).append(' ').append(url);
        for (String[] p : params) {
            if (!RxHttpPlugins.getExcludeCacheKeys().contains(p[0])) key.append('&').append(p[0]).append('=').append(p[1]);
        }
        return RxHttpPlugins.execute(builder.build(), key.toString());
    }
}
