/*
 * Stand-in for the unserved VaaS client SDK (de.gdata:vaas), written from the project's calls
 * (DummyVaasClient builds one from {"verdict":"CLEAN", "mime_type":"application/pdf"}): the JSON
 * report the scanning service answers with. Fields: "verdict" (required, one of the Verdict names),
 * "mime_type", "sha256" and "detection" (optional). See Vaas.java for the protocol.
 */
package de.gdata.vaas.messages;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The scanning service's report on one scanned stream.
 */
public class UrlReport {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final Verdict verdict;
    private final String mimeType;
    private final String sha256;
    private final String detection;

    private UrlReport(final Verdict verdict, final String mimeType, final String sha256, final String detection) {
        this.verdict = verdict;
        this.mimeType = mimeType;
        this.sha256 = sha256;
        this.detection = detection;
    }

    /**
     * Reads a report from the service's JSON answer.
     *
     * @throws IllegalArgumentException if the text is no JSON object or has no known verdict
     */
    public static UrlReport fromJson(final String json) {
        final JsonNode node;
        try {
            node = OBJECT_MAPPER.readTree(json);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("VaaS report is not valid JSON", e);
        }
        if (node == null || !node.isObject()) {
            throw new IllegalArgumentException("VaaS report is not a JSON object: " + json);
        }
        final String verdictText = text(node, "verdict");
        if (verdictText == null) {
            throw new IllegalArgumentException("VaaS report has no verdict: " + json);
        }
        final Verdict verdict;
        try {
            verdict = Verdict.valueOf(verdictText.trim().toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("VaaS report has an unknown verdict: " + verdictText, e);
        }
        return new UrlReport(verdict, text(node, "mime_type"), text(node, "sha256"), text(node, "detection"));
    }

    private static String text(final JsonNode node, final String field) {
        final JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    public Verdict getVerdict() {
        return verdict;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSha256() {
        return sha256;
    }

    public String getDetection() {
        return detection;
    }
}
