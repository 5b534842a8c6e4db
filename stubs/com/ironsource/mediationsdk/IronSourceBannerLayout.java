/*
 * Stand-in for the IronSource ad SDK's banner view (see IronSource): an empty frame that never
 * holds an ad.
 */
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Only stores the listener; this stub never calls it back.
 */
public class IronSourceBannerLayout extends FrameLayout {

    public BannerListener listener;

    public IronSourceBannerLayout(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
