/*
 * Starts the app under Robolectric with native graphics and waits for the last default category.
 * It then prints the semantics tree and writes a screenshot of the root to target/app.png.
 */
package com.jalroza.checkengine

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The start, not a test (surefire's default includes skip it): `mvn -q test -Dtest=RunApp`.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun run() {
        rule.waitForText("کارواش و زیبایی")
        println(rule.onRoot().printToString())
        // Renders the root node into a bitmap, which is saved as a PNG at full quality.
        val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
        File("target/app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/app.png (${bitmap.width}x${bitmap.height})")
    }
}
