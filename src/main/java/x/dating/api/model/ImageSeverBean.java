package x.dating.api.model;

/**
 * The S3 store of the system settings: bucket, region name (such as "us-east-1") and the keys
 * FileUploadUtils signs with.
 */
public class ImageSeverBean {
    private String bucket;
    private String region;
    private String accessKey;
    private String secretKey;

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
