package com.obrivik.app.bridge;

import android.webkit.JavascriptInterface;
import com.journeyapps.barcodescanner.ScanOptions;
import com.obrivik.app.MainActivity;

public final class NativeBridge {

    private final MainActivity activity;

    public NativeBridge(MainActivity activity) {
        this.activity = activity;
    }

    /** Opens the QR scan; the scanned text comes back to the page's onQrScanned(text). */
    @JavascriptInterface
    public void scanQr() {
        activity.runOnUiThread(() -> activity.scanLauncher.launch(new ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE)));
    }
}
