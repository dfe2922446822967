/*
 * Counts the encrypted items still waiting to be released and hands that count to the release
 * page, but only when end-to-end encryption is supported. Pending share memberships and pending
 * encrypted deliveries are fetched first. Each one is then resolved to the uuid of its share. The
 * number of distinct share uuids becomes the "pendingAccessDescriptorCount" model value.
 */
package com.dravanix.webui.controller;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IShareMembership;
import com.dravanix.service.IDeliveryNoCycleService;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IShareService;
import com.dravanix.webui.util.WebuiTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("webui/releasePending.html")
public class ReleasePendingController {

	private static final Logger log = LogManager.getLogger(ReleasePendingController.class);

	@Autowired
	private IShareService shareService;
	@Autowired
	private IDeliveryService deliveryService;
	@Autowired
	private IDeliveryNoCycleService deliveryNoCycleService;

	@GetMapping
	public ModelAndView handleRequestInternal(final Map<String, Object> model) {
		ModelAndView modelAndView = null;
		// When end-to-end encryption is not supported, no lookup runs and the method returns a
		// null ModelAndView.
		if (WebuiTools.isE2ESupported()) {
			// Spring normally supplies the model map, and the null check makes a direct call with
			// null still work.
			final Map<String, Object> theModel = model == null ? new HashMap<>() : model;

			final List<IShareMembership> shareMemberships = shareService.findRedistributablePendingE2EShareMemberships();
			final Set<IDelivery> deliveries = deliveryService.findRedistributablePendingEncryptedDeliveries();
			// keyed by share uuid, so each share is counted only once
			final Map<String, Object> pendingAccessDescriptorMap = new HashMap<>();
			shareMemberships.forEach(shareMembership -> pendingAccessDescriptorMap.put(shareService.findShareByShareMembershipUuid(shareMembership.getUuid()).getUuid(), shareMembership));
			// Deliveries are added after the memberships, so a delivery replaces a membership
			// stored under the same share uuid. Only the stored value changes, never the count.
			// Example: two memberships on share A plus deliveries on shares A and B give a size of
			// 2.
			deliveries.forEach(delivery -> pendingAccessDescriptorMap.put(deliveryNoCycleService.findDeliveryShareByDelivery(delivery.getUuid()).getUuid(), delivery));

			int size = pendingAccessDescriptorMap.size();
			log.info("Preparing #{} pending access descriptors to release in web ui", size);
			theModel.put("pendingAccessDescriptorCount", size);
			modelAndView = new DRAVANIXModelAndView(this, theModel);
		}
		return modelAndView;
	}
}
