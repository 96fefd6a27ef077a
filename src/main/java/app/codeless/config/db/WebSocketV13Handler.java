package app.codeless.config.db;

import com.tendcloud.tenddata.as;
import com.tendcloud.tenddata.at;

public class WebSocketV13Handler extends at {

    public WebSocketV13Handler() {
    }

    @Override
    public as.b DcQcEIĂDcQcEIහĂ(WebSocketFrame responseFrame) {
        // Matches only frames whose protocol version is exactly 13.
        int protocolVersion = at.SytRzĝSytRz้ĝ(responseFrame);
        if (protocolVersion == 13) {
            return as.b.MATCHED;
        } else {
            return as.b.NOT_MATCHED;
        }
    }

    @Override
    public as YS75ZjĔYS75ZjिĔ() {
        return new WebSocketV13Handler();
    }

    @Override
    public HandshakeRequest mAbowWĄmAbowWͼĄ(HandshakeRequest originalRequest) {
        // After the superclass prepares the request, it is tagged with WebSocket version 13 and
        // the same object is returned.
        super.mAbowWĄmAbowWͼĄ(originalRequest);
        originalRequest.addHeader("Sec-WebSocket-Version", "13");
        return originalRequest;
    }
}
