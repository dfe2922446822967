package com.dravanix.dto.rest;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Storage use in bytes: used, still free and assigned (used plus free).
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class StorageInfoREST {

	private long usedSpace;

	private long freeSpace;

	private long assignedSpace;

}
