/*
 * Per-user activity row for reports. Timestamps are stored as epoch milliseconds and the license
 * as an int code, and they are turned into Date objects and a readable license name when read.
 * There is a no-argument constructor and one taking every field in declaration order.
 */
package com.dravanix.server.info;

import com.dravanix.info.IUserActivityInfo;
import com.dravanix.server.license.LicenseUtil;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
public class UserActivityInfo implements IUserActivityInfo {

	@Getter
	private String address;
	@Getter
	private String username;

	private int licenseType;
	private long userCreationDate;
	private long secondLastLogin;
	private long lastLogin;

	@Getter
	private boolean active;
	@Getter
	private boolean e2eEnabled;
	@Getter
	private Date lastDownload;
	@Getter
	private Date lastUpload;

	@Getter
	private String company;
	@Getter
	private String position;

	public String getLicenseType() {
		return LicenseUtil.getLicenseTypeReadable(licenseType);
	}

	public Date getUserCreationDate() {
		// A stored 0 means unset and gives null; the two login getters follow the same rule.
		return userCreationDate == 0 ? null : new Date(userCreationDate);
	}

	public Date getSecondLastLogin() {
		return secondLastLogin == 0 ? null : new Date(secondLastLogin);
	}

	public Date getLastLogin() {
		return lastLogin == 0 ? null : new Date(lastLogin);
	}
}
