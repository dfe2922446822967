package com.dravanix.model.graphql;

/**
 * Helper interface as the consistently set pageable
 */
public interface GraphqlPageable {
}
