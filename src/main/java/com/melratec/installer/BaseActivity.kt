package com.melratec.installer

import androidx.appcompat.app.AppCompatActivity

/** The installer's screens: AppCompat activities with the theme's action bar. */
abstract class BaseActivity : AppCompatActivity()
