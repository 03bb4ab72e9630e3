/*
 * Robolectric tests for shared controls. They cover settings rows built from attributes, the
 * switch row's listener, the segmented checkbox item, phone number parsing, calendar title
 * alignment, and CallbackFragment's result hand-off. Views are built on a plain activity, with
 * attribute sets made in code. texts collects visible text in view order, and tap sends a touch
 * down and up, then runs the main looper so the click handlers finish.
 */
package com.fenlevan.scorpionapp.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.reporting.Checkbox
import com.fenlevan.scorpionapp.ui.reporting.ReportingSegmentedItem
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsButtonRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsSwitchRow
import com.fenlevan.scorpionapp.ui.account.selecttimezone.SelectTimezoneActivity
import com.fenlevan.scorpionapp.ui.util.CallbackFragment
import com.fenlevan.scorpionapp.ui.util.extensions.alignTitleLeft
import com.fenlevan.scorpionapp.ui.util.extensions.toPhoneNumber
import com.melratec.utils.toPx
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own bare activity as
     * the controls' context.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Builds an AttributeSet as if read from layout XML; each pair is an attribute id and its
     * string value.
     */
    private fun attrs(vararg a: Pair<Int, String>): AttributeSet =
        Robolectric.buildAttributeSet().apply { a.forEach { addAttribute(it.first, it.second) } }.build()

    // Texts the user sees, in view order.
    private fun texts(v: View): List<String> = when {
        // A view that is not visible adds nothing, and neither do its children, so GONE labels
        // drop out.
        v.visibility != View.VISIBLE -> listOf()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        // Empty TextViews are skipped, so a row with a blank subtitle yields only its title.
        v is TextView && v.text.isNotEmpty() -> listOf(v.text.toString())
        else -> listOf()
    }

    private fun tap(v: View) {
        // Both touch events land at (1, 1), inside the view, and share time 0.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rowsShowTheirAttributes() {
        val row = SettingsRow(activity, attrs(R.attr.title to "Alerts", R.attr.subtitle to "By email", R.attr.showArrow to "true"))
        // Gives title then subtitle, in layout order; the arrow shows because showArrow is true.
        assertEquals(listOf("Alerts", "By email"), texts(row))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.arrow).visibility)
        // An empty subtitle must give no visible text, and without showArrow the arrow is GONE.
        val plain = SettingsRow(activity, attrs(R.attr.title to "Units", R.attr.subtitle to ""))
        assertEquals(listOf("Units"), texts(plain))
        assertEquals(View.GONE, plain.findViewById<View>(R.id.arrow).visibility)
        // A button row shows its title followed by its button title.
        assertEquals(listOf("Logout", "Sign out"), texts(SettingsButtonRow(activity, attrs(R.attr.title to "Logout", R.attr.buttonTitle to "Sign out"))))
    }

    @Test
    fun switchRowCallsBackOnlyForTheUser() {
        val row = SettingsSwitchRow(activity, attrs(R.attr.title to "Speed", R.attr.offText to "Off", R.attr.onText to "On"))
        // The off and on labels both show beside the title.
        assertEquals(listOf("Speed", "Off", "On"), texts(row))
        val calls = mutableListOf<Boolean>()
        row.setOnCheckedChangeListener { calls += it }
        // A value set in code must not reach the listener, so calls stays empty until the click.
        row.setValue(true)
        assertEquals(true, row.switch.isChecked)
        // A user click flips true to false and reports exactly that value once.
        row.switch.performClick()
        assertEquals(listOf(false), calls)
    }

    @Test
    fun segmentedItemKeepsOneBoxAndReportsTapsWhileEnabled() {
        val item = ReportingSegmentedItem(activity, attrs(R.attr.title to "Period", R.attr.checkbox1 to "Day",
            R.attr.checkbox2 to "Week", R.attr.checkbox3 to "Month", R.attr.checkboxType to "1"))
        // Gives the item a window and layout before it is tapped.
        activity.setContentView(item)
        assertEquals(listOf("Period", "Day", "Week", "Month"), texts(item))
        // The container's children are the Checkboxes, in the order checkbox1 to checkbox3.
        val boxes = item.findViewById<ViewGroup>(R.id.container).let { c -> (0 until c.childCount).map { c.getChildAt(it) as Checkbox } }
        val reported = mutableListOf<Int>()
        item.setOnValueChangedListener { reported += it }
        tap(boxes[0])
        // A second tap on the checked box leaves it checked and reports nothing, so one box stays
        // selected.
        tap(boxes[0])
        // While disabled, a tap on another box neither changes the selection nor reports.
        item.isEnabled = false
        tap(boxes[1])
        assertEquals(listOf(true, false, false), boxes.map { it.isChecked })
        assertEquals("Day", item.getSelected())
        // Only the first tap reported, giving the index of the box.
        assertEquals(listOf(0), reported)
    }

    @Test
    fun phoneNumbersParse() {
        // The country code is parsed apart from the national number, and the spaces are dropped.
        val number = "+44 7700 900123".toPhoneNumber!!
        assertEquals(44, number.countryCode)
        assertEquals(7700900123L, number.nationalNumber)
        // Text that is not a number gives null instead of throwing.
        assertNull("call me".toPhoneNumber)
    }

    @Test
    fun alignTitleLeftPutsTheTitleBesideTheLeftArrow() {
        // alignTitleLeft is applied before the first measure.
        val calendar = MaterialCalendarView(activity)
        calendar.alignTitleLeft()
        // Measured and laid out by hand at 480 by 300, so the child edges have real positions.
        calendar.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(300, EXACTLY))
        calendar.layout(0, 0, 480, 300)
        // The first child is the title bar; in it, child 0 is the left arrow and child 1 is the
        // title.
        val bar = calendar.getChildAt(0) as ViewGroup
        // The title starts 10 dp, converted with toPx, to the right of the arrow's right edge.
        assertEquals(bar.getChildAt(0).right + 10.toPx(), bar.getChildAt(1).left)
    }

    @Test
    fun callbackFragmentHandsOnTheResultAndOutlivesRecreation() {
        // A set-up FragmentActivity whose fragment manager hosts the callback fragment.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        var answer: String? = null
        // Constructing the fragment is enough: the next assertion finds SelectTimezoneActivity
        // started for a result on host, with "zone" passed as an extra.
        CallbackFragment(SelectTimezoneActivity::class.java, arrayOf("zone" to "UTC")) { _, data -> answer = data?.getStringExtra("result") }
        val started = shadowOf(host.get()).nextStartedActivityForResult
        assertEquals("UTC", started.intent.getStringExtra("zone"))
        // Delivers an OK result to host for the recorded intent, as if the picker had finished.
        shadowOf(host.get()).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("result", "Europe/Paris"))
        shadowOf(Looper.getMainLooper()).idle()
        // Once the looper runs, the callback has received the picker's extra.
        assertEquals("Europe/Paris", answer)
        // After handing on the result, the fragment has removed itself from the host.
        assertNull(host.get().supportFragmentManager.findFragmentByTag("FRAGMENT_TAG"))
        // The phone turns while the opened screen shows: the host gets the fragment back.
        CallbackFragment(SelectTimezoneActivity::class.java, arrayOf()) { _, _ -> }
        // With no result yet, the fragment stays, and recreating the host keeps it under the same
        // tag.
        assertNotNull(host.recreate().get().supportFragmentManager.findFragmentByTag("FRAGMENT_TAG"))
    }
}
