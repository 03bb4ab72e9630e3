/*
 * Third level of the X series browse. It loads the models for the make id under ID_KEY. A tapped
 * model is passed whole, as JSON text, to the variant list instead of by id.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXModel
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import com.melratec.installer.series.x.InstallerSeriesXVehicleTypeListActivity.Companion.ID_KEY
import com.melratec.utils.getText
import com.melratec.utils.views.DropdownToast
import org.jetbrains.anko.startActivity

class InstallerSeriesXModelListActivity : InstallerSeriesXBaseListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = R.string.installer_x_series_models.getText()
    }

    /**
     * A missing extra gives id 0; on failure the list is set empty and a generic error toast is
     * shown.
     */
    override fun request(function: (List<SearchableIdReferenceable>) -> Unit) =
        InstallerXSeriesRepository.getModels(intent.getIntExtra(ID_KEY, 0), function) { function(emptyList()); DropdownToast.showGenericError() }

    /**
     * Precondition: every item getModels delivers is a SeriesXModel, otherwise this cast throws
     * ClassCastException.
     */
    override fun onItemSelected(selected: SearchableIdReferenceable) = startActivity<InstallerSeriesXVariantListActivity>(
        InstallerSeriesXVariantListActivity.VARIANT_KEY to (selected as SeriesXModel).toJSONString())
}
