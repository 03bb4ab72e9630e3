package com.fenlevan.scorpionapp.ui.account.account

import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.UserRepository
import org.json.JSONObject

/**
 * mapTypes: the map style names, in the order of settings.mapStyles; isShown: whether the view still
 * shows, as a server's answer that arrives after it is gone is dropped.
 */
class AccountPresenter(private val view: AccountContract.View, private val mapTypes: List<String>, private val isShown: () -> Boolean) {
    private val settings = Injector.instance.settings
    // Showing the user sets the switches, which calls changedAlerts and changedUnits back: nothing is sent then.
    private var showing = false

    init {
        settings.user?.let { show(it) }
        view.setMapType(settings.getMapStyle())
        view.showShowSpeedOption(settings.showSpeedOnMap)
        if (settings.isDriverMode) view.disableTimezone()
    }

    private fun show(user: User) {
        showing = true
        view.showUser(user)
        view.showAlerts(user.alerts)
        showing = false
    }

    /**
     * Without a body the user is fetched and shown, else the body's fields are changed on the server;
     * a change is not shown again, as the screen already shows it.
     */
    private fun send(body: JSONObject?) {
        view.showLoading(true)
        val done = { user: User? -> if (isShown()) { view.showLoading(false); user?.let { show(it) } } }
        if (body == null) UserRepository.getUser(done) { done(null) }
        else UserRepository.updateUser(body, { done(null) }) { done(null) }
    }

    fun refreshUser() = send(null)

    fun changedAlerts(checked: Boolean) { if (!showing) send(JSONObject().put("alerts", checked)) }

    fun changedUnits(units: User.DistanceUnits) { if (!showing) send(JSONObject().put("distanceUnits", units.name)) }

    fun timezonePressed() {
        if (!settings.isDriverMode) view.openTimezoneScreen()
    }

    fun selectedTimezone(result: String?) {
        result ?: return
        view.showTimezone(result)
        send(JSONObject().put("timezone", result))
    }

    fun mapTypePressed() = view.openMapSelection(mapTypes.indexOf(settings.getMapStyle()), mapTypes)

    fun selectedMapType(index: Int) {
        settings.setMapStyle(mapTypes[index])
        view.setMapType(mapTypes[index])
    }

    fun selectedShowSpeedOnMap(value: Boolean) {
        settings.showSpeedOnMap = value
    }
}
