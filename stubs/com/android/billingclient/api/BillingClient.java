// Stand-in for Play Billing's BillingClient, not served by any registry reached here: MainActivity
// only declares a field of this type.
package com.android.billingclient.api;

public abstract class BillingClient {
}
