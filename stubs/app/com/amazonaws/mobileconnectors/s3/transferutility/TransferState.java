/* Stand-in for the S3 Transfer Utility's TransferState. */
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS, COMPLETED, FAILED
}
