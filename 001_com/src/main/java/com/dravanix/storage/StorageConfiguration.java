/*
 * Spring configuration that builds the storage backends, the global quota and the storage manager
 * from application properties. storages() creates an S3 client and storage when AWS is enabled,
 * always creates the disk storage, and picks which of them go into the list, storing both in
 * fields. storage() reads those fields, so it must run after storages(). Both backends get their
 * encryption key from secretStorageKey(), which falls back to the config manager. storageManager()
 * receives the list together with the quota bean.
 */
package com.dravanix.storage;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.manager.quota.Quota;
import com.dravanix.server.manager.storage.StorageManager;
import com.dravanix.util.CryptoUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration
public class StorageConfiguration {

    @Value("${dravanix.storage.home}") private Path storageHome;

    @Value("${dravanix.aws.enabled}") private boolean awsEnabled;
    @Value("${dravanix.aws.migrate}") private boolean awsMigrate;
    @Value("${dravanix.aws.bucket.name}") private String bucketName;
    @Value("${dravanix.aws.credentials.accessKey}") private String accessKey;
    @Value("${dravanix.aws.credentials.secretKey}") private String secretAwsKey;
    @Value("${dravanix.aws.region.static}") private String region;
    @Value("${dravanix.aws.endpoint}") private String endpoint;
    @Value("${dravanix.storage.external.secretkey}") private String externalStorageKey;

    /**
     * Both backend fields stay null until storages() runs; storage() returns one of them directly.
     */
    private S3Storage s3Storage;

    private DiskStorage diskStorage;

    private IConfigManager configManager;

    /**
     * Uses the passed credentials and region but always takes the endpoint from the field;
     * path-style access keeps the bucket in the URL path rather than the host name.
     */
    private AmazonS3 amazonS3(String acc, String sec, String reg){
        ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setSignerOverride("AWSS3V4SignerType");
        clientConfig.setUseTcpKeepAlive(true);

        // This is a JVM-wide system property, so it turns off PutObject MD5 validation for every
        // S3 client in the process, not only this one.
        System.setProperty("com.amazonaws.services.s3.disablePutObjectMD5Validation", "true");
        BasicAWSCredentials credentials = new BasicAWSCredentials(acc, sec);
        AmazonS3 defaultS3Client = AmazonS3ClientBuilder.standard()
            .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, reg))
            .withPathStyleAccessEnabled(true)
            .withClientConfiguration(clientConfig)
            .withCredentials(new AWSStaticCredentialsProvider(credentials)).build();
            return defaultS3Client;
    }

    @Bean
    public Quota globalQuota(@Value("${dravanix.storage.globalQuota.enabled}") boolean globalQuotaEnabled,
        @Value("${dravanix.storage.globalQuota}") String globalQuota) {

        Quota quota = new Quota();
        // When enabled, the quota string is parsed by Quota; when disabled, -1 bytes is stored
        // instead.
        if (globalQuotaEnabled) {
            quota.setQuotaAsString(globalQuota);
        } else {
            // Negative is handled as Infinity
            quota.setQuotaAsBytes(-1L);
        }
        return quota;
    }

    /**
     * Key precedence: a non-empty external key property, then the value stored in the config
     * manager, then a fresh 256-bit AES key, which is saved under the same name it is looked up
     * by.
     */
    protected SecretKey secretStorageKey() {
        SecretKey key;
        // StringUtils.isNotEmpty treats both null and "" as absent, so either one falls through to
        // the config manager.
        if (StringUtils.isNotEmpty(externalStorageKey)) {
            key = CryptoUtil.convertAesKeyStringToSecretKey(externalStorageKey);
        } else {
            key = (SecretKey) configManager.findValue("dravanix.storage.secretkey");
        }
        // Also reached when the external key string is set but converts to null.
        if (key == null) {
            key = CryptoUtil.getInstance().generateRandomAESKey(256);
            configManager.saveValue("dravanix.storage.secretkey", key);
        }
        return key;
    }

    /**
     * @param accessKey the accessKey to set
     */
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * @param awsEnabled the awsEnabled to set
     */
    public void setAwsEnabled(boolean awsEnabled) {
        this.awsEnabled = awsEnabled;
    }

    /**
     * @param awsMigrate the awsMigrate to set
     */
    public void setAwsMigrate(boolean awsMigrate) {
        this.awsMigrate = awsMigrate;
    }

    /**
     * @param bucketName the bucketName to set
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * @param configManager the configManager to set
     */
    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * @param diskStorage the diskStorage to set
     */
    public void setDiskStorage(DiskStorage diskStorage) {
        this.diskStorage = diskStorage;
    }

    /**
     * @param endpoint the endpoint to set
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * @param externalStorageKey the externalStorageKey to set
     */
    public void setExternalStorageKey(String externalStorageKey) {
        this.externalStorageKey = externalStorageKey;
    }

    /**
     * @param region the region to set
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * @param s3Storage the s3Storage to set
     */
    public void setS3Storage(S3Storage s3Storage) {
        this.s3Storage = s3Storage;
    }

    /**
     * @param secretAwsKey the secretAwsKey to set
     */
    public void setSecretAwsKey(String secretAwsKey) {
        this.secretAwsKey = secretAwsKey;
    }

    /**
     * @param storageHome the storageHome to set
     */
    public void setStorageHome(Path storageHome) {
        this.storageHome = storageHome;
    }

    @Bean
    @DependsOn("storages")
    public IStorage storage() {
        if (awsEnabled) {
            return s3Storage;
        }
        if (storageHome != null) {
            return diskStorage;
        }
        throw new IllegalStateException("Neither S3 Storage, nor Disk Storage could be initialized.");
    }

    /**
     * The manager receives the list in the order storages() built it, so in migrate mode disk
     * comes before S3.
     */
    @Bean
    public StorageManager storageManager(@Qualifier("globalQuota") Quota globalQuota, @Qualifier("storages") List<IStorage> storages) {
        StorageManager storageManager = new StorageManager(storages);
        storageManager.setGlobalQuota(globalQuota);
        return storageManager;
    }

    @Bean
    public List<IStorage> storages() throws IOException {

        List<IStorage> storages = new ArrayList<>();

        // secretStorageKey() is called once per backend, twice in total when AWS is enabled.
        if (awsEnabled) {
            s3Storage = new S3Storage(amazonS3(accessKey, secretAwsKey, region), secretStorageKey(), bucketName);
        }
        // The disk storage is built even when only S3 ends up in the list, and even when
        // storageHome is null.
        diskStorage = new DiskStorage(storageHome, secretStorageKey());

        // Example cases: AWS enabled with migrate gives [disk, s3]; AWS enabled without migrate
        // gives [s3]; AWS disabled with a storage home gives [disk]; AWS disabled and no home
        // throws.
        if (awsEnabled && awsMigrate) {
            storages.add(diskStorage);
            storages.add(s3Storage);
        } else if (awsEnabled) {
            storages.add(s3Storage);
        } else if (storageHome != null) {
            storages.add(diskStorage);
        } else {
            throw new IllegalStateException("Neither S3 Storage, nor Disk Storage could be initialized.");
        }

        return storages;
    }
}
