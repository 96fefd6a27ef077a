/*
 * OkHttp interceptor that adds fixed app identity headers, plus a channel read from a string
 * resource, to each request. For URLs that ApiConfig.isApiUrl accepts and whose body is a form, it
 * rebuilds the body from decoded, trimmed pairs. Any pair whose decoded name or value is empty is
 * dropped. The chain then proceeds with the rewritten request.
 */
package app.module.core.base;

import android.text.TextUtils;

import app.login.onepass.ApiConfig;

import com.multi.type.rcd.App;
import com.multi.type.rcd.R;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 1、添加了headers
 * 2、对需要处理的接口，将formbody的name，value进行了解码
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        builder.addHeader("appId", "YOUR_APP_ID");
        builder.addHeader("packageName", "com.multi.type.rcd");
        builder.addHeader("versionCode", String.valueOf(343));
        builder.addHeader("channel", App.getInstance().getString(R.string.data));

        // Both conditions must hold; JSON or multipart bodies, and form bodies sent to other URLs,
        // pass through with only the headers added.
        if (ApiConfig.isApiUrl(request.url().toString()) && request.body() instanceof FormBody) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            FormBody oldFormBody = (FormBody) request.body();
            for (int i = 0; i < oldFormBody.size(); i++) {
                // Percent-decoding, so the rebuilt body holds the raw value rather than its
                // URL-encoded form.
                String value = URLDecoder.decode(oldFormBody.encodedValue(i));
                String name = URLDecoder.decode(oldFormBody.encodedName(i));

                // A field such as "note=" is dropped entirely; the check runs before trimming, so
                // a value of " " passes and is sent as "".
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                    formBodyBuilder.add(name.trim(), value.trim());
                }
            }
            // Only the body is replaced and the original method is kept; FormBody.Builder.add
            // encodes the pairs again when the new body is built.
            builder.method(request.method(), formBodyBuilder.build());
        }
        request = builder.build();

        return chain.proceed(request);
    }
}
