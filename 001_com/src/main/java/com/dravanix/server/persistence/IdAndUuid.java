/*
 * Pairs an entity's numeric id with its uuid string, read through getters.
 */
package com.dravanix.server.persistence;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class IdAndUuid {
    private Long id;
    private String uuid;
}
