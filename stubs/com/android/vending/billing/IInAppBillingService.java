// Stand-in for the in-app billing v3 service interface (an AIDL interface of the store app, not
// served by any registry reached here). Stub.asInterface answers unpaid: the user owns nothing and
// no purchase can start. A binder that holds a local IInAppBillingService gets that one back.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub {
        public static final int RESULT_BILLING_UNAVAILABLE = 3;

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder != null && binder.queryLocalInterface(DESCRIPTOR) instanceof IInAppBillingService) {
                return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
            }
            return new IInAppBillingService() {
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle owned = new Bundle();
                    owned.putInt("RESPONSE_CODE", 0);
                    owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    return owned;
                }

                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle refused = new Bundle();
                    refused.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                    return refused;
                }

                public IBinder asBinder() {
                    return null;
                }
            };
        }
    }
}
