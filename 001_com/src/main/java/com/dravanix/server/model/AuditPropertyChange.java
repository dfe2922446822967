package com.dravanix.server.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * This comparison class describes a property of a form that has changed.
 * 
 */
@Getter
@AllArgsConstructor
public class AuditPropertyChange {
    
    /**
     * This enumeration provides information about the class containing the changed property.
     * 
     *
     */
    public static enum AuditedClass {
        SECUFORM,
        CUSTOM_FIELD,
        PROCESS_PAGE,
        TRANSLATION,
        RECIPIENT;
    }
    
    private final String changedField;
    
    private final String oldValue;
    
    private final String newValue;
    
    /**
     * The Lombok all-args constructor takes the enum directly. The generic constructor below
     * derives it from a class instead.
     */
    private final AuditedClass changedClass;

    
    /**
     * This is the constructor of the class AuditPropertyChange
     * 
     * @param changedField the changed field
     * @param theOldValue the old value
     * @param theNewValue the new value
     * @param passedClass the passed class
     */
    public <E> AuditPropertyChange(String changedField, String theOldValue, String theNewValue, Class<E> passedClass ) {
        this.changedField = changedField;
        this.oldValue = theOldValue;
        this.newValue = theNewValue;

        // Matches on the simple class name only, so classes with the same name in other packages
        // map the same way. Renaming one of these classes makes this constructor throw
        // IllegalStateException. A null class throws NullPointerException.
        switch (passedClass.getSimpleName()) {
            case "SecuForm" -> changedClass = AuditedClass.SECUFORM;
            case "SecuFormCustomField" -> changedClass = AuditedClass.CUSTOM_FIELD;
            case "SecuFormProcessPage" -> changedClass = AuditedClass.PROCESS_PAGE;
            case "SecuFormTranslation" -> changedClass = AuditedClass.TRANSLATION;
            case "SecuFormRecipient" -> changedClass = AuditedClass.RECIPIENT;
            default -> throw new IllegalStateException("Unexpected value: " + passedClass.getSimpleName());
        }
    }
}
