package com.dravanix.model;

/**
 * A node of a share tree: a folder (or share) or a file.
 */
public interface INode extends IEntity, IStateAware {

    String getName();

    void setName(String name);

    String getParentUuid();

    void setParentUuid(String parentUuid);

    /**
     * Id of the share the node belongs to.
     */
    Long getShareId();

    void setShareId(Long shareId);
}
