// Stand-in for RxHttp's SimpleParser (rxhttp is not served): an anonymous subclass captures the
// model type, and the response body is parsed into it with Gson.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class SimpleParser<T> {
    protected final Type mType;

    protected SimpleParser() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected SimpleParser(Type type) {
        mType = type;
    }

    /**
     * This takes the body text, where RxHttp's parser takes the OkHttp Response.
     */
    public T onParse(String body) {
        return new Gson().fromJson(body, mType);
    }
}
