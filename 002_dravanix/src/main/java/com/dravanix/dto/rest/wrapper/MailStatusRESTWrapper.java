/*
 * Holds one mail status next to the inherited error state; the field name gives Lombok accessors
 * getStatus and setStatus, and equals/hashCode include the superclass comparison.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXMailStatus;
import com.dravanix.model.rest.wrapper.DRAVANIXMailStatusWrapper;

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
public class MailStatusRESTWrapper extends ErrorRESTWrapper implements DRAVANIXMailStatusWrapper {

    @Getter
    @Setter
    private DRAVANIXMailStatus status;
}
