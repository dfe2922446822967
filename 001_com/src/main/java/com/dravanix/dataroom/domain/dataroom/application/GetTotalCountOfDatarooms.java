/*
 * Thin read service that passes count queries straight to the Datarooms repository, with no
 * filtering or access checks of its own.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.dataroom.model.Datarooms;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class GetTotalCountOfDatarooms {

    private final Datarooms datarooms;

    /**
     * Counts every dataroom, regardless of user.
     */
    public long totalCountOfAllDatarooms() {
        return datarooms.getTotalCount();
    }

    /**
     * Counts the datarooms whose name contains the pattern, ignoring case.
     */
    public long totalCountOfDataroomsBySearchPattern(final String searchPattern) {
        return datarooms.getTotalCountBySearchPattern(searchPattern);
    }
}
