package b6H9UCu108b6H9UCu7a3u108.XAk8Nu112XAk8Nu910u112.fmTLldu100fmTLldu3eeu100.fmTLldu100fmTLldu3eeu100.NzYC8u10eNzYC8u43eu10e.rIDZou116rIDZou740u116;

import com.alibaba.sdk.android.oss.model.ObjectMetadata;

/**
 * Completion callback for a metadata lookup; onSuccess receives the object metadata taken from the
 * head request.
 */
public interface MetadataCallback {
    void onSuccess(ObjectMetadata metadata);

    void onFailure(String message);
}
