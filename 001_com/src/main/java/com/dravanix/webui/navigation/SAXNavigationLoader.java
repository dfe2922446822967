/*
 * Builds a navigation tree from one or more XML resources through SAX callbacks, then finds the
 * entry for a request URI. getNavigationConfiguration parses lazily on first use. parse feeds each
 * resolved resource to this same handler. startElement and endElement track the nesting of entry
 * elements on a stack. endDocument links reference entries to their targets and rebuilds the
 * configuration from every entry collected so far. Entries, URIs and pending references live in
 * instance fields that persist across resources, so uniqueness is checked over all files together.
 */
package com.dravanix.webui.navigation;

import com.dravanix.resolver.IResource;
import com.dravanix.resolver.IResourceReference;
import com.dravanix.resolver.IResourceResolver;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.util.ReflectionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class reads navigation configuration from a XML source.
 *
 */
@SuppressWarnings("JavaDoc")
public class SAXNavigationLoader extends DefaultHandler implements NavigationLoader {
    private static final String SEPARATOR_COMMA = ",";
    /**
     * Marks an attribute value, or one item of a comma list, that is replaced by the value of a
     * named static field.
     */
    private static final String STATIC_PREFIX = "static:";

    /**
     * Only elements with this qualified name are handled; every other element, including the root,
     * is ignored by both startElement and endElement.
     */
    public static final String ENTRY = "entry";

    /**
     * Contains all loaded navigation entries.
     */
    private final Map<String, NavigationEntry> navigationEntries = new HashMap<>();
    /**
     * URIs seen so far across all parsed resources; validateUri uses it to reject a second entry
     * with the same uri.
     */
    private final Set<String> uriSet = new HashSet<>();
    /**
     * Reference entries waiting for their target. initReferenceEntries resolves them at each
     * document end, and the list is not cleared between resources, so earlier references are
     * resolved again.
     */
    private final List<NavigationEntryReference> navigationEntryRefs = new LinkedList<>();

    /**
     * Open entry elements. The top is the parent of the next entry, and each endElement pops what
     * its startElement pushed.
     */
    private final Stack<NavigationEntry> entryStack = new Stack<>();

    @Setter
    private IResourceResolver resourceResolver;

    @Setter
    private IResourceReference navigationConfigReference;

    /**
     * Assigned only in endDocument, so it stays null until a parse has finished at least one
     * document.
     */
    private NavigationConfiguration config;

    @Setter
    private NavigationBadgeResolver navigationBadgeResolver;

    @Override
    public NavigationInstance createNavigationInstance(String uri) {
        // The URI goes through RequestUtil's request-parameter and jsessionid removal before
        // lookup, so the lookup key can differ from the raw URI. An unknown URI raises
        // NavigationException rather than returning null.
        uri = RequestUtil.removeJsessionIdFromRequestUri(RequestUtil.removeRequestParams(uri));

        NavigationConfiguration navigationConfiguration = getNavigationConfiguration();
        NavigationEntry navigationEntry = navigationConfiguration.findNavigationEntryByUri(uri);
        if (navigationEntry == null) {
            throw new NavigationException("No navigation entry found for uri [" + uri + "]!");
        }
        return new NavigationInstance(navigationEntry, navigationConfiguration.getNavigationEntries());
    }

    /**
     * Runs once per parsed resource. References are linked before the configuration is built, so a
     * ref whose target is defined only in a later resource fails at the end of the first document
     * that contains the ref.
     */
    @Override
    public void endDocument() throws SAXException {
        initReferenceEntries();
        config = new NavigationConfiguration(navigationEntries);
    }

    /**
     * Method handles the end element event and retrieves element names of predestined for parsing.
     *
     * @param uri   Namespace URI or empty string if the namespace processing is not supported.
     * @param name  The local name or the empty string, if namespace processing mode is not active.
     * @param qname The qualified name (with prefix) of the element.
     */
    @Override
    public void endElement(final String uri, final String name, final String qname) {
        // Only entry ends pop. This mirrors startElement, which pushes exactly one object per
        // entry start, so the stack stays balanced.
        if (ENTRY.equals(qname)) {
            entryStack.pop();
        }
    }

    private String getAttributeValue(final int index, final Attributes atts) {
        String value = atts.getValue(index);
        return resolveAttributeValue(value);
    }

    @Override
    public NavigationConfiguration getNavigationConfiguration() {

        // Parses once; later calls return the cached configuration. Checked parse errors are
        // wrapped in NavigationException with the cause kept.
        if (config == null) {
            try {
                parse();
            } catch (IOException | SAXNotSupportedException | SAXNotRecognizedException | ParserConfigurationException e) {
                throw new NavigationException("Could not parse navigation configuration!", e);
            }
        }

        return config;
    }

    /**
     * Initializes all reference entries with reference to their original entry counterpart.
     */
    private void initReferenceEntries() {
        navigationEntryRefs.forEach(ref -> {
            String refId = ref.getTargetId();

            NavigationEntry targetEntry = navigationEntries.get(refId);
            if (targetEntry == null) {
                throw new NavigationException("Entry '" + refId + "' was referenced, but doesn't exist. " +
                        "Please check your navigation configuration!");
            }

            ref.setTargetEntry(targetEntry);
        });
    }

    /**
     * Parses and loads the xml from the configured source.
     *
     * @throws IOException                     On occurrence
     * @throws ParserConfigurationException    On occurrence
     * @throws SAXNotSupportedException        On occurrence
     * @throws SAXNotRecognizedException       On occurrence
     */
    private void parse() throws IOException, SAXNotSupportedException, SAXNotRecognizedException, ParserConfigurationException {
        // The factory is configured once and a fresh parser is created per resource. Secure
        // processing is on and DOCTYPE declarations are refused, so a file containing one fails to
        // parse.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        List<IResource> list = resourceResolver.resolve(navigationConfigReference);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // Resources are parsed in the order the resolver returns them. This matters because parent
        // attributes can only name entries already read, and references can only name entries from
        // this or an earlier resource. Any failure, including a NavigationException thrown by this
        // handler, is wrapped with the resource path and stops the loop.
        for (IResource resource : list) {
            try (InputStream inputStream = resource.openInputStream()) {
                InputSource is = new InputSource(inputStream);
                // The system id lets the parser resolve relative locations and report errors
                // against this resource.
                is.setSystemId(resource.getSystemId());

                SAXParser saxParser = factory.newSAXParser();
                saxParser.parse(is, this);

            } catch (Exception e) {
                throw new NavigationException("Could not parse navigation config '" + resource.getAbsolutePath() + "'!", e);
            }
        }

    }

    /**
     * Resolves comma separated values with the static prefix to the values of the named static fields,
     * or returns the value as it is otherwise.
     *
     * @param attributeValue the raw attribute value
     * @return the resolved attribute value
     */
    private String resolveAttributeValue(final String attributeValue) {
        // Only values starting with the prefix are processed; null or empty values pass through
        // unchanged. Each comma item is resolved on its own, so plain items may be mixed in. For
        // "static:a.B.F,x" the first item becomes the value ReflectionUtil returns for "a.B.F",
        // and the result is that value followed by ",x".
        if (!StringUtils.isEmpty(attributeValue) && attributeValue.startsWith(STATIC_PREFIX)) {
            String[] values = attributeValue.split(SEPARATOR_COMMA);
            StringBuilder stringBuilder = new StringBuilder();
            for (String value : values) {
                Object resolvedValue = value;
                if (StringUtils.isNotEmpty(value) && value.startsWith(STATIC_PREFIX)) {
                    resolvedValue = ReflectionUtil.getStaticFieldValue(value.substring(STATIC_PREFIX.length()));
                }
                // A comma is appended after every item and the last one is deleted afterwards.
                // split yields at least one item here because the value is non-empty, so
                // lastIndexOf always finds that appended trailing comma.
                resolvedValue = resolvedValue + SEPARATOR_COMMA;
                stringBuilder.append(resolvedValue);
            }
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(SEPARATOR_COMMA));
            return stringBuilder.toString();
        } else {
            return attributeValue;
        }
    }

    /**
     * Method handles the start element event and retrieves element names of predestined for parsing.
     *
     * @param uri    Namespace URI or empty string if the namespace processing is not supported.
     * @param name   The local name or the empty string, if namespace processing mode is not active.
     * @param qName  The qualified name (with prefix) of the element.
     * @param atts   The attributes attached to the element, if any.
     * @throws SAXException Thrown on occurrence.
     */
    @Override
    public void startElement(final String uri, final String name, final String qName, final Attributes atts) throws SAXException {

        if (!ENTRY.equals(qName)) return;

        // An entry outside any other entry gets a null parent, which createNavigationEntry may
        // replace from a parent attribute.
        final NavigationEntry parent = entryStack.isEmpty() ? null : entryStack.peek();

        // id and ref are removed from the map, so the remaining attributes handed to the entry
        // contain neither. All values, the id included, have already had static-field substitution
        // applied.
        Map<String, String> attributesMap = extractAttributes(atts);
        String id = attributesMap.remove("id");
        // Missing or empty ids, and ids already used in any resource parsed so far, are rejected
        // before anything is created.
        this.validateId(id, parent);

        final NavigationEntry navigationEntry;
        String ref = attributesMap.remove("ref");
        // A non-empty ref makes a reference entry. Its target is linked later in endDocument, so
        // it may point to an entry further down the same document.
        if (StringUtils.isNotEmpty(ref)) {
            navigationEntry = createReferenceEntry(parent, id, ref, attributesMap);
        } else {
            navigationEntry = createNavigationEntry(parent, id, attributesMap);
        }

        // Reference entries are stored under their own id too. Every entry is pushed, references
        // included, because endElement pops on every entry end.
        navigationEntries.put(id, navigationEntry);
        entryStack.push(navigationEntry);
    }

    private Map<String, String> extractAttributes(Attributes atts) {
        // Keys are qualified attribute names; each value has already gone through
        // resolveAttributeValue.
        Map<String, String> attributesMap = new HashMap<>(atts.getLength());
        for (int i = 0; i < atts.getLength(); i++) {
            String key = atts.getQName(i);
            String value = getAttributeValue(i, atts);
            attributesMap.put(key, value);
        }
        return attributesMap;
    }

    private void validateId(String id, NavigationEntry parent) {
        if (StringUtils.isEmpty(id)) {
            String parentMsg = parent == null ? "on one of the root entries!" : "on one child entry of [id=" + parent.getId() + "]!";
            throw new NavigationException("Attribute [id] is missing " + parentMsg);
        }

        if (navigationEntries.containsKey(id)) {
            throw new NavigationException("Attribute [id=" + id + "] is not unique in navigation configuration!");
        }
    }

    private NavigationEntry createReferenceEntry(final NavigationEntry parent, String id, String ref,
                                                 Map<String, String> attributesMap) {
        String title = attributesMap.remove("title");
        String label = attributesMap.remove("label");
        String badgeId = attributesMap.remove("badgeID");
        final NavigationEntryReference entryRef;

        if (StringUtils.isNotEmpty(badgeId)) {
            entryRef = new NavigationEntryReference(parent, id, ref, title, label, badgeId, navigationBadgeResolver, attributesMap);
        } else {
            entryRef = new NavigationEntryReference(parent, id, ref, title, label, attributesMap);
        }
        // collect all refs for post-processing
        navigationEntryRefs.add(entryRef);

        return entryRef;
    }

    private NavigationEntry createNavigationEntry(NavigationEntry parent, String id, Map<String, String> attributesMap) {
        String title = attributesMap.remove("title");
        String label = attributesMap.remove("label");
        String badgeId = attributesMap.remove("badgeID");

        String uri = attributesMap.remove("uri");
        // Entries without a uri skip the uniqueness check, so any number of them may exist.
        if (uri != null) {
            validateUri(uri, id);
        }

        String parentId = attributesMap.remove("parent");
        // The parent attribute is honoured only for top-level entries; inside a nested entry the
        // enclosing entry wins and the attribute is dropped. The named parent must already be
        // registered, so it has to appear earlier in the document or in an earlier resource.
        if (StringUtils.isNotEmpty(parentId) && parent == null) {
            parent = navigationEntries.get(parentId);
            if (parent == null) {
                throw new NavigationException("No navigation entry found for id [" + parentId + "]! Cannot assign parent to uri [" + uri + "]!");
            }
        }

        String hint = attributesMap.remove("hint");
        // parseBoolean turns a missing attribute (null), and any value other than a
        // case-insensitive "true", into false.
        boolean clickable = Boolean.parseBoolean(attributesMap.remove("clickable"));
        boolean isDefault = Boolean.parseBoolean(attributesMap.remove("default"));
        boolean hidden = Boolean.parseBoolean(attributesMap.remove("hidden"));

        final NavigationEntry navigationEntry;
        if (StringUtils.isNotEmpty(badgeId)) {
            navigationEntry = new NavigationEntry(parent, id, uri, title, label, hint, clickable, isDefault, hidden, badgeId, navigationBadgeResolver, attributesMap);
        } else {
            navigationEntry = new NavigationEntry(parent, id, uri, title, label, hint, clickable, isDefault, hidden, attributesMap);
        }

        return navigationEntry;
    }

    /**
     * A uri is recorded the first time it is seen; a second entry with the same uri, in any
     * resource, throws.
     */
    private void validateUri(String uri, String id) {
        if (uriSet.contains(uri)) {
            throw new NavigationException("Attribute [uri=" + id +
                    "] is not unique in navigation configuration! There is only one uri of that path allowed!");
        }
        uriSet.add(uri);
    }
}
