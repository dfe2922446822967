package com.dravanix.server.init;

import com.dravanix.server.manager.template.TemplateManager;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * This class is being used to initialize / create default
 * hint templates for the server
 *
 */
@Order(3)
@Component
public class HintTemplateInitializer extends TemplateInitializer {

    public HintTemplateInitializer(TemplateManager tm) {
        super(tm);
    }

    @Override
    protected int getTemplateType() {
        // Template type passed to the inherited initialization; changing it changes which
        // templates this initializer creates.
        return 2;
    }

}
