/*
 * Declares two beans for the REST layer: a directory path under the configured home, and the Dozer
 * mapper factory configured from the classpath mapping file.
 */
package com.dravanix.server.rest;

import com.dravanix.server.dto.dozer.HibernateLookupBeanFactory;
import com.github.dozermapper.core.events.EventListener;
import com.github.dozermapper.spring.DozerBeanMapperFactoryBean;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;

@Configuration
public class RestConfiguration {

    /**
     * Builds the path only. For example, home /srv/app gives /srv/app/temp-segment-storage.
     * Constructing a File does not create the directory.
     */
    @Bean("restUploadHome")
    public File restUploadHome(@Value("${dravanix.home}") String aDRAVANIXHome) {
        return new File(aDRAVANIXHome + "/temp-segment-storage");
    }

    /**
     * Spring exposes the mapper that this factory bean produces, not the factory itself. Every
     * EventListener bean in the context is attached, and the lookup factory is registered under
     * the key hibernateLookupBeanFactory, by which mapping files can name it.
     */
    @Bean
    public DozerBeanMapperFactoryBean dtoAssembler(List<EventListener> eventListeners,
            HibernateLookupBeanFactory hibernateLookupBeanFactory,
            @Value("classpath:/dto-mappings.xml") Resource[] resources) throws IOException {
        DozerBeanMapperFactoryBean bean = new DozerBeanMapperFactoryBean();
        bean.setMappingFiles(resources);
        bean.setEventListeners(eventListeners);
        bean.setFactories(Map.of("hibernateLookupBeanFactory", hibernateLookupBeanFactory));
        return bean;
    }

}
