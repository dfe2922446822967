/*
 * Resolves a path reference, which may be a Spring location pattern, into the matching resources,
 * wrapping each one in a SpringResource.
 */
package com.dravanix.resolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Component;

@Component(value = "resourceResolver")
public class SpringResourceResolver extends BaseResourceResolver<PathResourceReference> implements ResourceLoaderAware {
	
	private ResourcePatternResolver resourceLoader;

	@Override
	public List<IResource> doResolve(PathResourceReference reference) throws IOException {
		// This needs setResourceLoader to have run first, which Spring does for
		// ResourceLoaderAware beans. The list keeps the array's order and size.
		Resource[] resources = this.resourceLoader.getResources(reference.getPath());
		return Arrays.stream(resources)
						   .map(SpringResource::new)
						   .collect(Collectors.toCollection(() -> new ArrayList<>(resources.length)));
	}

	@Override
	public void setResourceLoader(ResourceLoader resourceLoader) {
		// The cast throws ClassCastException if the given loader cannot resolve patterns.
		// Application contexts can resolve them.
		this.resourceLoader = (ResourcePatternResolver)resourceLoader;
	}

}
