/*
 * Callback for an OSS operation that reports only success or a failure message.
 */
package com.app.base.core.util.oss;

public interface OssCallback {
    void onSuccess();

    void onFailure(String message);
}
