/*
 * Resends the notification for a delivery named by the deliveryUuid request parameter. Every
 * outcome is reported through a notification bar message. The handler returns null in each branch,
 * so no view is rendered here. Only a POST for a delivery that exists and whose state is neither
 * 50 nor 60 triggers the resend; every other case sets the error message.
 */
package com.dravanix.webui.controller;

import com.dravanix.model.IDelivery;
import com.dravanix.server.service.DeliveryNoCycleServiceImpl;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.service.IDeliveryService;
import com.dravanix.webui.util.NotificationBarUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "webui/reSendDelivery.html")
public class ReSendDeliveryController extends BaseWebuiController {

    private static final String DELIVERY_RESEND_ERROR_NODELIVERY = "delivery.resend.error.noDelivery";

    private IDeliveryService deliveryService;
    private DeliveryNoCycleServiceImpl deliveryNoCycleService;

    @RequestMapping()
    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String deliveryUuid = request.getParameter("deliveryUuid");
        // A missing or empty parameter stops here with the error message, which then carries no
        // uuid argument.
        if (StringUtils.isEmpty(deliveryUuid)) {
            NotificationBarUtil.setMessage(request, 1, 3,
                    DELIVERY_RESEND_ERROR_NODELIVERY, true);
            return null;
        } else {
            // Looked up through the no-cycle service, while the resend itself goes through
            // deliveryService.
            IDelivery delivery = deliveryNoCycleService.findDeliveryByUuid(deliveryUuid);
            if (delivery == null && StringUtils.isEmpty(deliveryUuid)) {
                NotificationBarUtil.setMessage(request, 1, 3,
                        DELIVERY_RESEND_ERROR_NODELIVERY, true, deliveryUuid);
                return null;
            } else if (delivery != null && (delivery.getState() == 50 || delivery.getState() == 60)) {
                NotificationBarUtil.setMessage(request, 1, 3,
                        DELIVERY_RESEND_ERROR_NODELIVERY, true, deliveryUuid);
                return null;
            } else if(delivery != null && RequestUtil.isPOSTRequest(request)) {
                // Uses the uuid stored on the found delivery, not the raw parameter.
                deliveryService.sendDeliveryNotification(delivery.getUuid());
                NotificationBarUtil.setMessage(request, 0, 0,
                        "delivery.resend.message.body", true, null, deliveryUuid);
            } else {
                NotificationBarUtil.setMessage(request, 1, 3,
                        DELIVERY_RESEND_ERROR_NODELIVERY, true, null, deliveryUuid);
            }
        }
        return null;
    }

    @Autowired
    public void setDeliveryService(@Qualifier("deliveryService") IDeliveryService deliveryService) {
        this.deliveryService = deliveryService;
    }

    @Autowired
    public void setDeliveryNoCycleService(DeliveryNoCycleServiceImpl deliveryNoCycleService) {
        this.deliveryNoCycleService = deliveryNoCycleService;
    }
}
