/*
 * Shows a loading spinner and asks the repository to download the PDF whose address is in the
 * "url" extra. It treats the returned value as a file path, wraps it in a content URI from the
 * FileProvider authority and opens it in any PDF viewer with read permission granted, then closes
 * itself.
 */
package com.melratec.installer.series.x

import android.content.Intent
import android.os.Bundle
import androidx.core.content.FileProvider
import com.melratec.installer.BaseActivity
import com.melratec.installer.R
import com.melratec.installer.domain.InstallerXSeriesRepository
import com.melratec.utils.getText
import com.melratec.utils.views.LoadingView
import java.io.File

/** Downloads the document at "url" and hands it to the device's PDF viewer. */
class InstallerSeriesXDocViewerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = R.string.installer_x_series_document.getText()
        LoadingView(this).show()
        // A missing "url" extra throws here. The callback's value is used as a file path, not as a
        // URI.
        InstallerXSeriesRepository.downloadPdf(this, intent.getStringExtra("url")!!) { uri ->
            val file = FileProvider.getUriForFile(this, "com.fenlevan.scorpionapp.fileprovider", File(uri))
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            // After finish, going back from the viewer does not return to this screen.
            finish()
        }
    }
}
