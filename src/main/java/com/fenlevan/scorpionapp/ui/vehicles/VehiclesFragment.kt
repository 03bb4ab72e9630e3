package com.fenlevan.scorpionapp.ui.vehicles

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
import org.jetbrains.anko.support.v4.startActivity

/** The user's vehicles; an item opens its details. */
class VehiclesFragment : ListFragment<Vehicle>() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViewHolder(R.layout.settings_list_item)
    }

    override fun toolbar() = CustomToolbar(activity as AppCompatActivity, title)

    override fun reloadView() {
        VehicleRepository.getVehicles({ setItems(it) }, { DropdownToast.showGenericError() })
    }

    override fun bind(row: View, item: Vehicle) {
        row.findViewById<TextView>(R.id.title).text = "${item.alias.orEmpty()} ${item.registration.orEmpty()}".trim()
    }

    override fun onItemSelected(item: Vehicle) {
        startActivity<VehicleDetailsActivity>("vehicle" to item.toJSON().toString())
    }
}
