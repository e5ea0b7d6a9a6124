/*
 * Provides a string key that persists across runs in private SharedPreferences, stored
 * AES-encrypted next to the AES key that encrypts it. On first use it carries over a key kept
 * under an older scheme, RSA-decrypted with an AndroidKeyStore private key, or generates a new
 * random one, then stores it encrypted; later calls decrypt the stored copy. GetKey returns the
 * key synchronously, while RequestKey starts a GetKeyThread and GetRequestedKey polls the shared
 * static result. GetKey, RequestKey and RemoveKey take the application context from the current
 * Unity activity when none is cached.
 */
package jp.co.norvaren.keystorehandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyHandler
{
	/**
	 * Needs s_Context set beforehand, as GetKey does. Exceptions from the cipher or keystore
	 * propagate to the caller.
	 */
	public static String GetKeyImpl(String a_DataKey) throws Exception
	{
		Log.v("KeyHandler", "Start GetKeyImpl");

		String	a_KeyStr = null;

		SharedPreferences	a_Pref	= s_Context.getSharedPreferences("pqdata", Context.MODE_PRIVATE);
		// 保存されていない場合は空文字が入る。
		String	keyEnc			= a_Pref.getString("pqskey2", "");
		String	aesKey			= a_Pref.getString("pqskey3", "");
		// A missing value in either entry counts as no stored key, and both entries are rewritten.
		if( keyEnc.length() == 0 || aesKey.length() == 0 )
		{
			// Old Style KeyProvider Exist?
			a_KeyStr = GetKeyImpl_v100(a_DataKey);
			if(a_KeyStr == null)
			{
				// New
				a_KeyStr = GenerateRandom16ByteStr(Base64.DEFAULT | Base64.NO_WRAP);
			}
	        // The AES key is 16 Base64 characters, so getBytes gives 16 bytes, i.e. an AES-128
	        // key.
	        String  aesKey2	= GenerateRandom16ByteStr( Base64.DEFAULT | Base64.NO_WRAP );
			SecretKeySpec skeySpec2 = new SecretKeySpec(aesKey2.getBytes(), "AES");
			IvParameterSpec iv2 		= new IvParameterSpec(GenerateIv());
			Cipher	cipher2 = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher2.init(Cipher.ENCRYPT_MODE, skeySpec2, iv2);
			byte[] enc1 = cipher2.doFinal(a_KeyStr.getBytes());
			String csEnc = Base64.encodeToString(enc1, Base64.DEFAULT | Base64.NO_WRAP);

			SharedPreferences.Editor    editor  = a_Pref.edit();
			editor.putString( "pqskey2", csEnc );
			editor.putString( "pqskey3", aesKey2 );
			// commit writes synchronously before returning, so a following call finds both entries
			// and takes the decrypt branch.
			editor.commit();
		}
		else
		{
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
			// GenerateIv returns the same bytes on every call, which lets this branch decrypt what
			// the branch above encrypted.
			IvParameterSpec iv2 		= new IvParameterSpec(GenerateIv());
			Cipher	cipher2 = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher2.init(Cipher.DECRYPT_MODE, skeySpec, iv2);
			byte[] dec1 = cipher2.doFinal(Base64.decode(keyEnc, Base64.DEFAULT | Base64.NO_WRAP));
			a_KeyStr = new String(dec1);
		}

		Log.v("KeyHandler", "Finish GetKeyImpl");

		return a_KeyStr;
	}

	/**
	 * Eight random ints give 32 bytes; their Base64 form is 44 characters and only the first 16
	 * are kept, carrying 96 random bits.
	 */
	private static String	GenerateRandom16ByteStr( int a_EncodeType)
	{
		String	a_Result = null;

	    byte[] rstr = new byte[8 * 4];
	    SecureRandom random = new SecureRandom();
	    for(int i = 0; i < 8; i++) {
	        byte[] b1 = ByteBuffer.allocate(4).putInt(random.nextInt()).array(); // random 4 bytes
	        System.arraycopy(b1, 0, rstr, i * 4, 4);
	    }
	    String rStrText = Base64.encodeToString(rstr, a_EncodeType);
	    a_Result = rStrText.substring(0, 16);

		return a_Result;
	}

	private static byte[] GenerateIv()
	{
		byte iv[] = {-112,-47,88,-29,-74,-74,-1,-20,111,32,43,-123,88,31,-43,-86};

		return iv;
	}

	/**
	 * Returns null when the keystore has no private-key entry under the alias or the "pqskey"
	 * entry is empty; otherwise that entry is Base64-decoded and RSA-decrypted into the key
	 * string.
	 */
	public static String GetKeyImpl_v100(String a_DataKey) throws Exception
	{
		Log.v("KeyHandler", "Start GetKeyImpl_v100");

		String	a_KeyStr = null;
		String	a_KeyStore = "AndroidKeyStore";
		String	a_Alias = "pqalias";

		PrivateKey privateKey	= null;
		Cipher inCipher = null;

		{
			Log.v("KeyHandler", "GetKeyPair GetKeyImpl_v100");
			KeyStore keyStore = KeyStore.getInstance(a_KeyStore);
			keyStore.load(null);
			KeyStore.Entry entry = keyStore.getEntry(a_Alias, null);
			if (! (entry instanceof KeyStore.PrivateKeyEntry))
			{
				Log.v("KeyHandler", "Finish GetKeyImpl_v100 : KeyStore Old Key None");
				return null;
			}
			privateKey = ((KeyStore.PrivateKeyEntry)entry).getPrivateKey();

			{
				Log.v("KeyHandler", "GetKey From SharedPreferences");
				SharedPreferences	a_Pref	= s_Context.getSharedPreferences("pqdata", Context.MODE_PRIVATE);
				// 保存されていない場合は空文字が入る。
				String	cs = a_Pref.getString("pqskey", "");
				if( cs.length() == 0 )
				{
					// Old Style KeyProvider Not Exist
					Log.v("KeyHandler", "Finish GetKeyImpl_v100 : SharedPreferences Old Key None");
					return null;
				}

				Log.v("KeyHandler", "Decryption Key");
				inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				inCipher.init(Cipher.DECRYPT_MODE, privateKey);
				byte[] dec = inCipher.doFinal(Base64.decode(cs, Base64.DEFAULT));
				a_KeyStr = new String(dec);
				Log.v("KeyHandler", "Finish GetKeyImpl_v100 : Old Key Exist");
			}
		}

		return a_KeyStr;
	}

	/**
	 * Clears every entry in "pqdata", including "pqskey", so the next GetKeyImpl finds no old key
	 * either and generates a fresh random one.
	 */
	public	static void	RemoveKey()
	{
		Log.v("KeyHandler", "Start RemoveKey");

		if (s_Context == null)
		{
			s_Context = UnityPlayer.currentActivity.getApplicationContext();
		}

		SharedPreferences	a_Pref	= s_Context.getSharedPreferences("pqdata", Context.MODE_PRIVATE);
	    SharedPreferences.Editor    editor  = a_Pref.edit();
	    editor.clear();
	    editor.commit();

		Log.v("KeyHandler", "Finish RemoveKey");
	}

    public static String GetKey(String a_DataKey) throws Exception
	{
		if (s_Context == null)
		{
			s_Context = UnityPlayer.currentActivity.getApplicationContext();
		}

    	return GetKeyImpl(a_DataKey);
	}

    public static void RequestKey(String a_DataKey) throws Exception
	{
    	Log.v("KeyHandler", "Start RequestKey");

		if (s_Context == null)
		{
			s_Context = UnityPlayer.currentActivity.getApplicationContext();
		}

		s_Thread = new GetKeyThread(a_DataKey);
		s_Thread.start();
	}

    /**
     * When the value read is not the "" constant, the field is reset to "" and the thread
     * reference dropped, so each result is handed out once and later calls get "" until a new one
     * is stored.
     */
    public static String GetRequestedKey(String a_DataKey) throws Exception
	{
    	Log.v("KeyHandler", "Start GetRequestedKey");

    	String a_RequestedKey;

		synchronized(s_LockObject)
    	{
    		a_RequestedKey = s_ReqeustedKey;

    		if( a_RequestedKey != "" )
    		{
    			s_ReqeustedKey = "";
    			s_Thread = null;
    		}
    	}

    	return a_RequestedKey;
	}

    /**
     * Public and static; GetRequestedKey reads and resets it only while holding s_LockObject.
     */
    public static String s_ReqeustedKey	= "";
    public static Object s_LockObject	= new Object();
    private static GetKeyThread s_Thread = null;
	private static Context s_Context = null;
}
