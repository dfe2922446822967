/*
 * Persists a role in table RLE and also serves as a Spring Security granted authority, whose
 * authority string also serves as the role's name. Two flags record whether the role is licensed
 * in general and for secure rooms. Lombok equality ignores the base entity, so two roles with the
 * same authority and flags are equal even with different ids. The all-arguments constructor takes
 * authority, licensed and secuRoomLicensed in field order.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.IRole;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.springframework.security.core.GrantedAuthority;

@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Entity(name = "Role")
@Table(name = "RLE")
@Cacheable
@Cache(
        usage = CacheConcurrencyStrategy.READ_WRITE
)
public class Role extends BaseEntity implements IRole, GrantedAuthority {

    private static final long serialVersionUID = -6619126657468757817L;
    /**
     * Important: This field is annotated with UNIQUE
     */
    @Column(unique = true, nullable = false)
    @Getter
    private String authority;

    @Column(nullable = false)
    @Getter
    private boolean licensed;
    
    @Column(nullable = false)
    @Getter
    private boolean secuRoomLicensed;

    /**
     * Same value as getAuthority, so name and authority cannot differ.
     */
    @Override
    public String getName() {
        return getAuthority();
    }

    @Override
    public Class<? extends IEntity> getType() {
        return Role.class;
    }

    @Override
    public String toString() {
        return authority;
    }

}
