package com.fenlevan.scorpionapp.ui.map

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.location.*
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.TestSupport.loginAs
import com.fenlevan.scorpionapp.TestSupport.settle
import com.fenlevan.scorpionapp.TestSupport.startNext
import com.fenlevan.scorpionapp.TestSupport.startServer
import com.fenlevan.scorpionapp.TestSupport.waitFor
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.map.gmap.GMapView
import com.fenlevan.scorpionapp.ui.map.markers.BitmapBuilder
import com.fenlevan.scorpionapp.ui.map.markers.CustomMapMarker
import com.fenlevan.scorpionapp.ui.map.osmmap.OSMMapView
import com.fenlevan.scorpionapp.ui.vehicle.VehicleDetailsTest.Companion.openDetails
import com.fenlevan.scorpionapp.ui.vehicles.vehicle.VehicleActivity
import com.google.android.gms.maps.GoogleMap
import com.melratec.utils.color
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MapTest {
    /**
     * Logs in at construction, so each test's fresh instance starts with a user; close shuts the
     * server afterwards.
     */
    private val server = startServer().also { loginAs(it, "one@example.com") }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun close() = server.close()

    /** Details, its location button, then the permission screen. */
    private fun openLocation(granted: Boolean = true): VehicleActivity {
        // When granted is true, the permission is already held by the time
        // LocationPermissionsActivity opens. When it is false, nothing is granted and a denial is
        // fed in below.
        if (granted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        openDetails(server, 1).supportActionBar!!.customView.findViewWithTag<View>("location").performClick()
        val activity = startNext() as VehicleActivity
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val permissions = startNext() as LocationPermissionsActivity
        if (!granted) permissions.onRequestPermissionsResult(99, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Idling the main looper lets work posted after the permission result run before the
        // caller inspects the map.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * The map view's second child is taken as the MapView; the cast fails if the layout puts
     * something else there.
     */
    private fun provider(activity: VehicleActivity) = (activity.map!!.view as ViewGroup).getChildAt(1) as MapView

    /**
     * osmdroid's rotation is negated so that both libraries give the same value; the vehicle below
     * must read 90 on either.
     */
    private fun marker(map: MapView): Triple<Pair<Double, Double>, Float, Bitmap?>? = when (map) {
        is OSMMapView -> map.map.overlays.filterIsInstance<Marker>().singleOrNull()
            ?.let { Triple(it.position.latitude to it.position.longitude, -it.rotation, (it.icon as BitmapDrawable).bitmap) }
        else -> (map as GMapView).map!!.markers.singleOrNull()
            ?.let { Triple(it.position.latitude to it.position.longitude, it.rotation, it.options.icon?.bitmap) }
    }

    private fun followsVehicle(): MapView {
        val map = provider(openLocation())
        waitFor { marker(map) != null }
        // The first marker must sit at the vehicle's stored position with rotation 90 and with the
        // same bitmap the car marker painter produces for that vehicle.
        assertEquals(Triple(51.5007 to -0.1246, 90f, CustomMapMarker.paintCarMarker(app, openDetails(server, 1).vehicle)), marker(map))
        // Moves the server's vehicle and sets its state to ALM. The main looper is then advanced
        // 30 seconds before waiting for the marker to reach 52.0, 1.0.
        server.vehicle(1)!!.getJSONObject("position").put("lat", 52.0).put("lng", 1.0).put("state", "ALM")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor { marker(map)?.first == 52.0 to 1.0 }
        // assertSame: the alarm bitmap must be the very instance BitmapBuilder returns, not an
        // equal copy.
        assertSame(BitmapBuilder.getAlarmMarker(app), marker(map)!!.third)
        // The camera follows the marker, compared after rounding to two decimals.
        assertEquals(52.0 to 1.0, map.currentPosition().let { it.lat.round() to it.lng.round() })
        return map
    }

    @Test
    fun osmFollowsVehicleInStoredStyle() {
        // The stored style name picks the tile source; Satellite must give USGS_SAT on osmdroid.
        Injector.instance.settings.setMapStyle("Satellite")
        val map = followsVehicle() as OSMMapView
        assertEquals(TileSourceFactory.USGS_SAT, map.map.tileProvider.tileSource)
    }

    @Test
    fun googleFollowsVehicleInStoredStyle() {
        // With Google maps on, the stored Hybrid style must give MAP_TYPE_HYBRID.
        Injector.instance.settings.useGMaps = true
        Injector.instance.settings.setMapStyle("Hybrid")
        val map = followsVehicle() as GMapView
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.map!!.mapType)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun movingMarkerShowsSpeedInTheUsersUnitWhenSet() {
        val settings = Injector.instance.settings
        settings.showSpeedOnMap = true
        // The stored speed of 120 is expected as 75 mph for the user's miles (120 / 1.609344 ≈
        // 74.6, rounded up) and as 120 km/h once the units are kilometres.
        server.vehicle(1)!!.getJSONObject("position").put("speed", 120)
        val map = provider(openLocation())
        waitFor { marker(map) != null }
        assertTrue(marker(map)!!.third!!.let { it.sameAs(speedMarker("75 mph")) && fits(it) })
        // The changed user is assigned back to settings; after 30 seconds of looper time the label
        // must read km/h and still fit.
        settings.user = settings.user!!.apply { distanceUnits = User.DistanceUnits.KMS }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor { marker(map)!!.third!!.sameAs(speedMarker("120 km/h")) }
        assertTrue(fits(marker(map)!!.third!!))
        settings.showSpeedOnMap = false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // With speed display off, the marker goes back to the very plain moving bitmap
        // BitmapBuilder caches.
        waitFor { marker(map)!!.third === BitmapBuilder.get(app, R.drawable.marker_moving) }
    }

    /**
     * Rebuilds the expected speed marker on a mutable copy of the plain one. The text is centred,
     * starts at a quarter of the bitmap's height and is kept within 90% of its width.
     */
    private fun speedMarker(text: String) = BitmapBuilder.get(app, R.drawable.marker_moving).copy(Bitmap.Config.ARGB_8888, true).also {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = R.color.theme_text.color; textAlign = Paint.Align.CENTER; textSize = it.height / 4f }
        // For example, on a 100 px wide bitmap, text measuring 120 px at the first size is scaled
        // by 90 / 120 = 0.75 so that it spans 90 px; text that already fits keeps its size.
        paint.textSize = minOf(paint.textSize, paint.textSize * it.width * 0.9f / paint.measureText(text))
        // A baseline at (height + textSize) / 2 puts the text's middle near the bitmap's vertical
        // centre.
        Canvas(it).drawText(text, it.width / 2f, (it.height + paint.textSize) / 2, paint)
    }

    /** Whether the text painted on a marker leaves its left and right edges as they were. */
    private fun fits(marker: Bitmap) = BitmapBuilder.get(app, R.drawable.marker_moving).let { plain ->
        (0 until marker.height).all { y -> marker.getPixel(0, y) == plain.getPixel(0, y) && marker.getPixel(marker.width - 1, y) == plain.getPixel(plain.width - 1, y) }
    }

    @Test
    fun backDuringTheFetchDropsItsAnswer() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        openDetails(server, 1).supportActionBar!!.customView.findViewWithTag<View>("location").performClick()
        // VehicleActivity is built through a controller from the started intent so the test can
        // destroy it while the vehicle fetch may still be pending. It then waits for exactly one
        // GET of vehicle 1, and settle gives the late answer time to arrive at the destroyed
        // screen.
        val screen = Robolectric.buildActivity(VehicleActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        startNext()
        shadowOf(Looper.getMainLooper()).idle()
        screen.pause().stop().destroy()
        waitFor { server.requests.count { it == "GET /v1/vehicles/1" } == 1 }
        settle()
    }

    /**
     * AnswerGeocoder replaces Geocoder here, so a name lookup lands on 48.85, 2.35 and the country
     * code is FR.
     */
    @Test
    @Config(shadows = [AnswerGeocoder::class])
    fun addressAndCountryComeFromGeocoder() {
        val activity = openLocation()
        activity.map!!.moveToAddress("Paris")
        assertEquals(Triple(48.85, 2.35, 16f), provider(activity).currentPosition().let { Triple(it.lat.round(), it.lng.round(), it.zoom) })
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.0; longitude = 2.0; time = 1 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        var country: String? = null
        activity.map!!.getCountryCode { country = it }
        assertEquals("FR", country)
        // While offline the shadow throws IOException. The test only requires that country stays
        // null, whether the callback gets null or never runs.
        AnswerGeocoder.offline = true
        country = null
        activity.map!!.getCountryCode { country = it }
        // offline is static, so it is reset before the assertion and stays off for later tests
        // even if that assertion fails.
        AnswerGeocoder.offline = false
        assertNull(country)
    }

    @Test
    fun rationaleWaitsForTheUsersAnswer() {
        // With the rationale flag on, a dialog comes first. Pressing its positive button does not
        // make the map ready; only the later granted result does.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        openDetails(server, 1).supportActionBar!!.customView.findViewWithTag<View>("location").performClick()
        val activity = startNext() as VehicleActivity
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val permissions = startNext() as LocationPermissionsActivity
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.map)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        permissions.onRequestPermissionsResult(99, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.map)
    }

    @Test
    fun deniedPermissionLeavesMapNotReady() {
        // A denied permission must leave the map null.
        assertNull(openLocation(granted = false).map)
    }

    /**
     * Rounds to two decimals: 48.8566 × 100 = 4885.66, rounded to 4886, divided back to 48.86.
     */
    private fun Double.round() = Math.round(this * 100) / 100.0

    /**
     * A Robolectric shadow for Geocoder. Both lookups return one UK-locale Address at 48.85, 2.35
     * with country FR, whatever the input, and the reverse lookup throws IOException while offline
     * is set.
     */
    @Implements(Geocoder::class)
    class AnswerGeocoder {
        private val answer = listOf(Address(Locale.UK).apply { latitude = 48.85; longitude = 2.35; countryCode = "FR" })

        @Implementation
        fun getFromLocationName(name: String, max: Int) = answer

        @Implementation
        fun getFromLocation(lat: Double, lng: Double, max: Int) = if (offline) throw IOException("offline") else answer

        companion object {
            /**
             * Shared by every instance and test, so whoever sets it must reset it.
             */
            var offline = false
        }
    }
}
