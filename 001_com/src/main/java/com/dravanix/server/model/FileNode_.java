/*
 * JPA static metamodel for the file node entity, used to build type-checked criteria queries. The
 * string constants hold the persistent attribute names, for use where a name is needed instead of
 * an attribute object. The volatile static attributes start out null and are set by the
 * persistence provider once the persistence unit starts, so they can only be used after that
 * point. Inherited node and base-entity attributes come from the superclass metamodels. The
 * segmentList attribute is typed with the concrete Segment class even though the entity field
 * holds ISegment values.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(value = FileNode.class)
public abstract class FileNode_ extends Node_ {
    public final static String	CREATED_DATE		= "createdDate";
    public final static String	CREATED_BY		= "createdBy";
    public final static String	TOTAL_SEGMENTS	= "totalSegments";
    public final static String	LAST_USAGE		= "lastUsage";
    public final static String	CONTENT_LENGTH	= "contentLength";
    public final static String	LAST_MODIFIED	= "lastModified";
    public final static String	STATE				= "state";
    public final static String	BLOCKS_PER_SEGMENT	= "blocksPerSegment";
    public final static String	BYTES_COMMITTED	= "bytesCommitted";
    public final static String	SEGMENT_LIST			= "segmentList";
    public final static String	FILE_ID			= "fileId";
    public static volatile SingularAttribute<FileNode, Long> createdDate;
    public static volatile SingularAttribute<FileNode, String> createdBy;
    public static volatile SingularAttribute<FileNode, Integer> totalSegments;
    public static volatile SingularAttribute<FileNode, Long> lastUsage;
    public static volatile SingularAttribute<FileNode, Long> contentLength;
    public static volatile SingularAttribute<FileNode, Long> lastModified;
    public static volatile SingularAttribute<FileNode, Integer> state;
    public static volatile SingularAttribute<FileNode, Integer> blocksPerSegment;
    public static volatile SingularAttribute<FileNode, Long> bytesCommitted;
    public static volatile EntityType<FileNode> class_;
    public static volatile SetAttribute<FileNode, Segment> segmentList;
	public static volatile SingularAttribute<FileNode, UUID> fileId;
	

}
