/*
 * REST controller under /api/1/user that returns user data as DTOs. Autocomplete reads matching
 * addresses from the recipient service, the logged-in user comes from the account service, and the
 * admin lookup and search go through the user manager. Each user entity is converted to UserREST
 * by the inherited Dozer assembler, and both list endpoints pass SEARCH_RESULT_LIMIT as their size
 * limit.
 */
package com.dravanix.server.rest;

import com.dravanix.dto.rest.UserREST;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.util.PageInformation;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IRecipientService;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(UserApiExporter.USER_API)
public class UserApiExporter extends RestApiExporter {
    /**
     * Built from RestUtil.BASE_URI, so the path is /api/1/user and it matches RestUtil's REST-path
     * pattern.
     */
    public static final String USER_API = RestUtil.BASE_URI + "/1/user";

    /**
     * Used both as the autocomplete limit and as the page size of the search.
     */
    public static final int SEARCH_RESULT_LIMIT = 5;

    @Autowired
    private IAccountService accountService;

    /**
     * Injected by the bean name recipientService. The account service above is injected by type,
     * and the user manager is injected through its setter.
     */
    @Resource(name = "recipientService")
    private IRecipientService recipientService;

    private IUserManager userManager;

    /**
     * Returns UserREST objects that carry only the e-mail address, and no user entity is loaded
     * here. With no matches the list is empty.
     */
    @ResponseBody
    @GetMapping("/autocomplete")
    public List<DRAVANIXUser> findAutocompleteSuggestions(@RequestParam String query) {
        List<String> recipientAddresses = recipientService.findRecipientAddressesBySearchPattern(query, SEARCH_RESULT_LIMIT);
        List<DRAVANIXUser> suggestions = new ArrayList<>(recipientAddresses.size());
        recipientAddresses.forEach(address -> {
            UserREST user = new UserREST();
            user.setEmail(address);
            suggestions.add(user);
        });
        return suggestions;
    }

    @ResponseBody
    @GetMapping
    public UserREST findLoggedInUser() {
        // Goes through the getter instead of the field, so an override or a call to
        // setAccountService decides which service is used.
        IUser user = getAccountService().findLoggedInUser();
        return getAssembler().map(user, UserREST.class);
    }


    /**
     * The caller needs ROLE_ROOT or ROLE_USER_ADMIN and must also pass the
     * accessUserPermissionChecker check before the method runs.
     */
    @ResponseBody
    @GetMapping("/{userIdentifier}")
    @PreAuthorize("hasAnyRole('ROLE_ROOT', 'ROLE_USER_ADMIN') and checkParam('accessUserPermissionChecker')")
    public DRAVANIXUser findUserByUuid(@PathVariable String userIdentifier) {
        // the identifier may be a UUID, a username or an e-mail address
        DRAVANIXUser dravanixUser = null;

        // An empty or null identifier skips every lookup and returns null. Otherwise the lookups
        // run by UUID, then username, then e-mail, and stop at the first hit, so a username equal
        // to another user's UUID resolves to the user who owns that UUID.
        if (StringUtils.isNotEmpty(userIdentifier)) {
            IUser foundUser = userManager.findUserByUuid(userIdentifier);

            if (foundUser == null) {
                foundUser = userManager.findUserByUsername(userIdentifier);
            }

            if (foundUser == null) {
                foundUser = userManager.findUserByEmail(userIdentifier);
            }

            if (foundUser != null) {
                dravanixUser = getAssembler().map(foundUser, UserREST.class);
            }
        }

        return dravanixUser;
    }


    /**
     * Only ROLE_USER_ADMIN is listed here; unlike the single-user lookup, ROLE_ROOT is not named.
     */
    @ResponseBody
    @GetMapping("/search")
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public List<DRAVANIXUser> findUsers(@RequestParam String query) {
        // Requests page index 0 with at most five users matching the query, highest id first.
        String sortField = "id";
        String sortOrder = PageInformation.PAGE_ORDER_DESCENDING;

        List<IUser> users = userManager.findPageOfUsersBySearchPattern(0, SEARCH_RESULT_LIMIT, sortField, sortOrder, query);

        // The raw cast lets the mapped UserREST list be returned as List<DRAVANIXUser>; UserREST is
        // itself an DRAVANIXUser, as autocomplete shows.
        return (List) getAssembler().mapCollection(users, UserREST.class);
    }

    public IAccountService getAccountService() {
        return accountService;
    }

    public void setAccountService(IAccountService anAccountService) {
        this.accountService = anAccountService;
    }

    public void setRecipientService(IRecipientService recipientService) {
        this.recipientService = recipientService;
    }

    /**
     * Setter injection for the user manager. The two services use field injection but also have
     * plain setters, so they can be wired by hand.
     */
    @Autowired
    public void setUserManager(final IUserManager aUserManager) {
        this.userManager = aUserManager;
    }
}
