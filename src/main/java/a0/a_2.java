package a0;

import android.app.Activity;
import android.os.Bundle;
import java.util.function.Supplier;

public final class a_2 implements Supplier<Bundle> {

    public a_2(Activity activity) {
    }

    @Override
    public Bundle get() {
        return new Bundle();
    }
}
