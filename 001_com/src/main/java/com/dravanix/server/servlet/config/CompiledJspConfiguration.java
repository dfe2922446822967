package com.dravanix.server.servlet.config;

import java.util.List;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jsp.webui.templates.body.admin.certificateInfo_jsp;
import org.apache.jsp.webui.templates.body.admin.licenseInfo_jsp;
import org.apache.jsp.webui.templates.body.admin.licenseKey_jsp;
import org.apache.jsp.webui.templates.body.admin.listConfig.form_002dconfigForm_jsp;
import org.apache.jsp.webui.templates.body.admin.listConfig.formfield_002dpath_jsp;
import org.apache.jsp.webui.templates.body.admin.listConfig.formfield_002duserTimestampField_jsp;
import org.apache.jsp.webui.templates.body.admin.listConfig.saml_002dself_002dservice_002dmixin_jsp;
import org.apache.jsp.webui.templates.body.reports.actionReport_jsp;
import org.apache.jsp.webui.templates.body.reports.deliveryReport_jsp;
import org.apache.jsp.webui.templates.body.reports.usageReport_jsp;
import org.apache.jsp.webui.templates.scripts.dravanix_002dbasic_002djs_jsp;
import org.apache.jsp.webui.templates.wizard.baseUrlWizardPage_jsp;
import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Serves the JSP pages that ship precompiled (org.apache.jsp.*) from their own classes: each class is registered as a
 * servlet on the path it was compiled from, e.g. {@code org.apache.jsp.webui.templates.body.admin.listConfig.form_002dconfigForm_jsp}
 * on {@code /webui/templates/body/admin/listConfig/form-configForm.jsp}. An exact mapping wins over Jasper's
 * {@code *.jsp} mapping, so forwards and includes of these paths reach the classes. Jasper's runtime (JspFactory,
 * InstanceManager) is set up by the JasperInitializer of the embedded Tomcat before these servlets are initialised.
 */
@Configuration
public class CompiledJspConfiguration {

	private static final List<Class<? extends HttpJspBase>> COMPILED_JSPS = List.of(certificateInfo_jsp.class,
			licenseInfo_jsp.class, licenseKey_jsp.class, form_002dconfigForm_jsp.class, formfield_002dpath_jsp.class,
			formfield_002duserTimestampField_jsp.class, saml_002dself_002dservice_002dmixin_jsp.class,
			actionReport_jsp.class, deliveryReport_jsp.class, usageReport_jsp.class, dravanix_002dbasic_002djs_jsp.class,
			baseUrlWizardPage_jsp.class);

	@Bean
	ServletContextInitializer compiledJspServlets() {
		return servletContext -> COMPILED_JSPS.forEach(jspClass -> {
			// Jasper's name mangling reversed: package to folders, "_002d" to "-", "_jsp" to ".jsp".
			String path = "/" + jspClass.getName().substring("org.apache.jsp.".length()).replace('.', '/')
					.replace("_002d", "-").replaceFirst("_jsp$", ".jsp");
			servletContext.addServlet(path, jspClass).addMapping(path);
		});
	}
}
