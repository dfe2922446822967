/*
 * Carries a list of mails with the inherited error state; the list is held directly, so the
 * constructor, getter and setter pass the same reference without copying.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.model.rest.wrapper.DRAVANIXMailListWrapper;

import java.util.List;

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
public class MailRESTListWrapper extends ErrorRESTWrapper implements DRAVANIXMailListWrapper {

    @Getter
    @Setter
    private List<DRAVANIXMail> mailList;
}
