package com.melratec.installer.home

import android.os.Bundle
import android.widget.Button
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.diagnosis.InstallerDiagnosisActivity
import com.melratec.installer.series.x.InstallerSeriesXVehicleTypeListActivity
import org.jetbrains.anko.startActivity

class InstallerHomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.installer_home)
        findViewById<Button>(R.id.diagnosis).setOnClickListener { startActivity<InstallerDiagnosisActivity>() }
        findViewById<Button>(R.id.xSeries).setOnClickListener { startActivity<InstallerSeriesXVehicleTypeListActivity>() }
    }
}
