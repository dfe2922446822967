/*
 * Builds the filtered delivery report on the shared report manager base. createReport captures the
 * logged-in user into a DeliveryReportData, and createDataSource later reads that object back to
 * build a pageable Jasper data source. A release-flag property chooses between the optimized and
 * the plain variant. Both variants receive the request, the user's UUID, a page size of 1000 and
 * the same repository and managers. Column metadata is built once per instance, and two columns
 * are added directly to the report in addSumsToColumns.
 */
package com.dravanix.server.manager.report.delivery.filtered;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.protocol.infrastructure.JRPageableDeliveryReportDataSource;
import com.dravanix.secumails.domain.protocol.infrastructure.JRPageableOptimizedDeliveryReportDataSource;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.AbstractReportManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.ICachedReportObject;
import com.dravanix.util.Assert;
import com.dravanix.webui.reportmetadata.DeliveryReportMetaDataUtilImpl;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.jasperreports.engine.JRDataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class DeliveryReportManager extends AbstractReportManager {

	@Getter
	protected DeliveryReportTemplate reportTemplate;

	private IDeliveryManager deliveryManager;

	private ISecurityManager securityManager;

	@Setter
	@Value("${dravanix.releaseFlags.report.delivery.optimizedReport.enabled}")
    private boolean optimizedReportEnabled;

	private final List<DynamicReportColumnDefinitionMetaData> metaData;
	
	public DeliveryReportManager() {
		// Built once in the constructor and returned unchanged by getMetaData for every report.
		metaData = DeliveryReportMetaDataUtilImpl.createColumnMetadata();
	}

	@Override
	protected boolean addSumsToColumns(JasperReportBuilder jasperReportBuilder,
			TextColumnBuilder<?> currentColumn, List<TextColumnBuilder<?>> columnList,
			DynamicReportColumnDefinitionMetaData userColumn,
			CachedReportObject cachedReportObject) {
		
		// The fileSizeString and amountDownloadTickets columns are added to both the column list
		// and the builder and reported with true; any other field returns false with nothing
		// added.
		if(userColumn.getField().equals("fileSizeString")) {
			columnList.add(currentColumn);
			jasperReportBuilder.addColumn(currentColumn);
			return true;
		} else if(userColumn.getField().equals("amountDownloadTickets")) {
			columnList.add(currentColumn);
			jasperReportBuilder.addColumn(currentColumn);
			return true;
		}
		
		return false;
	}

	@Override
	protected JRDataSource createDataSource(ICachedReportObject report) {
		
		// The cast to DeliveryReportData holds because createReport of this class creates that
		// type; the two branches differ only in the data source class.
		if (optimizedReportEnabled) {
			return new JRPageableOptimizedDeliveryReportDataSource(((CachedReportObject)report).getReportRequestTransferObject(),
			   ((DeliveryReportData)report).getLoggedInUser().getUuid(), Pageable.ofSize(1000), Integer.MAX_VALUE, deliveryRepository, deliveryManager,
			   securityManager);
		} else {
			return new JRPageableDeliveryReportDataSource(((CachedReportObject)report).getReportRequestTransferObject(),
			   ((DeliveryReportData)report).getLoggedInUser().getUuid(), Pageable.ofSize(1000), Integer.MAX_VALUE, deliveryRepository, deliveryManager,
			   securityManager);
		}
	}

	@Override
	public CachedReportObject createReport(ReportRequestTransferObject reportRequestTransferObject) {
		
		IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
		// The user is read at request time from AuthenticationHelper; a missing user fails here
		// rather than later, when the data source needs its UUID.
		Assert.notNull(loggedInUser, "Logged in user must not be null");
		
		return new DeliveryReportData(reportRequestTransferObject, loggedInUser);
	}

	@Override
	protected List<DynamicReportColumnDefinitionMetaData> getMetaData() {
		return metaData;
	}

	@Override
	protected void setDataInReportTemplate(ICachedReportObject report) {

		ReportRequestTransferObject reqDTO = ((CachedReportObject)report).getReportRequestTransferObject();

		// Only dates and locale come from the request; the last argument is fixed at -1, where the
		// monthly manager passes its month count.
		getReportTemplate().setDataInReportTemplate(reqDTO.getStartDate(), reqDTO.getEndDate(), reqDTO.getLocale(),
				-1);
	}

	@Autowired
	public void setDeliveryManager(@Qualifier("deliveryManager") IDeliveryManager deliveryManager) {
		this.deliveryManager = deliveryManager;
	}

	@Autowired
	public void setReportTemplate(DeliveryReportTemplate reportTemplate) {
		this.reportTemplate = reportTemplate;
	}

	@Autowired
	public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}
}
