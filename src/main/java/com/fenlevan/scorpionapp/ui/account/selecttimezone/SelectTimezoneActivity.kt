/*
 * Shows every time zone id the JVM knows as a plain list and returns the tapped one.
 */
package com.fenlevan.scorpionapp.ui.account.selecttimezone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.TitleActivity
import java.util.TimeZone

/** Lists the time zones; the chosen id goes back under "result". */
class SelectTimezoneActivity : TitleActivity() {
    override val titleRes = R.string.account_timezone

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val zones = TimeZone.getAvailableIDs()
        setContentView(ListView(this).apply {
            // The list keeps the zones in their original order, so the clicked position i indexes
            // zones directly.
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, zones)
            setOnItemClickListener { _, _, i, _ ->
                setResult(Activity.RESULT_OK, Intent().putExtra("result", zones[i]))
                // Finishing right after setResult hands the id back at once; leaving by back sends
                // no "result", so a caller reading that extra gets null.
                finish()
            }
        })
    }
}
