/*
 * Home screen with three buttons: one opens diagnosis, one opens the X series vehicle type list,
 * and one opens address entry seeded with the last address. The entered address comes back through
 * onActivityResult under ADDRESS_REQUEST. It is stored and shown as one comma-joined line, so the
 * next address entry starts from it.
 */
package com.melratec.installer.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.fenlevan.scorpionapp.data.models.installer.InstallerAddress
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.diagnosis.InstallerDiagnosisActivity
import com.melratec.installer.extensions.getParamAddress
import com.melratec.installer.newVehicle.InstallerAddAddressActivity
import com.melratec.installer.series.x.InstallerSeriesXVehicleTypeListActivity
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class InstallerHomeActivity : BaseActivity() {
    /** The address the address entry returned last; the next opening starts from it. */
    private var address = InstallerAddress(JSONObject())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_home)
        findViewById<Button>(R.id.diagnosis).setOnClickListener { startActivity<InstallerDiagnosisActivity>() }
        findViewById<Button>(R.id.xSeries).setOnClickListener { startActivity<InstallerSeriesXVehicleTypeListActivity>() }
        // Until a result arrives, this passes the address built from an empty JSON object.
        findViewById<Button>(R.id.address).setOnClickListener { InstallerAddAddressActivity.start(this, address, ADDRESS_REQUEST) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, a cancelled result or an intent without an address are all ignored,
        // and the stored address stays as it was.
        if (requestCode == ADDRESS_REQUEST && resultCode == Activity.RESULT_OK) data?.getParamAddress()?.let { show(it) }
    }

    private fun show(address: InstallerAddress) {
        this.address = address
        // Null or blank parts are dropped before joining. For example, an address with only a
        // street and a postcode shows as "street, postcode" with no empty commas.
        findViewById<TextView>(R.id.lastAddress).text = listOf(address.address, address.addressLine2, address.county,
            address.postcode, address.country).filterNot { it.isNullOrBlank() }.joinToString(", ")
    }

    companion object {
        /**
         * The request code that onActivityResult matches to recognise the address result.
         */
        const val ADDRESS_REQUEST = 1
    }
}
