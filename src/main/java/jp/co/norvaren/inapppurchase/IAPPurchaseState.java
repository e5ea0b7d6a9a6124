/*
 * The game reads GetValue as the ordinal, so Purchasing is 0 and RemoveFailed is 4.
 */
package jp.co.norvaren.inapppurchase;

/**
 * The state in each queued log entry (m_State); GetValue is the number the game reads.
 */
public enum IAPPurchaseState
{
	Purchasing,
	Purchased,
	Failed,
	Removed,
	RemoveFailed;

	public int GetValue()
	{
		return ordinal();
	}
}
