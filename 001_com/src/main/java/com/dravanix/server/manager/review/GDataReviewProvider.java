/*
 * Scans share files and single file streams with a GData web client, turning each verdict into the
 * review codes or per-file outcomes that the review manager uses. checkDeliveryShare walks the
 * share's file streams one at a time, times each scan and stops at the first positive verdict.
 * Failures go through handleException, which maps connection and timeout errors to a
 * not-yet-reviewed result. initialize runs a health and version probe only when the health check
 * flag is set, and every scan uses the one injected web client service.
 */
package com.dravanix.server.manager.review;

import com.dravanix.model.IShare;
import com.dravanix.server.manager.review.client.AntivirusScanException;
import com.dravanix.server.manager.review.client.gdata.GDataWebClientService;
import com.dravanix.server.manager.review.client.gdata.Verdict;
import com.dravanix.server.manager.share.StorageInputStreamIterator;
import com.dravanix.storage.StorageInputStream;
import com.dravanix.util.FileUtil;

import io.netty.handler.timeout.TimeoutException;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClientRequestException;

/**
 * The GDataReviewProvider is an IReviewProvider that uses GData to check the share/file content.
 */
@Getter
@Log4j2
@Component
public class GDataReviewProvider extends AbstractAVReviewProvider {

  @Value("${dravanix.reviewing.provider.gdata.activated}")
  private boolean activated;

  /**
   * Kept as text and parsed to bytes by FileUtil.parseToBytes on every share check, so a value set
   * through the setter takes effect on the next check.
   */
  @Value("${dravanix.reviewing.provider.gdata.max.filesize}")
  private String maxFileSizeString;

  /**
   * When false, initialize does nothing and no health or version request is made.
   */
  @Value("${dravanix.reviewing.provider.gdata.healthcheck.enabled}")
  private boolean healthCheckEnabled;

  private GDataWebClientService gDataWebClientService;

  @Override
  public int checkDeliveryShare(final IShare share) {
    // The parsed byte limit goes to the iterator along with the share, and the loop below then
    // scans one stream per pass.
    StorageInputStreamIterator filesContentAsStreams = this.getFilesContentAsStreams(share,
        FileUtil.parseToBytes(maxFileSizeString));

    final String uuid = share.getUuid();
    while (filesContentAsStreams.hasNext()) {
      // try-with-resources closes each stream after its scan, also when the method returns early
      // on a virus or an exception.
      try (StorageInputStream storageInputStream = filesContentAsStreams.next()) {
        final Resource resource = storageInputStream.getResource();

        // Only the verdict call is timed, and the elapsed milliseconds feed the throughput figure
        // in both log lines.
        final StopWatch scanTime = StopWatch.createStarted();
        final Verdict scanResult = this.gDataWebClientService.getVerdict(resource);
        scanTime.stop();

        final long filesizeInBytes = resource.contentLength();
        // The first positive verdict ends the loop with code 1, so later files of the share are
        // never scanned.
        if (scanResult.isVerdictPositive()) {
          log.warn("Virus found in file '{}' of share [{}] ({} bytes). Scan result is {}. ({})",
              resource.getFilename(), uuid, filesizeInBytes, scanResult,
              calculateMegabytePerSecond(filesizeInBytes, scanTime.getTime()));
          return IReviewManager.BLOCKED_BY_VIRUS_SCANNER;
        }
        log.info(
            "No Virus found in file '{}' of share [{}] ({} bytes). Scan result is {}. ({})",
            resource.getFilename(), uuid, filesizeInBytes, scanResult,
            calculateMegabytePerSecond(filesizeInBytes, scanTime.getTime()));
      } catch (Exception e) {
        // A failure while opening the stream, scanning or reading the content length ends the
        // whole share check with the code chosen by handleException.
        return handleException(e, share);
      }
    }
    // Reached only when no stream gave a positive verdict, including a share with no streams; 0
    // means not blocked.
    log.info("No virus found using {} for share [{}].", this.getClass().getSimpleName(), uuid);
    return 0;
  }

  @Override
  protected int handleException(Exception e, IShare share) {
    // A request failure or Netty timeout returns -1, which ReviewManager.reviewShare treats as
    // leaving the share result and state unchanged.
    if (e instanceof WebClientRequestException || e instanceof TimeoutException) {
      log.warn(
          "GData server did not respond within defined time."
              + " Check GData response timeout settings or network connection."
              + " Review result for share [{}] is set to state 'NOT YET REVIEWED'",
          share.getUuid(), e);

      return IReviewManager.NOT_YET_REVIEWED;
    }
    return super.handleException(e, share);
  }

  @Override
  public String getMaxFileSizeString() {
    return this.maxFileSizeString;
  }

  @Override
  public void initialize() {
    // Probe errors are logged, not thrown, so a failed health check does not stop the review that
    // called initialize.
    if (this.healthCheckEnabled) {
      try {
        this.gDataWebClientService.getHealth();

        final String version = this.gDataWebClientService.getVersion();
        log.info("Successfully initialized connection to {}. Version: {}",
            this.getClass().getSimpleName(),
            version);

      } catch (Exception e) {
        log.error("Can not connect to gdata server currently, engine is in unhealthy state", e);
      }
    }
  }

  /**
   * Applies no size limit of its own and turns every failure, including a timeout, into an
   * AntivirusScanException that carries the provider name.
   */
  @Override
  public IReviewManager.FileReviewResult doFileReview(final StorageInputStream inputStream,
                                                      final String uuid) throws AntivirusScanException {
    try {
      final Verdict scanResult = gDataWebClientService.getVerdict(inputStream.getResource());
      if(scanResult.isVerdictPositive()) {
        log.warn("Virus found using {} for file [{}]. Scan result is {}", this.getProviderName(), uuid, scanResult);
        return IReviewManager.FileReviewResult.VIRUS_DETECTED;
      }
      return IReviewManager.FileReviewResult.REVIEW_SUCCESSFUL;
    } catch(Exception e) {
      throw new AntivirusScanException(this.getProviderName() + " failed to scan input stream!", e);
    }
  }

  //
  // IoC
  //

  public void setActivated(final boolean activated) {
    this.activated = activated;
  }

  @Autowired
  public void setGDataWebClientService(final GDataWebClientService gDataClient) {
    this.gDataWebClientService = gDataClient;
  }

  public void setHealthCheckEnabled(final boolean healthCheckEnabled) {
    this.healthCheckEnabled = healthCheckEnabled;
  }

  public void setMaxFileSizeString(final String maxFileSizeString) {
    this.maxFileSizeString = maxFileSizeString;
  }

}
