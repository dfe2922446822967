package com.dravanix.server.persistence.node;

import com.dravanix.model.INode;
import com.dravanix.server.model.Node;

import jakarta.persistence.QueryHint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

/**
 * Managing attributes/metadata of nodes.
 * This class includes a variety of basic queries regarding uuids, names, ...
 * of nodes.
 */
public interface INodeRepository extends JpaRepository<Node, Long> {
    boolean existsByUuid(String uuid);

    /**
     * Returns null when no node has the uuid. More than one match throws.
     */
    INode findByUuid(String uuid);

    /**
     * Returns direct children only, matched by parentUuid. Deeper descendants are not included.
     */
    List<INode> findByParentUuid(String parentUuid);

    /**
     * Counts direct children only, so an empty folder gives 0.
     */
    Integer countByParentUuid(String parentUuid);

    /**
     * Check if a given node is already existing
     *
     * @param name       name of the node
     * @param parentUuid uuid of the parent
     * @param nodeType   type of the node (need to be e.g. Folder or Delivery)
     * @return If there is a node of the given type with the given name and the given parent
     */
    @Query("select case when coalesce(count(node.id), 0) = 0 then false else true end from Node node where upper(node.name) = upper(:name) and node.parentUuid = :parentUuid and type(node) = :nodeType")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean existsByNameIgnoreCaseAndParentUuid(@Param("name") String name, @Param("parentUuid") String parentUuid, @Param("nodeType") Class<?> nodeType);
}
