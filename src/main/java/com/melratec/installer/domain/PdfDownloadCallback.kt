/*
 * An OkHttp callback. A successful response's body is streamed into cacheDir/document.pdf, then
 * result gets the file's URI on the main thread. A failed call or a non-success status shows a
 * generic error instead.
 */
package com.melratec.installer.domain

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.melratec.utils.views.DropdownToast
import java.io.File
import java.io.IOException
import java.net.URI
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/** Writes the downloaded document to the app's cache and hands its URI to result on the main thread. */
class PdfDownloadCallback(private val result: (URI) -> Unit, private val context: Context) : Callback {
    /**
     * OkHttp runs the callbacks off the main thread, so both result and the toast are posted
     * through this handler.
     */
    private val main = Handler(Looper.getMainLooper())

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // A non-success status is routed to onFailure with the response's message.
            if (!it.isSuccessful) return onFailure(call, IOException(it.message))
            // The name is fixed, so each download overwrites the last one.
            val file = File(context.cacheDir, "document.pdf")
            file.outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
            main.post { result(file.toURI()) }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        main.post { DropdownToast.showGenericError() }
    }
}
