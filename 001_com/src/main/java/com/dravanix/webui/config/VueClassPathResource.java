package com.dravanix.webui.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.resolver.ReleaseFlags;
import com.dravanix.config.type.FileConfigType;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipConfigurationProperties;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipConfigurationPropertiesService;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.webui.util.WebuiTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.Generated;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.core.io.ClassPathResource;

@Log4j2
public class VueClassPathResource extends ClassPathResource {
    private final IConfigManager configManager;
    private final ILicenseManager licenseManager;
    private final PipConfigurationPropertiesService pipConfigurationPropertiesService;
    private final ReleaseFlags releaseFlags;

    public VueClassPathResource(String path, IConfigManager configManager, ILicenseManager licenseManager,
            PipConfigurationPropertiesService pipConfigurationPropertiesService, ReleaseFlags releaseFlags) {
        super(path);
        this.pipConfigurationPropertiesService = pipConfigurationPropertiesService;
        this.configManager = configManager;
        this.licenseManager = licenseManager;
        this.releaseFlags = releaseFlags;
    }

    @Override
    public long contentLength() throws IOException {
        try (InputStream inputStream = this.getInputStream()) {
            long size = 0;
            byte[] buf = new byte[256];
            int numBytesRead;
            while ((numBytesRead = inputStream.read(buf)) != -1) {
                size += numBytesRead;
            }
            return size;
        } catch (IOException e) {
            log.error("Can't read content length for vue resource:", e);
            return 0L;
        }
    }

    @Override
    @NotNull
    public InputStream getInputStream() throws IOException {
        String contentString;
        try (InputStream superInputStream = super.getInputStream()) {
            contentString = IOUtils.toString(superInputStream, StandardCharsets.UTF_8);
        }
        var fixedFavIconWithCacheBust = contentString.replace(
            "favicon.ico",
            "favicon.ico?" + WebuiTools.getFavIconVersion(
                (FileConfigType.FileContent) configManager.findValue("dravanix.layout.logos.favLogo")));
        String searchString = "<script id=\"secutransfer-configuration\" type=\"application/json\">";
        String configponString = fixedFavIconWithCacheBust.substring(
                fixedFavIconWithCacheBust.indexOf(searchString) + searchString.length(),
                fixedFavIconWithCacheBust.indexOf("</script>"));
        var embeddedConfigurationString = fixedFavIconWithCacheBust.replace(configponString, buildJsonStringForConfigValues());
        embeddedConfigurationString = embeddedConfigurationString.replace(
            "src=\"/",
            "src=\"" + configManager.findValueString("dravanix.base.url") + "/");
        embeddedConfigurationString = embeddedConfigurationString.replace(
                "href=\"/",
                "href=\"" + configManager.findValueString("dravanix.base.url") + "/");
        return new ByteArrayInputStream(embeddedConfigurationString.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    @Generated
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof VueClassPathResource)) return false;
        final VueClassPathResource other = (VueClassPathResource) o;
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        final Object this$configManager = this.configManager;
        final Object other$configManager = other.configManager;
        if (this$configManager == null ? other$configManager != null : !this$configManager.equals(other$configManager))
            return false;
        final Object this$licenseManager = this.licenseManager;
        final Object other$licenseManager = other.licenseManager;
        if (this$licenseManager == null ? other$licenseManager != null
                : !this$licenseManager.equals(other$licenseManager)) return false;
        final Object this$pipConfigurationPropertiesService = this.pipConfigurationPropertiesService;
        final Object other$pipConfigurationPropertiesService = other.pipConfigurationPropertiesService;
        if (this$pipConfigurationPropertiesService == null ? other$pipConfigurationPropertiesService != null
                : !this$pipConfigurationPropertiesService.equals(other$pipConfigurationPropertiesService)) return false;
        final Object this$releaseFlags = this.releaseFlags;
        final Object other$releaseFlags = other.releaseFlags;
        if (this$releaseFlags == null ? other$releaseFlags != null : !this$releaseFlags.equals(other$releaseFlags))
            return false;
        return true;
    }

    @Generated
    protected boolean canEqual(final Object other) {
        return other instanceof VueClassPathResource;
    }

    @Override
    @Generated
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $configManager = this.configManager;
        result = result * PRIME + ($configManager == null ? 43 : $configManager.hashCode());
        final Object $licenseManager = this.licenseManager;
        result = result * PRIME + ($licenseManager == null ? 43 : $licenseManager.hashCode());
        final Object $pipConfigurationPropertiesService = this.pipConfigurationPropertiesService;
        result = result * PRIME + ($pipConfigurationPropertiesService == null ? 43
                : $pipConfigurationPropertiesService.hashCode());
        final Object $releaseFlags = this.releaseFlags;
        result = result * PRIME + ($releaseFlags == null ? 43 : $releaseFlags.hashCode());
        return result;
    }

    protected String buildJsonStringForConfigValues() throws JsonProcessingException {
        final var objectMapper = new ObjectMapper();
        var objectNode = objectMapper.createObjectNode();
        releaseFlags.getReleaseFlags().forEach(objectNode::put);
        objectNode.put("dravanix.base.url", configManager.findValueString(
                        "dravanix.base.url"));
        objectNode.put("dravanix.layout.css.color.theme", configManager.findValueString(
                "dravanix.layout.css.color.theme"));
        objectNode.put("dravanix.layout.css.color.themeHover", configManager.findValueString(
                "dravanix.layout.css.color.themeHover"));
        objectNode.put("dravanix.support.url", configManager.findValueString(
                "dravanix.support.url"));
        objectNode.put("dravanix.privacy.url", configManager.findValueString(
                "dravanix.privacy.url"));
        objectNode.put("dravanix.sitenotice.url", configManager.findValueString(
                "dravanix.sitenotice.url"));
        objectNode.put("dravanix.dataroom.api.enabled", configManager.findValueBoolean(
                "dravanix.dataroom.api.enabled"));
        objectNode.put("dravanix.productImprovementProgram.enabled", configManager.findValueBoolean(
                "dravanix.productImprovementProgram.enabled"));
        objectNode.put("dravanix.disclaimer.download.enabled", configManager.findValueBoolean(
                "dravanix.disclaimer.download.enabled"));
        objectNode.put("dravanix.pdftron.license", configManager.findValueString(
                "dravanix.pdftron.license"));
        objectNode.put("dravanix.productImprovementProgram.global.enabled", configManager.findValueBoolean(
                "dravanix.productImprovementProgram.global.enabled"));
        objectNode.put("dravanix.amplitude.server.url", configManager.findValueString(
                "dravanix.amplitude.server.url"));
        objectNode.put("dravanix.customerId", licenseManager.getLicense().getCustomerId());
        objectNode.put("dravanix.download.level.1.anonymous", configManager.findValueBoolean(
                "dravanix.download.level.1.anonymous"));
        objectNode.put("dravanix.signUp.enabled", configManager.findValueBoolean(
                "dravanix.signUp.enabled"));
        objectNode.put("dravanix.sso.enabled", configManager.findValueBoolean("dravanix.sso.enabled"));
        objectNode.put("dravanix.saml.enabled", configManager.findValueBoolean("dravanix.saml.enabled"));
        objectNode.put("dravanix.saml.button.text.en", configManager.findValueString("dravanix.saml.button.text.en"));
        objectNode.put("dravanix.saml.button.text.de", configManager.findValueString("dravanix.saml.button.text.de"));
        objectNode.put("dravanix.saml.button.text.fr", configManager.findValueString("dravanix.saml.button.text.fr"));
        objectNode.put("dravanix.saml.login.url", configManager.findValueString("dravanix.saml.login.url"));
        objectNode.put("dravanix.password.reset.enabled", configManager.findValueBoolean("dravanix.password.reset.enabled"));
        objectNode.put("dravanix.reviewing.provider.vaas.activated", configManager.findValueBoolean("dravanix.reviewing.provider.vaas.activated"));
        objectNode.put("dravanix.reviewing.mimeTypes.allowed", configManager.findValueString("dravanix.reviewing.mimeTypes.allowed"));
        objectNode.put("dravanix.sso.redirect.allowedPorts", configManager.findValueString("dravanix.sso.redirect.allowedPorts"));
        addPipConfigToConfigValues(objectNode);
        final var jsonString = objectMapper.writer().writeValueAsString(objectNode);
        return jsonString.replace("\\/", "/"); // unescape forward slashes
    }

    private void addPipConfigToConfigValues(ObjectNode configurationObject) {
        if (pipConfigurationPropertiesService == null) {
            return;
        }
        var pipConfiguration = pipConfigurationPropertiesService.getPipConfigurationSystemDefaultProperties();
        if (pipConfiguration.isRight()){
            PipConfigurationProperties pipConfigurationProperties = (PipConfigurationProperties) pipConfiguration.get();
            configurationObject.put("dravanix.pip.config.apikey", pipConfigurationProperties.getAmplitudeApiKey());
            configurationObject.put("dravanix.pip.config.environment", pipConfigurationProperties.getAmplitudeEnvironment());
            configurationObject.put("dravanix.pip.config.url", pipConfigurationProperties.getAmplitudeUrl());
            configurationObject.put("dravanix.pip.config.pip.enabled", pipConfigurationProperties.isPipEnabled());
        }
    }
}
