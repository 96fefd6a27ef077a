/*
 * Keeps a lazily created shared instance tied to the configured context and sends or prepares JSON
 * uploads. Both methods ignore null or empty objects, derive the URL from the configured host and
 * build a signed value with Signing.
 */
package app.sdk.upload.uploader;

import android.annotation.SuppressLint;
import android.content.Context;

import app.sdk.upload.uploader.common.SignConfig;
import app.sdk.upload.uploader.common.Signing;

import com.bytedance.vf.s.uv.s;

import org.json.JSONObject;

public class UploadManager {

    @SuppressLint("StaticFieldLeak")
    public static volatile UploadManager instance;
    public volatile Context context;


    public UploadManager(Context context) {
        this.context = context;
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager(Config.getContext());
        }
        return instance;
    }


    public void upload(JSONObject jo) {
        if (jo != null && jo.length() > 0) {
            try {
                String url = s.fOerWčfOerW̡č(Config.getEnv().getHost());
                String dn = Signing.build(
                        SignConfig.getAppId(context), SignConfig.getKey(),
                        url, jo, s.rsol6ărsol6కă());
                // The scene field is added after Signing.build has read the object, so the signed
                // value lacks it while the posted body includes it.
                jo.put("upload_scene", "direct");
                Result result = s.b6H9UCĈb6H9UCޣĈ(url, jo.toString());
                if (result.isSuccess()) {
                    // The signed value is passed on only when the post returns code zero; any
                    // exception anywhere above is silently dropped.
                    Signing.send(dn);
                }
            } catch (Throwable e) {
            }
        }
    }

    public String buildPayload(JSONObject jo) {
        if (jo != null && jo.length() > 0) {
            try {
                String url = s.fOerWčfOerW̡č(Config.getEnv().getHost());
                return Signing.build(
                        SignConfig.getAppId(context), SignConfig.getHost(),
                        url, jo, s.NzYC8ĎNzYC8оĎ());
            } catch (Throwable e) {
            }
        }
        // Returns null for null or empty input and whenever building throws.
        return null;
    }
}
