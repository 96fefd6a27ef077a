// Stand-in for the 7moor customer-service chat SDK's com.moor.imkf.requesturl.RequestUrl, which
// picks the service's server group.
package com.moor.imkf.requesturl;

public class RequestUrl {
    public static final int TENCENT_REQUEST = 1;

    /** No request is ever sent here, so the choice has nothing to steer. */
    public static void setRequestBasic(int basic) {
    }
}
