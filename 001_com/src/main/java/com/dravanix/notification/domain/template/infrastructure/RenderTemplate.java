/*
 * Renders a notification by merging template data into a Velocity template loaded from the
 * classpath. The constructor sets the engine properties before init(), because the engine reads
 * them when it is initialised. renderTemplate then picks the .vm file from the name of the layout
 * type.
 */
package com.dravanix.notification.domain.template.infrastructure;

import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;

import java.io.StringWriter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class RenderTemplate {

	private final VelocityEngine velocityEngine;
	private final ConfigManagerAdapter configManagerAdapter;
	private final String loaderPathPrefix;

	public static final String DATA_CONTEXT_KEY = "templateData";
	public static final String SHOULD_RENDER_LOGO_KEY = "shouldRenderLogo";

	public RenderTemplate(VelocityEngine velocityEngine, String loaderPathPrefix,
			ConfigManagerAdapter configManagerAdapter) {
		this.configManagerAdapter = configManagerAdapter;
		this.loaderPathPrefix = loaderPathPrefix;

		this.velocityEngine = velocityEngine;

		velocityEngine.setProperty("resource.loaders", "class");
		velocityEngine.setProperty("resource.loader.class.class",
				ClasspathResourceLoader.class.getName());
		velocityEngine.setProperty("resource.loader.class.cache", "true");
		// Templates are cached, and an interval of 0 means the cached copy is never checked for
		// changes.
		velocityEngine.setProperty("resource.loader.class.modification_check_interval",
				"0");
		velocityEngine.init();
	}

	public String renderTemplate(
			TemplateData<? extends TemplateLayoutTypeData> templateData) {

		VelocityContext context = new VelocityContext();
		context.put(DATA_CONTEXT_KEY, templateData);
		// The logo flag is read from config again on each render, so templates always see both
		// templateData and shouldRenderLogo.
		context.put(SHOULD_RENDER_LOGO_KEY,
				configManagerAdapter.doesLogoLookGoodInEmail());
		StringWriter writer = new StringWriter();
		// The path is the prefix, then the layout type name, then .vm, so a name of welcome
		// resolves to the prefix followed by welcome.vm.
		velocityEngine
				.getTemplate(this.loaderPathPrefix + templateData.getLayoutTypeData()
						.getLayoutType().getName() + ".vm")
				.merge(context, writer);

		return writer.toString();
	}
}
