/* Stand-in for the S3 SDK's CannedAccessControlList. */
package com.amazonaws.services.s3.model;

public enum CannedAccessControlList {
    PublicRead
}
