/*
 * Callback for an object-metadata lookup: metadata on success, message on failure.
 */
package com.app.base.core.util.oss;

import com.alibaba.sdk.android.oss.model.ObjectMetadata;

public interface MetadataCallback {
    void onSuccess(ObjectMetadata metadata);

    void onFailure(String message);
}
