/*
 * Converts each submitted String value of a configuration form to its typed form and validates it
 * against the parsed configuration definition. Any ConfigException becomes a field error on
 * values[name], and values that are not Strings, such as arrays, are skipped.
 */
package com.dravanix.webui.validation;

import com.dravanix.config.manager.ConfigException;
import com.dravanix.config.model.IConfigDefinition;
import com.dravanix.config.resource.IConfigDefinitionResource;
import com.dravanix.webui.controller.ListConfigController;

import java.io.Serializable;
import java.util.Map;

import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class ConfigFormValidator implements Validator {

	@Autowired
	@Setter
	private IConfigDefinitionResource configDefinitionResource;

	@Override
	public boolean supports(Class<?> aClass) {
		return aClass == ListConfigController.ConfigForm.class;
	}

	@Override
	public void validate(Object target, Errors errors) {

		Map<String, Serializable> configFormValues = (Map<String, Serializable>) target;

		// validate all values
		IConfigDefinition definition = configDefinitionResource.parse(true);

		for(Map.Entry<String, Serializable> v : configFormValues.entrySet()) {
			String name = v.getKey();
			Serializable value = v.getValue();

			if(!(value instanceof String)) {
				continue;
			}

			try {
				Serializable validatedValue = definition.convertFromString(name, (String) value);
				definition.validate(name, validatedValue);
			} catch(ConfigException ex) {
				// The exception message serves as both the error code and the default message, and
				// its arguments fill the message placeholders.
				errors.rejectValue("values[" + name + "]", ex.getMessage(),  ex.getArguments(), ex.getMessage());
			}
		}
	}

}
