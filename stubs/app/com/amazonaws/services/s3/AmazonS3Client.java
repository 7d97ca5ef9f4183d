/*
 * Stand-in for the S3 client: storage can't be reached here, so objects live on the backend
 * stand-in under /s3/<bucket>/<key> (the system property valvotra.backend names it).
 */
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client {

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider, Region region) {
    }

    public String getResourceUrl(String bucketName, String key) {
        return System.getProperty("valvotra.backend", "https://s3.example") + "/s3/" + bucketName + "/" + key;
    }
}
