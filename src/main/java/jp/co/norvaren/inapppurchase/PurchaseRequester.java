/*
 * Queues purchase-flow events as JSON object strings in a locked list, which a caller drains by
 * polling GetPurchaseResults to get one JSON document with an "m_Logs" array. RequestPurchase and
 * FinishPurchase return Success at once and do their billing work only after InAppPurchase
 * connects, so their outcome appears later as a queued entry. The listener callback
 * onPurchasesUpdated adds purchase results the same way. The product id being bought is held from
 * the billing-flow launch until that callback, so a failure with no purchase list can still name
 * it. The first successful poll also appends the purchases the store already reports as owned.
 */
package jp.co.norvaren.inapppurchase;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class PurchaseRequester implements PurchasesUpdatedListener
{

	/**
	 * Swaps in a fresh list under the lock and returns the old one, so entries added after the
	 * swap go into the next batch and none are returned twice; the result is never null but may be
	 * empty.
	 */
	public List<String> SafeGetAndClearCallbackLog() {
		List<String>	PurchaseLog;
		synchronized (m_CallbackLogLock) {
			PurchaseLog = m_CallbackLog;
			m_CallbackLog = new ArrayList<String>();
		}
		return PurchaseLog;
	}

	public void SafeAddCallbackLog(String a_Log)
	{
		synchronized (m_CallbackLogLock) {
			m_CallbackLog.add(a_Log);
		}
	}

	/**
	 * Adds the whole batch under one hold of the lock, so a concurrent drain cannot split it
	 * between two polls.
	 */
	public void SafeAddCallbackLog(List<String> a_Logs)
	{
		synchronized (m_CallbackLogLock) {
			for(String a_Log : a_Logs)
			{
				m_CallbackLog.add(a_Log);
			}
		}
	}

	public void SafeClearCurrentProductId() {
		SafeSetCurrentProductId(null);
	}

	/**
	 * Set just before launchBillingFlow and cleared when the launch fails or onPurchasesUpdated
	 * runs; null means no purchase is in progress.
	 */
	public void SafeSetCurrentProductId(String a_ProductId) {
		m_CurrentProductId = a_ProductId;
	}

	public String SafeGetCurrentProductId() {
		return m_CurrentProductId;
	}

	/**
	 * Returns null when nothing is queued and no owned purchases were fetched; otherwise queued
	 * entries come first, then owned purchases, e.g. two queued entries A, B and one owned
	 * purchase P give { "m_Logs":[A,B,P] }.
	 */
	public String GetPurchaseResults()
	{
		List<String> PurchaseLog = SafeGetAndClearCallbackLog();

		boolean		b_PurchaseLogsIsEmpty	= (PurchaseLog.size() == 0);
		List<Purchase>	purchases = null;
		boolean			b_PurchasedListIsEmpty	= true;

		// The owned-purchase query is tried on each poll until one returns OK; after that the flag
		// stays true and later polls only drain the queue. With no connected client a connection
		// is requested and the query waits for a later poll.
		if(!m_CheckAlreadyOwned)
		{
			BillingClient	billingClient = InAppPurchase.CheckConnected_GetBillingClient();
			if(billingClient != null)
			{
				Purchase.PurchasesResult result = billingClient.queryPurchases (BillingClient.SkuType.INAPP);
				if(result != null)
				{
					if(result.getResponseCode() == BillingClient.BillingResponse.OK)
					{
						purchases = result.getPurchasesList();
						b_PurchasedListIsEmpty = (purchases.size() == 0);

						// Set even when the OK result lists no purchases, so an empty store is not
						// queried again.
						m_CheckAlreadyOwned = true;
					}
				}
				else
				{
					purchases = null;
				}
			}
			else
			{
				InAppPurchase.RequestConnectBillingClient();
			}
		}

		// When the query is skipped or fails, purchases stays null and b_PurchasedListIsEmpty
		// stays true, so only the queue decides whether to return null.
		if(b_PurchaseLogsIsEmpty && b_PurchasedListIsEmpty)
		{
			return null;
		}

		StringBuilder	Logs	= new StringBuilder();

		Logs.append("{ \"m_Logs\":[");

		// Shared by both loops so a comma goes before every element except the very first across
		// queued and owned entries.
		boolean	ZeroItem = true;

		if(!b_PurchaseLogsIsEmpty)
		{
			for(String Log : PurchaseLog)
			{
				if(!ZeroItem)
				{
					Logs.append(",");
				}
				Logs.append(Log);
				ZeroItem = false;
			}
		}
		if(purchases != null)
		{
			for(Purchase purchase : purchases)
			{
				if(!ZeroItem)
				{
					Logs.append(",");
				}
				// Owned purchases are reported with response code 0; CreatePurchaseSuccessLog does
				// not read the code.
				Logs.append(CreatePurchaseSuccessLog(purchase, 0));

				ZeroItem = false;
			}
		}
		Logs.append("] }");

		return Logs.toString();
	}

	/**
	 * The returned Success only means the connect was requested; the real result is queued later
	 * as Purchasing when the flow launches, or Failed when building the params, launching or
	 * connecting fails.
	 */
	public IAPResult RequestPurchase(String a_ProductId)
	{
		final String final_ProductId = a_ProductId;

		InAppPurchase.ConnectAsyncAndRun(new InAppPurchase.BillingClientConnectAction()
		{
			@Override
			public	void OnConnectedAction(BillingClient a_Billing)
			{
				boolean		b_Failed	= false;
				String		purchasePendingMsg = null;
					BillingFlowParams.Builder _BillingFlowParams = BillingFlowParams.newBuilder()
								.setSku(final_ProductId)
								.setType(BillingClient.SkuType.INAPP);
					BillingFlowParams	_BillingFlowParams_Build	= null;

					if(_BillingFlowParams == null)
					{
						purchasePendingMsg	= CreateRequestPurchaseFailedLog(final_ProductId, "BillingFlowParams.Builder create failed");
						b_Failed	= true;
					}
					else
					{
						_BillingFlowParams_Build	= _BillingFlowParams.build();
						if(_BillingFlowParams_Build == null)
						{
							purchasePendingMsg	= CreateRequestPurchaseFailedLog(final_ProductId, "BillingFlowParams build failed");
							b_Failed	= true;
						}
					}
					if(!b_Failed)
					{
						// Stored before the launch so onPurchasesUpdated can name the product in a
						// failure with no purchase list; cleared again below if the launch returns
						// non-OK.
						SafeSetCurrentProductId(final_ProductId);

						int	responseCode = a_Billing.launchBillingFlow(UnityPlayer.currentActivity, _BillingFlowParams_Build);
						if(responseCode != BillingClient.BillingResponse.OK)
						{
							SafeClearCurrentProductId();

							purchasePendingMsg	= CreateRequestPurchaseFailedLog(final_ProductId, "launchBillingFlow failed : " + responseCode);
							b_Failed	= true;
						}
						else
						{
							purchasePendingMsg	= CreateRequestPurchaseSuccessLog(final_ProductId);
						}
					}

				// Every connected attempt reaches this line with exactly one message set, either
				// the success or one of the failure entries.
				SafeAddCallbackLog(purchasePendingMsg);
			}

			@Override
			public	void OnConnectFailedAction(int a_responseCode)
			{
				String purchaseFailedMsg	= CreateRequestPurchaseFailedLog(final_ProductId, "PurchaseRequest connection failed[" + a_responseCode + "]");
				SafeAddCallbackLog(purchaseFailedMsg);
			}
		});

		return IAPResult.Success;
	}

	/**
	 * A null or empty transaction id skips consumption and queues a Removed entry at once;
	 * otherwise the token is consumed asynchronously and a Removed or RemoveFailed entry is queued
	 * from the callback.
	 */
	public IAPResult FinishPurchase(String a_ProductId, String a_TransactionId)
	{
		final String final_PrudouctId		= a_ProductId;
		final String final_PurchaseTransactionId	= a_TransactionId;

		if(final_PurchaseTransactionId == null || final_PurchaseTransactionId.isEmpty())
		{
			SafeAddCallbackLog(CreatePurchaseFinishedLog(final_PrudouctId, final_PurchaseTransactionId));
			return IAPResult.Success;
		}

		InAppPurchase.ConnectAsyncAndRun(new InAppPurchase.BillingClientConnectAction()
		{
			@Override
			public	void OnConnectFailedAction(int a_responseCode)
			{
				String purchaseFinishMsg	= CreatePurchaseFinishFailedLog(final_PrudouctId, final_PurchaseTransactionId);
				SafeAddCallbackLog(purchaseFinishMsg);
			}

			@Override
			public	void OnConnectedAction(BillingClient a_Billing)
			{
				ConsumeResponseListener _ConsumeResponseListener = new ConsumeResponseListener() {
					public void onConsumeResponse(int responseCode, String purchaseToken) {
						String purchaseFinishMsg = null;

						// ITEM_NOT_OWNED is handled like OK, so consuming an item no longer owned
						// still reports Removed. The Removed entry carries the token from the
						// callback, the failure entry the id that was passed in.
						if(responseCode == BillingClient.BillingResponse.OK || responseCode == BillingClient.BillingResponse.ITEM_NOT_OWNED)
						{
							purchaseFinishMsg	= CreatePurchaseFinishedLog(final_PrudouctId, purchaseToken);
						}
						else
						{
							purchaseFinishMsg	= CreatePurchaseFinishFailedLog(final_PrudouctId, final_PurchaseTransactionId);
						}

						SafeAddCallbackLog(purchaseFinishMsg);
					}
				};
				a_Billing.consumeAsync(final_PurchaseTransactionId, _ConsumeResponseListener);
			}
		});

		return IAPResult.Success;
	}

	/**
	 * With OK or ITEM_ALREADY_OWNED each purchase becomes a Purchased entry, and a null list adds
	 * nothing. Any other code gives a Failed entry per purchase, or one Failed entry for the
	 * current product id when the list is null.
	 */
	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
	{
		boolean b_Success = false;

		if (responseCode == BillingClient.BillingResponse.OK || responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED)
		{
			b_Success = true;

			List<String> purchaseProgresispMsgs = new ArrayList<String>();
			if (purchases != null)
			{
				for (Purchase purchase : purchases)
				{
					String purchaseProgresispMsg = CreatePurchaseSuccessLog(purchase, responseCode);
					purchaseProgresispMsgs.add(purchaseProgresispMsg);
				}
			}
			SafeAddCallbackLog(purchaseProgresispMsgs);
		}
		if(!b_Success)
		{
			List<String> purchaseFailedMsgs = new ArrayList<String>();
			if (purchases == null)
			{
				String purchaseProgresispMsg = CreatePurchaseFailedLog(SafeGetCurrentProductId(), responseCode);
				purchaseFailedMsgs.add(purchaseProgresispMsg);
			}
			else
			{
				for (Purchase purchase : purchases)
				{
					String purchaseProgresispMsg = CreatePurchaseFailedLog(purchase, responseCode);
					purchaseFailedMsgs.add(purchaseProgresispMsg);
				}
			}
			SafeAddCallbackLog(purchaseFailedMsgs);
		}

		// Cleared in every case, so a later failure with no purchase list is not reported against
		// this product; it would then carry an empty product id.
		SafeClearCurrentProductId();
	}

	private String CreateRequestPurchaseSuccessLog(String a_ProductId)
	{
		String	PurchaseProgresispMsg = "{ \"m_State\":" + IAPPurchaseState.Purchasing.GetValue() +  ", \"m_ProductId\":" +  "\"" + a_ProductId + "\" }";

		return PurchaseProgresispMsg;
	}

	private String CreateRequestPurchaseFailedLog(String a_ProductId, String a_Additional)
	{
		// NO_WRAP keeps the Base64 text on one line, so the free-form reason sits inside the JSON
		// string without line breaks or quotes.
		a_Additional = Base64.encodeToString(a_Additional.getBytes(), Base64.DEFAULT | Base64.NO_WRAP);
		String	PurchaseFailMsg = "{ \"m_State\":" + IAPPurchaseState.Failed.GetValue() +  ", \"m_TransactionId\":\"\"" + ", \"m_ProductId\":" + "\"" + a_ProductId + "\", \"m_Additional\":\"" + a_Additional + "\" }";

		return PurchaseFailMsg;
	}

	private String CreatePurchaseSuccessLog(Purchase a_Purchase, int a_responseCode)
	{
		String	a_Receipt = Base64.encodeToString(a_Purchase.getOriginalJson().getBytes(), Base64.DEFAULT | Base64.NO_WRAP);
		String a_Additional = a_Purchase.getSignature();
		// Each inner quote is written as three backslashes and a quote, so after one JSON parse
		// m_Receipt still holds backslash-escaped quotes and needs a second unescape to read as
		// JSON; the json field is the Base64 of the purchase's original JSON, the signature is
		// inserted as-is.
		String	PurchaseSuccessMsg = "{ \"m_State\":" + IAPPurchaseState.Purchased.GetValue() +  ", \"m_TransactionId\":" +  "\"" + a_Purchase.getPurchaseToken() + "\", \"m_ProductId\":\"" + a_Purchase.getSku() + "\", \"m_Receipt\":\"{ \\\\\\\"json\\\\\\\":\\\\\\\"" + String.format("%s", a_Receipt) + "\\\\\\\", \\\\\\\"signature\\\\\\\":\\\\\\\"" + a_Additional + "\\\\\\\"}\" }";

		return PurchaseSuccessMsg;
	}

	private String CreatePurchaseFailedLog(String a_ProductId, int a_responseCode)
	{
		// String concatenation would print a null as "null"; the empty string keeps the field as
		// "".
		if (a_ProductId == null) {
			a_ProductId = "";
		}
		return CreatePurchaseFailedLog(a_ProductId, "", a_responseCode);
	}

	private String CreatePurchaseFailedLog(Purchase a_Purchase, int a_responseCode)
	{
		String a_TransactionId = "";
		if (a_Purchase != null) {
			a_TransactionId = a_Purchase.getPurchaseToken();
		}
		String a_ProductId = "";
		if (a_Purchase != null) {
			a_ProductId = a_Purchase.getSku();
		}
		return CreatePurchaseFailedLog(a_ProductId, a_TransactionId, a_responseCode);
	}

	private String CreatePurchaseFailedLog(String a_ProductId, String a_TransactionId, int a_responseCode)
	{
		// m_Additional is the Base64 of "error:" plus the code, e.g. code 1 encodes the text
		// "error:1".
		String	PurchaseFailMsg = "{ \"m_State\":" + IAPPurchaseState.Failed.GetValue() +  ", \"m_TransactionId\":" +  "\"" + a_TransactionId + "\", \"m_ProductId\":" + "\"" + a_ProductId + "\"" + ", \"m_Additional\":\"" + Base64.encodeToString(("error:" + a_responseCode).getBytes(), Base64.DEFAULT | Base64.NO_WRAP) + "\" }";

		return PurchaseFailMsg;
	}

	private String CreatePurchaseFinishedLog(String a_ProductId, String a_TransactionId)
	{
		String	PurchaseFinishedMsg	= "{ \"m_State\":" + IAPPurchaseState.Removed.GetValue() +  ", \"m_TransactionId\":\"" + a_TransactionId + "\", \"m_ProductId\":" + "\"" + a_ProductId + "\" }";

		return PurchaseFinishedMsg;
	}

	private String CreatePurchaseFinishFailedLog(String a_ProductId, String a_TransactionId)
	{
		String	PurchaseFailMsg = "{ \"m_State\":" + IAPPurchaseState.RemoveFailed.GetValue() +  ", \"m_TransactionId\":\"" + a_TransactionId + "\", \"m_ProductId\":" + "\"" + a_ProductId + "\" }";

		return PurchaseFailMsg;
	}


	/**
	 * Replaced on every drain, so it is read and written only while holding m_CallbackLogLock.
	 */
	private List<String> m_CallbackLog			= new ArrayList<String>();
	private final Object	m_CallbackLogLock	= new Object();
	private boolean		m_CheckAlreadyOwned	= false;
	private String		m_CurrentProductId	= null;
}
