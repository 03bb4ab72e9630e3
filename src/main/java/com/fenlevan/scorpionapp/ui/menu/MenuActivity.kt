package com.fenlevan.scorpionapp.ui.menu

import androidx.appcompat.app.AppCompatActivity

// TODO(menu issue): the home drawer
class MenuActivity : AppCompatActivity()
