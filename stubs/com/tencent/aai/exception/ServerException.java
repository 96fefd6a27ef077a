// Stand-in for the Tencent Cloud speech SDK's com.tencent.aai.exception.ServerException: a failure
// reported by the recognition server. No server is used here, so none is ever raised.
package com.tencent.aai.exception;

public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }
}
