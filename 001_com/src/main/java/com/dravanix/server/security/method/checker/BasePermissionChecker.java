package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.node.IShareRepository;
import com.dravanix.server.persistence.user.IUserGroupRepository;

import java.util.Collection;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;

@Log4j2
public abstract class BasePermissionChecker implements IPermissionChecker {

	protected IUserGroupRepository userGroupRepository;

	protected abstract boolean check(IUser loggedInUser, Object arg);

	protected IShareRepository shareRepository;

	@Override
	public boolean checkPermission(IUser loggedInUser, Object arg) {

		// null checks
		if (requireLoggedInUser() && loggedInUser == null) {
			throw new IllegalArgumentException(
					"There was no logged in user given. Evaluation of permission impossible!");
		}
		if (requireArgument() && arg == null) {
			throw new IllegalArgumentException(
					"There was no object given to check permission for logged in user. Evaluation of permission impossible!");
		}

		boolean hasUserAccessForCollection;
		if(arg instanceof Collection collection) {
			hasUserAccessForCollection = hasUserAccessForCollection(loggedInUser, (Collection<Object>) collection);
		} else {
			hasUserAccessForCollection = check(loggedInUser, arg);
		}
		try {
			handlePermissionCheckFinished(loggedInUser, arg, !hasUserAccessForCollection);
		} catch (Exception e) {
			log.error("Error during handle permission check for argument {} and result {}", arg,
					hasUserAccessForCollection, e);
		}

		return hasUserAccessForCollection;
	}

	private boolean hasUserAccessForCollection(IUser loggedInUser, Collection<Object> argList) {
		return argList.isEmpty() || argList.stream().allMatch(o -> this.check(loggedInUser, o));
	}

	/**
	 * Tries to extract a UUID from the given argument object. This can either be a
	 * String which holds the UUID directly or an object of class T which holds the
	 * UUID in a proper methods. In case the arg is null, it returns null.
	 * 
	 * @param arg  the argument to get the UUID from.
	 * @param type the type each argument must be; else it will fail!
	 * @return the UUID or null if the arg was null.
	 */
	protected <T extends IUUIDAware> String extractUuidFromArgument(Object arg, Class<T> type) {
		if (arg == null) {
			return null;
		}
		String uuid;
		if (arg instanceof String stringArg) {
			uuid = verifyObject(stringArg, String.class);
		} else {
			uuid = verifyObject(arg, type).getUuid();
		}
		return uuid;
	}

	protected abstract Class<? extends IUUIDAware> getArgumentType();


	protected String getUuid(Object arg) {
		if (arg != null && getArgumentType() != null) {
			return extractUuidFromArgument(arg, getArgumentType());
		} else {
			return null;
		}
	}

	protected void handlePermissionCheckFinished(IUser loggedInUser, Object arg, boolean accessDenied) {
		if (accessDenied && log.isDebugEnabled()) {
			/***
			 * ATTENTION: ONLY log if access is DENIED not GRANTED. We don't know in case of
			 * access is GRANTED which checker it was because its OK for all!
			 ***/
			final String uuid;
			if (arg instanceof IUUIDAware) {
				uuid = this.getUuid(arg) == null ? "N/A" : this.getUuid(arg);
			} else {
				uuid = "Not UUIDAware";
			}
			final String argumentType = this.getArgumentType() != null ? this.getArgumentType().getSimpleName()
					: "N/A";
			log.debug("Permission denied for user [{}] due {} restrictions [uuid: {} / argType: {}]",
					loggedInUser.getEmail(), this.getClass().getSimpleName(), uuid, argumentType);
		}
	}

	/**
	 * Override method to return false in case no argument is required. <br>
	 * CAUTION: Override ONLY in case you know that this checker does not need an
	 * argument.
	 */
	protected boolean requireArgument() {
		return true;
	}

	/**
	 * Override method to return false in case no LoggedInuser is required. <br>
	 * CAUTION: Override ONLY in case you know that this checker does not need a
	 * LoggedInuser.
	 */
	protected boolean requireLoggedInUser() {
		return true;
	}

	@Autowired
	public void setShareRepository(IShareRepository shareRepository) {
		this.shareRepository = shareRepository;
	}

	@Autowired
	public void setUserGroupRepository(IUserGroupRepository userGroupRepository) {
		this.userGroupRepository = userGroupRepository;
	}

	/**
	 * Tries to convert the given object into the given class type. In case it is
	 * not possible an {@link IllegalArgumentException} is thrown.
	 * 
	 * @param arg         the argument to try the Cast.
	 * @param argumentCls The expecetd argument Class
	 */
	protected <T> T verifyObject(Object arg, Class<T> argumentCls) {
		if (argumentCls.isAssignableFrom(arg.getClass())) {
			return (T) arg;
		} else {
			throw new IllegalArgumentException("'" + arg.getClass() + "' is not of expected type '" + argumentCls
					+ "'. Evaluation of permission impossible!");
		}
	}
}
