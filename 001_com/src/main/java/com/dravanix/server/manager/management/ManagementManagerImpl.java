/*
 * Serves the management service by handing each call to a collaborator. Event-log counts and pages
 * come from the server event log repository, while flags and property updates go through the
 * config manager. The quota flag comes from the storage manager, and the latest log file is
 * resolved through the log mapping bean. All four collaborators arrive through the autowired
 * setters, so every method relies on Spring having called them first.
 */
package com.dravanix.server.manager.management;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.content.FileContentReference;
import com.dravanix.content.IContentReference;
import com.dravanix.model.IServerEventLog;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.persistence.misc.IServerEventLogRepository;
import com.dravanix.server.util.PageInformation;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("managementManager")
public class ManagementManagerImpl implements IManagementManager {

  private IConfigManager configManager;
  private LogMappingBean logMapping;
  private IServerEventLogRepository serverEventLogRepository;
  private IStorageManager storageManager;

  @Override
  public long countServerEventLogs() {
    return serverEventLogRepository.countAllNotFeatureEventLogs();
  }

  @Override
  public long countServerEventLogsBySearchPattern(String searchPattern) {
    return serverEventLogRepository.countAllNotFeatureEventLogsBySearchPattern(
        searchPattern);
  }

  @Override
  public List<IServerEventLog> findPageOfServerEventLogs(
      Integer page,
      Integer limit,
      String orderBy,
      String orderType) {
    // Converts the raw page, limit and sort arguments into the page request the repository query
    // takes; the search variant below does the same before filtering by pattern.
    PageInformation pageInformation = new PageInformation(page, limit, orderBy, orderType);
    return this.serverEventLogRepository.findAllNotFeatureEventLogs(pageInformation.toPageRequest());
  }

  @Override
  public List<IServerEventLog> findPageOfServerEventLogsBySearchPattern(
      Integer page,
      Integer limit,
      String orderBy,
      String orderType,
      String searchPattern) {
    PageInformation pageInformation = new PageInformation(page, limit, orderBy, orderType);
    return this.serverEventLogRepository.findAllNonFeatureEventLogsBySearchPattern(searchPattern,
        pageInformation.toPageRequest());
  }

  @Override
  public IContentReference getLatestLog(String logType) throws IOException {
    String latestLogPath = logMapping.getLatestLogPath(logType);
    // isEmpty catches the null that getLatestLogPath returns for an unmapped type as well as an
    // empty path, so an unknown type ends in IllegalArgumentException rather than a file
    // reference.
    if (StringUtils.isEmpty(latestLogPath)) {
      throw new IllegalArgumentException("No mapping found for log type [" + logType + "!");
    }
    // A relative string such as server.log resolves against the process working directory when the
    // file is read.
    Path filePath = Path.of(latestLogPath);
    return new FileContentReference(filePath);
  }

  @Override
  public boolean isLicenseCompatible() {
    return this.configManager.findValueBoolean("dravanix.license.compatible");
  }

  @Override
  public boolean isStorageQuotaDirty() {
    return this.storageManager.isStorageQuotaDirty();
  }

  @Override
  public boolean isWizardFinished() {
    return this.configManager.findValueBoolean("dravanix.wizard.finished");
  }

  @Autowired
  public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
    this.configManager = configManager;
  }

  @Override
  @Transactional
  public String setConfigProperty(String property, String newValue) {
    // The stored value is cast to String, so a property held as another type throws
    // ClassCastException before anything is saved.
    String oldValue = (String) this.configManager.findValue(property);
    this.configManager.saveValue(property, newValue);
    return oldValue;
  }

  @Autowired
  public void setLogMapping(LogMappingBean logMapping) {
    this.logMapping = logMapping;
  }

  @Autowired
  public void setServerEventLogRepository(
      IServerEventLogRepository serverEventLogRepository) {
    this.serverEventLogRepository = serverEventLogRepository;
  }

  @Autowired
  public void setStorageManager(@Qualifier("storageManager") IStorageManager storageManager) {
    this.storageManager = storageManager;
  }
}
