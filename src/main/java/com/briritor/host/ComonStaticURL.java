package com.briritor.host;

/**
 * The user agreement and privacy pages, kept on the vendor's server.
 */
public class ComonStaticURL {
    public static String getPolicyUrl() {
        return HostConstants.HostURL + "v1/agreement/policy.html";
    }

    public static String getPrivacyUrl() {
        return HostConstants.HostURL + "v1/agreement/privacy.html";
    }
}
