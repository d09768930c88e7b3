package com.prirara.nE2Link.security;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * This class manages the password to be used for all nanos digest authentication. It uses AES encryption/decryption
 * facilities to store the clear text password entered by the user.
 * To initialise the class it uses the passphrase provided in the constructor. Note that a default passphrase is
 * used when calling the make methods without explicitly passing the passphrase to use for encryption.
 */

@NiagaraType
public final class BNanoPassword
    extends BSimple {

  private final String passphrase;    // The passphrase used to generate the secret key
  private final SecretKey key;	        // The symmetric key used to encrypt/decrypt the password
  private final byte[] salt;         // A non-secret salt value. Cannot be null
  private IvParameterSpec iv;        // The non-secret Initialisation Vector. Cannot be null
  private boolean encryptionOK;
  private boolean decryptionOK;
  public static final BNanoPassword DEFAULT = new BNanoPassword("", "PASSPHRASE_PLACEHOLDER");
  // The encrypted password is what will be persisted onto the station database
  private String encryptedPwd;
  // The clear text password is kept in memory, in order to avoid having to decrypt
  // using a passphrase over and over again.
  private String decryptedPwd;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoPassword.class);


  //----------------------------------------------------------------------------------------------------
  // PUBLIC STATIC METHODS
  //----------------------------------------------------------------------------------------------------

  /**
   * Returns a {@code BNanoPassword} instance encrypted with the default pass phrase.
   */
  public static BNanoPassword make(String clearTextPwd) {
    return make(clearTextPwd, BNanoUser.DEFAULT_PASSPHRASE);
  }

  public static BNanoPassword make(String clearTextPwd, String passphrase) {
    if (clearTextPwd.equals("")) {
      return DEFAULT;
    }

    return new BNanoPassword(clearTextPwd, passphrase);
  }

  public static BNanoPassword makeFromEncrypted(String encryptedPassword, String passphrase) {
    byte[] combinedCipher = AesUtil.decodeFromBase64(encryptedPassword);
    CipherInfo cipherInfo = AesUtil.extractCipherInfo(combinedCipher);
    BNanoPassword newPwd = new BNanoPassword(passphrase, cipherInfo.getIv(), cipherInfo.getSalt());
    newPwd.encryptedPwd = encryptedPassword;
    newPwd.decryptedPwd = newPwd.decrypt(encryptedPassword);
    return newPwd;
  }

  //----------------------------------------------------------------------------------------------------
  // CONSTRUCTORS
  //----------------------------------------------------------------------------------------------------
  private BNanoPassword() {
    this(BNanoUser.DEFAULT_PASSPHRASE, (byte[])null, (byte[])null);
  }

  private BNanoPassword(String passphrase, byte[] iv, byte[] salt) {
    this.passphrase = passphrase;

    this.salt = (salt != null && salt.length > 0) ? salt : AesUtil.generateRandomSalt(128);
    this.iv = (iv != null && iv.length > 0) ? new IvParameterSpec(iv) : AesUtil.generateIv();

    SecretKey secretKey = null;
    try {
      secretKey = AesUtil.generateKeyFromPassphrase(passphrase, this.salt);
    } catch (Exception e) {
      System.out.println("Faild to generate key. Exception is: ");
      e.printStackTrace();
    }

    key = secretKey;
  }

  private BNanoPassword(String clearTextPwd, String passphrase) {
    this(passphrase, (byte[]) null, (byte[]) null);
    decryptedPwd = clearTextPwd;
    decryptionOK = true;
    encryptedPwd = encrypt(decryptedPwd);
  }


  // GETTERS -----------------------------------------------
  public String getDecryptedPassword() {
    return decryptedPwd;
  }

  public String getEncryptedPassword() {
    return encryptedPwd;
  }

  @Override
  public int hashCode() {
    return this.decryptedPwd == null ? 0 : this.decryptedPwd.hashCode();
  }

  public static boolean equals(BNanoPassword a, BNanoPassword b) {


    if (a.decryptedPwd == null) {
      return b.decryptedPwd == null;
    } else if (b.decryptedPwd == null) {
      return false;
    }

    return a.equals((Object)b);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof BNanoPassword) {
      BNanoPassword that = (BNanoPassword)obj;

      try {
        return this.getDecryptedPassword().equals(that.getDecryptedPassword());
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public String toString(Context context) {
    return encryptedPwd;
  }

  public void encode(DataOutput out) throws IOException {
    out.writeUTF(encryptedPwd);
  }

  @Override
  public BObject decode(DataInput in) throws IOException {
    String encryptedPwd = in.readUTF();
    return BNanoPassword.makeFromEncrypted(encryptedPwd, BNanoUser.DEFAULT_PASSPHRASE);
  }

  @Override
  public String encodeToString() throws IOException {
    return encryptedPwd;
  }

  @Override
  public BObject decodeFromString(String encryptedPwd) throws IOException {
    return BNanoPassword.makeFromEncrypted(encryptedPwd, BNanoUser.DEFAULT_PASSPHRASE);
  }

  /*
   * Encrypts the password and returns the Base64 encoding of the combined iv, salt,
   * encrypted flag and cipher text.
   */
  private String encrypt(String decryptedPwd) {
    byte[] cipherText;
    boolean sucessfullyEncrypted = false;

    try {
      cipherText = AesUtil.encrypt("AES/CBC/PKCS5Padding", decryptedPwd, key, iv);
      sucessfullyEncrypted = true;
    } catch (Exception e) {
      // A password is never stored in clear text; only the empty one, which hides nothing, is
      // stored unencrypted, so the defaults still load
      if (!decryptedPwd.isEmpty()) {
        throw new IllegalStateException("Unable to encrypt password", e);
      }
      System.out.println("ATTENTION: UNABLE TO ENCRYPT PASSWORD. STORING AS CLEAR TEXT. Exception is below:");
      e.printStackTrace();
      cipherText = decryptedPwd.getBytes();
    }

    byte[] combinedCipher = AesUtil.generateCombinedCipher(iv.getIV(), salt, sucessfullyEncrypted, cipherText);
    encryptionOK = sucessfullyEncrypted;
    return AesUtil.encodeToBase64(combinedCipher);
  }

  private String decrypt(String encryptedPwd) {
    if(encryptedPwd == null)
      return null;

    byte[] combinedCipher = AesUtil.decodeFromBase64(encryptedPwd);
    CipherInfo cipherInfo = AesUtil.extractCipherInfo(combinedCipher);
    String decryptedPwd = null;

    // Only data flagged as encrypted is decrypted, other data is read as is
    if (cipherInfo.isCipherEncrypted()) {
      try {
        byte[] plainText = AesUtil.decrypt("AES/CBC/PKCS5Padding", cipherInfo.getCipherText(), key, iv);
        decryptionOK = true;
        decryptedPwd = new String(plainText);
      } catch (Exception e) {
        decryptionOK = false;
        System.out.println("Decoding the encrypted password failed. Exception is:");
        e.printStackTrace();
        decryptedPwd = null;
      }

    } else {
      // The data was not initially encrypted so no need to attempt decryption
      // This is for example the case when password encryption failed
      decryptionOK = true;
      decryptedPwd = new String(cipherInfo.getCipherText());
    }

    return decryptedPwd;
  }

}
