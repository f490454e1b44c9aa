// Stand-in for the app store's update service, which these machines lack. It offers no update until a
// test calls offerUpdate(); the states reach the app as broadcasts, as the store's would.
package store

import updates.UpdateManager
import android.content.Context
import android.content.Intent

object UpdateService {
    const val ACTION_INSTALL_STATE = "store.INSTALL_STATE"
    const val EXTRA_STATE = "state"

    private fun prefs(context: Context) = context.getSharedPreferences("update_service", Context.MODE_PRIVATE)

    @JvmStatic
    fun offerUpdate(context: Context) = prefs(context).edit().putInt(EXTRA_STATE, UpdateManager.UPDATE_AVAILABLE).commit()

    @JvmStatic
    fun state(context: Context): Int = prefs(context).getInt(EXTRA_STATE, 0)

    @JvmStatic
    fun startUpdate(context: Context) {
        if (state(context) == UpdateManager.UPDATE_AVAILABLE) {
            report(context, UpdateManager.DOWNLOADING)
            report(context, UpdateManager.DOWNLOADED)
        }
    }

    @JvmStatic
    fun completeUpdate(context: Context) {
        if (state(context) == UpdateManager.DOWNLOADED) report(context, UpdateManager.INSTALLED)
    }

    private fun report(context: Context, state: Int) {
        prefs(context).edit().putInt(EXTRA_STATE, state).commit()
        context.sendBroadcast(Intent(ACTION_INSTALL_STATE).setPackage(context.packageName).putExtra(EXTRA_STATE, state))
    }
}
