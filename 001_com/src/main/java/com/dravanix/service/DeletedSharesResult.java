/*
 * Immutable pair of a deleted-node count and the bytes those deletions removed.
 */
package com.dravanix.service;

public record DeletedSharesResult(int nodesDeleted, long bytesDeleted)
{ }
