/*
 * First level of the X series browse, opened from the home screen. It lists vehicle types with no
 * parent id and opens the make list with the tapped type's id. Its ID_KEY is the extra name that
 * the make and model levels read.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import com.melratec.utils.getText
import com.melratec.utils.views.DropdownToast
import org.jetbrains.anko.startActivity

class InstallerSeriesXVehicleTypeListActivity : InstallerSeriesXBaseListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = R.string.installer_x_series_vehicle_types.getText()
    }

    /**
     * Needs no intent extra, unlike the deeper levels. On failure the list is set empty and a
     * generic error toast is shown.
     */
    override fun request(function: (List<SearchableIdReferenceable>) -> Unit) =
        InstallerXSeriesRepository.getVehicleTypes(function) { function(emptyList()); DropdownToast.showGenericError() }

    override fun onItemSelected(selected: SearchableIdReferenceable) =
        startActivity<InstallerSeriesXMakeListActivity>(ID_KEY to selected.id)

    companion object {
        const val ID_KEY = "id"
    }
}
