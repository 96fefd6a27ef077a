// Stand-in for the 7moor customer-service chat SDK's com.moor.imkf.IMChatManager. The chat service
// is not rebuilt: no user data is sent anywhere, and there are never unread messages.
package com.moor.imkf;

import org.json.JSONObject;

public class IMChatManager {
    private static final IMChatManager INSTANCE = new IMChatManager();

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    /** Told whether user fields reached the service. */
    public interface SubmitListener {
        void onSuccess();

        void onFailed(String msg);
    }

    /** Told how many chat messages the user has not read. */
    public interface HttpUnReadListen {
        void onUnRead(int count);
    }

    public void setUserOtherParams(String customField, JSONObject params, boolean replace, SubmitListener listener) {
        if (listener != null) {
            listener.onFailed("customer-service chat is not available");
        }
    }

    /** With no chat service there is no conversation, so nothing is unread. */
    public void getMsgUnReadCountFromService(String accessId, String userName, String userId, HttpUnReadListen listener) {
        if (listener != null) {
            listener.onUnRead(0);
        }
    }
}
