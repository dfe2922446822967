package com.dravanix.server.manager.wizard;

import com.dravanix.service.IWizardService;

/**
 * This interface holds the different actions to get the system configured.
 * 
 */
public interface IWizardManager extends IWizardService {

}
