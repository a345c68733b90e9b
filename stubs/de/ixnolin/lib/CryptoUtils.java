// Stand-in for the maker's own library de.ixnolin.lib, which no registry serves: only what this project calls,
// on JDK cryptography.
package de.ixnolin.lib;

import de.ixnolin.lib.exception.CryptoException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives a device's broker password from its id and its key.
 */
public class CryptoUtils {

    /**
     * Reads a PKCS#8 encoded RSA private key.
     */
    public Key privateKeyFromEncoding(final byte[] encoded) throws InvalidKeySpecException {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("RSA is not available.", e);
        }
    }

    /**
     * Base64 of the SHA256withRSA signature of the device id's text.
     */
    public String passwordForUuid(final UUID deviceId, final Key privateKey) throws CryptoException {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign((PrivateKey) privateKey);
            signature.update(deviceId.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | ClassCastException e) {
            throw new CryptoException("Failed signing the device id.", e);
        }
    }

    /**
     * Reads a raw AES key of 16, 24 or 32 bytes.
     */
    public Key secretKeyFromEncoding(final byte[] encoded) throws CryptoException {
        if (encoded.length != 16 && encoded.length != 24 && encoded.length != 32) {
            throw new CryptoException("An AES key has 16, 24 or 32 bytes, not " + encoded.length + ".");
        }
        return new SecretKeySpec(encoded, "AES");
    }

    /**
     * Base64 of the device id's 16 bytes encrypted with AES under the key.
     */
    public String passwordForUuidAes(final UUID deviceId, final Key secretKey) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] id = ByteBuffer.allocate(16)
                    .putLong(deviceId.getMostSignificantBits())
                    .putLong(deviceId.getLeastSignificantBits())
                    .array();
            return Base64.getEncoder().encodeToString(cipher.doFinal(id));
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Failed encrypting the device id.", e);
        }
    }
}
