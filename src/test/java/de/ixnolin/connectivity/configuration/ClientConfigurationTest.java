/*
 * Checks how ClientConfiguration derives a broker password from the device id and key. The
 * password is the same for the same key and differs for another key, both for RSA (non-symmetric)
 * and AES (symmetric) identities. Malformed keys of either kind fail with one fixed message. The
 * nested Configuration and aesKey are reused by MqttFacadeTest.
 */
package de.ixnolin.connectivity.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.Test;

public class ClientConfigurationTest {

    /**
     * Fixed for the run, so two configurations built in one test share the id and differ only in
     * their key.
     */
    private static final UUID DEVICE = UUID.randomUUID();

    /**
     * A caller's configuration, as a device program writes it.
     */
    public static class Configuration extends ClientConfiguration {
        private final UUID deviceId;
        private final boolean symmetric;
        private final String key;
        private final ConnectionSettings settings;

        public Configuration(UUID deviceId, boolean symmetric, byte[] key, ConnectionSettings settings) {
            this.deviceId = deviceId;
            this.symmetric = symmetric;
            // Stores the raw key bytes as Base64, because getKeyBase64 hands the key out as Base64
            // text.
            this.key = Base64.getEncoder().encodeToString(key);
            this.settings = settings;
        }

        /**
         * Shorthand without connection settings, which the password tests don't need.
         */
        Configuration(boolean symmetric, byte[] key) {
            this(DEVICE, symmetric, key, null);
        }

        @Override
        public UUID getDeviceId() {
            return deviceId;
        }

        @Override
        public String getUserName() {
            return "device";
        }

        @Override
        public boolean isSymmetricIdentity() {
            return symmetric;
        }

        @Override
        public String getKeyBase64() {
            return key;
        }

        @Override
        public ConnectionSettings getConnectionSettings() {
            return settings;
        }
    }

    static byte[] rsaKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The PKCS#8 encoding of a fresh 2048-bit private key, so each call returns a different
        // key.
        return generator.generateKeyPair().getPrivate().getEncoded();
    }

    public static byte[] aesKey() {
        // 16 random bytes make an AES-128 key.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    @Test
    void passwordFollowsIdentityKindAndKey() throws Exception {
        byte[] rsa = rsaKey();
        String rsaPassword = new Configuration(false, rsa).getPassword();
        assertEquals(rsaPassword, new Configuration(false, rsa).getPassword());
        assertNotEquals(rsaPassword, new Configuration(false, rsaKey()).getPassword());

        byte[] aes = aesKey();
        String aesPassword = new Configuration(true, aes).getPassword();
        assertEquals(aesPassword, new Configuration(true, aes).getPassword());
        assertNotEquals(aesPassword, new Configuration(true, aesKey()).getPassword());
        // Base64 of 16 bytes is 24 characters: 16 bytes make 6 groups of up to 3 bytes, each
        // written as 4 characters, the last one padded with "==".
        assertEquals(24, aesPassword.length());
    }

    @Test
    void malformedKeysFail() {
        // Three bytes are no PKCS#8 key and 15 bytes no AES key length; both failures reach the
        // caller as a RuntimeException with the same message.
        RuntimeException rsa = assertThrows(RuntimeException.class, () -> new Configuration(false, new byte[] {1, 2, 3}).getPassword());
        assertEquals("Failed generating password.", rsa.getMessage());
        RuntimeException aes = assertThrows(RuntimeException.class, () -> new Configuration(true, new byte[15]).getPassword());
        assertEquals("Failed generating password.", aes.getMessage());
    }
}
