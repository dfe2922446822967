/*
 * Holds one mail-send object together with the inherited error state; the Lombok all-args
 * constructor takes only this field, and equality also depends on superclass fields.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXMailSend;
import com.dravanix.model.rest.wrapper.DRAVANIXMailSendWrapper;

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
public class MailSendRESTWrapper extends ErrorRESTWrapper implements DRAVANIXMailSendWrapper {

    @Getter
    @Setter
    private DRAVANIXMailSend mailSend;
}
