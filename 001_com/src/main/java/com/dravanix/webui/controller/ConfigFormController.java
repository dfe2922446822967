/*
 * Spring MVC controller for editing one configuration property group. A GET with an editGroup
 * parameter fills a ConfigForm with the group's stored values and their UI sections. A POST turns
 * uploaded files into FileContent values and drops read-only and hidden entries. It swaps
 * unchanged masked passwords back to their stored value and runs three validators into one
 * BindingResult. Then it either re-renders the GET view with the errors or saves and redirects to
 * the config list. No state is kept between requests except the injected collaborators.
 */
package com.dravanix.webui.controller;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.config.model.IPropertyGroupDefinition;
import com.dravanix.config.type.FileConfigType;
import com.dravanix.config.type.PasswordConfigType;
import com.dravanix.webui.config.provider.ListItemProviderRegistry;
import com.dravanix.webui.util.NotificationBarUtil;
import com.dravanix.webui.validation.ConfigFormUserPermissionValidator;
import com.dravanix.webui.validation.ConfigFormValidator;
import com.dravanix.webui.validation.MultipleGroupSelectionValidator;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/webui/admin/configForm.html")
@Log4j2
public class ConfigFormController
{
	/**
	 * Request parameter naming the property group; the GET handler treats it as optional, while
	 * submit requires it.
	 */
	private static final String                  PARAM_EDIT_GROUP = "editGroup";
	private static final String                  COMMAND_NAME     = "configForm";
	/**
	 * Placeholder sent to the view in place of password values; submit compares returned password
	 * values against it to spot fields the user left untouched.
	 */
	private static final String                  OBFUSCATION      = "********";
	private final        IConfigManager          configManager;
	private final        ConfigFormValidator     configFormValidator;
	private final        MultipleGroupSelectionValidator multipleGroupSelectionValidator;
	private final        ListItemProviderRegistry        listItemProviderRegistry;
	private final        ConfigFormUserPermissionValidator configFormUserPermissionValidator;


	public ConfigFormController(IConfigManager confManager, ConfigFormValidator validator,
	        MultipleGroupSelectionValidator multipleGroupSelectionValidator,
	        ListItemProviderRegistry listItemProviderRegistry, ConfigFormUserPermissionValidator configFormUserPermissionValidator)
	{
		this.configManager = confManager;
		this.configFormValidator = validator;
		this.multipleGroupSelectionValidator = multipleGroupSelectionValidator;
		this.listItemProviderRegistry = listItemProviderRegistry;
		this.configFormUserPermissionValidator = configFormUserPermissionValidator;
	}

	@GetMapping
	public ModelAndView handleRequestInternal(HttpServletRequest request, Map<String, Object> model)
	{
		// Spring normally supplies the model, but the error path in submit passes its own map, so
		// a null guard keeps direct calls working.
		if (model == null)
			model = new HashMap<>(1);

		var groupDefinitions = configManager.getConfigDefinition().getPropertyGroupDefinitionsAsMap();
		String editedGroupName = request.getParameter(PARAM_EDIT_GROUP);

		if (StringUtils.isNotEmpty(editedGroupName))
		{
			var form = new ListConfigController.ConfigForm();
			IPropertyGroupDefinition groupDef = groupDefinitions.get(editedGroupName);
			form.setGroupDef(groupDef);
			// Only properties present in this map get a UI section below, so a definition without
			// a returned value is not rendered in the form.
			var values = configManager.findGlobalValuesByGroupAndAuthoritiesAsMapWithExplicitCasts(editedGroupName);
			form.setValues(values);
			var propertyDefsWithDefinedValues =  groupDef.getPropertyDefinitions().stream().filter(p -> values.containsKey(p.getName())).toList();
			form.setUiGroups(getUiGroupToPropertyDefinitionKeyMap(propertyDefsWithDefinedValues));

			model.put(PARAM_EDIT_GROUP, groupDef);
			model.put(COMMAND_NAME, form);
		}

		model.put("password_obfuscation", OBFUSCATION);
		model.put("itemProviderRegistry", listItemProviderRegistry);

		return new DRAVANIXModelAndView(this, model);
	}

	/**
	 * Orders definitions so the "default" UI group comes first and the rest follow alphabetically,
	 * then drops hidden ones and collects property names per UI group. The LinkedHashMap keeps
	 * that key order, and the stable sort keeps each group's names in definition order. Example:
	 * groups mail, default, auth give keys default, auth, mail.
	 */
	protected Map<String, List<String>> getUiGroupToPropertyDefinitionKeyMap(List<IPropertyDefinition> propertyDefinitions)
	{
		return propertyDefinitions.stream().sorted((first, second) ->
		{
			boolean firstIsDefault = first.getUiGroup().equals("default");
			boolean secondIsDefault = second.getUiGroup().equals("default");

			if (firstIsDefault && secondIsDefault)
			{
				return 0;
			}
			if (firstIsDefault)
			{
				return -1;
			}
			if (secondIsDefault)
			{
				return 1;
			}

			return first.getUiGroup().compareTo(second.getUiGroup());
		}).filter(p -> !p.isHidden())
		                        .collect(Collectors.groupingBy(IPropertyDefinition::getUiGroup, LinkedHashMap::new,
				                        Collectors.mapping(IPropertyDefinition::getName, Collectors.toList())));

	}

	/**
	 * The explicit iterator is needed so empty uploads can be removed while walking the map; the
	 * removed key then never reaches saving.
	 */
	private void replaceMultipartByFileContent(ListConfigController.ConfigForm configForm) throws IOException
	{
		for (var it = configForm.getValues().entrySet().iterator(); it.hasNext(); )
		{
			var entry = it.next();

			if (entry.getValue() instanceof MultipartFile multipartFile)
			{
				if (multipartFile.isEmpty())
				{
					it.remove();
					// crazy Java, MultipartFile::getName returns the submitted parameter name
					log.debug("Uploaded file '{}' was empty.", multipartFile.getName());
				}
				else
				{
					// Reads the whole upload into memory; an IOException from getBytes propagates
					// out of submit.
					entry.setValue(new FileConfigType.FileContent(multipartFile.getBytes(), multipartFile.getOriginalFilename(),
							multipartFile.getContentType()));
				}
			}
		}
	}

	@PostMapping
	public ModelAndView submit(HttpServletRequest request, @ModelAttribute(COMMAND_NAME) ListConfigController.ConfigForm configForm,
	                           BindingResult result, SessionStatus status,
	                           @RequestParam(name = PARAM_EDIT_GROUP) String editedGroupName) throws IOException
	{
		// Must run before filtering, because filterAndReplaceConfigFormValues copies the form
		// values as they are at that moment.
		replaceMultipartByFileContent(configForm);

		var groupDefinitions = configManager.getConfigDefinition().getPropertyGroupDefinitionsAsMap();
		var configGroup = groupDefinitions.get(editedGroupName);

		// Cancel skips validation and saving but still ends the session attributes and redirects
		// to the list.
		if (request.getParameter("cancel") != null)
		{

			status.setComplete();
		}
		else
		{
			Map<String, Serializable> values = filterAndReplaceConfigFormValues(configForm, configGroup);

			// All three validators add to the same BindingResult, so errors from each are shown
			// together.
			configFormUserPermissionValidator.validate(values, result, editedGroupName);

			configFormValidator.validate(values, result);
			multipleGroupSelectionValidator.validate(values, result);

			if (result.hasErrors())
			{
				showChangesNotSaved(request);

				// The re-rendered form is rebuilt from stored values, because the editGroup
				// request parameter is still present. Only the BindingResult travels in the fresh
				// model, not the submitted values.
				return handleRequestInternal(request, provideErrors(result));
			}

			boolean restartRequired = configManager.saveValues(values);

			status.setComplete();

			if (restartRequired)
			{
				log.info("Restart is required after changing of config values");
				// getSession(false) uses the existing session only and never creates one.
				NotificationBarUtil.setMessage(request.getSession(false), 1, 2,
						"restart.required.request", true);
			}
		}
		return new ModelAndView("redirect:/webui/admin/listConfig.html");
	}

	private void showChangesNotSaved(HttpServletRequest request)
	{
		NotificationBarUtil.setMessage(request, 1, 3,
				"hint.changes.not.saved", true);
	}

	private Map<String, Object> provideErrors(BindingResult result)
	{
		Map<String, Object> modelObjects = new HashMap<>(1);
		modelObjects.put("errors", result);
		return modelObjects;
	}

	/**
	 * Builds the map passed to saving. Entries whose definitions are read-only or hidden are
	 * skipped, and insertion order follows the form values. Example: a password field returned as
	 * the placeholder is replaced by configManager.findValueString for that key. Any other value
	 * is copied unchanged.
	 */
	protected Map<String, Serializable> filterAndReplaceConfigFormValues(ListConfigController.ConfigForm configForm,
	                                                                     IPropertyGroupDefinition configGroup)
	{
		final Map<String, Serializable> values = configForm.getValues();
		final Map<String, Serializable> valuesToUpdate = new LinkedHashMap<>();

		final Map<String, IPropertyDefinition> propDefs = configGroup.getPropertyDefinitionsAsMap();
		values.entrySet().stream().filter(e -> !propDefs.get(e.getKey()).isReadOnly())
		        .filter(e -> !propDefs.get(e.getKey()).isHidden()).forEach(e -> {
			        boolean isObfuscatedPassword = propDefs.get(e.getKey()).getConfigType() instanceof PasswordConfigType
			                && e.getValue().equals(OBFUSCATION);

			        if (isObfuscatedPassword)
			        {
				        // If obfuscation password was returned then value was not changed
				        // Then get the original "raw" (internally "encrypted") value in order to store it
				        valuesToUpdate.put(e.getKey(), configManager.findValueString(e.getKey()));
			        }
			        else
			        {
				        valuesToUpdate.put(e.getKey(), e.getValue());
			        }
		        });

		return valuesToUpdate;
	}
}
