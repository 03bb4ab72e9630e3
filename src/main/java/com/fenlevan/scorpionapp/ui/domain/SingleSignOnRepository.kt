/*
 * Looks up the sites an email belongs to on the sign-on server, keeps those whose brand the build
 * allows, and reports the allowed list, the first site of another brand, or the failure.
 */
package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIManager
import com.fenlevan.scorpionapp.data.common.APIManagerDataProvider
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.data.util.getJSONArrayOrNull
import com.fenlevan.scorpionapp.data.util.toList
import com.fenlevan.scorpionapp.ui.Injector
import com.melratec.utils.splitBuildConfigArray
import org.json.JSONObject
import java.net.URLEncoder

/** Asks the sign-on server which sites an email can log in to: GET v1/sites?email=. */
object SingleSignOnRepository {
    private val apiManager = APIManager(object : APIManagerDataProvider {
        override val baseUrl: String get() = Injector.instance.settings.ssoUrl
        // No token, so these calls never send an Authorization header.
        override val token: String? get() = null
    }, false)

    /** Only sites of an allowed brand are handed on; when none of the sites is, wrongBrandCallback gets one. */
    fun getSites(email: String, successCallback: (List<Site>) -> Unit, wrongBrandCallback: (Site) -> Unit, failureCallback: (APIError) -> Unit) {
        // The email is form-encoded, so characters such as + or @ survive in the query.
        apiManager.request(false, APIRequestMethod.GET, "v1/sites?email=${URLEncoder.encode(email, "UTF-8")}", { response ->
            val sites = response.data?.getJSONArrayOrNull("sites")?.toList<JSONObject>()?.map { Site(it) } ?: emptyList()
            val allowed = BuildConfig.SSO_ALLOWED_BRANDS.splitBuildConfigArray()
            val brandSites = sites.filter { it.brand in allowed }
            // No sites at all gives success with an empty list; sites with none allowed give
            // wrongBrandCallback with the first; otherwise success gets only the allowed ones,
            // e.g. of sites of brands A and B with only B allowed, just the B site.
            if (sites.isNotEmpty() && brandSites.isEmpty()) wrongBrandCallback(sites.first())
            else successCallback(brandSites)
        }, failureCallback)
    }
}
