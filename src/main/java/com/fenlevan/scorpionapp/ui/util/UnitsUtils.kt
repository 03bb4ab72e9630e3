package com.fenlevan.scorpionapp.ui.util

import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import kotlin.math.roundToInt

/** Distances are kept in km; the user sees them in their own unit (miles unless set to km). */
object UnitsUtils {
    private const val KM_PER_MILE = 1.609344

    val miles get() = Injector.instance.settings.user?.distanceUnits != User.DistanceUnits.KMS

    fun convert(km: Double): Int = (if (miles) km / KM_PER_MILE else km).roundToInt()

    fun toKm(value: Double): Double = if (miles) value * KM_PER_MILE else value
}
