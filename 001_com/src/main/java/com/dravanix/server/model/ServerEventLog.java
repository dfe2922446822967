/*
 * Persists one server event as an audit row that carries an event enum and a bounded description
 * on top of the base event data passed to the constructor. It maps under integer discriminator
 * value 1, matching TYPE_SERVEREVENT. toString renders the stored fields as one bracketed line,
 * with the date and the time in separate quoted parts.
 */
package com.dravanix.server.model;

import com.dravanix.model.Event;
import com.dravanix.model.IEntity;
import com.dravanix.model.IEventBaseData;
import com.dravanix.model.IServerEventLog;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@DiscriminatorColumn(discriminatorType = DiscriminatorType.INTEGER)
@DiscriminatorValue("1")
public class ServerEventLog extends EventBaseData implements IServerEventLog {

  protected static final int TYPE_SERVEREVENT = 1;
  private static final long serialVersionUID = -3498086242740179949L;

  @Column(length = 1024)
  private String description;
  @Enumerated(EnumType.STRING)
  private Event eventName;

  public ServerEventLog(String detail, Event eventName,
      IEventBaseData eventBaseData) {
    super(eventBaseData);
    // Only the event name is checked here; the description has a fallback, and toString relies on
    // a non-null event because it calls getEventName().toString().
    if (eventName == null)
      throw new IllegalArgumentException("Event name must be given!");
    // Blank details become "N/A", and longer ones are cut to 1024 characters ending in "..." to
    // fit the column. For example, a 2000-character detail is stored as its first 1021 characters
    // plus "...".
    this.description = StringUtils.isBlank(detail) ? "N/A"
        : StringUtils.abbreviate(detail, 1024);
    this.eventName = eventName;
  }

  @Override
  public Class<? extends IEntity> getType() {
    return ServerEventLog.class;
  }

  @Override
  public String toString() {
    // @formatter:off
    return "['"
        + getDescription() + "'; '"
        + getUserAddress() + "'; '"
        + getRemoteAddress() + "'; '"
        + getSessionId() + "'; '"
        + getEventName().toString() + "'; '"
        + DateFormatUtils.format(getCreatedDate(), "yyyy/MM/dd") + "'; '"
        + DateFormatUtils.format(getCreatedDate(), "HH:mm:ss") + "';"
        + "]";
    // @formatter:on
  }
}
