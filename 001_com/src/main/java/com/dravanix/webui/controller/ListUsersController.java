/*
 * Serves the admin user list page by filling the paging hooks of BasePagingListController with
 * calls to the user service: counts, page queries with an optional search pattern, and deletion.
 * Deletion first looks up the logged-in user and refuses to remove that account. It then runs the
 * service call under a single lock held by the controller, so concurrent delete requests on this
 * instance run one at a time.
 */
package com.dravanix.webui.controller;

import com.dravanix.exception.UserDeleteRuntimeException;
import com.dravanix.model.IUser;
import com.dravanix.service.IAccountService;
import com.dravanix.service.user.IUserService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Log4j2
@Controller
@RequestMapping(value = "webui/admin/listUsers.html")
public class ListUsersController extends BasePagingListController<IUser> {

    private IUserService userService;
    private IAccountService accountService;

    /**
     * Shared by every delete request that reaches this controller instance; it is created without
     * fairness, so waiting threads may get it in any order.
     */
    private final Lock deleteUserLock = new ReentrantLock();

    @Override
    protected long countAllEntities() {
        // The total is counted with an empty search pattern, so this count and the filtered count
        // come from the same service call; the int result widens to long on return.
        int allUsers = userService.countUsersBySearchPattern("");
        log.debug("Found #{} users when looking up all entities", allUsers);
        return allUsers;
    }

    @Override
    protected long countAllEntitiesBySearchPattern(String searchPattern) {
        int allUsers = userService.countUsersBySearchPattern(searchPattern);
        log.debug("Found #{} users when looking up entities by search pattern '{}'", allUsers, searchPattern);
        return allUsers;
    }

    @Override
    protected void deleteEntity(String uuid) {
        IUser loggedInUser = accountService.findLoggedInUser();
        log.info("Deletion user user '[{}] triggered by '{}'", uuid, loggedInUser.getEmail());

        // The requested uuid is compared with the logged-in user's uuid; uuid must not be null
        // here, because equals is called on it.
        if(uuid.equals(loggedInUser.getUuid())){
            log.warn("User can not delete himself. Skipping deletion of user '{}'", loggedInUser.getName());
            return;
        }
        deleteUser(uuid);
    }

    private void deleteUser(String uuid) {
        try {
            deleteUserWithLock(uuid);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.error("Interruption during deletion of user [{}]", uuid, e);
        }
    }

    private void deleteUserWithLock(String uuid) throws InterruptedException {
        // Waits up to five minutes for another deletion to finish; on timeout the request fails
        // with a UserDeleteRuntimeException instead of blocking longer.
        if (deleteUserLock.tryLock(5, TimeUnit.MINUTES)) {
            try {
                userService.deleteUser(uuid);
            } catch (Exception e) {
                // Any failure from the service is wrapped with the uuid in the message, so callers
                // only need to handle the runtime type.
                throw new UserDeleteRuntimeException("Unable to delete user [" + uuid + "]", e);
            } finally {
                // Reached only after tryLock succeeded, so the lock is released by the thread that
                // holds it, even when the service call fails.
                deleteUserLock.unlock();
            }
        } else {
            throw new UserDeleteRuntimeException("User deletion for user [" + uuid + "] is currently locked. Try again later.");
        }
    }

    @Override
    protected  List<IUser> findPageOfEntities(Integer anfang, Integer ende, String sortBy, String sortType) {
        // Bounds and sort settings go to the service unchanged; no checks happen here.
        return userService.findPageOfUsers(anfang, ende, sortBy, sortType);
    }

    @Override
    protected List<IUser> findPageOfEntitiesBySearchPattern(Integer anfang, Integer ende, String sortBy, String sortType, String searchPattern) {
        return userService.findPageOfUsersBySearchPattern(anfang, ende, sortBy, sortType, searchPattern);
    }

    @Override
    protected Map<String, Object> loadProperties() {
        return null;
    }

    @Autowired
    public void setAccountService(@Qualifier("accountService") IAccountService accountService) {
        this.accountService = accountService;
    }

    @Autowired
    public void setUserService(@Qualifier("userService") IUserService userService) {
        this.userService = userService;
    }
}
