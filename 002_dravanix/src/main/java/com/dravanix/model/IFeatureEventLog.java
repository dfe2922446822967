package com.dravanix.model;

/**
 * A logged use of a feature.
 */
public interface IFeatureEventLog extends IServerEventLog {
}
