package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.prirara.nE2Link.security.BNanoPassword;

import org.junit.jupiter.api.Test;

class NanoPasswordTest
{
  @Test
  void storedPasswordComesBackDecrypted()
    throws Exception
  {
    // The non-ASCII character checks that the round trip keeps characters beyond ASCII.
    BNanoPassword password = BNanoPassword.make("s3cret-ä");
    assertEquals("s3cret-ä", password.getDecryptedPassword());

    String stored = password.encodeToString();
    // The stored form must not be the plain text.
    assertNotEquals("s3cret-ä", stored);
    BNanoPassword decoded = (BNanoPassword)BNanoPassword.DEFAULT.decodeFromString(stored);
    assertEquals("s3cret-ä", decoded.getDecryptedPassword());
  }
}
