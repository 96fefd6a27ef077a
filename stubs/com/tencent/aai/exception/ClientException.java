// Stand-in for the Tencent Cloud speech SDK's com.tencent.aai.exception.ClientException: a failure
// on the device side (microphone, audio reading).
package com.tencent.aai.exception;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }
}
