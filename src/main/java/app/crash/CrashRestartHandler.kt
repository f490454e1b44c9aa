package app.crash

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.obrivik.app.App
import com.obrivik.app.MainActivity

/**
 * Captura excepciones no manejadas y programa un restart diferido (3 s) de
 * [MainActivity] vía AlarmManager. Después delega siempre en el handler que
 * estaba instalado por defecto al crear esta instancia.
 */
class CrashRestartHandler(
    private val app: App,
) : Thread.UncaughtExceptionHandler {

    /**
     * Captured at construction, so build this before installing it as the default. Otherwise it
     * would capture itself and recurse.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            val intent = Intent(app, MainActivity::class.java).apply {
                // NEW_TASK is required when starting from outside an activity. CLEAR_TASK drops
                // the crashed back stack.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            val flags = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            val pendingIntent = PendingIntent.getActivity(app, 0, intent, flags)
            val alarm = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarm.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 3_000,
                pendingIntent,
            )
        } catch (e: Exception) {
            // ya estamos en handler de crash, no propagar
        } finally {
            // Delegating in finally kills the process even when scheduling the restart fails.
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }
}
