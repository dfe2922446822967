package com.dravanix.webui.controller;

import com.dravanix.util.StringUtil;

import java.util.Map;

import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.ModelAndView;

@NoArgsConstructor
public class DRAVANIXModelAndView extends ModelAndView {

    /**
     * 10 is the length of "Controller": EditUserGroupController yields editUserGroup. A simple
     * name shorter than 10 characters makes substring throw StringIndexOutOfBoundsException.
     */
    private static final int VIEW_NAME_CUT_OFF = 10; // the amount of characters that should be cut from the simple classname.

    public DRAVANIXModelAndView(Object controller, String modelName, Object modelObject) {
        setViewName(getViewNameFromControllerClass(controller.getClass()));
        addObject(modelName, modelObject);
    }

    public DRAVANIXModelAndView(Object controller) {
        setViewName(getViewNameFromControllerClass(controller.getClass()));
    }

    public DRAVANIXModelAndView(Object controller, Map<String, ?> model) {
        this(controller, model, null);
    }

    public DRAVANIXModelAndView(Object controller, Map<String, ?> model, String anchor) {
        String viewName = getViewNameFromControllerClass(controller.getClass());
        String anchorSuffix = "";
        // A null or empty anchor leaves the view name without '#'.
        if (StringUtils.isNotEmpty(anchor)) {
            anchorSuffix = "#" + anchor;
        }
        this.setViewName(viewName + anchorSuffix);
        // A null model adds no attributes.
        if (model != null) {
            this.getModelMap().addAllAttributes(model);
        }
    }

    /**
     * Returns the view name derived from the controller classname.
     *
     * @param clazz the controllerclass to derive the name from
     * @return the view name
     */
    public String getViewNameFromControllerClass(Class<?> clazz) {
        String simpleName = clazz.getSimpleName();
        return StringUtil.firstCharToLowerCase(simpleName.substring(0, simpleName.length() - VIEW_NAME_CUT_OFF));
    }


}
