/*
 * JSON model of a G Data scan response: a verdict string plus per-engine detections.
 * isVerdictPositive is true only for an exact, case-sensitive match on Malicious, so a null
 * verdict gives false.
 */
package com.dravanix.server.manager.review.client.gdata;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Verdict {

    protected static final String VIRUS_FOUND = "Malicious";

    String verdict;

    List<Detection> detections;

    public boolean isVerdictPositive() {
        return VIRUS_FOUND.equals(verdict);
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class Detection {

        String fileName;
        String engine;
        String virus;
    }
}
