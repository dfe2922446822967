package com.dravanix.server.manager.report.activity;

import com.dravanix.server.info.UserActivityInfo;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.persistence.user.IUserRepository;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

/**
 * Holds no cached state: every page is read from the repository on demand, so the update hooks
 * have nothing to refresh.
 */
public class UserActivityReportData extends CachedReportObject
{
	private final IUserRepository userActivityInfoRepository;


	public UserActivityReportData(final ReportRequestTransferObject reportRequestTransferObject, final IUserRepository userActivityInfoRepository)
	{
		super(reportRequestTransferObject);
		this.userActivityInfoRepository = userActivityInfoRepository;
	}


	@Override
	protected void updateData()
	{
		// No cached data is used, therefore we never need to update anything
	}


	/**
	 * Each call queries the repository for the given page; nothing is kept between pages.
	 */
	public Slice<UserActivityInfo> createReportData(final Pageable pageable)
	{
		return userActivityInfoRepository.getUserInfoReportData(pageable);
	}


	@Override
	public void update(final ReportRequestTransferObject newReportRequestTransferObject)
	{
		// No cached data is used, therefore we don't have to update anything
	}

}
