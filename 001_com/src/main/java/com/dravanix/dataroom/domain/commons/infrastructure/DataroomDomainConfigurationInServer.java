/*
 * Exposes the dataroom domain's entity classes as one set, built by merging the qualified file
 * entity class set.
 */
package com.dravanix.dataroom.domain.commons.infrastructure;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataroomDomainConfigurationInServer {
	@Bean
	Set<Class<?>> dataroomDomainEntityClassesInServer(@Qualifier("fileEntityClassesInServer") Set<Class<?>> fileEntityClassesInServer) {
		// Stream.of with flatMap lets further sets be added as extra arguments, and toSet drops
		// duplicate classes.
		return Stream.of(
				fileEntityClassesInServer
		).flatMap(Set::stream)
		 .collect(Collectors.toSet());
	}
}
