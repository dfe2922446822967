/*
 * Holds one user group on the client side: its name, description, flags and a mutable role set
 * that UserDTO flattens to build a user's roles. Identity in equals and hashCode rests on the name
 * alone. The group type is not trusted from the stored field but recomputed from the roles on
 * every read. Property access and rank changes are not supported here and throw
 * UnsupportedOperationException.
 */
package com.dravanix.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dravanix.model.IEntity;
import com.dravanix.model.IProperty;
import com.dravanix.model.IRole;
import com.dravanix.model.IUserGroup;
import com.dravanix.user.UserHelper;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class UserGroupDTO extends BaseEntityDTO implements IUserGroup
{
    private static final long     serialVersionUID      = 7547325484561186236L;

    private static final String   NOT_CLIENT_SIDE       = "Method not supported on client side.";

    private String                name;
    /**
     * Exposed directly by getRoles, so callers and addRole/removeRole all change this one set.
     */
    private Set<IRole>            roles                 = new HashSet<>();
    private int                   userGroupType;
    @Getter
    @Setter
    private boolean               systemGroup;
    @Getter
    @Setter
    private boolean               fixedGroup;
    private String                description;
    /**
     * -1 until a value is loaded; setRank cannot change it on this class.
     */
    private int                   rank                  = -1;

    public UserGroupDTO(final String name)
    {
        this.name = name;
    }

    @JsonIgnore
    @Override
    public void addProperty(final IProperty property)
    {
        throw new UnsupportedOperationException(NOT_CLIENT_SIDE);
    }

    @Override
    public void addProperty(final String key, final Serializable value)
    {
        // Wraps the pair and delegates to the overload above, so this call throws as well.
        addProperty(new ConfigPropertyDTO(key, value));
    }

    @Override
    public void addRole(final IRole role)
    {
        roles.add(role);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class match, so a subclass instance never equals a plain UserGroupDTO even with
        // the same name.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final UserGroupDTO other = (UserGroupDTO) obj;
        // Groups are equal when their names are equal, both null included; roles and other fields
        // are ignored.
        if (name == null)
        {
            if (other.name != null)
            {
                return false;
            }
        }
        else if (!name.equals(other.name))
        {
            return false;
        }
        return true;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @JsonIgnore
    @Override
    public Set<IProperty> getProperties()
    {
        throw new UnsupportedOperationException(NOT_CLIENT_SIDE);
    }

    @Override
    @JsonIgnore
    public Serializable getProperty(final String key)
    {
        throw new UnsupportedOperationException(NOT_CLIENT_SIDE);
    }

    @Override
    public int getRank()
    {
        return rank;
    }

    @Override
    public Set<IRole> getRoles()
    {
        return roles;
    }

    @Override
    public Class< ? extends IEntity> getType()
    {
        return UserGroupDTO.class;
    }

    @Override
    public int getUserGroupType()
    {
        // Recomputed from the roles before returning, so a value passed to setUserGroupType is
        // overwritten on the next read.
        updateUserGroupType();
        return userGroupType;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        final int result = 1;
        // Uses only the name to match equals: result is 1, so a null name gives 31 and otherwise
        // 31 plus the name's hash code.
        return prime * result + (name == null ? 0 : name.hashCode());
    }

    @Override
    public boolean isMemberOfRole(final String role)
    {
        return UserHelper.isMemberOfRole(role, this.getRoles());
    }

    @Override
    public void removeRole(final IRole role)
    {
        roles.remove(role);
    }

    @Override
    public void setDescription(final String description)
    {
        this.description = description;
    }

    @Override
    public void setName(final String name)
    {
        this.name = name;
    }

    @Override
    @JsonIgnore
    public void setRank(final int newRank)
    {
        throw new UnsupportedOperationException(NOT_CLIENT_SIDE);
    }

    public void setUserGroupType(final int userGroupType)
    {
        this.userGroupType = userGroupType;
    }

    @Override
    public String toString()
    {
        // Returns null when no name is set.
        return this.getName();
    }

    private void updateUserGroupType()
    {
        // At least one licensed role makes the group licensed (10), otherwise it is normal (30).
        for (final IRole role : getRoles())
        {
            // Stops at the first licensed role, so its position in the set does not matter.
            if (role.isLicensed())
            {
                userGroupType = 10;
                return;
            }
        }
        userGroupType = 30;
    }

}
