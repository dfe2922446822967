/*
 * Holds a single folder next to the error state inherited from ErrorRESTWrapper; Lombok generates
 * both constructors, the accessors, toString, and an equals/hashCode that also calls the
 * superclass versions.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.model.rest.wrapper.DRAVANIXFolderWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class FolderRESTWrapper extends ErrorRESTWrapper implements DRAVANIXFolderWrapper {

    @Getter
    @Setter
    private DRAVANIXFolder folder;
}
