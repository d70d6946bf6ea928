/*
 * Entry activity that applies the app theme and then shows MainScreen inside MyTheme as Compose
 * content.
 */
package com.jalroza.checkengine

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // تغییر تم به پوسته کلی برنامه
        setTheme(R.style.Theme_CheckEngine)
        // setTheme comes before super.onCreate so the theme is in place before the window is set
        // up.
        super.onCreate(savedInstanceState)

        setContent {
            MyTheme {
                MainScreen()
            }
        }
    }
}
