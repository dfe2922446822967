/*
 * Persists a message with a subject and a body as a cached entity, both columns nationalized so
 * they can hold Unicode text. The body column is declared with an explicit large length. The
 * subject getter turns a null subject into an empty string, while equals and hashCode work on the
 * raw fields, so a message with a null subject differs from one whose subject is empty. Equality
 * adds subject and body comparison to the base entity checks.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.IMessage;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;

import java.io.Serializable;
import java.util.Objects;

import lombok.NoArgsConstructor;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Nationalized;

/**
 * Represents the entity of a message.
 * A message simply has some content (body) and a subject.
 */
@Entity
@Cacheable
@Cache(
        usage = CacheConcurrencyStrategy.READ_WRITE
)
@NoArgsConstructor
public class Message extends BaseEntity implements IMessage, Serializable {

    private static final long serialVersionUID = -5742569895051796212L;

    @Nationalized
    private String subject;

    @Nationalized
    @Column(length = 16777215)
    private String body;

    public Message(final String subject, final String body) {
        this.subject = subject;
        this.body = body;
    }

    @Override
    public boolean equals(final Object obj) {
        // Runs after the base comparison and compares the raw subject and body fields, null
        // included.
        return super.doEquals(this, obj, (m1, m2) -> {
            if (!Objects.equals(((Message) m1).subject, ((Message) m2).subject))
                return false;

            if (!Objects.equals(((Message) m1).body, ((Message) m2).body))
                return false;

            return true;
        });
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public void setBody(final String body) {
        this.body = body;
    }

    @Override
    public String getSubject() {
        // Never returns null: an unset subject reads as an empty string.
        return Objects.requireNonNullElse(subject, "");
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    @Override
    public Class<? extends IEntity> getType() {
        return Message.class;
    }

    @Override
    public int hashCode() {
        return super.doHashCode(this.subject, this.body);
    }
    
}
