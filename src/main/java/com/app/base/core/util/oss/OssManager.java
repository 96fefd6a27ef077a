/*
 * Wraps one Alibaba Cloud OSS client, shared through a holder class, and runs object operations
 * against the "voice-memo" bucket. The constructor builds the client from a credentials URL, an
 * endpoint resource and a client configuration, and every method then uses that client.
 * objectExists, getPresignedUrl and the existence check inside deleteFile block the calling
 * thread. Upload, download, metadata and delete are asynchronous and report through OssCallback or
 * MetadataCallback. Their failure handlers pick one of three fixed messages from the client and
 * service exceptions. getPresignedUrl runs objectExists first, and deleteObject delegates to
 * deleteFile with no callback.
 */
package com.app.base.core.util.oss;

import android.text.TextUtils;
import android.util.Log;

import app.login.onepass.ApiConfig;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.multi.type.rcd.App;
import com.multi.type.rcd.R;

import java.io.FileOutputStream;

public class OssManager {
    /**
     * Log tag for most log lines here; deleteFile's success log uses its own literal tag instead.
     */
    public static final String TAG = "mAbowW\u0104mAbowW\u037c\u0104";
    /**
     * Set once in the constructor; every request method goes through this client.
     */
    public final OSS client;

    /**
     * The JVM initializes this holder class, and so builds INSTANCE, only on the first getInstance
     * call, and class initialization runs once even with concurrent callers.
     */
    public static class SingletonHolder {
        public static OssManager getInstance() {
            return SingletonHolder.INSTANCE;
        }

        public static final OssManager INSTANCE = new OssManager();
    }

    public static OssManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Reads App.getInstance() for both the endpoint string and the client context, so the first
     * getInstance call has to come after that application object is available.
     */
    public OssManager() {
        //获取临时访问凭证，获取阿里oss临时凭证
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(ApiConfig.baseUrl+ "api/androidSdk/get/temporaryVoucher");
        //endpoint，阿里oss服务地址（设置 oss_endpoint）
        String endpoint = App.getInstance().getString(R.string.oss_endpoint);
        // Up to 3 retries per request, and 15 * 1000 = 15000 ms for both connect and socket
        // timeouts; HTTP DNS is off, and CRC64 checking makes the SDK verify transferred data
        // against the server checksum.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setMaxErrorRetry(3);
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setHttpDnsEnable(false);
        conf.setCheckCRC64(true);
        // The credentials provider fetches temporary credentials from the URL built above, rather
        // than holding fixed keys in the app.
        client = new OSSClient(App.getInstance(), endpoint, credentialProvider, conf);
    }

    /**
     * 删除单个文件，不需要回调。
     */
    public void deleteObject(String object) {
        // With a null callback, deleteFile's null checks skip all reporting, so the caller never
        // learns whether the delete happened.
        deleteFile(object, null);
    }

    /**
     * 检查文件是否存在
     */
    public boolean objectExists(String fileName) {
        // A synchronous network call on the calling thread. False is returned both when the object
        // is absent and when either exception is caught, so false does not prove absence.
        try {
            boolean exist = client.doesObjectExist("voice-memo", fileName);
            if (exist) {
                Log.d(TAG, "object exist.");
                return true;
            } else {
                Log.d(TAG, "object does not exist.");
            }

        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            Log.e(TAG, e.getErrorCode());
            Log.e(TAG, e.getRequestId());
            Log.e(TAG, e.getHostId());
            Log.e(TAG, e.getRawMessage());
        }
        return false;
    }

    /**
     * 得到文件的签名URL
     */
    public String getPresignedUrl(String fileName) {
        // Stays null when the object is absent, when the existence check fails, or when signing
        // throws ClientException, so callers must handle a null result.
        String presignedUrl = null;
        try {
            if (objectExists(fileName)) {
                // 获取指定过期时间的签名URL
                // 设置URL过期时间为24小时。
                long expire = 24 * 60 * 60L;
                // The expiry is in seconds: 24 * 60 * 60 = 86400, so the link works for one day
                // after signing.
                presignedUrl = client.presignConstrainedObjectURL("voice-memo", fileName, expire);
            }
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return presignedUrl;
    }

    /**
     * 上传文件
     */
    public void uploadFile(String fileName, String filePath, OssCallback callback) {
        // fileName becomes the object key in the bucket, and filePath is the local file whose
        // contents are sent.
        PutObjectRequest put = new PutObjectRequest("voice-memo", fileName, filePath);

        // Progress is only logged; the OssCallback gets no progress events.
        put.setProgressCallback((request, currentSize, totalSize) -> {
            // 上传进度回调
            Log.d(TAG, "currentSize: " + currentSize + " totalSize: " + totalSize);
        });

        // Returns at once; the outcome arrives later in this anonymous callback, and a null
        // OssCallback means nothing is reported.
        client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d(TAG, "UploadSuccess");
                Log.d(TAG, result.getETag());
                Log.d(TAG, result.getRequestId());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                // The message starts as the generic one; a client exception replaces it, and a
                // service exception replaces that, so when both are set the service message wins.
                String msg = "请求异常！";
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                    msg = "客户端异常，请检查网络是否正常！";
                }

                if (serviceException != null) {
                    // 服务异常。
                    Log.e(TAG, serviceException.getErrorCode());
                    Log.e(TAG, serviceException.getRequestId());
                    Log.e(TAG, serviceException.getHostId());
                    Log.e(TAG, serviceException.getRawMessage());
                    msg = "服务端异常，请联系客服！";
                }
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }

    /**
     * 下载到本地
     */
    public void downloadFile(String fileName, String localPath, OssCallback callback) {
        // Reads the whole object into memory, then writes it to localPath in one go.
        GetObjectRequest get = new GetObjectRequest("voice-memo", fileName);

        client.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                long length = result.getContentLength();
                // A reported length of zero or less goes straight to the failure branch below, so
                // an empty object counts as a failed download.
                if (length > 0) {
                    // Sized to the full reported content length, so the entire object is held in
                    // memory before writing.
                    byte[] buffer = new byte[(int) length];
                    int readCount = 0;
                    while (readCount < length) {
                        try {
                            // read may return fewer bytes than asked, so the offset advances by
                            // what was actually read until length is reached; an early end of
                            // the stream stops the loop.
                            int read = result.getObjectContent().read(buffer, readCount, (int) length - readCount);
                            if (read < 0) break;
                            readCount += read;
                        } catch (Exception e) {
                            e.printStackTrace();
                            OSSLog.logInfo(e.toString());
                            break;
                        }
                    }
                    // A stream that ended early or threw leaves readCount short. For example, 600
                    // of 1000 bytes gives a failure and no file is written.
                    if (readCount < length) {
                        callback.onFailure("下载云文件失败！");
                        return;
                    }
                    try {
                        // Opening the stream creates or truncates the file at localPath, so any
                        // earlier contents are replaced.
                        FileOutputStream fout = new FileOutputStream(localPath);
                        fout.write(buffer);
                        fout.close();
                        // This path and the failure calls above it use callback without a null
                        // check, unlike onFailure below, so downloadFile needs a non-null
                        // callback.
                        callback.onSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        OSSLog.logInfo(e.toString());
                        callback.onFailure("下载云文件到本地保存失败！");

                    }
                } else {
                    // Reached for a zero or negative content length, so no file is created.
                    callback.onFailure("下载云文件失败！");
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                // Same precedence as in uploadFile: a service exception's message overrides a
                // client exception's, and both override the generic one.
                String msg = "请求异常！";
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                    msg = "客户端异常，请检查网络是否正常！";
                }

                if (serviceException != null) {
                    // 服务异常。
                    Log.e(TAG, serviceException.getErrorCode());
                    Log.e(TAG, serviceException.getRequestId());
                    Log.e(TAG, serviceException.getHostId());
                    Log.e(TAG, serviceException.getRawMessage());
                    msg = "服务端异常，请联系客服！";
                }
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }

    /**
     * 获取文件的一些信息
     */
    public void getObjectMetadata(String fileName, MetadataCallback callback) {
        // A HEAD request returns only the object's headers as metadata, not its content.
        HeadObjectRequest head = new HeadObjectRequest("voice-memo", fileName);

        client.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                // Content length and type are logged here; the caller receives the whole metadata
                // object.
                Log.d(TAG, "object Size: " + result.getMetadata().getContentLength());
                Log.d(TAG, "object Content Type: " + result.getMetadata().getContentType());
                if (callback != null) {
                    callback.onSuccess(result.getMetadata());
                }
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                // Same message precedence as the other failure handlers: the service message wins
                // over the client message.
                String msg = "请求异常！";
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                    msg = "客户端异常，请检查网络是否正常！";
                }

                if (serviceException != null) {
                    // 服务异常。
                    Log.e(TAG, serviceException.getErrorCode());
                    Log.e(TAG, serviceException.getRequestId());
                    Log.e(TAG, serviceException.getHostId());
                    Log.e(TAG, serviceException.getRawMessage());
                    msg = "服务端异常，请联系客服！";
                }
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }

    /**
     * 删除单个文件
     */
    public void deleteFile(String fileName, OssCallback callback) {
        // Null or empty names, and objects the check finds absent, are reported as success at once
        // with no delete request. For example, deleteFile("", cb) calls cb.onSuccess immediately.
        // The existence check itself blocks the calling thread.
        try {
            if (TextUtils.isEmpty(fileName) || !client.doesObjectExist("voice-memo", fileName)) {
                if (callback != null) callback.onSuccess();
                return;
            }
        } catch (ClientException | ServiceException e) {
            // A failed check does not mean the object is absent: the delete request below runs and
            // reports the outcome.
        }
        // 构造删除请求。
        DeleteObjectRequest delete = new DeleteObjectRequest("voice-memo", fileName);

        // Only reached when the object existed at check time or the check failed; the delete
        // itself is asynchronous.
        client.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            // Also reached when the object was already gone by the time the delete ran.
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                // 删除成功或已删除。
                Log.d("asyncDeleteObject", "success!");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            // Any failure of the delete request itself lands here, including one that follows a
            // failed existence check.
            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // 处理错误。
                String msg = "请求异常！";
                // 请求异常。
                if (clientException != null) {
                    // 本地异常如网络异常等。
                    clientException.printStackTrace();
                    // A service exception below overrides this message when both exceptions are
                    // set.
                    msg = "客户端异常，请检查网络是否正常！";
                }

                if (serviceException != null) {
                    // 服务异常。
                    Log.e(TAG, serviceException.getErrorCode());
                    Log.e(TAG, serviceException.getRequestId());
                    Log.e(TAG, serviceException.getHostId());
                    Log.e(TAG, serviceException.getRawMessage());
                    msg = "服务端异常，请联系客服！";
                }
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }
}
