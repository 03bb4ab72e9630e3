/*
 * A map camera position of latitude, longitude and zoom that can travel through an Android Parcel.
 * The parcel constructor and writeToParcel read and write the fields in the same order, and
 * CREATOR uses that constructor to rebuild each instance.
 */
package com.fenlevan.scorpionapp.ui.map

import android.os.Parcel
import android.os.Parcelable

data class MapPosition(var lat: Double, var lng: Double, var zoom: Float) : Parcelable {
    /**
     * Reads two doubles and then a float, in the order writeToParcel writes them. Swapping the
     * reads would quietly exchange lat and lng.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readFloat()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
        parcel.writeFloat(zoom)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MapPosition> {
        override fun createFromParcel(parcel: Parcel): MapPosition {
            return MapPosition(parcel)
        }

        override fun newArray(size: Int): Array<MapPosition?> {
            return arrayOfNulls(size)
        }
    }
}
