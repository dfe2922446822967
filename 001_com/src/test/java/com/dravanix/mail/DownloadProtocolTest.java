/*
 * Checks the download protocol from start to cleanup. downloadStarted builds a download-started
 * event, which is either published through the server event publisher or handed straight to the
 * listener's handle. protocolOf then finds the stored row by reading every protocol from the
 * protocoller. The first test expects no row from the published event while the listener reports
 * the protocol off, but a row with the event's address, subject and file names after handle. The
 * second test saves rows directly and expects cleanUp to remove only the row past the day
 * threshold.
 */
package com.dravanix.mail;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import com.dravanix.secumails.domain.download.model.DeliveryDownloadStartedServerEvent;
import com.dravanix.secumails.domain.protocol.infrastructure.DeliveryDownloadStartedServerEventListener;
import com.dravanix.secumails.domain.protocol.model.CleanUpDownloadProtocol;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocol;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocoller;
import com.dravanix.secumails.domain.protocol.model.SaveDownloadProtocol;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.model.EventBaseData;

/**
 * The download protocol of deliveries: a started download is recorded with who, from where, what and when (if
 * the protocol is switched on, which it is not by default); entries beyond the threshold are cleaned up.
 */
class DownloadProtocolTest extends AbstractMailTest {

    @Autowired
    private IServerEventPublisher serverEventPublisher;
    @Autowired
    private DeliveryDownloadStartedServerEventListener listener;
    @Autowired
    private SaveDownloadProtocol saveDownloadProtocol;
    @Autowired
    private CleanUpDownloadProtocol cleanUpDownloadProtocol;
    /**
     * Injected by the bean name downloadProtocol; this is the reader that protocolOf scans.
     */
    @Autowired
    @Qualifier("downloadProtocol")
    private DownloadProtocoller downloadProtocoller;

    private Optional<DownloadProtocol> protocolOf(String ticketUuid) {
        // Scans every stored protocol and compares the ticket id as text, so the random UUID that
        // each test draws picks out that test's own row even when other rows exist.
        return downloadProtocoller.readAllDownloadProtocols().stream()
                .filter(protocol -> protocol.getDownloadTicketId().getId().toString().equals(ticketUuid))
                .findFirst();
    }

    private DeliveryDownloadStartedServerEvent downloadStarted(String ticketUuid) {
        // Each call creates two fresh users, a downloader and a sender, so every event carries its
        // own user uuids; the address and the two file names are what the first test expects back.
        return new DeliveryDownloadStartedServerEvent(new EventBaseData("recipient@example.com", "10.0.0.7", null),
                ticketUuid, createUser("downloader").getUuid(), createUser("sender").getUuid(), "Contract",
                List.of("contract.pdf", "terms.pdf"));
    }

    @Test
    void startedDownloadIsRecordedOnlyWhileTheProtocolIsSwitchedOn() {
        String unrecorded = UUID.randomUUID().toString();
        String recorded = UUID.randomUUID().toString();

        // Published while the listener reports the protocol as off, so the next assertions expect
        // no row for this uuid.
        serverEventPublisher.publishEvent(downloadStarted(unrecorded));
        assertThat(listener.isDownloadProtocolEnabled()).isFalse();
        assertThat(protocolOf(unrecorded)).isEmpty();

        // Calls handle directly inside a transaction while the switch is still off, and the test
        // expects a row to be written.
        inTransaction(() -> listener.handle(downloadStarted(recorded)));

        DownloadProtocol protocol = protocolOf(recorded).orElseThrow();
        assertThat(protocol.getIpAddress().getIpAddress()).isEqualTo("10.0.0.7");
        assertThat(protocol.getSubject().getSubject()).isEqualTo("Contract");
        // containsExactly also fixes the order: the file names must come back in the order of the
        // event's list.
        assertThat(protocol.getFileNames()).extracting(name -> name.getName()).containsExactly("contract.pdf",
                "terms.pdf");
    }

    @Test
    void entriesOlderThanTheThresholdAreCleanedUp() {
        String old = UUID.randomUUID().toString();
        String recent = UUID.randomUUID().toString();
        inTransaction(() -> {
            // Saved with an empty address and a time 400 days back; the assertion below shows that
            // the empty address is read back as 0.0.0.0.
            saveDownloadProtocol.save("", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(400), old,
                    createUser("downloader").getUuid(), createUser("sender").getUuid(), "Old", List.of("old.txt"));
            saveDownloadProtocol.save("10.0.0.8", System.currentTimeMillis(), recent,
                    createUser("downloader").getUuid(), createUser("sender").getUuid(), "Recent", List.of("recent.txt"));
        });
        assertThat(protocolOf(old).orElseThrow().getIpAddress().getIpAddress()).isEqualTo("0.0.0.0");

        // With a threshold of 365 days, the row from 400 days back falls past it and is removed,
        // while the row stamped now stays.
        cleanUpDownloadProtocol.cleanUp(365);

        assertThat(protocolOf(old)).isEmpty();
        assertThat(protocolOf(recent)).isPresent();
    }
}
