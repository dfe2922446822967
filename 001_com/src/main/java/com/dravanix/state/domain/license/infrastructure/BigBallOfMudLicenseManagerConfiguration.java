/*
 * Spring configuration that wires the licensing check: it builds the handler that compares the
 * licensed SecuRooms user limit with the active users, and exposes that handler to the domain
 * through the Licenses bean.
 */
package com.dravanix.state.domain.license.infrastructure;

import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.state.domain.license.model.Licenses;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BigBallOfMudLicenseManagerConfiguration {

    @Bean
    Licenses licenses(MaxLicensedSecuRoomsUsersExceededHandler maxLicensedSecuRoomsUsersExceededHandler) {
        return new LicenseRepository(maxLicensedSecuRoomsUsersExceededHandler);
    }

    /**
     * The licenseManager qualifier picks the named ILicenseManager bean, which is where the
     * handler reads the user limit from.
     */
    @Bean
    MaxLicensedSecuRoomsUsersExceededHandler maxLicensedSecuRoomsUsersExceededHandler(
            @Qualifier("licenseManager")
            ILicenseManager licenseManager,
            IUserRepository userRepository
    ) {
        return new MaxLicensedSecuRoomsUsersExceededHandler(licenseManager, userRepository);
    }

}
