package com.dravanix.webui.patchwork;

import com.dravanix.webui.navigation.NavigationInstance;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.lang.NonNull;
import org.springframework.web.servlet.view.InternalResourceView;

/**
 * This view renders the template by mapping the determined navigation entry to the corresponding patchwork layout.
 *
 */
public class Navigation2PatchworkView extends InternalResourceView {

    /**
     * Request attribute under which the resolved layout is exposed to the rendered template.
     */
    public static final String PATCHWORK_LAYOUT_ATTRIBUTE_NAME = "layout";

    /**
     * Retrieve patchwork loader to further retrieve layout instance.
     *
     * @return the patchwork loader.
     */
    private PatchworkConfigurationLoader getPatchworkLoader() {
        // The loader is looked up by bean name on every render.
        return this.obtainApplicationContext().getBean("patchworkConfigurationLoader", PatchworkConfigurationLoader.class);
    }

    /**
     * No URL is required, the template path is taken from the patchwork layout.
     *
     * @return false
     */
    @Override
    protected boolean isUrlRequired() {
        // No URL is needed, since the template path comes from the layout.
        return false;
    }

    /**
     * Prepares rendering process.
     *
     * @param request  the current request.
     * @param response the current response.
     * @return the absolute path to the template for actual layout.
     */
    @Override
    @NonNull
    protected String prepareForRendering(HttpServletRequest request, HttpServletResponse response) {

        // The "navi" attribute must be set on the request before rendering; without it rendering
        // fails.
        final NavigationInstance navi = (NavigationInstance) request.getAttribute("navi");
        if (navi == null) {
            throw new PatchworkException("Could not find navigation instance under key 'navi' in current request! Is the navigation interceptor configured correctly?");
        }
        // The selected entry's layout id must name a callable layout, or findLayoutByName throws.
        final String layoutId = navi.getSelectedEntry().getLayoutId();
        PatchworkLayout layout = getPatchworkLoader().findLayoutByName(layoutId);

        // set layout
        request.setAttribute(PATCHWORK_LAYOUT_ATTRIBUTE_NAME, layout);

        // template path of the layout
        return layout.getTemplatePath();
    }
}
