/*
 * Holds one mail-forward object plus inherited error state; because the field is named command,
 * the Lombok accessors are getCommand and setCommand, and equality includes superclass fields.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXMailForward;
import com.dravanix.model.rest.wrapper.DRAVANIXMailForwardWrapper;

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
public class MailForwardRESTWrapper extends ErrorRESTWrapper implements DRAVANIXMailForwardWrapper {

    @Getter
    @Setter
    private DRAVANIXMailForward command;

}
