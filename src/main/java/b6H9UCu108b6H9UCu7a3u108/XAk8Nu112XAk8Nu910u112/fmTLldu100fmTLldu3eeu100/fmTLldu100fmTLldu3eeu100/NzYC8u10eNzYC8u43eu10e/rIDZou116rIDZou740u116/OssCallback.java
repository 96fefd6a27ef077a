package b6H9UCu108b6H9UCu7a3u108.XAk8Nu112XAk8Nu910u112.fmTLldu100fmTLldu3eeu100.fmTLldu100fmTLldu3eeu100.NzYC8u10eNzYC8u43eu10e.rIDZou116rIDZou740u116;

/**
 * Completion callback for an upload, download or delete; onFailure receives a user-facing message,
 * not the exception.
 */
public interface OssCallback {
    void onSuccess();

    void onFailure(String message);
}
