/*
 * Wraps an integer status code where zero means success; the extra constructors accept an error
 * cause or message but keep only the code.
 */
package app.sdk.upload.uploader;

import org.json.JSONObject;

public class Result {
    public final int code;

    public boolean isSuccess() {
        return code == 0;
    }

    public Result(int code) {
        this.code = code;
    }

    public Result(int code, Throwable e) {
        this(code);
        if (e != null) {
            e.getMessage();
        }
    }

    public Result(int code, String errorMessage) {
        this(code);
    }

    public Result(int code, JSONObject errorMessage) {
        this(code);
    }
}
