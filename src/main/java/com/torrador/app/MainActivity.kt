/*
 * Hosts the Compose UI in one activity, drawn edge to edge, with TradixApp as root content.
 */
package com.torrador.app

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so content lays out behind system bars.
        enableEdgeToEdge()
        setContent {
            TradixApp()
        }
    }
}
