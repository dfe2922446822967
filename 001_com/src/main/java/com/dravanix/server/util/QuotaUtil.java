/*
 * Fills a view model map with storage quota figures for either one user or the whole system,
 * chosen by the type key. addQuotaInfoToModel gets used, free and assigned bytes from the quota
 * service or the configured global quota. It builds a localized summary sentence from three
 * message keys. It then passes the usage percentage to getUsedStorageInPercent, which formats it
 * through the private PercentageCalculator.
 */
package com.dravanix.server.util;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.service.IQuotaService;
import com.dravanix.util.FileUtil;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import lombok.experimental.UtilityClass;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.MessageSource;

@Log4j2
@UtilityClass
public class QuotaUtil {

  /**
   * Keys under which addQuotaInfoToModel stores its values; MODEL_USERID and MODEL_SYSTEM also
   * serve as the accepted type values.
   */
  public static final String MODEL_QUOTA_STRING = "MODEL_QUOTA_STRING";
  public static final String MODEL_USED_STORAGE_AS_LONG = "MODEL_USED_STORAGE_AS_LONG";
  public static final String MODEL_FREE_STORAGE_AS_LONG = "MODEL_FREE_STORAGE_AS_LONG";
  public static final String MODEL_ASSIGNED_STORAGE_AS_LONG = "MODEL_ASSIGNED_STORAGE_AS_LONG";
  public static final String MODEL_PERCENTAGE = "MODEL_PERCENTAGE";
  public static final String MODEL_USERID = "MODEL_USERID";
  public static final String MODEL_SYSTEM = "MODEL_SYSTEM";

  public static void addQuotaInfoToModel(Map<String, Object> model, IQuotaService quotaService,
      IConfigManager configManager, MessageSource messageSource, Locale locale, String type, String userUuid){
    // If type matches neither branch, all three stay zero, so the percentage comes out as
    // "100.00%".
    Long usedSpace = 0L;
    long assignedSpace = 0L;
    Long freeSpace = 0L;

    // The user branch needs a non-null uuid, and the system branch needs a non-null config
    // manager.
    if(userUuid != null && StringUtils.equals(MODEL_USERID, type)){
      usedSpace = quotaService.getCurrentSpaceUsed(userUuid);
      freeSpace = quotaService.getBytesAvailableForUser(userUuid);
      // Assigned is derived, e.g. 300 used plus 700 free gives 1000.
      assignedSpace = usedSpace + freeSpace;
    }else if(configManager!=null && StringUtils.equals(type, MODEL_SYSTEM) ){
      usedSpace = quotaService.getCurrentSpaceUsedOnSystem();
      assignedSpace = FileUtil.parseToBytes((String) configManager.findValue("dravanix.storage.globalQuota"));
      // Free turns negative when system usage exceeds the global quota.
      freeSpace = assignedSpace - usedSpace;
    }
    String usedStorageInPercent = getUsedStorageInPercent(usedSpace, assignedSpace);

    model.put(MODEL_QUOTA_STRING, FileUtil.bytesToString(usedSpace) + " "
        + messageSource.getMessage("user.quota.text.1", null, locale) 
        + " "
        + FileUtil.bytesToString(assignedSpace)
        + " "
        + messageSource.getMessage("user.quota.text.2", null, locale) 
        + " "
        + FileUtil.bytesToString(freeSpace)
        + " "
        + messageSource.getMessage("user.quota.text.3", null, locale) );
    model.put(MODEL_USED_STORAGE_AS_LONG, usedSpace);
    model.put(MODEL_FREE_STORAGE_AS_LONG, FileUtil.bytesToString(freeSpace));
    model.put(MODEL_ASSIGNED_STORAGE_AS_LONG, assignedSpace);
    model.put(MODEL_PERCENTAGE, usedStorageInPercent);
    // The uuid is added whenever it is given, whatever the type.
    if(userUuid!=null) {
      model.put(MODEL_USERID, userUuid);
    }
  }

  static String getUsedStorageInPercent(long currentStorageUsage, long assignedStorage) {
    log.debug(
        "Current storage usage is: {}, assigned storage is: {}", currentStorageUsage,
        assignedStorage);
    // Guards the division below, which would otherwise be by zero.
    if (assignedStorage == 0) {
      log.warn("Assigned storage is zero. No used calculation is possible");
      return "100.00%";
    }
    // Only logs; the result then exceeds 100%, e.g. 1500/1000 gives "150.00%".
    if (currentStorageUsage > assignedStorage) {
      log.warn("Current used storage is bigger than assigned storage, so we get more than 100% for usage [{}/{}]", currentStorageUsage, assignedStorage);
    }
    return new PercentageCalculator().calculatePercentage(currentStorageUsage, assignedStorage);
  }

  private static class PercentageCalculator {

    /**
     * Locale.US fixes the decimal point whatever the caller's locale; e.g. 300/1000 gives "30.00%"
     * and 1/3 gives "33.333%".
     */
    public String calculatePercentage(double obtained, double total) {
      var percentFormat = NumberFormat.getPercentInstance(Locale.US);
      percentFormat.setMinimumFractionDigits(2); // the precision you want
      percentFormat.setMaximumFractionDigits(3);
      return percentFormat.format(obtained / total);
    }

  }
}
