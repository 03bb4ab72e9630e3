/*
 * Shows the details of one model and one of its variants, both passed in as JSON extras, as a list
 * of label and value rows. The rows appear only once the repository returns the model's inputs.
 * The button below the list either opens the variant's document viewer or offers to request the
 * document, depending on whether the variant has a download link. `onCreate` parses both extras
 * into the `lateinit` fields before anything reads them. The request dialog leads into the success
 * dialog.
 */
package com.melratec.installer.series.x

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.fenlevan.recyklerview.NoSelectionGenericRecyclerView
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXInputWrapper
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXModel
import com.fenlevan.scorpionapp.data.models.seriesx.SeriesXVariant
import com.melratec.installer.BaseActivity
import com.melratec.installer.InstallerApp
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import com.melratec.utils.getText
import com.melratec.utils.views.DropdownToast
import com.melratec.utils.views.LoadingView
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class InstallerSeriesXOptionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both extras are required: a missing extra throws through `!!`, and malformed JSON throws
        // in the `JSONObject` constructor.
        val modelAsJson = intent.getStringExtra(MODEL_KEY)!!
        val modelJsonObject = JSONObject(modelAsJson)
        model = SeriesXModel(modelJsonObject)

        val variantAsJson = intent.getStringExtra(VARIANT_OPTIONS_KEY)!!
        val variantJsonObject = JSONObject(variantAsJson)
        variant = SeriesXVariant(variantJsonObject)
        // `model` and `variant` are assigned before `super.onCreate`, so they are already set from
        // here on.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_series_x_options)
        title = R.string.installer_x_series_variant.getText()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Each row shows a label and its value
        findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView)
                .setAdapter(R.layout.installer_series_x_options_list_item,
                        { item: Pair<String, Any?> -> item.first },
                        { item: Pair<String, Any?> -> item.second?.toString() ?: "" })

        // If loading fails, the list stays empty and only the generic error shows. In the rows,
        // `saveStopStart` 0 shows "No" and any other value "Yes". Null comments show "N/A". Input
        // names are joined by a comma and a newline, so inputs A and B show as "A,\nB". An input
        // wrapper whose `input` is null throws through `!!`.
        InstallerXSeriesRepository.getInput(model.id, { list: List<SeriesXInputWrapper> ->
            findViewById<NoSelectionGenericRecyclerView>(R.id.recyclerView).addItems(listOf(
                    R.string.installer_x_series_variant_model.getText() to model.model,
                    R.string.installer_x_series_variant_year.getText() to model.year,
                    R.string.installer_x_series_variant_program_code.getText() to model.programNumber,
                    R.string.installer_x_series_variant_save_stop_start.getText() to if (model.saveStopStart == 0) "No" else "Yes",
                    R.string.installer_x_series_variant_comments.getText() to (model.comments ?: "N/A"),
                    R.string.installer_x_series_variant_buttons.getText() to list.joinToString(",\n") { it.input!!.input },
                    R.string.installer_x_series_confirm_indicator.getText() to model.confirmationIndicator
            ))
        }, {
            DropdownToast.showGenericError()
        })


        // A null or blank download link labels the button as a request, otherwise as view. The
        // click listener tests the same condition, so the label and the action match.
        findViewById<Button>(R.id.viewDoc).text =
            if (variant.downloadLink.isNullOrBlank()) R.string.installer_x_series_request.getText()
            else
                R.string.installer_x_series_view.getText()
        findViewById<Button>(R.id.viewDoc).setOnClickListener {
            if (!variant.downloadLink.isNullOrBlank()) {
                // The viewer URL is built from the base URL and the variant id, not from the value
                // of `downloadLink`.
                startActivity<InstallerSeriesXDocViewerActivity>(
                        "url" to "https://${InstallerApp.baseUrl}/v1/x-series/variants/${variant.id}/download")
            } else showRequestAlert()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // This finishes the screen through the back action, then returns whatever the superclass
        // reports.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Reading either field before `onCreate` assigns it throws.
     */
    lateinit var model: SeriesXModel
    lateinit var variant: SeriesXVariant


    /**
     * Asks for confirmation. OK shows the loading view and asks the repository for the file.
     * Success hides the loading view, opens the success dialog and dismisses this one. Failure
     * hides the loading view and shows the generic error.
     */
    fun showRequestAlert() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.AlertDialog)
        dialogBuilder.setMessage(R.string.installer_x_series_request_dialog_message.getText())
        dialogBuilder.setNegativeButton(android.R.string.cancel, null)
        dialogBuilder.setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
            LoadingView.show()
            InstallerXSeriesRepository.requestFile(variant.id, {
                LoadingView.hide()
                showRequestSuccess()
                dialogInterface.dismiss()
            }) {
                LoadingView.hide()
                DropdownToast.showGenericError()
            }

        }
        dialogBuilder.setTitle(R.string.installer_x_series_request_dialog_title.getText())
        dialogBuilder.show()
    }

    /**
     * This dialog is informational only: both of its buttons just close it.
     */
    fun showRequestSuccess() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.AlertDialog)
        dialogBuilder.setMessage(R.string.installer_x_series_request_success_dialog_message.getText())
        dialogBuilder.setNegativeButton(android.R.string.cancel, null)
        dialogBuilder.setPositiveButton(android.R.string.ok, null)
        dialogBuilder.setTitle(R.string.installer_x_series_request_success_dialog_title.getText())
        dialogBuilder.show()
    }

    /**
     * These are the extra keys that the variant list uses when it starts this screen.
     */
    companion object {
        const val MODEL_KEY = "model"
        const val VARIANT_OPTIONS_KEY = "variant"
    }
}
