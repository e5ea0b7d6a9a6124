/*
 * Keeps one static PurchaseRequester and the BillingClient built with it as its purchases
 * listener, and shares that client with callers. GetPurchaseRequester must run first, because
 * s_BillingClient stays null until then. ConnectAsyncAndRun queues actions under the
 * s_WaitingActions lock while a connection is pending, and the s_Connecting flag lets only one
 * startConnection run at a time. When setup finishes or the service disconnects, RunWaitingActions
 * empties the queue and passes the outcome to each action.
 */
package jp.co.norvaren.inapppurchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the one PurchaseRequester, which the game gets from GetPurchaseRequester, and the
 * BillingClient that reports purchases to it, and connects that client on demand.
 */
public class InAppPurchase
{
	public interface BillingClientConnectAction
	{
		void OnConnectedAction(BillingClient a_Billing);

		void OnConnectFailedAction(int a_responseCode);
	}

	/**
	 * The first call needs UnityPlayer.currentActivity, on which the BillingClient is built.
	 */
	public static synchronized PurchaseRequester GetPurchaseRequester()
	{
		if(s_PurchaseRequester == null)
		{
			s_PurchaseRequester	= new PurchaseRequester();
			// The same object both answers the game and receives the client's purchase updates.
			s_BillingClient		= BillingClient.newBuilder(UnityPlayer.currentActivity).setListener(s_PurchaseRequester).build();
		}
		return s_PurchaseRequester;
	}

	/**
	 * Returns the client only while it is connected, else null.
	 */
	public static BillingClient CheckConnected_GetBillingClient()
	{
		BillingClient	billingClient = s_BillingClient;
		if(billingClient != null && billingClient.isReady())
		{
			return billingClient;
		}
		return null;
	}

	public static void RequestConnectBillingClient()
	{
		ConnectAsyncAndRun(null);
	}

	/**
	 * Runs the action at once when connected. Otherwise the action waits for the connection,
	 * which only the first waiting call starts, and every waiting action gets its outcome.
	 */
	public static void ConnectAsyncAndRun(BillingClientConnectAction a_Action)
	{
		final BillingClient	billingClient = s_BillingClient;
		// When already connected, the action runs at once on the calling thread and the queue is
		// not touched.
		if(billingClient.isReady())
		{
			if(a_Action != null)
			{
				a_Action.OnConnectedAction(billingClient);
			}
			return;
		}
		synchronized(s_WaitingActions)
		{
			if(a_Action != null)
			{
				s_WaitingActions.add(a_Action);
			}
			// A later caller that arrives while a connection is pending only queues its action;
			// the listener below serves it when that connection ends.
			if(s_Connecting)
			{
				return;
			}
			// A null action still sets the flag and starts a connection, which is how
			// RequestConnectBillingClient connects without a callback.
			s_Connecting = true;
		}
		billingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(int a_responseCode)
			{
				RunWaitingActions(billingClient, a_responseCode);
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				RunWaitingActions(billingClient, BillingClient.BillingResponse.SERVICE_DISCONNECTED);
			}
		});
	}

	private static void RunWaitingActions(BillingClient a_Billing, int a_responseCode)
	{
		List<BillingClientConnectAction>	actions;
		synchronized(s_WaitingActions)
		{
			// The actions are copied and the queue is cleared under the lock, then run outside it.
			// An action can therefore call ConnectAsyncAndRun again and queue for a fresh
			// connection without touching this loop.
			actions = new ArrayList<BillingClientConnectAction>(s_WaitingActions);
			s_WaitingActions.clear();
			s_Connecting = false;
		}
		for(BillingClientConnectAction action : actions)
		{
			// Only OK counts as connected; any other code, including SERVICE_DISCONNECTED, goes to
			// OnConnectFailedAction.
			if(a_responseCode == BillingClient.BillingResponse.OK)
			{
				action.OnConnectedAction(a_Billing);
			}
			else
			{
				action.OnConnectFailedAction(a_responseCode);
			}
		}
	}

	private static PurchaseRequester	s_PurchaseRequester	= null;
	private static BillingClient		s_BillingClient		= null;
	private static final List<BillingClientConnectAction>	s_WaitingActions = new ArrayList<BillingClientConnectAction>();
	private static boolean	s_Connecting = false;
}
