/*
 * Dozer event listener that, once a UserDTO has been mapped onto a User, removes from the User
 * each group the DTO user is not in, checked by group name through SecurityUtil.
 */
package com.dravanix.server.dto.dozer;

import com.dravanix.dto.UserDTO;
import com.dravanix.server.model.User;
import com.dravanix.util.SecurityUtil;
import com.github.dozermapper.core.events.Event;
import com.github.dozermapper.core.events.EventListener;

import org.springframework.stereotype.Component;

@Component
public class OrphanRemovalUserGroupDozerEventListener implements EventListener {

    @Override
    public void onMappingFinished(Event event) {
        if (event.getSourceObject() instanceof UserDTO dtoObj && event.getDestinationObject() instanceof User modelObj) {
            // The toList snapshot lets removeGroup change the user's groups without altering the
            // collection being streamed.
            modelObj.getGroups().stream()
                    .filter(e -> !SecurityUtil.isUserInGroup(dtoObj, e.getName()))
                    .toList()
                    .forEach(modelObj::removeGroup);
        }
    }

    @Override
    public void onMappingStarted(Event event) {
        // nothing
    }

    @Override
    public void onPostWritingDestinationValue(Event event) {
        // nothing
    }

    @Override
    public void onPreWritingDestinationValue(Event event) {
        // nothing
    }
}
