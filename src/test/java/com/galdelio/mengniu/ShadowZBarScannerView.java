package com.galdelio.mengniu;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's share for the scanner view under Robolectric: ZBar's native decoder (libiconv,
 * libzbarjni) can't be loaded here, so the view is made without it. Codes reach the scanner
 * screen through its result handler, as the device's camera would hand them.
 */
@Implements(ZBarScannerView.class)
public class ShadowZBarScannerView extends ShadowViewGroup {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void setupScanner() {
    }
}
