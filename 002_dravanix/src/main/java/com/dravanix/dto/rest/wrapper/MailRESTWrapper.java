/*
 * Holds one mail next to the error state from ErrorRESTWrapper; Lombok supplies both constructors,
 * accessors, toString, and equals/hashCode that first compare the superclass part.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.model.rest.wrapper.DRAVANIXMailWrapper;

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
public class MailRESTWrapper extends ErrorRESTWrapper implements DRAVANIXMailWrapper {

    @Getter
    @Setter
    private DRAVANIXMail mail;
}
