/*
 * Antivirus review provider backed by a ClamAV server whose address, port, activation flag and
 * size limit come from configuration. initialize opens the client connection; if that fails the
 * client stays null, and later scans fail and go through the shared error handling.
 * checkDeliveryShare scans every within-limit file of a share and returns 1 on the first result
 * that is not OK. doFileReview scans one stream on behalf of checkFile. Any ClamAV result other
 * than OK is treated as a virus.
 */
package com.dravanix.server.manager.review;

import static com.dravanix.server.manager.review.IReviewManager.FileReviewResult.REVIEW_SUCCESSFUL;
import static com.dravanix.server.manager.review.IReviewManager.FileReviewResult.VIRUS_DETECTED;

import com.dravanix.model.IShare;
import com.dravanix.server.manager.review.IReviewManager.FileReviewResult;
import com.dravanix.server.manager.review.client.AntivirusScanException;
import com.dravanix.server.manager.review.client.clamav.ClamAVClient;
import com.dravanix.server.manager.share.StorageInputStreamIterator;
import com.dravanix.storage.StorageInputStream;
import com.dravanix.util.FileUtil;

import java.io.IOException;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

import xyz.capybara.clamav.ClamavException;
import xyz.capybara.clamav.commands.scan.result.ScanResult;

@Component
@Setter
@Getter
@Log4j2
public class ClamAVReviewProvider extends AbstractAVReviewProvider {
    /**
     * Set by initialize; stays null if the connection fails, and both scan paths then end in their
     * error handling.
     */
    private ClamAVClient clamavClient;
    @Value("${dravanix.reviewing.provider.clamav.address}")
    private String address;
    @Value("${dravanix.reviewing.provider.clamav.port}")
    private int port;
    @Value("${dravanix.reviewing.provider.clamav.activated}")
    private boolean activated;
    @Getter
    @Value("${dravanix.reviewing.provider.clamav.max.filesize}")
    private String maxFileSizeString;

    @Override
    public int checkDeliveryShare(IShare share) {
        // Files above this limit are left out of the share scan rather than failing it.
        long maxFileSizeBytes = FileUtil.parseToBytes(maxFileSizeString);
        StorageInputStreamIterator fileContentAsStreams = getFilesContentAsStreams(share, maxFileSizeBytes);
        while (fileContentAsStreams.hasNext()) {
            try (StorageInputStream storageInputStream = fileContentAsStreams.next()) {
                // Throwing inside the try routes a missing connection to the same catch, so
                // handleException decides between 99 and 0.
                if (clamavClient == null) {
                    throw new IOException("Not connected to ClamAV server " + address + ":" + port + ".");
                }
                ScanResult scanResult = clamavClient.scan(storageInputStream);
                // Any result that is not OK returns 1, not only a named virus; the stream is still
                // closed by try-with-resources.
                if (!(scanResult instanceof ScanResult.OK)) {
                    Resource resource = storageInputStream.getResource();
                    log.warn("Virus found in file '{}' of share [{}]. Scan result is {}.",
                            resource.getFilename(),
                            share.getUuid(),
                            scanResult);
                    return 1;
                }
            } catch (ClamavException | IOException e) {
                // The first failing file ends the scan of the whole share.
                return handleException(e, share);
            }
        }
        log.info("No virus found using {} for share [{}].",
                this.getClass().getSimpleName(),
                share.getUuid());
        // 0 is returned both when every file passed and when the share had no file within the size
        // limit.
        return 0;
    }

    /**
     * Gives handleException's log line either the not-connected address or the server statistics.
     */
    @Override
    protected String getScanStatus() {
        if (clamavClient == null) {
            return "Not connected to ClamAV server " + address + ":" + port + ".";
        }
        return clamavClient.getStats();
    }

    @Override
    public void initialize() {
        // Connection errors are only logged, so the method returns normally and leaves the client
        // null.
        try {
            clamavClient = new ClamAVClient(address, port);
            log.info("Connected to ClamAV server {}, ClamAV version {}.", clamavClient.getServer(), clamavClient.getVersion());
        } catch (ClamavException e) {
            log.error("Could not connect to ClamAV server. Tried to connect to {}:{}.",
                    address,
                    port,
                    e);
        }
    }


    @Override
    public FileReviewResult doFileReview(StorageInputStream storageInputStream, String fileUuid)
            throws AntivirusScanException {
        String providerName = getProviderName();
        try {
            // With no client this call throws NullPointerException, which the broad catch also
            // wraps into AntivirusScanException.
            ScanResult scanResult = clamavClient.scan(storageInputStream);
            if (!(scanResult instanceof ScanResult.OK)) {
                log.warn("Virus found using {} for file [{}]. Scan result is {}",
                        providerName,
                        fileUuid,
                        scanResult);
                return VIRUS_DETECTED;
            }
        } catch (Exception e) {
            // Wrapping every exception lets checkFile apply the block-or-accept setting the same
            // way for all failures.
            throw new AntivirusScanException(providerName + " failed to scan input stream!", e);
        }
        return REVIEW_SUCCESSFUL;
    }
}
