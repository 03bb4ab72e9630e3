/*
 * Second level of the X series browse. It loads the makes for the vehicle type id passed under
 * ID_KEY and opens the model list with the tapped make's id.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import com.melratec.installer.series.x.InstallerSeriesXVehicleTypeListActivity.Companion.ID_KEY
import com.melratec.utils.getText
import com.melratec.utils.views.DropdownToast
import org.jetbrains.anko.startActivity

class InstallerSeriesXMakeListActivity : InstallerSeriesXBaseListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = R.string.installer_x_series_makes.getText()
    }

    /**
     * A missing extra gives id 0. On failure the list is set empty and a generic error toast is
     * shown.
     */
    override fun request(function: (List<SearchableIdReferenceable>) -> Unit) =
        InstallerXSeriesRepository.getMakes(intent.getIntExtra(ID_KEY, 0), function) { function(emptyList()); DropdownToast.showGenericError() }

    /**
     * Passes the make's id on under the same key, which the model list reads as its parent id.
     */
    override fun onItemSelected(selected: SearchableIdReferenceable) =
        startActivity<InstallerSeriesXModelListActivity>(ID_KEY to selected.id)
}
