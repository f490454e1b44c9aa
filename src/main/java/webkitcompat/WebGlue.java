package webkitcompat;

import androidx.webkit.internal.WebViewGlueCommunicator;
import androidx.webkit.internal.WebViewProviderFactory;

public final class WebGlue {

    public static final WebViewProviderFactory factory = WebViewGlueCommunicator.getFactory();
}
