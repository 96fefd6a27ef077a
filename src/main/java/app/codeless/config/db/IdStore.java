package app.codeless.config.db;

import androidx.annotation.Nullable;

public class IdStore extends JsonPayload {

    @Nullable
    public static volatile IdStore sInstance;

    /**
     * Double-checked lazy singleton; the volatile field makes the published instance visible to
     * other threads.
     */
    public static IdStore getInstance() {

        if (null == sInstance) {
            synchronized (IdStore.class) {
                if (null == sInstance) {
                    sInstance = new IdStore();
                }
            }
        }

        return sInstance;

    }

    public volatile String oaid = "";

    public IdStore() {
    }

    public void setAaid(@Nullable final String aaid) {
        putIfNotEmpty("aaid", aaid);
    }

    public void setUdid(@Nullable final String udid) {
        putIfNotEmpty("udid", udid);
    }

    public String getOaid() {
        return oaid;
    }

    /**
     * The field keeps whatever is passed in, null included, while the payload stores only
     * non-empty values.
     */
    public void setOaid(@Nullable final String oaid) {
        this.oaid = oaid;
        putIfNotEmpty("oaid", oaid);
    }

    public void setVaid(@Nullable final String vaid) {
        putIfNotEmpty("vaid", vaid);
    }
}
