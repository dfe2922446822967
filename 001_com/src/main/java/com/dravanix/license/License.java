package com.dravanix.license;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A licence: who it is issued to, for which installation, until when, how many accounts, forms,
 * data rooms and SecuRooms users it allows, and which modules it unlocks. Licences are issued
 * signed (see {@link RSALicenseReader}); the server itself only builds the temporary one.
 */
@Getter
@ToString
public class License implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String uuid;
    /**
     * End of an evaluation licence, null for a licence that does not expire.
     */
    private final Date evaluationEndDate;
    private final String edition;
    private final String customerName;
    private final String customerId;
    private final String orderId;
    /**
     * The installation the licence is bound to; empty for a licence valid on every installation.
     */
    private final String installationId;
    private final Date creationDate;
    private final int maxAccounts;
    /**
     * Length of the trial period of accounts in milliseconds, -1 for no limit.
     */
    private final long trialPeriod;
    private final int numberOfSecuForms;
    /**
     * -1 for a licence issued before data rooms were counted.
     */
    @Setter
    private long maxDatarooms;
    private final int maxLicensedOTLUsers;
    private final int maxLicensedSubmitBoxUsers;
    private final long maxLicensedSecuRoomsUsers;
    /**
     * The licensed modules by name.
     */
    private final Map<String, Module> modules;

    @SuppressWarnings("java:S107")
    public License(String uuid, Date evaluationEndDate, String edition, String customerName, String customerId,
                   String orderId, String installationId, int maxAccounts, long trialPeriod, int numberOfSecuForms,
                   long maxDatarooms, int maxLicensedOTLUsers, int maxLicensedSubmitBoxUsers,
                   long maxLicensedSecuRoomsUsers, Set<Module> modules) {
        this.uuid = uuid;
        this.evaluationEndDate = evaluationEndDate;
        this.edition = edition;
        this.customerName = customerName;
        this.customerId = customerId;
        this.orderId = orderId;
        this.installationId = installationId;
        this.creationDate = new Date();
        this.maxAccounts = maxAccounts;
        this.trialPeriod = trialPeriod;
        this.numberOfSecuForms = numberOfSecuForms;
        this.maxDatarooms = maxDatarooms;
        this.maxLicensedOTLUsers = maxLicensedOTLUsers;
        this.maxLicensedSubmitBoxUsers = maxLicensedSubmitBoxUsers;
        this.maxLicensedSecuRoomsUsers = maxLicensedSecuRoomsUsers;
        this.modules = new HashMap<>();
        modules.forEach(module -> this.modules.put(module.getName(), module));
    }

    /**
     * Whether the licence contains the module. A licence of the old format carries no modules and
     * throws NullPointerException here.
     */
    public boolean hasModuleEnabled(String moduleName) {
        return modules.containsKey(moduleName);
    }
}
