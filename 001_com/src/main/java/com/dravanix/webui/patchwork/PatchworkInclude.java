/*
 * Holds one named include of a layout, which is either a nested PatchworkLayout or a plain
 * template path, plus the layout that created it; all fields are set only by the constructor.
 */
package com.dravanix.webui.patchwork;

import lombok.Getter;

public class PatchworkInclude {

    @Getter
    private String name;
    @Getter
    private PatchworkLayout layout;

    @Getter
    private String templatePath;

    @Getter
    private PatchworkLayout parentPatchworkLayout;

    @Override
    public String toString() {
        // A nested layout takes precedence, so its template path is printed and templatePath is
        // ignored.
        return layout == null ? templatePath : layout.getTemplatePath();
    }

    public PatchworkInclude(final String name, final PatchworkLayout layout, final String templatePath, final PatchworkLayout parentPatchworkLayout) {
        this.name = name;
        this.layout = layout;
        this.templatePath = templatePath;
        this.parentPatchworkLayout = parentPatchworkLayout;
    }


}
