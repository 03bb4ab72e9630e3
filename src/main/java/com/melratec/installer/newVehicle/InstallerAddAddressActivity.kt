/*
 * Lets the user edit an InstallerAddress passed in through the launch intent and returns the
 * edited address as the activity result. start opens the screen for a result. onCreate fills the
 * form from the address and ties the read-only country field to a CountryCodePicker, which
 * defaults to GB. Edits are copied into the same address object only when the user leaves with
 * back or the up button, and the result is always RESULT_OK.
 */
package com.melratec.installer.newVehicle

import android.app.Activity
import android.os.Bundle
import com.fenlevan.scorpionapp.data.models.installer.InstallerAddress
import com.hbb20.CountryCodePicker
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.extensions.getIntentParam
import com.melratec.installer.extensions.getParamAddress
import com.melratec.installer.views.InstallerFormEditText
import com.melratec.utils.createIntent
import com.melratec.utils.getText
import org.jetbrains.anko.internals.AnkoInternals

class InstallerAddAddressActivity : BaseActivity() {
  companion object {
    fun start(fromActivity: Activity, address: InstallerAddress, requestCode: Int){
      AnkoInternals.internalStartActivityForResult(fromActivity, InstallerAddAddressActivity::class.java, requestCode, arrayOf(getIntentParam(address)))
    }
  }
  var address: InstallerAddress? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.installer_add_address)
    title = R.string.installer_add_address_tittle.getText()
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)

    address = intent.getParamAddress()
    findViewById<InstallerFormEditText>(R.id.address1).text = address?.address
    findViewById<InstallerFormEditText>(R.id.address2).text = address?.addressLine2
    findViewById<InstallerFormEditText>(R.id.county).text = address?.county
    findViewById<InstallerFormEditText>(R.id.postcode).text = address?.postcode
    // The stored country is a name code, and GB is used when the address has none.
    findViewById<CountryCodePicker>(R.id.ccp).setDefaultCountryUsingNameCode( address?.country?: "GB")
    findViewById<InstallerFormEditText>(R.id.country).text = findViewById<CountryCodePicker>(R.id.ccp).selectedCountryName
    // Making the field non-focusable keeps the keyboard closed, so a tap opens the picker dialog
    // instead.
    findViewById<InstallerFormEditText>(R.id.country).field.isFocusable = false
    findViewById<InstallerFormEditText>(R.id.country).field.isClickable = true
    findViewById<InstallerFormEditText>(R.id.country).field.setOnClickListener {
      findViewById<CountryCodePicker>(R.id.ccp).launchCountrySelectionDialog()
    }
    // This keeps the displayed country name in step with whatever is chosen in the picker.
    findViewById<CountryCodePicker>(R.id.ccp).setOnCountryChangeListener {
      findViewById<InstallerFormEditText>(R.id.country).text = findViewById<CountryCodePicker>(R.id.ccp).selectedCountryName
    }

  }

  override fun onBackPressed() {
    // This throws if onCreate found no address in the intent.
    address!!.apply {
      address = findViewById<InstallerFormEditText>(R.id.address1).text
      addressLine2 = findViewById<InstallerFormEditText>(R.id.address2).text
      county = findViewById<InstallerFormEditText>(R.id.county).text
      postcode = findViewById<InstallerFormEditText>(R.id.postcode).text
      // The name code is saved here rather than the display name, which matches what
      // setDefaultCountryUsingNameCode reads back.
      country = findViewById<CountryCodePicker>(R.id.ccp).selectedCountryNameCode?:"GB"
    }
    // Because no context is given, the intent only carries the address extra for the caller to
    // read.
    setResult(Activity.RESULT_OK, AnkoInternals.createIntent(null, getIntentParam(address!!)))
    super.onBackPressed()
  }

  override fun onSupportNavigateUp(): Boolean {
    // onBackPressed stores the result and finishes the activity before the default up handling
    // runs.
    onBackPressed()
    return super.onSupportNavigateUp()
  }
}
