package com.dranotia.mobile.mobileassistant.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Keeps data encrypted in shared preferences, using an AES key stored in a password-protected
 * keystore file in the app's internal files.
 * In particular, does the work of setting up preferences and the encryption/decryption.
 */
public class SecuredPreferences {

    // File name for keys to be stored in
    private static final String KEYS_FILENAME = "mobile.assist.keys";
    // ID string related to stored key
    private static final String KEY_ID_FOR_VAULT = "mobile.assist.id.2017";
    // Simple password seed to access the keystore
    private static final char[] KEYSTORE_PASSWORD_SEED = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
    // Secured preferences file name
    private static final String DEFAULT_MOBILE_ASSIST_SECURED_SHARED_PREFERENCES = "default.mobile.assist.secured.shared.preferences";

    // Constants for encryption
    private static final String KEYGEN_STRING_TRANSFORMATION = "AES";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String DELIMITER = "]";

    // Class variables
    private SharedPreferences sharedPreferences;
    private File keyFile;
    private SecretKey secretKey;

    public SecuredPreferences(@NonNull Context context) {
        keyFile = new File(context.getFilesDir(), KEYS_FILENAME);
        setupSecretKey();
        sharedPreferences = context.getSharedPreferences(DEFAULT_MOBILE_ASSIST_SECURED_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Gets the key for encryption, creating and storing a new one if none exists yet.
     */
    private void setupSecretKey() {
        try {
            SecretKey key = getSecretKey();
            if (key != null) {
                secretKey = key;
            } else {
                KeyStore keyStore = loadKeyStore(keyFile);
                secretKey = newSecretKey();

                addSecretKey(KEY_ID_FOR_VAULT, secretKey, keyStore);
                saveKeyStore(keyStore, keyFile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Generates a new secret key for encryption
     * @return a SecretKey object that can be used for encryption
     * @throws NoSuchAlgorithmException if "AES" isn't a valid KeyGenerator instance
     */
    private SecretKey newSecretKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KEYGEN_STRING_TRANSFORMATION);
        keyGenerator.init(256);
        return keyGenerator.generateKey();
    }

    /**
     * Gets the secret key associated with this app if it exists.
     * @return a secret key for encryption, or null if none is stored
     */
    private SecretKey getSecretKey() {
        try {
            KeyStore keyStore = loadKeyStore(keyFile);
            Key key = keyStore.getKey(KEY_ID_FOR_VAULT, KEYSTORE_PASSWORD_SEED);
            if (key instanceof SecretKey) {
                return (SecretKey) key;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Open or create new keystore to files stored internally.
     *
     * @param path The FIle object to load the keystore from.
     * @return The created or opened keystore.
     */
    private KeyStore loadKeyStore(File path) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

        if (path.exists()) {
            try (FileInputStream fis = new FileInputStream(path)) {
                keyStore.load(fis, KEYSTORE_PASSWORD_SEED);
            }
        } else {
            keyStore.load(null, KEYSTORE_PASSWORD_SEED);
        }

        return keyStore;
    }

    /**
     * Adds the given key into the keystore and the given ID string.
     *
     * @param id          An ID string to be associated with the key being added.
     * @param secretKey   The key to be added to the keystore.
     * @param keyStore    The keystore being added to.
     * @throws KeyStoreException if the key can't be stored.
     */
    private void addSecretKey(String id, SecretKey secretKey, KeyStore keyStore) throws KeyStoreException {
        keyStore.setKeyEntry(id, secretKey, KEYSTORE_PASSWORD_SEED, null);
    }

    /**
     * Saves the keystore into the given File object so that it can be reloaded later, such as on
     * next startup.
     *
     * @param path The file to save the keystore into.
     * @throws Exception if the keystore can't be written
     */
    private void saveKeyStore(KeyStore keyStore, File path) throws Exception {
        try (FileOutputStream fos = new FileOutputStream(path)) {
            keyStore.store(fos, KEYSTORE_PASSWORD_SEED);
        }
    }

    // Generates a 8 byte salt for use in encryption
    private byte[] generateSalt() {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    /**
     * Converts a byte array to a Base64 string.
     */
    private static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Converts a Base64 string to a byte array.
     */
    private static byte[] fromBase64(String string) {
        return Base64.decode(string, Base64.NO_WRAP);
    }

    /**
     * Takes a string and returns an encrypted string
     * @param clearText the string to be encrypted
     * @return the string representing the encrypted text
     */
    private String encrypt(String clearText) throws Exception {
        Cipher encryptionCipher = Cipher.getInstance(CIPHER_ALGORITHM);

        byte[] iv = new byte[encryptionCipher.getBlockSize()];
        new SecureRandom().nextBytes(iv);
        IvParameterSpec ivParams = new IvParameterSpec(iv);

        encryptionCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);

        byte[] encryptedText = encryptionCipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
        String encryptedTextWithSaltAndIv = String.format("%s%s%s%s%s", toBase64(generateSalt()), DELIMITER, toBase64(iv), DELIMITER, toBase64(encryptedText));
        return new String(encryptedTextWithSaltAndIv.getBytes(), "ISO-8859-1");
    }

    /**
     * Takes a string and returns a decrypted string
     * @param encryptedTextWithSaltIv the string to be decrypted - should include the salt and Iv along with the encrypted text
     * @return the string representing the encryptedTextWithSaltIv
     */
    private String decrypt(String encryptedTextWithSaltIv) throws Exception {
        String[] fields = encryptedTextWithSaltIv.split(DELIMITER);
        if (fields.length != 3) {
            throw new IllegalArgumentException("Invalid encrypted text format");
        }

        byte[] iv = fromBase64(fields[1]);
        byte[] encryptedText = fromBase64(fields[2]);

        Cipher decryptionCipher = Cipher.getInstance(CIPHER_ALGORITHM);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        decryptionCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParams);

        byte[] clearText = decryptionCipher.doFinal(encryptedText);
        return new String(clearText, StandardCharsets.UTF_8);
    }


    /**
     * Writes an encrypted value to the shared preferences file.
     * This follows the same method of storage as SharedPreferences.Editor.putString
     * @param key the key, stored hashed
     * @param value the value, stored encrypted
     */
    public void writeValue(String key, String value) {
        try {
            sharedPreferences.edit().putString(generateSharedPrefKey(key), encrypt(value)).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same functionality as other writeValue, but converts the boolean to string
     * @param key the key to store the value under
     * @param value the boolean to store
     */
    public void writeValue(String key, boolean value) {
        writeValue(key, String.valueOf(value));
    }

    /**
     * Returns the decrypted value from the shared preferences file
     * @param key the key the value is stored under
     * @param defaultValue default return value if key doesn't exist
     * @return the decrypted value, or null if it failed
     */
    public String getValue(String key, String defaultValue) {
        try {
            return decrypt(sharedPreferences.getString(generateSharedPrefKey(key), encrypt(defaultValue)));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same functionality as other getValue, but converts the string to boolean
     * @param key the key the value is stored under
     * @param defaultValue default return value if key doesn't exist
     * @return the decoded boolean value
     */
    public boolean getValue(String key, boolean defaultValue) {
        return Boolean.valueOf(getValue(key, String.valueOf(defaultValue)));
    }

    /**
     * Checks if a particular encrypted key exists in the shared preferences file
     * @param key the string to check for
     * @return true if the key exists, false otherwise
     */
    public boolean contains(String key) {
        return sharedPreferences.contains(generateSharedPrefKey(key));
    }

    // Hashes the key together with the secret key into a hex SHA-1 string
    private String generateSharedPrefKey(String key) {
        String hashedKey = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] result = digest.digest((key + secretKey.toString()).getBytes(Charset.defaultCharset()));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < result.length; ++i) {
                sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
            }
            hashedKey = sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return hashedKey;
    }
}
