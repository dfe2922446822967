/*
 * Supplies UserReportDataItem rows to a report one page at a time through the paging base class.
 * Each nextPage call reads the request filter and fetches the logged-in user's no-access and
 * restricted-access group sets from the security manager. It then runs one of two repository
 * queries depending on the show-home-directory flag.
 */
package com.dravanix.server.persistence.user;

import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.manager.report.users.UserReportDataItem;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.persistence.datasource.JRAbstractSpringDataSource;

import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

/**
 * Data source loading user report data from the DB page by page.
 */
public class JRUserReportDataSource extends JRAbstractSpringDataSource<UserReportDataItem> {

	private final ISecurityManager securityManager;

	private final IUserRepository userRepository;

	/**
	 * Package-private field holding the filter and flag that are read on every page fetch.
	 */
	ReportRequestTransferObject reportRequestTransferObject;

	public JRUserReportDataSource(ReportRequestTransferObject aoReportRequestTransferObject, Pageable aoPageable,
			int anMaxCounter, IUserRepository aoUserRepository, ISecurityManager aoSecurityManager) {

		super(aoPageable, anMaxCounter);

		reportRequestTransferObject = aoReportRequestTransferObject;
		userRepository = aoUserRepository;
		securityManager = aoSecurityManager;
		// Runs after the request, repository and security manager are assigned, so they are
		// already set when the base class moves to the first page.
		moveFirst();
	}

	@Override
	protected Slice<UserReportDataItem> nextPage() {

		// Boolean.TRUE.equals treats a null flag as false instead of failing on unboxing.
		boolean showHomeDirectory=Boolean.TRUE.equals(reportRequestTransferObject.getShowHomeDirectory());
		
		// Both group sets are fetched again on each page, so every page is filtered against the
		// current security state.
		Set<IUserGroup> loggedInUserGroupSet = securityManager.getGroupsLoggedInUserHasNoAccessOn();
		Set<IUserGroup> loggedInUserPrivilegeGroupSet = securityManager.getGroupsLoggedInUserHasRestrictedAccessOn();	
		
		Slice<UserReportDataItem> result;

		// This branch calls the licensed-user query with four fixed numeric arguments and the
		// current page.
		if(showHomeDirectory){
			// only licensed users, identified by the given role values
			result=userRepository.findAllLicensedAndAddressContains(reportRequestTransferObject.getFilter()
								,	loggedInUserGroupSet,loggedInUserPrivilegeGroupSet,2, 3, 8, 10,
								 getCurrentPageable());
		}
		else{
			// Without the flag, the query is limited only by the address filter and the two group
			// sets.
			result=userRepository.findAllByAddressContains(reportRequestTransferObject.getFilter(),
								loggedInUserGroupSet,loggedInUserPrivilegeGroupSet,
								getCurrentPageable());
		}
		return result;
	}
}
