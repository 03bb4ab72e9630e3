/*
 * Fetches or updates the logged-in user through the shared authenticated API manager, storing each
 * returned user in settings before handing it on.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.ui.Injector
import org.json.JSONObject

/** The logged-in user on the app's API (v1/user); each answer is stored as the user. */
object UserRepository {
    fun getUser(success: (User) -> Unit, error: (APIError) -> Unit) =
        request(APIRequestMethod.GET, null, success, error)

    fun updateUser(body: JSONObject, success: (User) -> Unit, error: (APIError) -> Unit) =
        request(APIRequestMethod.PUT, body, success, error)

    private fun request(method: APIRequestMethod, body: JSONObject?, success: (User) -> Unit, error: (APIError) -> Unit) {
        // An answer without a "user" object calls neither success nor error, so callers waiting on
        // either hear nothing.
        AuthRepository.apiManager.request(true, method, "v1/user", { response ->
            response.data?.getJSONOrNull("user")?.let { User(it) }?.let {
                // Stored before success runs, so the callback already sees the new user in
                // settings.
                Injector.instance.settings.user = it
                success(it)
            }
        }, error, body)
    }
}
