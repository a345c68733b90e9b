/*
 * Abstract holder of a client's device id, user name, key and connection settings. Subclasses
 * supply those values, and getPassword derives the password from the symmetric flag, device id and
 * Base64 key through CryptoUtil.
 */
package de.ixnolin.connectivity.configuration;

import de.ixnolin.crypto.CryptoUtil;

import java.util.UUID;

public abstract class ClientConfiguration {

    public abstract UUID getDeviceId();

    public abstract String getUserName();

    public abstract boolean isSymmetricIdentity();

    public abstract String getKeyBase64();

    public abstract ConnectionSettings getConnectionSettings();

    public String getPassword() {
        return CryptoUtil.getPassword(isSymmetricIdentity(), getDeviceId(), getKeyBase64());
    }
}
