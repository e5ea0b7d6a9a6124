/*
 * Holds one result, Success, whose ordinal is 0.
 */
package jp.co.norvaren.inapppurchase;

public enum IAPResult
{
	Success
}
