package com.dravanix.server.manager.download;

import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.server.manager.i18n.II18nManager;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.manager.transfer.IWebDownloadTransferManager;
import com.dravanix.server.model.projection.FileNodeMetaData;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.service.IDownloadService;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Log4j2
@Component("webDownloadManager")
public class WebDownloadManagerImpl implements IWebDownloadManager {
	public static final String DELIVERY_UUID_NOT_AVAILABLE = "notAvailableDelivery";
	private static final String DELIVERY_UUID = "deliveryUuid";
	private static final String DEFAULT_ZIP_ENCODING = StandardCharsets.UTF_8.name();

	private static final String PRAGMA_HEADER = "Pragma";
	private static final String CACHE_CONTROL_HEADER = "Cache-Control";
	private static final Charset DEFAULT_FILENAME_ENCODING = StandardCharsets.UTF_8;

	private static final String DOWNLOAD_DETAILS_ZIP_NAME = "downloadDetails.zip.name";

	private IStorageManager storageManager;
	private II18nManager i18nManager;
	private IWebDownloadTransferManager webDownloadTransferManager;
	private IDownloadService downloadService;
	private IFileNodeRepository fileNodeRepository;
	private IUserRepository userRepository;
	private IDownloadManager downloadManager;

	/**
	 * Creates an empty ZipArchiveEntry for every zero-byte deliverable in a download ticket.
	 *
	 * @param zos
	 * 		the Zip output stream to which the zero-byte entries shall be added.
	 * @param downloadTicket
	 * 		the download ticket whose zero-byte deliverables shall be written.
	 *
	 * @throws IOException
	 * 		if an entry could not be added to the Zip stream.
	 */
	private void createZipEntriesForZeroByteDeliverables(final ZipArchiveOutputStream zos, IDownloadTicket downloadTicket) throws IOException {
		for (IFileNode fileNode : fileNodeRepository.findAllByDownloadTicketUuidAndEmpty(downloadTicket.getUuid())) {
			ZipArchiveEntry zipArchiveEntry = new ZipArchiveEntry(fileNode.getName());
			zipArchiveEntry.setSize(0);
			zos.putArchiveEntry(zipArchiveEntry);
		}
	}

	/**
	 * Returns an OutputStream for writing the deliverable bytes into.
	 * If multiple deliverables shall be written then the 'origin' OutputStream is wrapped into a ZipArchiveOutputStream.
	 *
	 * @param origin
	 * 		the origin OutputStream into which the deliverable bytes shall be written.
	 * @param multipleDeliverables
	 * 		a boolean indicating whether or not multiple deliverables shall be written.
	 *
	 * @return
	 * 		a OutputStream which will be used for writing the deliverable bytes.
	 */
	private OutputStream getOutputStream(OutputStream origin, boolean multipleDeliverables) {
		return multipleDeliverables ? new ZipArchiveOutputStream(origin) : origin;
	}

	/**
	 * Prepares the {@link HttpServletResponse} headers depending on whether one or multiple deliverables are downloaded.
	 *
	 * @param deliverableUuids
	 * 		a list of deliverable uuids to be downloaded.
	 * @param httpResponse
	 * 		the {@link HttpServletResponse} on with the proper headers shall be set.
	 */
	private void prepareResponseHeaders(List<String> deliverableUuids, HttpServletResponse httpResponse) {
		int deliverablesCount = deliverableUuids.size();
		String deliverableName;
		String deliverableUuid = deliverableUuids.get(0);
		IFileNode fileNode = fileNodeRepository.findByUuid(deliverableUuid);
		if (deliverablesCount == 1) {
			deliverableName = fileNode.getName();

			httpResponse.setHeader("Content-Type", "application/octet-stream");
			httpResponse.setHeader("Content-Length", String.valueOf(fileNode.getContentLength()));
		} else {
			String zipUsername = fileNode.getCreatedBy();
			IUser userByUuid = userRepository.findByUuid(zipUsername);
			if (userByUuid != null) {
				zipUsername = userByUuid.getDisplayLabel();
			} else {
				zipUsername = "SubmitBox";
			}

			deliverableName = i18nManager.getMessageByMessageCodeForLoggedInUser(DOWNLOAD_DETAILS_ZIP_NAME) + zipUsername + ".zip";
			deliverableName = deliverableName.replace(" ", "_").replace("/", "_").replace("\\", "_");

			httpResponse.setHeader("Content-Type", "application/zip");
		}

		// Clear the caching headers
		httpResponse.setHeader(CACHE_CONTROL_HEADER, "");
		httpResponse.setHeader(PRAGMA_HEADER, "");

		String contentDispositionValue = "attachment; filename*=".concat(DEFAULT_FILENAME_ENCODING.name().concat("''"))
				.concat(URLEncoder.encode(deliverableName, DEFAULT_FILENAME_ENCODING).replace("+", "%20"));
		httpResponse.setHeader("Content-Disposition", contentDispositionValue);
	}

	/**
	 * Algorithm:
	 * - Create download ticket for the delivery
	 * - Resume download ticket
	 * <p>
	 * - Get the transfer segments of all deliverables of the ticket
	 * - Read the segments from the storage manager
	 * - Stream bytes to response
	 * <p>
	 *
	 * @param httpRequest
	 * 		a {@link HttpServletRequest} which holds the 'deliveryUuid' parameter.
	 * @param httpResponse
	 * 		a {@link HttpServletResponse} into which the delivery is written.
	 *
	 * @throws ServletException
	 * 		if the download ticket could not be created or the delivery could not be downloaded.
	 * @throws IOException
	 * 		if the response buffer could not be flushed.
	 */
	@Override
	public void service(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		String deliveryUuid = httpRequest.getParameter(DELIVERY_UUID);
		if (StringUtils.isEmpty(deliveryUuid) || DELIVERY_UUID_NOT_AVAILABLE.equals(deliveryUuid)) {
			log.warn("Parameter ['deliveryUuid'] is not defined, empty or delivery is no longer available. Download for delivery [{}] skipped", deliveryUuid);
			return;
		}

		String downloadTicketUuid;
		IDownloadTicket downloadTicket;
		try {
			log.debug("Downloading delivery ticket '{}'", deliveryUuid);
			IDownloadTicket dt = downloadService.createDownloadTicketForDelivery(deliveryUuid, httpRequest.getRemoteAddr());
			downloadTicketUuid = dt.getUuid();
			downloadTicket = downloadManager.findDownloadTicket(downloadTicketUuid);
			webDownloadTransferManager.resumeTransferTicket(downloadTicketUuid);
		} catch (Exception e) {
			throw new ServletException("Downloading delivery [" + deliveryUuid + "] failed.", e);
		}

		try {
			List<String> deliverableUuids = downloadTicket.getFileUuids();
			prepareResponseHeaders(deliverableUuids, httpResponse);

			int deliverablesCount = deliverableUuids.size();
			writeToOutputStream(downloadTicket, httpResponse.getOutputStream(), deliverablesCount);

			webDownloadTransferManager.commitTransfer(downloadTicketUuid);

			//Reload ticket to get updated state
			downloadTicket = downloadManager.findDownloadTicket(downloadTicketUuid);
		} catch (Exception e) {
			throw new ServletException("Downloading download ticket [" + downloadTicketUuid + "] failed.", e);
		} finally {
			deleteDownloadTicket(downloadTicket);
			httpResponse.flushBuffer();
		}
	}

	private void deleteDownloadTicket(IDownloadTicket downloadTicket) {
		if (downloadTicket != null && downloadTicket.getState() < 30) {
			log.debug("Deleting ticket [{}], because it is not resumeable", downloadTicket.getUuid());
			downloadManager.deleteDownloadTicket(downloadTicket);
		}
	}

	@Autowired
	public void setDownloadManager(final IDownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	@Autowired
	public void setDownloadService(@Qualifier("downloadService") IDownloadService downloadService) {
		this.downloadService = downloadService;
	}

	@Autowired
	public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
		this.fileNodeRepository = fileNodeRepository;
	}

	@Autowired
	public void setI18nManager(@Qualifier("i18nManager") II18nManager i18nManager) {
		this.i18nManager = i18nManager;
	}

	@Autowired
	public void setStorageManager(@Qualifier("storageManager") IStorageManager storageManager) {
		this.storageManager = storageManager;
	}

	@Autowired
	public void setUserRepository(IUserRepository userRepository) {
		this.userRepository = userRepository;
	}

	@Autowired
	public void setWebDownloadTransferManager(@Qualifier("webDownloadTransferManager") IWebDownloadTransferManager webDownloadTransferManager) {
		this.webDownloadTransferManager = webDownloadTransferManager;
	}

	/**
	 * Fetches the transfer segments of the download ticket and writes them into the given output stream.
	 *
	 * @param downloadTicket
	 * 		the download ticket of the delivery which shall be downloaded.
	 * @param origin
	 * 		the 'origin' OutputStream into which the deliverable bytes shall be written.
	 * @param deliverablesCount
	 * 		the count of deliverables to write into the output stream.
	 *
	 * @throws IOException
	 * 		if an I/O error occurred while writing into the output stream.
	 * @throws TransferException
	 * 		if an error occurred during commiting the deliverable segments transfer.
	 */
	private void writeToOutputStream(final IDownloadTicket downloadTicket, OutputStream origin, int deliverablesCount)
			throws IOException, TransferException {
		/*
		 * Get matching transferSegments -> Stream from storage slot to output stream.
		 * Keep stream open until all segments are through.
		 */
		try (OutputStream outputStream = getOutputStream(origin, deliverablesCount > 1)) {
			FileNodeMetaData lastDeliverableTransfer = null;
			handleZipParameters(outputStream);
			Map<String, String> transferSegmentHashesToCommit = new HashMap<>(1);
			List<ISegment> downloadableSegmentTransferResults = webDownloadTransferManager.getTransferSegments(downloadTicket.getUuid());
			while (CollectionUtils.isNotEmpty(downloadableSegmentTransferResults)) {
				for (ISegment segmentTransfer : downloadableSegmentTransferResults) {
					// When zipping we have to create an entry for every deliverable
					if (outputStream instanceof ZipArchiveOutputStream) {
						if (lastDeliverableTransfer == null ||
								!lastDeliverableTransfer.getUuid().equals(segmentTransfer.getDeliverableUuid())) {
							String deliverableUuid = segmentTransfer.getDeliverableUuid();
							FileNodeMetaData fileNode = fileNodeRepository.findFileNodeMetaDataByUuid(deliverableUuid);
							lastDeliverableTransfer = fileNode;
							createZipEntry((ZipArchiveOutputStream) outputStream, lastDeliverableTransfer);
						}
					}

					log.info("Preparing download of segment slot [{}] of segment [{}] (part of deliverable [{}])",
							segmentTransfer.getStorageSlotUuid(), segmentTransfer.getUuid(), segmentTransfer.getDeliverableUuid());
					storageManager.read(segmentTransfer.getStorageSlotUuid(), outputStream);
					transferSegmentHashesToCommit.put(segmentTransfer.getUuid(), segmentTransfer.getTransferHash());
				}

				//Update segment transfer states
				webDownloadTransferManager.commitSegmentDownload(downloadTicket.getUuid(), transferSegmentHashesToCommit);
				transferSegmentHashesToCommit.clear();

				//Resume download ticket
				webDownloadTransferManager.resumeTransferTicket(downloadTicket.getUuid());

				//Load all segments for next step again
				downloadableSegmentTransferResults = webDownloadTransferManager.getTransferSegments(downloadTicket.getUuid());
			}

			handleFinishZip(downloadTicket, outputStream);
		}
	}

	private void createZipEntry(final ZipArchiveOutputStream zos, FileNodeMetaData fileNode) throws IOException {
		ZipArchiveEntry entry = new ZipArchiveEntry(fileNode.getName());
		entry.setSize(fileNode.getContentLength());
		setLastModified(fileNode.getLastModified(), entry);
		zos.putArchiveEntry(entry);
	}

	private void setLastModified(long lastModifiedTime, ZipArchiveEntry zipEntry) {
		if (lastModifiedTime > 0) {
			log.debug("Setting last modified of zip entry to {}", lastModifiedTime);
			zipEntry.setTime(lastModifiedTime);
		}
	}

	private void handleFinishZip(final IDownloadTicket downloadTicket, final OutputStream downloadOutputStream) throws IOException {
		if (downloadOutputStream instanceof ZipArchiveOutputStream) {
			log.debug("All segments are written to the output stream. closing last zip entry");
			ZipArchiveOutputStream outputStream = ((ZipArchiveOutputStream) downloadOutputStream);
			createZipEntriesForZeroByteDeliverables(outputStream, downloadTicket);
			outputStream.closeArchiveEntry();
			outputStream.finish();
		}
	}

	private void handleZipParameters(final OutputStream outputStream) {
		if (outputStream instanceof ZipArchiveOutputStream) {
			log.debug("Wrapping origin output stream into a zip stream");
			((ZipArchiveOutputStream) outputStream).setEncoding(DEFAULT_ZIP_ENCODING);
			int zipCompression = 0;
			((ZipArchiveOutputStream) outputStream).setLevel(zipCompression);

			log.debug("Creating ZIP archive with encoding '{}' and compression {}.", DEFAULT_ZIP_ENCODING, zipCompression);
		}
	}
}
