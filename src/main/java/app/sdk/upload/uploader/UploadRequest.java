/*
 * Holds an upload's URL, body bytes, and sync, compression and tag settings, filled in through a
 * mutable Builder that copies its fields into a new request on build.
 */
package app.sdk.upload.uploader;

public class UploadRequest {

    /**
     * Only url, body and compressed have setters; sync and tag must be set through the public
     * fields before build.
     */
    public static class Builder {
        public String url;
        public byte[] body;
        public boolean sync;
        public boolean compressed;
        public String tag;

        public Builder setBody(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public UploadRequest build() {
            UploadRequest req = new UploadRequest();
            req.url = url;
            req.tag = tag;
            req.sync = sync;
            req.compressed = compressed;
            // The body array reference is shared, so later changes to it show in the built
            // request.
            req.body = body;
            return req;
        }

        public Builder setCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }
    }

    public byte[] body;

    public boolean sync;
    public String url;
    public boolean compressed;
    public String tag;


    public String getUrl() {
        return url;
    }


    public byte[] getBody() {
        return body;
    }

    public boolean isCompressed() {
        return compressed;
    }

}
