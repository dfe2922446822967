/*
 * Carries a form's messages for one language over REST, with Lombok generating accessors,
 * constructors, toString and equality that includes ObjectREST's fields.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSecuFormTranslation;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class SecuFormTranslationREST extends ObjectREST implements DRAVANIXSecuFormTranslation {

    private static final long serialVersionUID = 166074042370564889L;

    /**
     * The all-args constructor takes language, messages and uuid in this declared order.
     */
    private String language;

    private String messages;

    private String uuid;
}
