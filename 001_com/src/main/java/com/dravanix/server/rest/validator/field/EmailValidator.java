/*
 * Registers the chained email checks as a Spring component under their own bean type.
 */
package com.dravanix.server.rest.validator.field;

import com.dravanix.server.rest.validator.field.email.EmailValidatorChain;

import org.springframework.stereotype.Component;

@Component
public class EmailValidator extends EmailValidatorChain {

}
