// Stand-in for Play Billing's SkuDetails, not served by any registry reached here: MainActivity
// only declares a field of this type.
package com.android.billingclient.api;

public class SkuDetails {
}
