/*
 * Rewrites the config values of user-group-typed properties so that group names become group
 * UUIDs. It scans the config definition for properties whose type is UserGroupConfigType and maps
 * each array element through a lookup by group name. A property is saved only when something
 * changed. No executed flag guards it, so the scan repeats on each init() call.
 */
package com.dravanix.server.init;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.IConfigDefinition;
import com.dravanix.config.type.UserGroupConfigType;
import com.dravanix.model.IUUIDAware;
import com.dravanix.server.manager.usergroup.IUserGroupManager;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(7)
@Log4j2
public class ConvertGroupNamesToUuidStartupInitializer implements IStartupInitializer {
    private IUserGroupManager userGroupManager;
    private IConfigManager configManager;

    @Override
    public void init() {
        final IConfigDefinition configDefinition = configManager.getConfigDefinition();
        log.info("Checking all user group types");
        configDefinition.getPropertyDefinitionsAsMap().entrySet().stream()
            .filter(entry -> entry.getValue().getConfigType() instanceof UserGroupConfigType)
            .map(Map.Entry::getKey)
            .collect(Collectors.toSet())
            .forEach(s -> {
                Object value = configManager.findValue(s);
                // A null value also fails instanceof, so both null and non-array values reach the
                // IllegalArgumentException below, which aborts the remaining properties.
                if(value instanceof String[]) {
                    String[] groupNames = (String[]) value;
                    // A name with a matching group becomes that group's UUID, and anything else
                    // passes through. For example, ["admins","x"], where admins has UUID "u1",
                    // becomes ["u1","x"].
                    String[] groupUuids = Stream.of(groupNames)
                        .map(s1 -> Optional.ofNullable(userGroupManager.findUserGroupByName(s1))
                            .map(IUUIDAware::getUuid)
                            .orElse(s1))
                        .toArray(String[]::new);
                    // Arrays.equals compares element by element, so a value whose elements all
                    // pass through unchanged is not saved again.
                    if(!Arrays.equals(groupNames, groupUuids)) {
                        log.info("Found group name and saving new group uuid");
                        configManager.saveValue(s, groupUuids);
                    }

                } else {
                    throw new IllegalArgumentException("Group names value of property" + s + " was null or could not be casted to String[]!");
                }
            });
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager){
        this.configManager = configManager;
    }

    @Autowired
    public void setUserGroupManager(@Qualifier("userGroupManager") IUserGroupManager userGroupManager) { this.userGroupManager = userGroupManager; }

}
