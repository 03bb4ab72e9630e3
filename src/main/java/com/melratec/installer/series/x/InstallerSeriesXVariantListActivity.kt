/*
 * Lists the variants of one model and opens the options screen for the chosen one. The model
 * arrives as JSON under `VARIANT_KEY` and is parsed in `onCreate`. `request` fetches the model's
 * variants and hands them to the callback from the base list class. `onItemSelected` passes both
 * the model and the selected variant on as JSON strings.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import android.util.Log
import com.fenlevan.scorpionapp.data.interfaces.SearchableIdReferenceable
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXModel
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVariant
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import com.melratec.utils.getText
import com.melratec.utils.views.DropdownToast
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class InstallerSeriesXVariantListActivity : InstallerSeriesXBaseListActivity() {

    lateinit var model: SeriesXModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extra is required, and a missing one throws through `!!`.
        val modelAsJson = intent.getStringExtra(VARIANT_KEY)!!
        val modelJsonObject = JSONObject(modelAsJson)
        model = SeriesXModel(modelJsonObject)
        super.onCreate(savedInstanceState)
        title = R.string.installer_x_series_variants.getText()
    }

    override fun request(function: (List<SearchableIdReferenceable>) -> Unit) {
        Log.e("ERROW","REQUEST")
        // The variants are looked up by the id of the model parsed in `onCreate`.
        InstallerXSeriesRepository.getVariants(model.id, { variants ->
            function(variants)
        }, {
            // A failed request shows an empty list and the generic error.
            function(emptyList())
            DropdownToast.showGenericError()
        })
    }

    override fun onItemSelected(selected: SearchableIdReferenceable) {
        val modelAsJsonString = model.toJSONString()!!
        // The cast throws if an item that is not a `SeriesXVariant` is selected.
        val variantAsJsonString = (selected as SeriesXVariant).toJSONString()!!
        startActivity<InstallerSeriesXOptionsActivity>(
                InstallerSeriesXOptionsActivity.MODEL_KEY to modelAsJsonString,
                InstallerSeriesXOptionsActivity.VARIANT_OPTIONS_KEY to variantAsJsonString
        )
    }

    companion object {
        /**
         * The key is named for variants, but it holds the model's JSON under the same string as
         * `MODEL_KEY`.
         */
        const val VARIANT_KEY = "model"
    }
}
