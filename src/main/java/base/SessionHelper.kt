/*
 * Base for session checks, whose subclasses supply three suspend actions for this main-thread
 * scope. validateSession gives SUCCESS when Parse returns no error, INVALID_SESSION_TOKEN when the
 * server rejects the token, and ERROR for anything else, such as a lost connection.
 */
package base

import com.parse.ParseException
import com.parse.ParseSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class SessionHelper : CoroutineScope {
    /**
     * A SupervisorJob, so one failing child doesn't cancel the rest.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Main

    enum class Result { SUCCESS, INVALID_SESSION_TOKEN, ERROR }

    /** Asks the server whether the signed-in user's session is still valid. */
    fun validateSession(callback: (Result) -> Unit) {
        ParseSession.getCurrentSessionInBackground { _, e ->
            callback(when (e?.code) {
                null -> Result.SUCCESS
                ParseException.INVALID_SESSION_TOKEN -> Result.INVALID_SESSION_TOKEN
                else -> Result.ERROR
            })
        }
    }

    abstract suspend fun checkSessionAction(helper: SessionHelper)

    abstract suspend fun sessionSuccessAction(helper: SessionHelper)

    abstract suspend fun sessionInvalidAction(helper: SessionHelper)
}
