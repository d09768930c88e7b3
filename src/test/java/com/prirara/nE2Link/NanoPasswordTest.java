/*
 * Tests the encrypted password type: clear text made into a password decrypts back unchanged, its
 * stored string differs from the clear text and decodes to the same password, and without the
 * SunJCE provider creating a password throws instead of keeping clear text.
 */
package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.prirara.nE2Link.security.BNanoPassword;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NanoPasswordTest
{
  @Test
  void storedPasswordComesBackDecrypted()
    throws Exception
  {
    BNanoPassword password = BNanoPassword.make("s3cret-ä");
    assertEquals("s3cret-ä", password.getDecryptedPassword());

    String stored = password.encodeToString();
    assertNotEquals("s3cret-ä", stored);
    BNanoPassword decoded = (BNanoPassword)BNanoPassword.DEFAULT.decodeFromString(stored);
    assertEquals("s3cret-ä", decoded.getDecryptedPassword());
  }

  @Test
  void aPasswordThatCannotBeEncryptedIsRefusedNotStoredInClearText()
  {
    assertEquals("", BNanoPassword.DEFAULT.getDecryptedPassword());
    // a Java without the provider of the key derivation and of AES
    Provider aes = Security.getProvider("SunJCE");
    // insertProviderAt counts from 1, so the zero-based index plus one restores the old place,
    // e.g. index 2 gives position 3.
    int position = Arrays.asList(Security.getProviders()).indexOf(aes) + 1;
    Security.removeProvider(aes.getName());
    try
    {
      assertThrows(IllegalStateException.class, () -> BNanoPassword.make("s3cret-ä"));
    }
    finally
    {
      // In finally, so later tests in this JVM find the provider again even when the assertion
      // fails.
      Security.insertProviderAt(aes, position);
    }
  }
}
