package com.fenlevan.scorpionapp.data.interfaces

import com.fenlevan.scorpionapp.data.models.User

/** What the account screen shows of a user. */
interface AccountHolder {
    val firstName: String?
    val lastName: String?
    val email: String?
    val mobilePhone: String?
    val distanceUnits: User.DistanceUnits
    val timezone: String?
}
