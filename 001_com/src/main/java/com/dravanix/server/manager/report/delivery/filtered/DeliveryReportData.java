/*
 * Carries a report request together with the user who issued it; the filtered delivery manager
 * reads that user's UUID when it builds the data source, and no rows are cached here.
 */
package com.dravanix.server.manager.report.delivery.filtered;

import com.dravanix.model.IUser;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

@ToString
@EqualsAndHashCode(callSuper = false)
@Log4j2
public class DeliveryReportData extends CachedReportObject {

   @Setter
   @Getter
   private IUser loggedInUser;

   public DeliveryReportData(ReportRequestTransferObject reportRequestTransferObject, IUser loggedInUser) {

      super(reportRequestTransferObject);

      this.loggedInUser = loggedInUser;
   }

   @Override
   public void update(ReportRequestTransferObject reportRequestTransferObject) {
      //empty
   }

   @Override
   protected void updateData() {
      //empty
   }
}
