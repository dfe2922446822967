package com.dravanix.datarooms;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import io.vavr.Tuple2;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.inboxforwarding.application.GetForwardedInbox;
import com.dravanix.secumails.domain.inboxforwarding.application.InboxForwardingApplicationErrorCode;
import com.dravanix.secumails.domain.inboxforwarding.application.UpdateForwardedInbox;
import com.dravanix.secumails.domain.inboxforwarding.graphql.InboxOwnerUpdateAction;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardings;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;

/**
 * The GraphQL inbox forwarding below the login gate: while its release flag is off (as it is by default) the
 * forwarded inboxes can be neither listed nor changed, and that is decided before anyone is looked up.
 */
class InboxForwardingTest extends AbstractDataroomTest {

    @Autowired
    GetForwardedInbox getForwardedInbox;

    @Autowired
    UpdateForwardedInbox updateForwardedInbox;

    @Autowired
    InboxForwardings inboxForwardings;

    @Test
    void withTheReleaseFlagOffInboxesAreNeitherListedNorChanged() {
        var email = SecutransferUserEmail.from(unique("inbox") + "@datarooms.example.com").get();

        assertThat(Result.getFailure(getForwardedInbox.listForwardedInboxes()).getReason())
                .isEqualTo(InboxForwardingApplicationErrorCode.RELEASE_FLAG_IS_NOT_ENABLED);
        assertThat(updateForwardedInbox.updateForwardedInbox(List.of(new Tuple2<>(email, InboxOwnerUpdateAction.ADD))))
                .get().extracting(error -> error.getReason())
                .isEqualTo(InboxForwardingApplicationErrorCode.RELEASE_FLAG_IS_NOT_ENABLED);
        assertThat(inboxForwardings.exists(email.getEmail())).isFalse();
    }
}
