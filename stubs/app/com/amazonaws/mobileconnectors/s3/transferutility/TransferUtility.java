/*
 * Stand-in for the S3 Transfer Utility: an upload PUTs the file to the S3 stand-in's URL (see
 * AmazonS3Client.getResourceUrl) on a background thread.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class TransferUtility {
    private static int nextId = 1;
    private final AmazonS3Client s3Client;

    private TransferUtility(AmazonS3Client s3Client) {
        this.s3Client = s3Client;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The ACL is ignored and no progress is ever reported; the real utility applies the canned ACL
     * and calls onProgressChanged as bytes are sent.
     */
    public TransferObserver upload(String bucket, String key, final File file, CannedAccessControlList acl) {
        final TransferObserver observer = new TransferObserver(nextId++, bucket, key);
        final String url = s3Client.getResourceUrl(bucket, key);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("PUT");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "image/jpeg");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(Files.readAllBytes(file.toPath()));
                    }
                    if (conn.getResponseCode() / 100 != 2) {
                        throw new IllegalStateException("Upload failed: HTTP " + conn.getResponseCode());
                    }
                    observer.finish(TransferState.COMPLETED, null);
                } catch (Exception e) {
                    observer.finish(TransferState.FAILED, e);
                }
            }
        }).start();
        return observer;
    }

    public static class Builder {
        private AmazonS3Client s3Client;

        /**
         * The context and configuration are dropped here, while the real builder needs a context
         * to run transfers.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3Client) {
            this.s3Client = s3Client;
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(s3Client);
        }
    }
}
