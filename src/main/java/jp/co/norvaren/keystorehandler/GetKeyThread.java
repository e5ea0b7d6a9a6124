/*
 * Runs KeyHandler.GetKeyImpl for one data key off the calling thread and publishes the result
 * under KeyHandler.s_LockObject.
 */
package jp.co.norvaren.keystorehandler;

import android.util.Log;

/**
 * Started by KeyHandler.RequestKey: gets the key and leaves it in s_ReqeustedKey for
 * GetRequestedKey. On failure nothing is stored, and GetRequestedKey keeps answering "".
 */
public class GetKeyThread extends Thread
{
	public GetKeyThread(String a_DataKey)
	{
		m_DataKey = a_DataKey;
	}

	@Override
	public void run()
	{
		try
		{
			String	a_Key = KeyHandler.GetKeyImpl(m_DataKey);
			// Writing under the lock makes the value visible to any thread that reads it under the
			// same lock.
			synchronized(KeyHandler.s_LockObject)
			{
				KeyHandler.s_ReqeustedKey = a_Key;
			}
		}
		catch(Exception e)
		{
			Log.e("KeyHandler", "GetKeyThread failed", e);
		}
	}

	private final String	m_DataKey;
}
