package support;

import android.view.View;
import android.view.WindowInsets;
import java.util.WeakHashMap;

public final class ViewInsets {

    public static final WeakHashMap<View, WindowInsets> cache = new WeakHashMap<>();
}
