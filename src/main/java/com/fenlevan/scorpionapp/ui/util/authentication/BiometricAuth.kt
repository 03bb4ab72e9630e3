/*
 * Shows the system biometric prompt, limited to strong biometrics, and reports the outcome through
 * two callbacks. `isAvailable` is the check to make before prompting. Each `authenticate` call
 * builds a new executor, prompt and prompt info, replacing the previous fields. Callbacks run on
 * the main thread through the main executor. The context must resolve to a FragmentActivity, or
 * the cast throws.
 */
package com.fenlevan.scorpionapp.ui.util.authentication

import android.content.Context

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.fenlevan.scorpionapp.R
import com.melratec.utils.activity
import com.melratec.utils.text

import java.util.concurrent.Executor

class BiometricAuth(val context: Context) {

    companion object {

        /**
         * True only when strong biometrics can authenticate, as the prompt does not allow the device
         * credential.
         */
        fun isAvailable(context: Context): Boolean {
            BiometricManager.from(context).apply {
                if (canAuthenticate(BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS)
                    return true
            }
            return false
        }
    }

    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    /**
     * onError fires for every authentication error, including the user tapping the negative
     * button. Failed but retryable attempts are not overridden, so neither callback runs for them
     * and the prompt stays open.
     */
    fun authenticate(onSuccess: () -> Unit, onError: () -> Unit) {
        executor = ContextCompat.getMainExecutor(context)

        biometricPrompt = BiometricPrompt(context.activity!! as FragmentActivity, executor,
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        onError()
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)
                        onSuccess()
                    }
                })

        // The negative button text is required when the device credential is not allowed, or
        // build() throws.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(R.string.fingerprint_sign_in.text)
                .setSubtitle(R.string.fingerprint_subtitle.text)
                .setNegativeButtonText(R.string.fingerprint_cancel.text)
                .build()

        biometricPrompt.authenticate(promptInfo)
    }
}
