/*
 * Parses the string as a phone number using App's default country code, giving null on a
 * NumberParseException.
 */
package com.fenlevan.scorpionapp.ui.util.extensions

import com.fenlevan.scorpionapp.ui.App

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.Phonenumber

val String.toPhoneNumber: Phonenumber.PhoneNumber?
    get() {
        return try {
            App.instance.phoneUtil.parse(this, App.countryCode)
        } catch (e: NumberParseException) {
            null
        }
    }
