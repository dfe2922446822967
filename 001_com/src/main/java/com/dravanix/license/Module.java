package com.dravanix.license;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * A licensable module. Its name is the name of its config group, for example
 * "config.group.datarooms"; the group's property name + {@link #SUFFIX_MODULE_ENABLED} switches it
 * on and off. Its name is also the name of the role that grants its use.
 */
@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor
public class Module implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String SUFFIX_MODULE_ENABLED = ".enabled";

    /**
     * Modules whose role an administrator grants per user group.
     */
    public static final Set<String> CUSTOMIZABLE_MODULES = Set.of(
            "config.group.secupass",
            "config.group.datarooms",
            "config.group.remoting",
            "config.group.secuforms");

    /**
     * Modules whose role every user group gets while the module is licensed and enabled.
     */
    public static final Set<String> NON_CUSTOMIZABLE_MODULES = Set.of(
            "config.group.ldap",
            "config.group.reporting",
            "config.group.templating",
            "config.group.audit.logging",
            "config.group.enterprise.ui");

    /**
     * All licensable modules.
     */
    public static final Set<String> ALL_MODULE_NAMES;

    static {
        final Set<String> all = new LinkedHashSet<>(CUSTOMIZABLE_MODULES);
        all.addAll(NON_CUSTOMIZABLE_MODULES);
        ALL_MODULE_NAMES = Set.copyOf(all);
    }

    @NonNull
    private final String name;
}
