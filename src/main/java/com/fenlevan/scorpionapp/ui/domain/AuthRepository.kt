/*
 * Logs a user in by email and password; on success it stores the returned token and user, saves
 * the credentials and records the login. Both entry points share one private flow that differs
 * only by path, and isLoading is true while a request is pending.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIManager
import com.fenlevan.scorpionapp.data.common.APIManagerDataProvider
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.Analytics
import org.json.JSONObject

/** Logs in against the app's API: POST v1/login, or v1/driver/login for a driver site. */
object AuthRepository {
    /**
     * invalidPassword comes from a 401, incompleteCredentials from empty input or a 400, and error
     * from anything else.
     */
    enum class LoginStatus { success, incompleteCredentials, invalidPassword, error }

    var isLoading = false
        private set

    /** The app's API at the stored host, authenticated with the stored token. */
    val apiManager = APIManager(object : APIManagerDataProvider {
        // Read on each call, so a changed host or token applies to the next request without
        // rebuilding the manager.
        override val baseUrl: String get() = Injector.instance.settings.APIUrl
        override val token: String? get() = Injector.instance.settings.getToken()
    }, false)

    fun login(email: String?, password: String, callback: (LoginStatus, String?) -> Unit) =
        login("v1/login", email, password, callback)

    fun driverLogin(email: String?, password: String, callback: (LoginStatus, String?) -> Unit) =
        login("v1/driver/login", email, password, callback)

    private fun login(path: String, email: String?, password: String, callback: (LoginStatus, String?) -> Unit) {
        // Empty input is refused without a request and without touching isLoading; a password of
        // "" gives incompleteCredentials with a null message.
        if (email.isNullOrEmpty() || password.isEmpty()) return callback(LoginStatus.incompleteCredentials, null)
        isLoading = true
        apiManager.request(false, APIRequestMethod.POST, path, { response ->
            isLoading = false
            val token = response.data?.getStringOrNull("token")
            val user = response.data?.getJSONOrNull("user")
            // A successful answer missing either the token or the user is reported as error, and
            // nothing is stored.
            if (token == null || user == null) return@request callback(LoginStatus.error, null)
            val settings = Injector.instance.settings
            settings.setToken(token)
            settings.user = User(user)
            Injector.instance.credentials.save(email, password)
            Analytics.instance.login()
            callback(LoginStatus.success, null)
        }, { error: APIError ->
            isLoading = false
            // Refused credentials leave no token, so the launch screen opens the login.
            if (error.statusCode == 401) Injector.instance.settings.setToken(null)
            // The server's message, or the HTTP reason when there is none, goes back with each
            // failure; a network failure has status 0 and so maps to error.
            callback(when (error.statusCode) {
                401 -> LoginStatus.invalidPassword
                400 -> LoginStatus.incompleteCredentials
                else -> LoginStatus.error
            }, error.message)
        }, JSONObject().put("email", email).put("password", password))
    }
}
