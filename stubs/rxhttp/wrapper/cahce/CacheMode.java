// Stand-in for RxHttp's CacheMode (rxhttp is not served).
package rxhttp.wrapper.cahce;

/**
 * RxHttp has more cache modes; only these two exist here.
 */
public enum CacheMode {
    ONLY_NETWORK,
    REQUEST_NETWORK_FAILED_READ_CACHE
}
