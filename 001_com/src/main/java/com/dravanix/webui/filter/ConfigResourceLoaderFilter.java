/*
 * Serves a file held in configuration as the response body: it looks up a key, reads the stored
 * content, type and length, and copies the bytes to the output stream. The key is the one given at
 * construction; only when that is empty is it taken from the request's configKey parameter. The
 * filter ends every request itself and never calls the rest of the chain; with no stored value it
 * answers 500 with an empty body.
 */
package com.dravanix.webui.filter;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.type.FileConfigType;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

@Log4j2
public class ConfigResourceLoaderFilter extends DravanixServletFilter {

    private final static String CONFIG_KEY = "configKey";

    private final String configKey;
    private final IConfigManager configManager;

    public ConfigResourceLoaderFilter(String name, String confKey, IConfigManager configManager) {
        super(name);
        this.configKey = confKey;
        this.configManager = configManager;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException {
        String key = configKey;
        if (StringUtils.isEmpty(configKey)) {
            log.info("Config key parameter not provided, using default value: {}", CONFIG_KEY);
            key = req.getParameter(CONFIG_KEY);
        }
        
        // The stored value must be a file content object; a value of any other type fails this
        // cast.
        FileConfigType.FileContent content = (FileConfigType.FileContent) configManager.findValue(key);
        if (content != null) {
            try (ByteArrayInputStream stream = new ByteArrayInputStream(content.getContent());
                ServletOutputStream outputStream = res.getOutputStream()) {
                // Headers are set before any byte is copied, since they cannot change once the
                // response is committed.
                res.setContentType(content.getContentType());
                res.setContentLengthLong(content.getContentLength());
                IOUtils.copy(stream, outputStream);
            }
        } else {
            ((HttpServletResponse)res).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
