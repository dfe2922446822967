package com.dravanix.secumails.domain.delivery.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.secumails.domain.delivery.application.GetDelivery;
import com.dravanix.secumails.domain.delivery.application.GetDeliveryRecipient;
import com.dravanix.secumails.domain.delivery.application.GetDeliverySender;
import com.dravanix.secumails.domain.delivery.model.Deliveries;
import com.dravanix.secumails.domain.delivery.model.GetDeliveryService;
import com.dravanix.service.ISecurityService;
import com.dravanix.service.user.IUserService;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The delivery use cases are built here by hand, so constructor changes in those classes must be
 * mirrored in these bean methods.
 */
@Configuration
public class DeliveryConfiguration {

  /**
   * Exposes Dependency Injection for a GetDelivery use case bean
   * @param deliveries Aggregate of all deliveries
   * @param getDeliveryService Service that interprets the delivery information
   * @param userService Service for retrieving user
   * @param securityService Service for KeyPair operations
   * @return GetDelivery use case bean
   */
  @Bean
  GetDelivery getDelivery(
    Deliveries deliveries,
    GetDeliveryService getDeliveryService,
    @Qualifier("userManager") IUserService userService,
    @Qualifier("securityService") ISecurityService securityService
  ) {
    // The qualifiers pick the named userManager and securityService beans. Without them, injection
    // can become ambiguous if several implementations exist.
    return new GetDelivery(deliveries, getDeliveryService, userService, securityService);
  }

  /**
   * Exposes Dependency Injection for a GetDeliverySender use case bean
   * @param deliveries Aggregate of all deliveries
   * @return GetDeliverySender use case bean
   */
  @Bean
  GetDeliverySender getDeliverySender(Deliveries deliveries) {
    return new GetDeliverySender(deliveries);
  }

  /**
   * Exposes Dependency Injection for a GetDeliveryRecipient use case bean
   * @param deliveries Aggregate of all deliveries
   * @return GetDeliveryRecipient use case bean
   */
  @Bean
  GetDeliveryRecipient getDeliveryRecipient(Deliveries deliveries) {
    return new GetDeliveryRecipient(deliveries);
  }

  /**
   * The tracking service carries no stereotype annotation. This method is what registers it as a
   * bean and so activates its event listener.
   */
  @Bean
  PipTrackNewUserAccountCreatedFromDeliveryService pipTrackNewUserAccountCreatedFromDeliveryService(
    @Qualifier("pipClient") PipClient pipClient,
    IConfigManager configManager
  ) {
    return new PipTrackNewUserAccountCreatedFromDeliveryService(pipClient, configManager);
  }
}
