/*
 * Streams an HTTP response body into a destination file, reports progress each time the whole
 * percentage changes, and lets a caller cancel mid-transfer through a volatile flag.
 * sendResponseMessage requires exactly one Content-Type header and an entity, recreates the file,
 * and copies the stream in 8192-byte chunks before choosing success or failure. Each outcome goes
 * both to the optional OldCallBack, called directly, and to the base handler through
 * FAILURE_MESSAGE or sendSuccessMessage.
 */
package com.loopj.android.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public class DownloadHttpResponseHandler extends AsyncHttpResponseHandler {

    private File mDestFile;
    /**
     * Last reported percentage, so progress callbacks fire only when the whole percent changes; it
     * is never reset, so it carries over between downloads on the same instance.
     */
    private long mProgress;
    /**
     * Checked by the copy loop after each chunk is read; volatile so that a false written from
     * another thread is seen there.
     */
    private volatile boolean flag = true;

    private Object tag;
    private OldCallBack mOldCallBack = null;

    public static interface OldCallBack {
        void onFailure(Throwable error, String responseBody);

        void onProgressUpdate(long totalSize, long currentSize);

        void onSuccess(int statusCode, String filePath);
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * The argument becomes the flag as is: pass false to stop the download and true to allow it.
     */
    public void stopDownload(boolean state) {
        this.flag = state;
    }

    public boolean isFlag() {
        return this.flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public DownloadHttpResponseHandler(File file) {
        this.mDestFile = file;
    }

    @Override
    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        Header[] contentTypeHeaders = response.getHeaders("Content-Type");
        byte[] responseBody = null;
        // Zero or several Content-Type headers fail the response before the file is touched.
        if (contentTypeHeaders.length != 1) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), "None, or more than one, Content-Type Header found!"), responseBody);
        } else {
            BufferedOutputStream fileOutputStream = null;
            try {
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    sendFailureMessage(new Throwable("没有获取到数据流"), (byte[]) null);
                    return;
                } else {
                    File parent = this.mDestFile.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // An existing file is deleted and recreated, so each download starts from an
                    // empty file rather than appending.
                    if (!this.mDestFile.exists()) {
                        this.mDestFile.createNewFile();
                    } else {
                        this.mDestFile.delete();
                        this.mDestFile.createNewFile();
                    }
                    BufferedInputStream fileInputStream = new BufferedInputStream(entity.getContent());
                    byte[] bytes = new byte[8192];
                    fileOutputStream = new BufferedOutputStream(new FileOutputStream(this.mDestFile));
                    // A stop takes effect only at the next chunk read, and the partly written file
                    // stays on disk.
                    while (true) {
                        int len = fileInputStream.read(bytes);
                        if (len == -1) {
                            break;
                        } else if (!isFlag()) {
                            sendFailureMessage(new Throwable("终止下载"), "用户终止下载");
                            break;
                        } else {
                            fileOutputStream.write(bytes, 0, len);
                            fileOutputStream.flush();
                            // The percentage uses the file's on-disk length, which tracks the
                            // bytes written because each chunk is flushed first; for example,
                            // 409600 of 819200 bytes gives 100*409600/819200 = 50.
                            long totalLength = entity.getContentLength();
                            long receivedLength = this.mDestFile.length();
                            long progress = (100 * receivedLength) / totalLength;
                            if (this.mProgress != progress) {
                                onProgressUpdate(totalLength, receivedLength);
                                this.mProgress = progress;
                            }
                        }
                    }
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The status is checked only after the body is saved, so a response of 300 or
                // higher still overwrites the file before its failure is sent. A stopped download
                // sends no success here, because its failure was already sent inside the loop.
                if (status.getStatusCode() >= 300) {
                    sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
                } else if (isFlag()) {
                    if (this.mOldCallBack != null) {
                        this.mOldCallBack.onSuccess(status.getStatusCode(), this.mDestFile.getPath());
                    }
                    sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), this.mDestFile.getPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                sendFailureMessage(e, (byte[]) null);
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            } catch (Throwable error) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
                throw error;
            }
        }
    }

    /**
     * Called directly from the copy loop, not posted as a message, so the old callback receives
     * progress on whatever thread runs sendResponseMessage.
     */
    public void onProgressUpdate(long total, long current) {
        if (this.mOldCallBack != null) {
            this.mOldCallBack.onProgressUpdate(total, current);
        }
    }

    @Override
    protected void sendFailureMessage(Throwable e, String responseBody) {
        if (this.mOldCallBack != null) {
            this.mOldCallBack.onFailure(e, responseBody);
        }
        // FAILURE_MESSAGE carries the error and body for the failure handler; the old callback, if
        // set, is told first.
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{e, responseBody}));
    }

    @Override
    protected void sendFailureMessage(Throwable e, byte[] responseBody) {
        if (this.mOldCallBack != null) {
            this.mOldCallBack.onFailure(e, responseBody == null ? null : new String(responseBody));
        }
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{e, responseBody}));
    }

    public OldCallBack getmOldCallBack() {
        return this.mOldCallBack;
    }

    public void setmOldCallBack(OldCallBack mOldCallBack) {
        this.mOldCallBack = mOldCallBack;
    }
}
