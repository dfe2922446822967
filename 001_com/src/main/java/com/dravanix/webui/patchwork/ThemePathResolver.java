/*
 * Joins themeHome and theme into one path with exactly one slash at the seam and drops one
 * trailing slash. For example, "/themes/" and "/dark/" give "/themes/dark". Both setters must be
 * called before resolve, or it throws NullPointerException.
 */
package com.dravanix.webui.patchwork;

import com.dravanix.webui.IPathResolver;

import lombok.Setter;

@Setter
public class ThemePathResolver implements IPathResolver {

    private String themeHome;
    private String theme;

    @Override
    public String resolve() {
        String themeHome = this.themeHome;
        if (themeHome.endsWith("/") && theme.startsWith("/")) {
            themeHome = themeHome.substring(0, themeHome.length() - 1);
        } else if (!(themeHome.endsWith("/") || theme.startsWith("/"))) {
            themeHome += "/";
        }

        String s = themeHome + theme;

        if (s.endsWith("/")) {
            s = s.substring(0, s.lastIndexOf("/"));
        }
        return s;
    }
}
