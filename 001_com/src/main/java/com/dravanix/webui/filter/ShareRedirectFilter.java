/*
 * Redirects a share link to the share membership activation page. The last level of the resource
 * path is looked up as a share identifier; when a share is found, the redirect URL is built from
 * the base URL, the share's UUID as nodeUUID and, if the membership request parameter is a valid
 * UUID, that value as well. When no share is found it returns without writing a response and
 * without calling the chain.
 */
package com.dravanix.webui.filter;

import com.dravanix.model.IShare;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.util.PathUtil;
import com.dravanix.util.ValidationUtil;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class ShareRedirectFilter extends DravanixServletFilter {
    public static final String PARAM_MEMBERSHIP_UUID = "membership";
    public static final String PARAM_SHARE_UUID = "nodeUUID";

    private final IShareManager shareManager;

    public ShareRedirectFilter(String name, IShareManager shareManager) {
        super(name);
        this.shareManager = shareManager;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException {
        HttpServletResponse response = (HttpServletResponse) res;
        HttpServletRequest request = (HttpServletRequest) req;

        // access the last part of the resource path
        String resourcePath = RequestUtil.getResourcePath(request);
        String suffix = PathUtil.getLastLevel(resourcePath);

        // get the membership UUID from the request
        String sharePathName = request.getParameter(PARAM_MEMBERSHIP_UUID);

        IShare share = shareManager.findShareByIdentifier(suffix);

        if (share == null) {
            return;
        }

        String urlPath = PathUtil.mergePathParts(new String[]{RequestUtil.getBaseUrl(request), "/webui/shareMembershipActivation.html"}, false);

        // Joins nodeUUID with "&" if the merged URL already carries a query and with "?"
        // otherwise, so the URL keeps exactly one "?".
        if (urlPath.contains("?")) {
            urlPath = urlPath + "&";
        } else {
            urlPath = urlPath + "?";
        }
        urlPath = urlPath + PARAM_SHARE_UUID + "=" + share.getUuid();

        // A missing or malformed membership value is left out of the redirect rather than
        // rejected.
        if (ValidationUtil.isValidUUID(sharePathName)) {
            urlPath = urlPath + "&" + PARAM_MEMBERSHIP_UUID + "=" + sharePathName;
        }

        logRedirect(resourcePath, urlPath);

        response.sendRedirect(urlPath);
    }
}
