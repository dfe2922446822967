/*
 * JPA static metamodel for SubmitTicket, adding the submitBox attribute, typed to the SubmitBox
 * entity, to those of UploadTicket_.
 */
package com.dravanix.server.model.transfer;

import com.dravanix.server.model.SubmitBox;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = SubmitTicket.class)
public abstract class SubmitTicket_ extends UploadTicket_ {
    public static final String SUBMIT_BOX = "submitBox";
    public static volatile SingularAttribute<SubmitTicket, SubmitBox> submitBox;
    public static volatile EntityType<SubmitTicket> class_;
}
