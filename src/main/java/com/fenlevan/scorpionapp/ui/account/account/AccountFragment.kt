/*
 * Account settings screen that shows the user's profile and preferences and hands most user
 * actions to an AccountPresenter. onViewCreated builds the presenter and wires every widget:
 * toggles and the timezone and map rows report to the presenter, lock-on-exit writes straight to
 * the shared settings, and the other rows open activities. The presenter calls back through the
 * View methods to fill fields, show loading, open the map dialog or start timezone selection. A
 * timezone pick goes from openTimezoneScreen through startActivityForResult, returns in
 * onActivityResult and is passed to presenter.selectedTimezone.
 */
package com.fenlevan.scorpionapp.ui.account.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.interfaces.AccountHolder
import com.fenlevan.scorpionapp.data.models.User
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.account.crashinfo.CrashDetectionInfoActivity
import com.fenlevan.scorpionapp.ui.account.info.InfoActivity
import com.fenlevan.scorpionapp.ui.account.medicalinfo.MedicalInfoActivity
import com.fenlevan.scorpionapp.ui.account.privacy.PolicyActivity
import com.fenlevan.scorpionapp.ui.account.selecttimezone.SelectTimezoneActivity
import com.fenlevan.scorpionapp.ui.login.pin.PINActivity
import com.fenlevan.scorpionapp.ui.payments.SubscriptionsActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.melratec.utils.setVisible
import com.melratec.utils.views.LoadingView

import kotlinx.android.synthetic.main.account.*

import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class AccountFragment : BaseDrawerFragment(), AccountContract.View {

    private lateinit var loadingView: LoadingView
    private lateinit var presenter: AccountPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingView = LoadingView(activity!!)
        // The presenter gets map style names already resolved from resource ids into localized
        // strings. The lambda returns true only while this fragment still has a view.
        presenter = AccountPresenter(this, Injector.getInstance().settings.mapStyles.map { getString(it) }) { this.view != null }

        // Profile fields cannot take focus, so they display data without opening the keyboard.
        name.isFocusable = false
        email.isFocusable = false
        phone.isFocusable = false

        pushNotifications.setOnCheckedChangeListener({ _, isChecked ->
            presenter.changedAlerts(isChecked)
        })

        // Checked means miles and unchecked means kilometres; showUser applies the same mapping in
        // reverse.
        units.setOnCheckedChangeListener { _, isChecked ->
            presenter.changedUnits(if (isChecked) User.DistanceUnits.MILES else User.DistanceUnits.KMS)
        }

        // This preference skips the presenter and is saved directly in settings; showUser reads it
        // back from there.
        lockOnExit.setOnCheckedChangeListener { _, isChecked ->
            Injector.getInstance().settings.lockOnExit = isChecked
        }

        timezone.setOnClickListener {
            presenter.timezonePressed()
        }

        setPin.setOnClickListener { startActivity<PINActivity>(Pair(PINActivity.SET_PIN, true)) }
        setPassword.setOnClickListener { }

        subscriptions.setOnClickListener {
            startActivity<SubscriptionsActivity>()
        }

        terms.setOnClickListener {
            startActivity<InfoActivity>(Pair("type", "terms"))
        }

        mapType.setOnClickListener {
            presenter.mapTypePressed()
        }

        updateMedicalInfo.setOnClickListener {
            startActivity<MedicalInfoActivity>()
        }

        information.setOnClickListener {
            startActivity<CrashDetectionInfoActivity>()
        }

        faqs.setOnClickListener {
            startActivity<InfoActivity>(Pair("type", "crash_faq"))
        }

        crashTOs.setOnClickListener {
            startActivity<InfoActivity>(Pair("type", "crash_tos"))
        }

        privacy.setOnClickListener {
            startActivity<PolicyActivity>(Pair("policyType", "privacy"))
        }

        crashSettingsContainer.setVisible(true)
    }

    override fun reloadView() {
        super.reloadView()
        // Each reload asks the presenter to fetch the user again, so the fields are refreshed
        // after returning to this screen.
        presenter.refreshUser()
    }

    override fun toolbar(): CustomToolbar = if (Injector.getInstance().settings.isDriverMode) {
        CustomToolbar(activity as AppCompatActivity, super.getTitle())
    } else {
        CustomToolbar(activity as AppCompatActivity, super.getTitle())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only a timezone pick confirmed with RESULT_OK is handled. The chosen value comes from
        // the "result" extra, and null data is ignored.
        if (requestCode == SELECT_TIMEZONE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            data?.let {
                presenter.selectedTimezone(it.getStringExtra("result"))
            }
        }
    }

    override fun showShowSpeedOption(value: Boolean) {
        // The container is made visible whatever value is passed; value only sets the check state.
        showSpeedContainer.setVisible(true)
        showSpeed.isChecked = value

        // The listener is attached after isChecked is set, so the initial value is not sent back
        // to the presenter as a user change.
        showSpeed.setOnCheckedChangeListener { _, isChecked ->
            presenter.selectedShowSpeedOnMap(isChecked)
        }
    }

    override fun showUser(user: AccountHolder) {
        name.setText("${user.firstName} ${user.lastName}")
        email.setText(user.email)
        phone.setText(user.mobilePhone)
        // The units listener is already attached, so if this assignment changes the check state,
        // the presenter receives changedUnits.
        units.isChecked = user.distanceUnits == User.DistanceUnits.MILES
        timezone.text = user.timezone
        lockOnExit.isChecked = Injector.getInstance().settings.lockOnExit
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            loadingView.show()
        } else {
            loadingView.hide()
        }
    }

    override fun showTimezone(timezone: String) {
        this.timezone.text = timezone
    }

    override fun showAlerts(checked: Boolean) {
        pushNotifications.isChecked = checked
    }

    override fun disableTimezone() {
        // Only the text turns gray; the click listener set in onViewCreated stays attached.
        timezone.setTextColor(ContextCompat.getColor(activity!!, R.color.theme_text_gray))
    }

    override fun openMapSelection(selected: Int, mapTypes: List<String>) {
        with(AlertDialog.Builder(activity!!, R.style.AlertDialog)) {

            // selected is the index shown as checked. Tapping an item sends its index to the
            // presenter at once. OK and Cancel have no listeners and only close the dialog, so
            // Cancel does not undo a pick.
            setSingleChoiceItems(mapTypes.toTypedArray(), selected) { _, i ->
                presenter.selectedMapType(i)
            }

            setNegativeButton(getString(android.R.string.cancel), null)
            setPositiveButton(getString(android.R.string.ok), null)
            setTitle(getString(R.string.account_map_type))
            show()
        }
    }

    override fun setMapType(type: String) {
        selectedMapType.text = type
    }

    override fun openTimezoneScreen() {
        startActivityForResult<SelectTimezoneActivity>(SELECT_TIMEZONE_RESULT_CODE)
    }


    companion object {
        /**
         * Request code that marks a result as coming from SelectTimezoneActivity when
         * onActivityResult matches it.
         */
        private const val  SELECT_TIMEZONE_RESULT_CODE = 0
    }
}
