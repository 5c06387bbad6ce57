// Stand-in for the old Facebook SDK's FacebookError, a type the listeners declare.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
