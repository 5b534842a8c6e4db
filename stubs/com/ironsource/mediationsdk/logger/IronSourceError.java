/*
 * Stand-in for the IronSource ad SDK's error (see IronSource).
 */
package com.ironsource.mediationsdk.logger;

/**
 * Exposes public fields where the SDK's class offers getErrorCode and getErrorMessage.
 */
public class IronSourceError {

    public final int errorCode;
    public final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
