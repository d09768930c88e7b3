/*
 * Holds one stored password's IV, salt, encrypted flag and cipher text, as the password code
 * extracts them before decrypting.
 */
package com.prirara.nE2Link.security;

public class CipherInfo {
  private byte[] iv;
  private byte[] salt;
  /**
   * When false, cipherText holds the plain password bytes, which are read without decrypting.
   */
  private boolean isCipherEncrypted;
  private byte[] cipherText;


  /**
   * Arrays are kept as passed, not copied.
   */
  public CipherInfo(byte[] iv, byte[] salt, boolean isCipherEncrypted, byte[] cipherText) {
    this.iv = iv;
    this.salt = salt;
    this.isCipherEncrypted = isCipherEncrypted;
    this.cipherText = cipherText;
  }

  public byte[] getIv() {
    return iv;
  }

  public byte[] getSalt() {
    return salt;
  }

  public boolean isCipherEncrypted() {
    return isCipherEncrypted;
  }

  public byte[] getCipherText() {
    return cipherText;
  }
}
