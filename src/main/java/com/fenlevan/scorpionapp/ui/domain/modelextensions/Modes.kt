/*
 * Vehicle modes, each holding the string resource id of its shown title.
 */
package com.fenlevan.scorpionapp.ui.domain.modelextensions

import com.fenlevan.scorpionapp.R

enum class Modes(val title: Int) {
    noAlerts(R.string.vehicle_modes_no_alerts),
    transport(R.string.vehicle_modes_transport),
    garage(R.string.vehicle_modes_garage),
    privacy(R.string.vehicle_modes_privacy),
    zeroSpeed(R.string.vehicle_modes_zero_speed)
}
