/*
 * Describes one transfer segment by its length and hash; Lombok generates accessors, constructors,
 * equality and toString from these two fields.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSegment;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class SegmentREST implements DRAVANIXSegment {

    private long transferLength;

    private String transferHash;
}
