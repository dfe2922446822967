/*
 * Root entity for the file and folder tree, stored in one NODE table where the integer nodeType
 * column holds each subclass's discriminator value. Each node points to its parent by uuid rather
 * than by association, and the unique constraint on parentUuid and name stops two nodes under one
 * parent from sharing a name. The secure-room flag has only a getter, so it is set by subclass
 * code such as the file node factories. The no-argument constructor is package-private for use by
 * JPA.
 */
package com.dravanix.server.model;

import com.dravanix.model.INode;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Nationalized;

/**
 * Represents a node which may be a folder or filenode.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "nodeType", discriminatorType = DiscriminatorType.INTEGER)
@Table(name = "NODE",
        uniqueConstraints = {
            @UniqueConstraint(columnNames = {"parentUuid", "name"})
        }
)
@Cacheable
@NoArgsConstructor(access = AccessLevel.PACKAGE)
public abstract class Node extends BaseEntity implements INode {

    private static final long serialVersionUID = -6552865543779483638L;

    @Nationalized
    @Column(nullable = false)
    @Getter @Setter
    private String name;

    // The length of 36 matches the string form of a UUID.
    @Column(length = 36)
    @Getter @Setter
    private String parentUuid;

    @Getter @Setter
    private Long shareId;
        
    // Protected with no setter, so only subclasses and this package can change it; it defaults to
    // false.
    @Getter
    protected boolean isSecuRoomNode;
    
    public Node(final String name) {
        this.setName(name);
    }
    
    // Returns the raw name, which is null on an instance built with the no-argument constructor
    // and not yet filled.
    @Override
    public String toString() {
        return getName();
    }

}
