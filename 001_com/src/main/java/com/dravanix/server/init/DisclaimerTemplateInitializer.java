/*
 * Supplies template type 1 to the inherited TemplateInitializer logic and passes it the
 * TemplateManager; all other behaviour comes from that base class.
 */
package com.dravanix.server.init;

import com.dravanix.server.manager.template.TemplateManager;

import lombok.extern.log4j.Log4j2;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Log4j2
@Order(2)
@Component
public class DisclaimerTemplateInitializer extends TemplateInitializer {

    public DisclaimerTemplateInitializer(TemplateManager templateManager) {
        super(templateManager);
    }

    @Override
    protected int getTemplateType() {
        return 1;
    }
}
