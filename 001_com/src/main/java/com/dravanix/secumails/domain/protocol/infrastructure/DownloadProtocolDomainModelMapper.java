/*
 * Converts persisted download-protocol rows into domain objects. There are two inputs: the full
 * protocol entity, and the flat projection row that the report query returns. Each `map` overload
 * wraps every column in its value type through that type's `from` factory. The IP address and the
 * file names are validated through vavr `Either`. A `Left` result is turned into an
 * `IllegalArgumentException` that carries the validation errors, so the first invalid value aborts
 * the whole mapping. The constructor and both methods are package-private, so only code in this
 * infrastructure package can create and call the mapper.
 */
package com.dravanix.secumails.domain.protocol.infrastructure;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocol;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocolFileNames;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocolId;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocolIpAddress;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocolReport;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocolSubject;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocolUserAddress;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocolUserId;
import com.dravanix.secumails.domain.protocol.model.DownloadTicketId;

import io.vavr.control.Either;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PACKAGE)
public class DownloadProtocolDomainModelMapper {

    /**
     * Reads the entity's fields directly rather than through getters, which works because the
     * entity sits in the same package.
     */
    DownloadProtocol map(DeliveryDownloadProtocolEntity deliveryDownloadProtocolEntity) {

        DownloadProtocolId deliveryDownloadProtocolId = DownloadProtocolId.from(deliveryDownloadProtocolEntity.uuid);
        // The IP address is held as an `Either` and only unwrapped when `DownloadProtocol.from` is
        // called. That means an invalid address is reported after the file names have been
        // checked.
        Either<ArgumentRelatedValidationErrors, DownloadProtocolIpAddress> mayBeIpAddress =
            DownloadProtocolIpAddress.from(deliveryDownloadProtocolEntity.ipAddress);

        UniformPreciseTime downloadStartedDate = UniformPreciseTime.from(deliveryDownloadProtocolEntity.downloadStartedDate);
        DownloadTicketId downloadTicketUuid = DownloadTicketId.from(deliveryDownloadProtocolEntity.downloadTicketUuid);
        DownloadProtocolUserId downloadUserUuid = DownloadProtocolUserId.from(deliveryDownloadProtocolEntity.downloadUserUuid);
        DownloadProtocolUserId senderUserUuid = DownloadProtocolUserId.from(deliveryDownloadProtocolEntity.senderUserUuid);
        DownloadProtocolSubject subject = DownloadProtocolSubject.from(deliveryDownloadProtocolEntity.subject);
        // Each stored file name is validated on its own. If one name is rejected, the stream stops
        // and the exception names that name's errors, so no partial list is ever produced.
        List<FileSystemCompatibleName> fileNames = deliveryDownloadProtocolEntity.fileNames.stream()
            .map(fileName -> FileSystemCompatibleName.from(fileName)
                .getOrElseThrow(errors -> new IllegalArgumentException("Could not map file name domain model, reason(s): %s".formatted(errors.toString()))))
            .toList();

        return DownloadProtocol.from(deliveryDownloadProtocolId, mayBeIpAddress
            .getOrElseThrow(errors -> new IllegalArgumentException("Could not map ipAddress to ipAddress domain model, reason(s): %s".formatted(errors.toString()))),
            downloadStartedDate, downloadTicketUuid, downloadUserUuid, senderUserUuid, subject, fileNames);
    }

    /**
     * Builds the report row from the grouped query projection. Here the file names arrive as a
     * single string, which `DownloadProtocolFileNames` wraps as is, not as a list.
     */
    DownloadProtocolReport map(DownloadProtocolReportEntity downloadProtocolEntity) {

        DownloadProtocolUserAddress sender = DownloadProtocolUserAddress.from(downloadProtocolEntity.getSender());
        DownloadProtocolUserAddress downloader = DownloadProtocolUserAddress.from(downloadProtocolEntity.getDownloader());
        UniformPreciseTime startDownloadDate = UniformPreciseTime.from(downloadProtocolEntity.getDownloadStartedDate());
        DownloadProtocolSubject subject = DownloadProtocolSubject.from(downloadProtocolEntity.getSubject());
        DownloadProtocolFileNames filenames = DownloadProtocolFileNames.from(downloadProtocolEntity.getFilenames());
        // Unlike the other columns, the address is unwrapped right away. A rejected value throws
        // the same message as in the entity mapping.
        DownloadProtocolIpAddress ipAddress = DownloadProtocolIpAddress.from(downloadProtocolEntity.getIpAddress())
            .getOrElseThrow(errors -> new IllegalArgumentException("Could not map ipAddress to ipAddress domain model, reason(s): %s".formatted(errors.toString())));

        return DownloadProtocolReport.from(sender, downloader, startDownloadDate, subject, filenames, ipAddress);
    }
}
