package webkitcompat;

import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.WebViewFeatureInternal;

public final class WebFeature {

    public static final ApiFeature DOCUMENT_START_SCRIPT = WebViewFeatureInternal.DOCUMENT_START_SCRIPT;
}
