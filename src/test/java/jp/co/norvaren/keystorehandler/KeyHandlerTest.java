/*
 * Tests the life of a key kept in the pqdata preferences. The key is made once, stored without
 * appearing in plain text, returned unchanged later, made anew after removal, and handed out
 * through the request-and-poll pair. A key left under the older pqskey entry, which the RSA pair
 * under pqalias decrypts, is carried over. AndroidKeyStoreStandIn supplies the AndroidKeyStore
 * provider these calls need.
 */
package jp.co.norvaren.keystorehandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidkeystore.AndroidKeyStoreStandIn;

import com.netease.common.GameCase;

import org.junit.Before;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The key calls the game makes, with the phone's keystore played by its stand-in. */
public class KeyHandlerTest extends GameCase {
    private SharedPreferences pqdata;

    @Before
    public void keystore() throws Exception {
        // addProvider adds nothing when a provider of that name is already installed, so later
        // tests keep the first instance.
        Security.addProvider(new AndroidKeyStoreStandIn());
        setStatic(KeyHandler.class, "s_Context", null);
        pqdata = game.getSharedPreferences("pqdata", Context.MODE_PRIVATE);
    }

    @Test
    public void getKeyMakesAKeyKeptEncryptedThenReturnsIt() throws Exception {
        String key = KeyHandler.GetKey("d");
        assertEquals(16, key.length());
        // The default here is the key itself, so a missing pqskey2 would also fail this check: the
        // entry must exist and must not contain the key.
        assertFalse(pqdata.getString("pqskey2", key).contains(key));
        assertEquals(16, pqdata.getString("pqskey3", "").length());
        assertEquals(key, KeyHandler.GetKey("d"));
    }

    @Test
    public void removeKeyMakesTheNextKeyNew() throws Exception {
        String key = KeyHandler.GetKey("d");
        setStatic(KeyHandler.class, "s_Context", null);
        KeyHandler.RemoveKey();
        assertTrue(pqdata.getAll().isEmpty());
        assertNotEquals(key, KeyHandler.GetKey("d"));
    }

    @Test
    public void requestedKeyIsEmptyUntilTheThreadIsDone() throws Exception {
        assertEquals("", KeyHandler.GetRequestedKey("d"));
        KeyHandler.RequestKey("d");
        String[] got = new String[1];
        // The one-element array lets the lambda keep the last poll's value; polling stops at the
        // first non-empty key.
        waitFor(() -> !(got[0] = KeyHandler.GetRequestedKey("d")).isEmpty());
        assertEquals(KeyHandler.GetKey("d"), got[0]);
        assertEquals("", KeyHandler.GetRequestedKey("d"));
    }

    @Test
    public void oldKeyUnderPqaliasIsMigrated() throws Exception {
        final KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // Builds an entry in the older form: the 16-character key, encrypted with the pair's
        // public key and Base64-encoded, stored under pqskey.
        String old = Base64.encodeToString(cipher.doFinal("OldKey0123456789".getBytes()), Base64.DEFAULT);
        pqdata.edit().putString("pqskey", old).commit();
        // KeyStore.setKeyEntry refuses a private key without a certificate chain, so this minimal
        // certificate supplies one that carries the public key.
        Certificate cert = new Certificate("X.509") {
            @Override public byte[] getEncoded() { return new byte[0]; }
            @Override public void verify(PublicKey key) {}
            @Override public void verify(PublicKey key, String sigProvider) {}
            @Override public String toString() { return "pqalias"; }
            @Override public PublicKey getPublicKey() { return pair.getPublic(); }
        };
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.setKeyEntry("pqalias", pair.getPrivate(), null, new Certificate[] {cert});
        try {
            assertEquals("OldKey0123456789", KeyHandler.GetKey("d"));
            assertFalse(pqdata.getString("pqskey2", "").isEmpty());
            pqdata.edit().remove("pqskey").commit();
            // With pqskey gone, the same key still comes back, now from the migrated pqskey2.
            assertEquals("OldKey0123456789", KeyHandler.GetKey("d"));
        } finally {
            keyStore.deleteEntry("pqalias");
        }
    }
}
