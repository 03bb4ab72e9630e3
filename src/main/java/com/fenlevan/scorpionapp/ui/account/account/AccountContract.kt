/*
 * Lists the calls the account presenter makes on its screen: showing the user, the loading state,
 * alerts, timezone, map type and speed option, and opening the pickers.
 */
package com.fenlevan.scorpionapp.ui.account.account

import com.fenlevan.scorpionapp.data.interfaces.AccountHolder

interface AccountContract {
    interface View {
        fun showShowSpeedOption(value: Boolean)
        fun showUser(user: AccountHolder)
        fun showLoading(show: Boolean)
        fun showTimezone(timezone: String)
        fun showAlerts(checked: Boolean)
        fun disableTimezone()
        fun openMapSelection(selected: Int, mapTypes: List<String>)
        fun setMapType(type: String)
        fun openTimezoneScreen()
    }
}
