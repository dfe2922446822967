/*
 * Stores a whole file as a binary large object together with its name, MIME type, size and
 * creator. Lombok generates the accessors, an all-fields constructor in declaration order, and
 * equals and hashCode that also include the BaseEntity versions.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.IStaticFile;

import jakarta.persistence.Entity;
import jakarta.persistence.Lob;

import java.sql.Types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.JdbcTypeCode;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@Entity
public class StaticFile extends BaseEntity implements IStaticFile {

  private static final long serialVersionUID = 63679114735129084L;

  @Lob
  @JdbcTypeCode(Types.LONGVARBINARY)
  private byte[] content;
  private String name;
  private String mimeType;
  private Long size;
  private Long createdDate;
  private String createdBy;

  @Override
  public Class<? extends IEntity> getType() {
    return StaticFile.class;
  }
}
