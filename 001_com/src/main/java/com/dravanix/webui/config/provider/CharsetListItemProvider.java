/*
 * Lists every charset the JVM reports as available, keyed and valued by its canonical name.
 */
package com.dravanix.webui.config.provider;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component("charsetProvider")
public class CharsetListItemProvider implements IListItemProvider {

	private Map<String, Serializable> items;

	@Override
	public Map<String, Serializable> getItems() {

		// return cached version
		if (items != null) {
			return items;
		}

		// Built on the first call and then kept, so later calls return the same map instance.
		items = Charset
				.availableCharsets()
				.values()
				.stream()
				.collect(Collectors.toMap(Charset::name, Charset::name));

		return items;
	}

}
