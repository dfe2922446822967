/*
 * Lookup and event-trigger port for SecuPassV2, used by ResetSecuPassV2; each call yields an
 * Optional that is empty when no pass results.
 */
package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2Event;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

public interface SecuPassesV2 {
  Optional<SecuPassV2> findByUserId(SecutransferUserId secutransferUserId);
  Optional<SecuPassV2> trigger(SecuPassV2Event event);
}
