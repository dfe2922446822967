/*
 * Stores files as objects in one S3 bucket and attaches a customer-supplied encryption key to
 * every content read, metadata read and write. The constructor makes sure the bucket exists, then
 * lists every object once to seed an in-memory used-space total. After that, putFile and
 * deleteFileByName adjust the total from object metadata instead of listing again. Size and
 * existence checks both go through metadata requests and treat any failure as absent or zero
 * bytes. The listing methods page through the whole bucket and filter keys on the client side with
 * a wildcard pattern, and a copy is a download streamed straight into an upload.
 */
package com.dravanix.storage;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.SSECustomerKey;
import com.dravanix.server.manager.quota.Quota;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.crypto.SecretKey;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.IOUtils;

@Log4j2
public class S3Storage implements IStorage
{
    private final String bucketName;
    private final AmazonS3 s3Client;
    /**
     * Built once from the constructor's key and attached to each get, metadata and put request; S3
     * needs the same key to read back objects written with it.
     */
    private final SSECustomerKey sseKey;

    /**
     * Running byte total shared across threads; accumulateAndGet on a BigInteger lets concurrent
     * puts and deletes add or subtract without losing updates.
     */
    private final AtomicReference<BigInteger> currentUsedSpace;

    @Getter
    @Setter
    private boolean locked;

    @Getter
    @Setter
    private Quota globalQuota;

    public S3Storage(AmazonS3 s3Client, SecretKey encryptionKey, String bucketName)
    {
        this.s3Client = s3Client;
        this.sseKey = new SSECustomerKey(encryptionKey);
        this.bucketName = bucketName;

        // Has to run before the used-space scan below, which lists this bucket.
        createBucket();

        this.currentUsedSpace = new AtomicReference<>(calculateCurrentUsedSpace());
    }

    private BigInteger calculateCurrentUsedSpace()
    {
        // The pattern "*" becomes a regex that matches every key, so this sums the whole bucket.
        return BigInteger.valueOf(getFileSizeSum("*"));
    }

    private void addUsedSpace(BigInteger bytesToAdd)
    {
        this.currentUsedSpace.accumulateAndGet(bytesToAdd, BigInteger::add);
    }

    private void freeUsedSpace(BigInteger bytesToRemove)
    {
        this.currentUsedSpace.accumulateAndGet(bytesToRemove, BigInteger::subtract);
    }

    @Override
    public boolean checkFileExists(String fileName)
    {
        // Existence is inferred from readable metadata, so a zero-length object counts. Any
        // metadata failure gives false.
        try {
            this.s3Client.getObjectMetadata(new GetObjectMetadataRequest(this.bucketName, fileName)
                    .withSSECustomerKey(sseKey));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void copyFile(String fromFileName, String toFileName)
    {
        // Read before the stream is opened; an unreadable source gives 0, which then becomes the
        // declared length of the upload.
        long fileSize = this.getFileSize(fromFileName);
        try (InputStream inputStream = this.getFile(fromFileName, null)) {
            this.putFile(toFileName, inputStream, fileSize);
            log.debug("Copied stored '{}' to '{}'.", fromFileName, toFileName);
        } catch (IOException e) {
            // IOExceptions, including those from closing the stream, are logged and not rethrown,
            // so the method returns normally.
            log.error("Could not put file named %s during copy operation".formatted(toFileName), e);
        }
    }

    @Override
    public byte[] getContentReferenceContent(String fileName) throws IOException
    {
        try (InputStream file = getFile(fileName, null)) {
            return IOUtils.toByteArray(file);
        }
    }

    @Override
    public void moveFile(String fromFileName, String toFileName)
    {
        throw new UnsupportedOperationException("S3 storage does not support a proper move method and is not needed since we have already a .bin file, when called from StorageManager");
    }

    @Override
    public long getFileSize(String fileName)
    {
        GetObjectMetadataRequest metaObject
                = new GetObjectMetadataRequest(this.bucketName, fileName)
                .withSSECustomerKey(sseKey);

        try {
            // Length comes from the object metadata; any failure, including a missing object, is
            // logged at info and reported as 0.
            return this.s3Client.getObjectMetadata(metaObject).getContentLength();
        } catch (Exception e) {
            log.info("Could not retrieve object metadata of file with name {}", fileName);

            return 0;
        }
    }

    @Override
    public void deleteFileByName(String fileName)
    {
        // A missing object returns early and leaves the used-space total unchanged.
        if (!checkFileExists(fileName)) {
            return;
        }

        // The size is read before the delete, because the metadata is gone afterwards.
        long fileSize = getFileSize(fileName);

        this.s3Client.deleteObject(bucketName, fileName);

        // Example: deleting a 100-byte object lowers the total by 100.
        freeUsedSpace(BigInteger.valueOf(fileSize));

        log.debug("Deleted file '{}' from S3 storage.", fileName);
    }

    @Override
    public InputStream getFile(String fileName, String storageSlotUuid)
    {
        GetObjectRequest getRequest = new GetObjectRequest(bucketName, fileName)
                .withSSECustomerKey(sseKey);

        log.debug("Loading '{}' from S3 storage", fileName);

        return s3Client.getObject(getRequest).getObjectContent();
    }

    @Override
    public void putFile(String name, InputStream input, long contentLength) throws IOException
    {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(contentLength);

        PutObjectRequest putRequest = new PutObjectRequest(bucketName, name, input, metadata)
                .withSSECustomerKey(sseKey);

        // Fetched before the put, because afterwards the metadata describes the new object;
        // overwriting 100 bytes with contentLength 40 adds 40 - 100 = -60, while a new name has
        // previous size 0 and adds the full 40.
        long previousSize = getFileSize(name);
        s3Client.putObject(putRequest);
        // The declared contentLength is what gets counted, not the bytes actually read from the
        // stream. The size of any object it replaces is taken off.
        addUsedSpace(BigInteger.valueOf(contentLength - previousSize));
        log.debug("Written #{} bytes of '{}' to S3 storage", contentLength, name);
    }

    /**
     * Package-visible sum of the sizes of all keys that match the wildcard; String.matches
     * requires the whole key to match.
     */
    long getFileSizeSum(String matcher)
    {
        long totalSize = 0;
        ListObjectsV2Request req = new ListObjectsV2Request().withBucketName(bucketName);
        ListObjectsV2Result result;

        // Example: "*.dat" becomes \Q\E.*\Q.dat\E; unlike MemoryStorage there is no subfolder
        // prefix, because keys here are the names themselves.
        String regex = ("\\Q" + matcher + "\\E").replace("*", "\\E.*\\Q");

        do {
            result = s3Client.listObjectsV2(req);

            totalSize += result.getObjectSummaries()
                    .stream()
                    .filter(summary -> summary.getKey().matches(regex))
                    .map(S3ObjectSummary::getSize)
                    .mapToLong(Long::longValue)
                    .sum();

            String token = result.getNextContinuationToken();
            // Each response carries a continuation token for the next page, and the loop stops
            // once a response is not truncated, so every page of the bucket is read.
            req.setContinuationToken(token);
        } while (result.isTruncated());
        return totalSize;
    }

    @Override
    public String[] getFileNames(String matcher)
    {
        Set<String> filesByMatcher = getFilesByMatcher(matcher);
        return Arrays.copyOf(filesByMatcher.toArray(), filesByMatcher.size(), String[].class);
    }

    @Override
    public String[] findAllStorageSlotUuids() {
        Set<String> storageSlotUuids = getFilesByMatcher("*.dat")
                .stream()
                .map(path -> path.replaceAll(".dat", ""))
                .collect(Collectors.toSet());
        return Arrays.copyOf(storageSlotUuids.toArray(), storageSlotUuids.size(), String[].class);
    }

    private Set<String> getFilesByMatcher(String matcher)
    {
        // Uses the same wildcard conversion as getFileSizeSum; the raw matching keys from all
        // pages are gathered into one set.
        String regex = ("\\Q" + matcher + "\\E").replace("*", "\\E.*\\Q");

        ListObjectsV2Request req = new ListObjectsV2Request().withBucketName(bucketName);

        ListObjectsV2Result result;
        Set<String> matchingKeys = new HashSet<>();

        do {
            result = s3Client.listObjectsV2(req);

            matchingKeys.addAll(result.getObjectSummaries()
                    .stream()
                    .map(S3ObjectSummary::getKey)
                    .filter(key -> key.matches(regex))
                    .collect(Collectors.toSet()));

            String token = result.getNextContinuationToken();
            req.setContinuationToken(token);
        } while (result.isTruncated());

        return matchingKeys;
    }

    @Override
    public long getUsedSpace()
    {
        // Returns the cached total rather than a fresh listing, so changes to the bucket made
        // outside this instance are not reflected.
        return this.currentUsedSpace.getAcquire().longValue();
    }

    @Override
    public String getTemporaryBinaryName(String currentName) {
        // Returns the name unchanged, so the temporary name and the final name are the same key.
        return currentName;
    }

    private void createBucket() {

        // An existing bucket is reused; a creation failure is only logged, so construction goes on
        // to the used-space scan.
        if (s3Client.doesBucketExistV2(this.bucketName)) {
            log.info("Bucket '{}' already exists", bucketName);
        } else {
            try {
                log.info("Creating bucket '{}'", bucketName);
                s3Client.createBucket(this.bucketName);
            } catch (AmazonS3Exception e) {
                log.error("Unable to create bucket '{}'", bucketName, e);
            }
        }
    }
}
