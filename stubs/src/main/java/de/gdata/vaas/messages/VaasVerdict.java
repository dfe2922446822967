/*
 * Stand-in for the unserved VaaS client SDK (de.gdata:vaas), written from the project's calls
 * (VaaSReviewProvider reads getVerdict() and getMimeType() and logs it; DummyVaasClient builds one
 * from a UrlReport): the verdict on one scanned stream.
 */
package de.gdata.vaas.messages;

import java.util.Objects;

/**
 * Verdict and details of one scan.
 */
public class VaasVerdict {
    private final Verdict verdict;
    private final String mimeType;
    private final String sha256;
    private final String detection;

    public VaasVerdict(final UrlReport report) {
        Objects.requireNonNull(report, "report");
        this.verdict = report.getVerdict();
        this.mimeType = report.getMimeType();
        this.sha256 = report.getSha256();
        this.detection = report.getDetection();
    }

    public Verdict getVerdict() {
        return verdict;
    }

    /**
     * @return the MIME type the service detected, or null if it sent none
     */
    public String getMimeType() {
        return mimeType;
    }

    public String getSha256() {
        return sha256;
    }

    public String getDetection() {
        return detection;
    }

    @Override
    public String toString() {
        return "VaasVerdict{verdict=" + verdict + ", mimeType=" + mimeType + ", sha256=" + sha256
                + ", detection=" + detection + "}";
    }
}
