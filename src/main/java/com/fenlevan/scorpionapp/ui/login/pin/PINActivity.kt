package com.fenlevan.scorpionapp.ui.login.pin

import androidx.appcompat.app.AppCompatActivity

// TODO(PIN issue): the PIN screen
class PINActivity : AppCompatActivity()
