/*
 * Decides write access to an access descriptor given either the descriptor itself or its UUID as a
 * string. A string is resolved through the repository. The resulting descriptor is then handed to
 * the injected AccessDescriptorWritePermissionChecker's checkPermission, so the actual rule lives
 * in that checker. A descriptor that cannot be found is logged and access is denied.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.misc.IAccessDescriptorRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Verifies that the signed in user can write access descriptors for that node.
 * So basically the signed in user would need to be the issuer of the access descriptor.
 */
@Log4j2
@RequiredArgsConstructor
@Component
public class AccessDescriptorByUuidWritePermissionChecker extends BasePermissionChecker {

	/**
	 * Not final, so the generated constructor leaves it out; it is filled through
	 * setAccessDescriptorRepository.
	 */
	private IAccessDescriptorRepository accessDescriptorRepository;

	private final AccessDescriptorWritePermissionChecker accessDescriptorWritePermissionChecker;

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		IAccessDescriptor accessDescriptor = null;

		if (arg instanceof IAccessDescriptor) {
			accessDescriptor = (IAccessDescriptor) arg;
		} else if (String.class.isAssignableFrom(arg.getClass())) {
			// Any String argument is treated as a descriptor UUID; an argument of any other type
			// leaves the descriptor null and leads to denial.
			accessDescriptor = accessDescriptorRepository.findByUuid((String) arg);
		}

		if (accessDescriptor == null) {
			log.warn("No accessDescriptor could be found for {}", arg);
			return false;
		}

		return accessDescriptorWritePermissionChecker.checkPermission(loggedInUser, accessDescriptor);
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		// No UUID-aware type is declared, because check handles the argument itself.
		return null;
	}

	@Autowired
	public void setAccessDescriptorRepository(IAccessDescriptorRepository accessDescriptorRepository) {
		this.accessDescriptorRepository = accessDescriptorRepository;
	}
}
