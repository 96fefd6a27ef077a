/*
 * OkHttp interceptor that, for successful responses to URLs accepted by ApiConfig.isApiUrl, checks
 * a signature in the JSON body and rewrites that body. When code is 200 and SignUtil.sign of the
 * data string equals objKey, the parsed data is added under obj; when they differ, the body is
 * replaced by a code -1 failure message. Any other code, a non-matching URL, a null body or a
 * parse or read error returns the response as received.
 */
package app.module.core.base;

import android.text.TextUtils;
import android.util.Log;

import app.login.onepass.ApiConfig;
import app.login.onepass.SignUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        // The request is sent unchanged; all the work here is on the response.
        Response resultResponse = chain.proceed(request);
        //判断是否是登录接口的请求
        if (ApiConfig.isApiUrl(httpUrl.toString()) && resultResponse.isSuccessful()) {
            ResponseBody responseBody = resultResponse.body();
            if (responseBody != null) {
                try {
                    //拿到响应的数据
                    BufferedSource source = responseBody.source();
                    // Buffers the whole body; clone reads a copy, so the original bytes are still
                    // readable if the unmodified response is returned.
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.buffer();
                    Charset charset = StandardCharsets.UTF_8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        // UTF-8 is the fallback when the content type names no charset.
                        charset = contentType.charset(charset);
                    }
                    String resultString = buffer.clone().readString(charset);
                    //校验返回结果
                    try {
                        JSONObject resultObj = new JSONObject(resultString);
                        // optInt yields 0 when code is missing or not numeric, so such bodies pass
                        // through unchanged.
                        if (resultObj.optInt("code") == 200) {
                            //获得data:{}字符串
                            String objString = resultObj.optString("data");
                            //调用签名方法
                            String sign = SignUtil.sign(objString);
                            if (TextUtils.equals(resultObj.optString("objKey"), sign)) {
                                //签名验证成功(JsonObject格式的）
                                JSONObject dataObj = new JSONObject(objString);
                                resultObj.put("obj", dataObj);
                                // Only the body is replaced, keeping the original content type,
                                // status and headers.
                                ResponseBody body = ResponseBody.create(contentType, resultObj.toString());
                                return resultResponse.newBuilder().body(body).build();

                            }else {
                                Log.d("testXX", "=================登录失败，请检查您的账号信息！==================");
                                //签名验证失败
                                JSONObject resultJson = new JSONObject();
                                resultJson.put("code", -1);
                                resultJson.put("msg", "登录失败，请检查您的账号信息！");
                                // The failure body holds only code and msg, dropping every
                                // original field, while the HTTP status stays successful.
                                ResponseBody body = ResponseBody.create(contentType, resultJson.toString());
                                return resultResponse.newBuilder().body(body).build();
                            }
                        }else{
                            return resultResponse;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


            } else {
                Log.i("ResponseInterceptor", "onHttpResultResponse: 响应体为空");
            }
        }
        return resultResponse;
    }
}
