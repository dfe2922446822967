/*
 * Carries one selectable form value over REST; Lombok generates accessors, both constructors and
 * equality that also compares ObjectREST's fields and the recipient set.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSecuFormSelectValue;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class SecuFormSelectValueREST extends ObjectREST implements DRAVANIXSecuFormSelectValue {

    private static final long serialVersionUID = -1491403527576773534L;

    private String defaultDisplayValue;

    private String value;

    private int sortIndex;

    /**
     * This set is part of equals and hashCode, so changing its contents changes the object's hash.
     */
    private Set<SecuFormRecipientREST> secuFormRecipients;

    private String type;
}
