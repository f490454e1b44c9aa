package support;

import android.view.View;

public final class ViewTags {

    public static void applyListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
