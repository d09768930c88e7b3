/*
 * Derives AES keys from a passphrase with PBKDF2 and makes random salts and IVs from one shared
 * generator. It also encrypts and decrypts with any Cipher transformation it is given, and packs
 * the IV, salt, flag and cipher text into one byte array. extractCipherInfo unpacks that array,
 * and Base64 turns it into text and back. Decrypting needs the same salt, and so the same key, and
 * the same IV as encrypting, which is why the combined array carries both.
 */
package com.prirara.nE2Link.security;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers for {@link BNanoPassword}: a key derived from a passphrase and a salt, and the
 * combined cipher that carries everything needed to decrypt it again:
 * iv length (int), iv, salt length (int), salt, encrypted flag (byte), cipher text.
 */
public final class AesUtil {
  private static final String KEY_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA256";
  private static final int KEY_DERIVATION_ITERATIONS = 65536;
  /**
   * 256 bits gives a 32-byte key, so the AES variant is AES-256.
   */
  private static final int KEY_LENGTH_IN_BITS = 256;
  /**
   * 16 bytes, the AES block size that an IV for a mode such as CBC must match.
   */
  private static final int IV_LENGTH_IN_BYTES = 16;
  private static final SecureRandom RANDOM = new SecureRandom();

  private AesUtil() {
  }

  /**
   * Each call runs all 65536 PBKDF2 rounds, so it is slow on purpose. The same passphrase and salt
   * always give the same key bytes, which are rewrapped as an AES key.
   */
  public static SecretKey generateKeyFromPassphrase(String passphrase, byte[] salt) throws Exception {
    SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_DERIVATION_ALGORITHM);
    PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(), salt, KEY_DERIVATION_ITERATIONS, KEY_LENGTH_IN_BITS);
    return new SecretKeySpec(factory.generateSecret(keySpec).getEncoded(), "AES");
  }

  public static byte[] generateRandomSalt(int lengthInBits) {
    // Integer division: 128 bits gives 16 bytes, and any remainder is dropped, so 12 gives 1 byte.
    byte[] salt = new byte[lengthInBits / 8];
    RANDOM.nextBytes(salt);
    return salt;
  }

  public static IvParameterSpec generateIv() {
    byte[] iv = new byte[IV_LENGTH_IN_BYTES];
    RANDOM.nextBytes(iv);
    return new IvParameterSpec(iv);
  }

  /**
   * algorithm is a Cipher transformation string; decrypt must be given the same transformation,
   * key and IV to get the input back.
   */
  public static byte[] encrypt(String algorithm, String input, SecretKey key, IvParameterSpec iv) throws Exception {
    Cipher cipher = Cipher.getInstance(algorithm);
    cipher.init(Cipher.ENCRYPT_MODE, key, iv);
    // The platform charset, as BNanoPassword turns the decrypted bytes back with new String(byte[])
    return cipher.doFinal(input.getBytes());
  }

  public static byte[] decrypt(String algorithm, byte[] cipherText, SecretKey key, IvParameterSpec iv) throws Exception {
    Cipher cipher = Cipher.getInstance(algorithm);
    cipher.init(Cipher.DECRYPT_MODE, key, iv);
    return cipher.doFinal(cipherText);
  }

  public static byte[] generateCombinedCipher(byte[] iv, byte[] salt, boolean isCipherEncrypted, byte[] cipherText) {
    // Each int prefix takes 4 bytes and the flag 1, so a 16-byte IV, a 16-byte salt and 32 bytes
    // of cipher text give 4+16+4+16+1+32 = 73 bytes.
    ByteBuffer combined = ByteBuffer.allocate(4 + iv.length + 4 + salt.length + 1 + cipherText.length);
    combined.putInt(iv.length).put(iv);
    combined.putInt(salt.length).put(salt);
    combined.put((byte) (isCipherEncrypted ? 1 : 0));
    combined.put(cipherText);
    // The buffer was sized exactly, so its backing array is full and is returned as it is.
    return combined.array();
  }

  /**
   * Reads the fields in the order generateCombinedCipher wrote them, big-endian. A length prefix
   * larger than the bytes left makes get throw BufferUnderflowException, and a negative one throws
   * NegativeArraySizeException.
   */
  public static CipherInfo extractCipherInfo(byte[] combinedCipher) {
    ByteBuffer combined = ByteBuffer.wrap(combinedCipher);
    byte[] iv = new byte[combined.getInt()];
    combined.get(iv);
    byte[] salt = new byte[combined.getInt()];
    combined.get(salt);
    // Any nonzero byte counts as encrypted, not only the 1 that generateCombinedCipher writes.
    boolean isCipherEncrypted = combined.get() != 0;
    // The cipher text has no length prefix; it is everything after the flag byte.
    byte[] cipherText = new byte[combined.remaining()];
    combined.get(cipherText);
    return new CipherInfo(iv, salt, isCipherEncrypted, cipherText);
  }

  public static String encodeToBase64(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  /**
   * Uses the basic Base64 alphabet; text outside it makes decode throw IllegalArgumentException.
   */
  public static byte[] decodeFromBase64(String encoded) {
    return Base64.getDecoder().decode(encoded);
  }
}
