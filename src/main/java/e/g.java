package e;

import android.content.Context;
import java.util.function.Consumer;

public final class g implements Consumer<Context> {

    private final h_2 activity;

    public g(h_2 activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Context context) {
        activity.i.c.consumeRestored("androidx:appcompat");
    }
}
