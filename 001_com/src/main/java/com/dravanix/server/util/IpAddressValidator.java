package com.dravanix.server.util;

import com.dravanix.util.Assert;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.SubnetUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.springframework.stereotype.Component;

@Component
@Log4j2
public class IpAddressValidator {

    public static final String IP_RANGE_DIVIDER = ",";

    /**
     * Check if the given ip address is in the given ip range.
     *
     * @param ipAddress actual user input as ip address
     * @param ipRange with subnet, e.g. 192.168.100.0/24
     *
     * @return <code>true</code>, if the given ip address is in the given ip range, <code>false</code> otherwise.
     */
    public boolean isIpInRange(String ipAddress, String ipRange) {
        // ipRange must not be null. It is dereferenced here, before the assertions run.
        ipRange = ipRange.trim();
        Assert.notNullOrEmpty(ipAddress, "The ip address must not be null!");
        Assert.notNull(ipRange, "The ip range must not be null!");

        if (StringUtils.isEmpty(ipRange)) {
            return false;
        }

        // An exact match lets a single address be used as a range without a "/prefix".
        if (ipAddress.equals(ipRange)) {
            return true;
        }

        // create ip range
        try {
            SubnetUtils subnetUtils = new SubnetUtils(ipRange);
            subnetUtils.setInclusiveHostCount(true);
            return subnetUtils.getInfo().isInRange(ipAddress);
        }
        catch (IllegalArgumentException ex) {
            log.debug("Can not check ip range {}", ipRange, ex);
            return false;
        }
    }

    /**
     * Check if the given ip range is in the form as IP/SUBNET (e.g. 192.168.100.0/24) .
     *
     * @param ipRange with subnet, e.g. 192.168.100.0/24
     *
     * @return <code>true</code>, if the given ip range is in the form as IP/SUBNET, <code>false</code> otherwise.
     */
    public static boolean isIpRangeValid(String ipRange) {
        // ipRange must not be null, because trim() runs before the emptiness check.
        ipRange = ipRange.trim();
        if (StringUtils.isEmpty(ipRange)) {
            return false;
        }

        // create ip range
        try {
            // The constructor only validates the input. A plain address without "/prefix" is
            // rejected.
            new SubnetUtils(ipRange);
            return true;
        }
        catch (IllegalArgumentException ex) {
            log.debug("Can not check ip range {}", ipRange, ex);
            return false;
        }
    }

    /**
     * Check if the given ip is a valid IP address (e.g. 192.168.100.1).
     *
     * @param ipAddress the ip address, e.g. 192.168.100.2
     *
     * @return <code>true</code>, if the given ip is a valid IP address, <code>false</code> otherwise.
     */
    public static boolean isValidIPv4Address(String ipAddress) {
        // InetAddressValidator.isValid accepts both IPv4 and IPv6 literals.
        InetAddressValidator validator = InetAddressValidator.getInstance();
        return validator.isValid(ipAddress);
    }
}
