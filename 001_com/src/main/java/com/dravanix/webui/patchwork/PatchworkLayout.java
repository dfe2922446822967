/*
 * Describes a named page layout with its template path, the name of the layout it extends, named
 * includes and string properties. Includes made through createInclude record this layout as their
 * parent. getIncludes and getProperties hand out read-only views of the two maps.
 */
package com.dravanix.webui.patchwork;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import lombok.Getter;
import lombok.Setter;

public class PatchworkLayout {

    @Getter
    @Setter
    private String name;

    @Getter
    @Setter
    private String templatePath;

    @Getter
    @Setter
    private String description;

    /**
     * The TreeMap keeps includes sorted by name, and putting an existing name replaces the earlier
     * include.
     */
    private final Map<String, PatchworkInclude> includes = new TreeMap<>();

    @Getter
    @Setter
    private boolean isCallable = false;

    @Getter
    private String extendsName;

    private final Map<String, String> properties = new HashMap<>();

    /**
     * The constructor is package-private, so layouts are built from within this package;
     * extendsName has no setter and stays as given here.
     */
    PatchworkLayout(String name, String extendsName) {
        this.name = name;
        this.extendsName = extendsName;
    }

    public void createInclude(String name, PatchworkLayout layout, String templatePath) {
        PatchworkInclude include = new PatchworkInclude(name, layout, templatePath, this);
        this.includes.put(name, include);
    }

    /**
     * Copied includes keep the parent layout they were created with, not this one.
     */
    public void addIncludes(final Map<String, PatchworkInclude> includes) {
        this.includes.putAll(includes);
    }

    /**
     * The view is backed by the map, so later additions show through it.
     */
    public Map<String, PatchworkInclude> getIncludes() {
        return Collections.unmodifiableMap(includes);
    }

    public Map<String, String> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
    public void addProperty(String name, String value){
        this.properties.put(name,value);
    }

    public void addProperties(Map<String, String> properties) {
        this.properties.putAll(properties);
    }

    @Override
    public String toString() {
        return templatePath;
    }
}
