/*
 * Reads patchwork layout definitions from XML resources with dom4j and turns them into a
 * PatchworkConfiguration of linked PatchworkLayout objects. getPatchworkConfiguration parses
 * lazily: parse collects every layout element by name from all resources. validatePatchwork first
 * walks extends chains and the include graph with explicit stacks, rejecting cycles and unknown
 * includes, and then builds each layout. parseLayout builds an extended or included layout before
 * the layout that needs it and caches it in finishedPatchworkLayouts. findLayoutByName serves
 * lookups but returns only layouts marked callable.
 */
package com.dravanix.webui.patchwork;

import static java.util.stream.Collectors.joining;

import com.dravanix.resolver.IResource;
import com.dravanix.resolver.IResourceReference;
import com.dravanix.resolver.IResourceResolver;
import com.dravanix.util.XMLUtil;
import com.dravanix.webui.IPathResolver;
import com.dravanix.webui.util.Dom4jUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.stream.Collectors;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This component loads patchwork configurations from one or more patchwork config files, parses the information in the files and saves it in a
 * {@linkplain PatchworkConfiguration} object.
 *
 */
@Log4j2
public class Dom4jPatchworkConfigurationLoader implements PatchworkConfigurationLoader {

    /**
     * Raw layout elements keyed by their name attribute, filled by parse before any layout is
     * built.
     */
    private final Map<String, Node> layoutElements = new HashMap<>();
    /**
     * Layouts already built; parseLayout and parseIncludes reuse an entry here when another layout
     * refers to it instead of building it again.
     */
    private final Map<String, PatchworkLayout> finishedPatchworkLayouts = new HashMap<>();

    /**
     * Names on the current path of the include walk and the extends walk; a name already on the
     * path means a cycle.
     */
    private final Stack<String> includeHierarchy = new Stack<>();
    private final Stack<String> extendsHierarchy = new Stack<>();

    /**
     * Cached result. getPatchworkConfiguration resets it to null when parsing fails, so the next
     * call tries again.
     */
    private PatchworkConfiguration config;

    @Setter
    private IPathResolver themePathResolver;

    private IResourceReference configReference;

    private IResourceResolver resourceResolver;

    /**
     * Only an empty string is rejected. A missing attribute (null) passes, so optional attributes
     * may be left out but not left blank.
     */
    private void checkAttributeIfEmpty(String attrName, String attrValue, String elemName) throws PatchworkException {
        if ("".equals(attrValue)) {
            throw new PatchworkException("The attribute '" + attrName + "' in element '" + elemName
                    + "' may not be empty! Please check your patchwork configuration!");
        }
    }

    /**
     * Used for the property name, which must be both present and non-empty.
     */
    private void checkAttributeIfEmptyOrNull(String attValue) {
        checkAttributeIfEmpty(PatchworkConstants.ATTR_NAME, attValue, PatchworkConstants.ELEM_PROPERTY);
        checkAttributeIfNull(attValue);
    }

    private void checkAttributeIfNull(String attValue) {
        if (attValue == null) {
            throw new PatchworkException("The attribute '" + PatchworkConstants.ATTR_NAME + "' in element '"
                    + PatchworkConstants.ELEM_PROPERTY + "' is mandatory! Please check your patchwork configuration!");
        }
    }

    /**
     * Follows the extends chain depth-first from this layout. Example: if A extends B and B
     * extends A, checking A pushes A, follows B and pushes B, then finds A on the stack and
     * throws, naming the chain A, B, A. An extends target that is not defined ends the walk
     * quietly here; parseLayout reports it later.
     */
    private void checkExtendsHierarchy(Node elemLayout) {

        final String layoutName = Dom4jUtil.getAsString(elemLayout, PatchworkConstants.ATTR_NAME, null);
        extendsHierarchy.push(layoutName);

        final String extendsLayout = Dom4jUtil.getAsString(elemLayout, PatchworkConstants.ATTR_EXTENDS, null);
        if (extendsLayout != null && extendsHierarchy.contains(extendsLayout)) {
            throw this.createCircleDependencyException(
                    extendsHierarchy.stream().map(s -> "[" + s + "] extends ").collect(joining()), extendsLayout);
        }
        Optional<Node> extendsNode = Optional.ofNullable(layoutElements.get(extendsLayout));

        extendsNode.ifPresent(this::checkExtendsHierarchy);

        // Popping after the recursion keeps the stack equal to the current path, so two layouts
        // extending the same base are not mistaken for a cycle.
        extendsHierarchy.pop();
    }

    /**
     * Walks the include graph depth-first through the layout attribute of each include element. An
     * include naming an unknown layout throws here. A layout whose extends target is already on
     * the include path is also reported as a cycle, but extends chains themselves are not
     * followed.
     */
    private void checkIncludesHierarchy(final Node elemLayout) throws PatchworkException {

        final String name = Dom4jUtil.getAsString(elemLayout, PatchworkConstants.ATTR_NAME, null);
        includeHierarchy.push(name);
        final String extendsLayout = Dom4jUtil.getAsString(elemLayout, PatchworkConstants.ATTR_EXTENDS, null);
        if (extendsLayout != null && includeHierarchy.contains(extendsLayout)) {
            throw this.createCircleDependencyException(includeHierarchy.stream().map(hsname -> "[" + hsname + "] includes ").collect(
                    joining()),
                    extendsLayout);
        }
        for (Node elemInclude : elemLayout.selectNodes(PatchworkConstants.ELEM_INCLUDE)) {
            final String layoutName = Dom4jUtil.getAsString(elemInclude, PatchworkConstants.ELEM_LAYOUT, null);
            if (layoutName != null) {
                if (!layoutElements.containsKey(layoutName)) {
                    throw new PatchworkException("Included layout '" + layoutName +
                            "' which is referenced from within layout '" + name + "' does not exist! ");
                }
                if (includeHierarchy.contains(layoutName)) {
                    throw this.createCircleDependencyException(includeHierarchy.stream().map(hsname -> "[" + hsname + "] includes ").collect(
                            joining()),
                            layoutName);
                }
                // The layout is known to exist after the containsKey check above, so the Optional
                // is present here.
                Optional.ofNullable(layoutElements.get(layoutName)).ifPresent(this::checkIncludesHierarchy);
            }
        }

        includeHierarchy.pop();

    }

    /**
     * Looks up the given name in the patchwork configuration and return the found layout.
     *
     * @param layoutName the name of the layout to look for.
     * @return the found layout.
     * @throws PatchworkException if the layout wasn't found or is not callable
     */
    @Override
    public PatchworkLayout findLayoutByName(String layoutName) throws PatchworkException {
        log.debug("Lookup patchwork layout '{}'...", layoutName);
        PatchworkConfiguration patchworkConfiguration = getPatchworkConfiguration();
        PatchworkLayout layout = getPatchworkConfiguration().getPatchworkLayout(layoutName).orElseThrow(
                () -> new PatchworkException("No layout with name '" + layoutName + "' found in patchwork config (#" + patchworkConfiguration.size() + ")"));
        // Layouts without callable="true" still serve as extends or include targets but cannot be
        // returned from here.
        if (!layout.isCallable()) {
            throw new PatchworkException("Layout '" + layoutName + "' is not allowed to be called. Please mark it explicitly by setting attribute "
                    + PatchworkConstants.ATTR_CALLABLE + "='true'!");
        }
        return layout;
    }

    /**
     * Get the collected patchwork configuration.
     *
     * @return the collected patchwork configuration.
     */
    @Override
    public PatchworkConfiguration getPatchworkConfiguration() {
        // Any failure clears the cache, including the partial configuration that parse has already
        // assigned, so a later call parses again rather than returning half-built data.
        if (config == null) {
            try {
                config = parse();
            } catch (IOException e) {
                config = null;
                throw new PatchworkException("Could not parse patchwork configuration!", e);
            } catch (RuntimeException e) {
                config = null;
                throw e;
            }
        }
        return config;
    }

    /**
     * Loads all configured layouts and returns a list of nodes.
     *
     * @param resources the resources to load
     * @return the configured layout nodes as list.
     */
    public List<Node> loadLayouts(List<IResource> resources) {
        // Resources that do not exist are skipped without error. Only layout elements that are
        // direct children of each root are taken. Each document is fully read before its stream
        // closes, so the returned nodes stay usable.
        return resources.stream().filter(IResource::exists).flatMap((IResource res) -> {
            try (InputStream inputStream = res.openInputStream()) {
                SAXReader reader = XMLUtil.createSaxReader();
                InputSource is = new InputSource(inputStream);
                is.setSystemId(res.getSystemId());
                Element rootElem = reader.read(is).getRootElement();

                List<Node> layoutElems = rootElem.selectNodes("layout");
                log.debug("Importing patchwork config: {} (#{} elements)", res.getSystemId(), layoutElems.size());
                return layoutElems.stream();
            } catch (DocumentException | SAXException | IOException e) {
                throw new PatchworkException("Could not load patchwork config!", e);
            }
        }).collect(Collectors.toList());
    }

    /**
     * Merges the patchwork layout properties of the given layout with the properties of the 'extending' layout.
     *
     * @param patchworkLayout the given layout that might override properties of the 'extending' layout.
     * @param extendedLayout  the 'extending' layout that might have some predefined properties that might be overriden by the given layout.
     */
    @SuppressWarnings("JavaDoc")
    private void mergeWithExtendedLayout(PatchworkLayout patchworkLayout, PatchworkLayout extendedLayout) {
        // Inherited includes, properties and template path are copied in before parseLayout reads
        // the layout's own attributes and children. Its own template attribute therefore replaces
        // the inherited path afterwards.
        patchworkLayout.addIncludes(extendedLayout.getIncludes());
        patchworkLayout.addProperties(extendedLayout.getProperties());
        patchworkLayout.setTemplatePath(extendedLayout.getTemplatePath());
    }

    /**
     * Parses all configured patchwork resources.
     *
     * @return the parsed patchwork configuration
     * @throws IOException
     */
    @SuppressWarnings("JavaDoc")
    private PatchworkConfiguration parse() throws IOException {
        log.debug("Parsing patchwork configuration...");

        // All state is reset so that a parse after a failure starts from nothing. config is
        // assigned here because parseLayout registers layouts into it during validation.
        config = new PatchworkConfiguration();
        layoutElements.clear();
        finishedPatchworkLayouts.clear();
        includeHierarchy.clear();
        extendsHierarchy.clear();

        // The cast is needed because the resolver is held as a raw type. Layout names must be
        // non-empty and unique across all resources.
        loadLayouts((List<IResource>) resourceResolver.resolve(configReference)).forEach(node -> {
            String layoutName = ((Element) node).attributeValue("name");

            if (StringUtils.isEmpty(layoutName)) {
                throw new PatchworkException(
                        "Layout name may not be null or empty! Please check your patchwork configuration!");
            }
            if (layoutElements.containsKey(layoutName)) {
                throw new PatchworkException("Duplicate layout '" + layoutName + "' found in element " + node
                        .getText() + "!");
            }
            layoutElements.put(layoutName, node);

        });

        this.validatePatchwork();

        return this.config;
    }

    private void validatePatchwork() throws PatchworkException {
        // Both cycle checks run over every layout before any is built, so pure extends or include
        // cycles are rejected before parseLayout starts recursing.
        layoutElements.values().forEach(this::checkExtendsHierarchy);
        layoutElements.values().forEach(this::checkIncludesHierarchy);
        layoutElements.forEach(this::parseLayout);
    }

    private void parseIncludes(PatchworkLayout patchworkLayout, List<Node> elemIncludeChildren) throws PatchworkException {
        for (Node elemInclude : elemIncludeChildren) {
            final String includeName = Dom4jUtil.getAsString(elemInclude, PatchworkConstants.ATTR_NAME, null);
            // A missing include name passes; only a blank one is rejected.
            this.checkAttributeIfEmpty(PatchworkConstants.ATTR_NAME, includeName, PatchworkConstants.ELEM_INCLUDE);
            final String layoutName = Dom4jUtil.getAsString(elemInclude, PatchworkConstants.ELEM_LAYOUT, null);

            PatchworkLayout includePatchworkLayout = null;
            // An include without a layout attribute is created with a null layout and only its own
            // template, if it has one.
            if (layoutName != null) {

                includePatchworkLayout = finishedPatchworkLayouts.get(layoutName);
                // A referenced layout not yet built is built on demand, so an include may name a
                // layout defined later or in another resource.
                if (includePatchworkLayout == null) {
                    Node nameNode = layoutElements.get(layoutName);
                    if (nameNode == null) {
                        throw new PatchworkException("Include '" + includeName + "' within layout '" + patchworkLayout
                                .getName() + "' refers to the non existent layout '" + layoutName + "'! " +
                                "Please check your patchwork configuration!");
                    }

                    includePatchworkLayout = parseLayout(layoutName, nameNode);
                }

            }

            String includeTemplate = Dom4jUtil.getAsString(elemInclude, PatchworkConstants.ATTR_TEMPLATE, null);
            String templatePath = includeTemplate != null ? prepareTemplatePath(includeTemplate) : null;
            patchworkLayout.createInclude(includeName, includePatchworkLayout, templatePath);
        }

    }

    /**
     * Parses the given layout and adds its information o the given patchwork configuration.
     *
     * @param name       the name of the patchwork layout.
     * @param elemLayout the {@linkplain Element} representing the patchwork layout.
     * @return the created and parsed {@linkplain PatchworkLayout}.
     * @throws PatchworkException if there is any error while parsing the patchwork layout.
     */
    private PatchworkLayout parseLayout(String name, Node elemLayout) throws PatchworkException {
        // This value is the extends target: an empty extends attribute is rejected, and a missing
        // one means the layout has no parent.
        final String layoutName = Dom4jUtil.getAsString(elemLayout, PatchworkConstants.ATTR_EXTENDS, null);
        this.checkAttributeIfEmpty(PatchworkConstants.ATTR_EXTENDS, layoutName, PatchworkConstants.ELEM_LAYOUT);

        PatchworkLayout layout = config.createPatchworkLayout(name, layoutName);
        if (layoutName != null) {
            PatchworkLayout extendedLayout = finishedPatchworkLayouts.get(layoutName);
            // The parent is built first if needed, so the merge below sees its final template,
            // includes and properties.
            if (extendedLayout == null) {
                Node extendedLayoutElem = layoutElements.get(layoutName);
                if (extendedLayoutElem == null) {
                    String extendsLayout = layoutName;
                    throw new PatchworkException("Extended layout '" + extendsLayout + "' doesn't exist. " +
                            "See attribute '" + PatchworkConstants.ATTR_EXTENDS + "' in layout '" + name + "'! ");
                }
                extendedLayout = parseLayout(layoutName, extendedLayoutElem);
            }
            mergeWithExtendedLayout(layout, extendedLayout);
        }

        layout.setCallable(Dom4jUtil.getAsBoolean(elemLayout, PatchworkConstants.ATTR_CALLABLE, false));
        layout.setDescription(Dom4jUtil.getAsString(elemLayout, PatchworkConstants.ATTR_DESCRIPTION, null));
        String templatePath = Dom4jUtil.getAsString(elemLayout, PatchworkConstants.ATTR_TEMPLATE, null);
        // The layout's own template overrides the inherited one. The layout needs a template from
        // itself or its extends chain, otherwise it fails.
        if (templatePath != null) layout.setTemplatePath(prepareTemplatePath(templatePath));
        if (layout.getTemplatePath() == null) {
            throw new PatchworkException("No template path set for layout '" + name + "'! ");
        }

        // Includes and properties are read after the merge, so they are added on top of the
        // inherited ones.
        parseIncludes(layout, elemLayout.selectNodes("include"));
        parseProperties(layout, elemLayout.selectNodes("property"));

        // Cached under its name so later extends or include references reuse this instance.
        finishedPatchworkLayouts.put(name, layout);
        return layout;
    }

    private void parseProperties(PatchworkLayout layout, List<Node> elemPropertyList) throws PatchworkException {
        log.debug("Parsing #{} patchwork layouts", elemPropertyList.size());

        for (Node elemProperty : elemPropertyList) {
            final String propName = Dom4jUtil.getAsString(elemProperty, PatchworkConstants.ATTR_NAME, null);

            // Property names are mandatory; values may be absent but not empty.
            this.checkAttributeIfEmptyOrNull(propName);
            final String propValue = Dom4jUtil.getAsString(elemProperty, PatchworkConstants.ATTR_VALUE, null);
            this.checkAttributeIfEmpty(PatchworkConstants.ATTR_VALUE, propValue, PatchworkConstants.ELEM_PROPERTY);
            layout.addProperty(propName, propValue);
        }
    }

    /**
     * Tries to resolve the absolute template path with the configured {@linkplain #themePathResolver}.
     *
     * @param relativePath the relative path of the template.
     * @return the absolute template path.
     */
    private String prepareTemplatePath(String relativePath) {
        // Example: skin path "./themes/dark" and relative path "/page.jsp" give "/themes/dark" +
        // "/" + "/page.jsp", and collapsing "//" yields "/themes/dark/page.jsp". An empty or null
        // skin path returns the relative path unchanged. replace works on non-overlapping pairs
        // from the left, so "///" becomes "//".
        String skinPath = themePathResolver.resolve();

        if (StringUtils.isEmpty(skinPath)) {
            return relativePath;
        }

        // Only one leading dot is dropped, turning "./x" into "/x".
        if (skinPath.startsWith(".")) {
            skinPath = skinPath.substring(1);
        }

        String requestedPath = skinPath + "/" + relativePath;
        return requestedPath.replace("//", "/");
    }

    /**
     * Creates a {@linkplain PatchworkException} for a circle dependency.
     *
     * @param hierarchy the current hierarchy.
     * @param name      the name of the layout that caused the circle dependency.
     * @return the created exception that describes the circle dependency.
     */
    private PatchworkException createCircleDependencyException(String hierarchy, String name) {
        return new PatchworkException(
                "Circle in extensions found! Please check your patchwork configuration and remove the circle dependency: " + hierarchy +
                        " [" + name + "].");
    }

    @Override
    public void setConfigurationResourceReference(IResourceReference resourceReference) {
        // Must be set before the first lookup, because parse resolves this reference through the
        // injected resolver.
        this.configReference = resourceReference;
    }

    @Override
    public void setResourceResolver(IResourceResolver<?> resourceResolver) {
        this.resourceResolver = resourceResolver;
    }
}
