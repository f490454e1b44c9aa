// Stand-in for the app store's update service, which these machines lack. It offers no update until a
// test calls offerUpdate(); the states reach the app as broadcasts, as the store's would.
package store

import U0.f
import android.content.Context
import android.content.Intent

object UpdateService {
    const val ACTION_INSTALL_STATE = "store.INSTALL_STATE"
    const val EXTRA_STATE = "state"

    private fun prefs(context: Context) = context.getSharedPreferences("update_service", Context.MODE_PRIVATE)

    @JvmStatic
    fun offerUpdate(context: Context) = prefs(context).edit().putInt(EXTRA_STATE, f.UPDATE_AVAILABLE).commit()

    @JvmStatic
    fun state(context: Context): Int = prefs(context).getInt(EXTRA_STATE, 0)

    @JvmStatic
    fun startUpdate(context: Context) {
        if (state(context) == f.UPDATE_AVAILABLE) {
            report(context, f.DOWNLOADING)
            report(context, f.DOWNLOADED)
        }
    }

    @JvmStatic
    fun completeUpdate(context: Context) {
        if (state(context) == f.DOWNLOADED) report(context, f.INSTALLED)
    }

    private fun report(context: Context, state: Int) {
        prefs(context).edit().putInt(EXTRA_STATE, state).commit()
        context.sendBroadcast(Intent(ACTION_INSTALL_STATE).setPackage(context.packageName).putExtra(EXTRA_STATE, state))
    }
}
