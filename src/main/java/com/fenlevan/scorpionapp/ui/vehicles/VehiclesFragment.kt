/*
 * Lists the vehicles through ListFragment, each row labelled with alias and registration.
 * reloadView fetches them from VehicleRepository, or shows a generic error. A tapped vehicle's
 * JSON goes to VehicleDetailsActivity under "vehicle" with request code 1, and an OK result for
 * that code runs reloadView again.
 */
package com.fenlevan.scorpionapp.ui.vehicles

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.views.ListFragment
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.vehicle.details.VehicleDetailsActivity
import com.melratec.utils.views.DropdownToast
import org.jetbrains.anko.support.v4.startActivityForResult

/** The user's vehicles; an item opens its details, and the list is fetched again when they come back OK. */
class VehiclesFragment : ListFragment<Vehicle>() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The row layout whose R.id.title view is filled by bind.
        setViewHolder(R.layout.settings_list_item)
    }

    override fun toolbar() = CustomToolbar(activity as AppCompatActivity, title)

    override fun reloadView() {
        VehicleRepository.getVehicles({ setItems(it) }, { DropdownToast.showGenericError() })
    }

    override fun bind(row: View, item: Vehicle) {
        // A missing part becomes empty and trim drops the spare space. For example, alias null and
        // registration "AB12" show "AB12".
        row.findViewById<TextView>(R.id.title).text = "${item.alias.orEmpty()} ${item.registration.orEmpty()}".trim()
    }

    override fun onItemSelected(item: Vehicle) {
        startActivityForResult<VehicleDetailsActivity>(DETAILS_REQUEST, "vehicle" to item.toJSON().toString())
    }

    /**
     * Other request codes and non-OK results leave the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == DETAILS_REQUEST && resultCode == Activity.RESULT_OK) reloadView()
    }

    companion object {
        private const val DETAILS_REQUEST = 1
    }
}
