/*
 * Maps the wizard's page controllers to fixed positions, so pages can be found by index and
 * indexes can be found by controller. The constructor places each given controller at the position
 * its resolved class has in a static table. Lookups in either direction use that table and the
 * filled map.
 */
package com.dravanix.webui.controller.wizard;

import com.dravanix.util.ReflectionUtil;
import com.dravanix.webui.navigation.NavigationException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds wizard controllers in the correct order
 */
public class WizardPageWrapper {

    // fixed position of each wizard page
    private static final Map<Class<? extends BaseWizardPageController>, Integer> WIZARD_CLASS_TO_INDEX_MAP = Map.of(
        WelcomeWizardPageController.class, 0,
        AdminWizardPageController.class, 1,
        BaseUrlWizardPageController.class, 2,
        EmailServerWizardPageController.class, 3,
        LicenseWizardPageController.class, 4,
        FinalWizardPageController.class, 5);

    /**
     * Filled once by the constructor. Two controllers of the same class map to the same index, so
     * the later one replaces the earlier one.
     */
    private final Map<Integer, BaseWizardPageController> indexToWizardPageControllerMap = new HashMap<>();

    public WizardPageWrapper(Collection<BaseWizardPageController> wizardPageControllers) {
        orderWizardPageControllers(wizardPageControllers);
    }

    /**
     * Brings wizard page controllers in the correct order
     * @param wizardPageControllers unordered collection of wizard page controllers
     */
    private void orderWizardPageControllers(Collection<BaseWizardPageController> wizardPageControllers) {
        wizardPageControllers.stream().forEach(controller -> {
            // The class is resolved through ReflectionUtil.getRealClass before the lookup, so the
            // resolved class, not the runtime class, has to be a key of the table.
            final Class clazz = ReflectionUtil.getRealClass(controller.getClass());
            if (!WIZARD_CLASS_TO_INDEX_MAP.containsKey(clazz)) {
                // One unmapped controller aborts construction with a NavigationException, so no
                // partly filled wrapper is ever returned.
                throw new NavigationException("Could not order wizard pages, as " + controller.getClass().getSimpleName() + " is not mapped to a position!");
            }
            this.indexToWizardPageControllerMap.put(WIZARD_CLASS_TO_INDEX_MAP.get(clazz), controller);
        });
    }

    /**
     * @return index of given wizard controller
     */
    public int getIndexOfController(BaseWizardPageController baseWizardPageController) {
        // For a class missing from the table, get returns null and unboxing it to int throws a
        // NullPointerException.
        return WIZARD_CLASS_TO_INDEX_MAP.get(ReflectionUtil.getRealClass(baseWizardPageController.getClass()));
    }

    /**
     * @return the controller at given index
     */
    public BaseWizardPageController getController(int index) {
        // Returns null for an index that has no controller, for example 6 or a position whose
        // controller was not passed in.
        return indexToWizardPageControllerMap.get(index);
    }

    public Collection<BaseWizardPageController> getAllControllers() {
        // Returns the map's values view, which is backed by the map, and HashMap does not promise
        // iteration in index order.
        return indexToWizardPageControllerMap.values();
    }

}
