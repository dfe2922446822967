package com.dravanix.server.manager.report;

import com.dravanix.service.IQuickReportService;

/**
 * Management interface for any logic related to reporting.
 *
 */
public interface IQuickReportManager extends IQuickReportService {	
}
