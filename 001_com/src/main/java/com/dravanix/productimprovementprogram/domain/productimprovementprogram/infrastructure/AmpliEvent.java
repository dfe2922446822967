/*
 * Common contract that lets AmplitudeClient build every mapped event the same way.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.Event;

public interface AmpliEvent {
  Event buildEvent();
}
