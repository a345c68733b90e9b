/*
 * Derives a device password from its UUID and a Base64-encoded key. The identity flag chooses
 * between a private key (asymmetric) and a secret key (symmetric).
 */
package de.ixnolin.crypto;

import de.ixnolin.lib.CryptoUtils;
import de.ixnolin.lib.exception.CryptoException;

import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.UUID;

public abstract class CryptoUtil {
    private static final CryptoUtils CRYPTO_UTILS = new CryptoUtils();
    private static final Base64.Decoder BASE_64_DECODER = Base64.getDecoder();

    public static String getPassword(boolean isSymmetricIdentity, UUID deviceId, String keyBase64) {
        if (!isSymmetricIdentity) {
            try {
                // The standard Base64 decoder throws IllegalArgumentException on malformed input,
                // and that exception is not caught here.
                final Key privateKey = CRYPTO_UTILS.privateKeyFromEncoding(BASE_64_DECODER.decode(keyBase64));
                return CRYPTO_UTILS.passwordForUuid(deviceId, privateKey);
            } catch (InvalidKeySpecException | CryptoException e) {
                // Checked key and crypto failures are rethrown unchecked, so callers need no
                // throws clause.
                throw new RuntimeException("Failed generating password.", e);
            }
        } else {
            try {
                final Key secretKey = CRYPTO_UTILS.secretKeyFromEncoding(BASE_64_DECODER.decode(keyBase64));
                return CRYPTO_UTILS.passwordForUuidAes(deviceId, secretKey);
            } catch (CryptoException e) {
                throw new RuntimeException("Failed generating password.", e);
            }
        }
    }
}
