/*
 * Persists a folder as a row in the shared node table, marked by its own discriminator value. It
 * adds a persisted state and a transient oldState that begins at -1 and is never saved. Equality
 * and hashing add only the state to the base entity comparison, and the copy constructor takes
 * nothing but the source's name.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.IFolder;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents a folder which holds file-nodes and other folders.
 */
@Entity
@DiscriminatorValue(value = Folder.TYPE_FOLDER + "")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Folder extends Node implements IFolder {
    
    public static final int TYPE_FOLDER = 2;
    
    private static final long serialVersionUID = -7455324302511008854L;

    @Getter @Setter
    private int state = 0;

    /**
     * Transient: kept only in memory, so every loaded folder starts at -1.
     */
    @Transient
    @Getter @Setter
    private int oldState = -1;

    public Folder(final String name) {
        super(name);
    }

    public Folder(final IFolder clone) {
        this(clone.getName());
    }
	    
    @Override
    public boolean equals(final Object obj) {
        // Beyond the base comparison, only the state is compared; name and parent uuid are not.
        return super.doEquals(this, obj, (n1, n2) -> {
            return Objects.equals(((Folder) n1).state, ((Folder) n2).state);
        });
    }
    
    @Override
    public Class<? extends IEntity> getType() {
        return Folder.class;
    }

    @Override
    public int hashCode() {
        return super.doHashCode(this.state);
    }
    
}
