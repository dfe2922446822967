/*
 * Stand-in for the unserved VaaS client SDK (de.gdata:vaas), written from the project's calls
 * (VaaSReviewProvider switches over exactly these four values): the verdict the scanning service
 * sends in the "verdict" field of its JSON answer.
 */
package de.gdata.vaas.messages;

/**
 * Verdict of the scanning service on one file.
 */
public enum Verdict {
    /** The service could not decide. */
    UNKNOWN,
    /** Nothing harmful found. */
    CLEAN,
    /** Malware found. */
    MALICIOUS,
    /** Potentially unwanted program found. */
    PUP
}
