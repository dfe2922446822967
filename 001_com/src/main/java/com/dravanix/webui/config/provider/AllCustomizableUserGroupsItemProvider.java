/*
 * Supplies group choices as a map from group UUID to label. It takes the service's customizable
 * groups and drops the fixed ones.
 */
package com.dravanix.webui.config.provider;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUserGroup;
import com.dravanix.service.usergroup.IUserGroupService;

import java.io.Serializable;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component("groupProvider")
public class AllCustomizableUserGroupsItemProvider implements IListItemProvider {

  private IUserGroupService userGroupService;

  @Override
  public Map<String, Serializable> getItems() {
    // key: uuid, value: name (message key for system groups)
    return userGroupService
        .findAllCustomizableGroups()
        .stream()
        .filter(Predicate.not(IUserGroup::isFixedGroup))
        .collect(
            Collectors.toMap(
                IUUIDAware::getUuid,
                group -> group.isSystemGroup() ? "groupType.%s".formatted(group.getName()) : group.getName()));
  }

  @Autowired
  public void setUserGroupService(@Qualifier("userGroupService") IUserGroupService userGroupService) {
    this.userGroupService = userGroupService;
  }
}
