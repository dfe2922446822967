/*
 * Wraps one process page, typed by the SecuForm process page model, alongside inherited error
 * state; Lombok generates constructors, accessors, toString and superclass-aware equals/hashCode.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXSecuFormProcessPage;
import com.dravanix.model.rest.wrapper.DRAVANIXProcessPageWrapper;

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
public class ProcessPageRESTWrapper extends ErrorRESTWrapper implements DRAVANIXProcessPageWrapper {

    @Getter
    @Setter
    private DRAVANIXSecuFormProcessPage processPage;
}
