/* Stand-in for the S3 Transfer Utility's TransferObserver: reports one upload's state to its listener. */
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {
    private final int id;
    private final String bucket;
    private final String key;
    private TransferListener listener;
    private TransferState state = TransferState.IN_PROGRESS;
    private Exception error;

    TransferObserver(int id, String bucket, String key) {
        this.id = id;
        this.bucket = bucket;
        this.key = key;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    /** A listener set after the upload ended still hears how it ended. */
    public synchronized void setTransferListener(TransferListener listener) {
        this.listener = listener;
        if (state != TransferState.IN_PROGRESS) {
            report();
        }
    }

    synchronized void finish(TransferState state, Exception error) {
        this.state = state;
        this.error = error;
        if (listener != null) {
            report();
        }
    }

    private void report() {
        if (error != null) {
            listener.onError(id, error);
        }
        listener.onStateChanged(id, state);
    }
}
