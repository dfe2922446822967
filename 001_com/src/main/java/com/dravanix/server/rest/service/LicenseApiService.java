package com.dravanix.server.rest.service;

import com.dravanix.dto.rest.LicenseREST;
import com.dravanix.dto.rest.wrapper.LicenseAndPasswordRESTWrapper;
import com.dravanix.dto.rest.wrapper.LicenseRESTWrapper;
import com.dravanix.license.License;
import com.dravanix.license.LicenseException;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.rest.ApiService;
import com.dravanix.util.SerializeUtil;

import lombok.extern.log4j.Log4j2;

import net.minidev.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Log4j2
@Controller("licenseApiService")
@RequestMapping("/api/2/license")
public class LicenseApiService extends ApiService {

	@Value("${dravanix.license.update.password}")
	private String licenseUpdatePassword;
  
	private ILicenseManager licenseManager;


	/**
	 * Gets the current license.
	 * 
	 * @return the license info
	 */
	@PreAuthorize("hasAnyRole('ROLE_UI_USER')")
	@ResponseBody
	@GetMapping
	public LicenseRESTWrapper getLicenseInfo() {
	  
		License license = licenseManager.getLicense();
	
		LicenseREST licenseREST = getAssembler().map(license, LicenseREST.class);
		
		return new LicenseRESTWrapper(licenseREST);
	}


	@PreAuthorize("checkParam('accessLicensePermissionChecker')")
	@ResponseBody
	@GetMapping("/{customerId}")
	public LicenseRESTWrapper getLicenseInfoPublic(@PathVariable String customerId) {
		log.debug("License info for customerId '{}' requested", customerId);

		License license = licenseManager.getLicense();
	
		LicenseREST licenseREST = getAssembler().map(license, LicenseREST.class);
		
		return new LicenseRESTWrapper(licenseREST);
	}

	/**
	 * Sets a new license.
	 *
	 * @param licenseKey the new license
	 *
	 * @throws LicenseException when the license is not valid.
	 */
	@PreAuthorize("hasAnyRole('ROLE_ROOT')")
	@ResponseStatus(HttpStatus.OK)
	@PostMapping
	public void setLicense(@RequestBody String licenseKey) throws LicenseException {

		switchLicense(licenseKey);
	}

	/**
	 * Sets a new license if the given update password is valid.
	 * @param licenseAndPasswordRESTWrapper the license key and the update password
	 * @return 403 if the password was not set or valid, 200 if the license was updated
	 * @throws LicenseException when the license key is not valid.
	 */
	@PreAuthorize("permitAll")
	@PostMapping("/set")
	public ResponseEntity<JSONObject> setLicense(@RequestBody LicenseAndPasswordRESTWrapper licenseAndPasswordRESTWrapper)
			throws LicenseException {
		if (!isPasswordValid(licenseAndPasswordRESTWrapper.password())) {
			return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
		} else {
			switchLicense(licenseAndPasswordRESTWrapper.licenseKey());
			return ResponseEntity.ok().build();
		}
	}

	private boolean isPasswordValid(String passwordToCheck) {
		return !licenseUpdatePassword.isBlank() && licenseUpdatePassword.equals(passwordToCheck);
	}

  /**
   * Sets the {@link ILicenseManager} - Spring IOC.
   *
   * @param licenseManager the {@link ILicenseManager} to set
   */
  @Autowired
  public void setLicenseManager(@Qualifier("licenseManager") ILicenseManager licenseManager) {
    this.licenseManager = licenseManager;
  }

	public void setLicenseUpdatePassword(String licenseUpdatePassword) {
		this.licenseUpdatePassword = licenseUpdatePassword;
	}

	private void switchLicense(String licenseKey) throws LicenseException {
		byte[] serializedLicense = (byte[]) SerializeUtil.readObject(licenseKey);
		licenseManager.switchLicense(serializedLicense, true, true);
	}
}
