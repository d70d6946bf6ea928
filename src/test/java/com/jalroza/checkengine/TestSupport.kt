/*
 * Shared test helpers: a rule that clears leftover static singletons, and a wait for text to
 * appear on screen or leave it. The wait fails once 10 seconds pass without the expected state.
 */
package com.jalroza.checkengine

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource

// Singletons outlive each test's Application: AppDatabase's and the factory that gives ServiceViewModel its
// Application. Forget both before the activity starts.
class FreshApp : ExternalResource() {
    /**
     * Reads a private static field by reflection, sets it to null and returns the old value, which
     * may itself be null.
     */
    private fun forget(owner: Class<*>, name: String) =
        owner.getDeclaredField(name).apply { isAccessible = true }.run { get(null).also { set(null, null) } }

    /**
     * The old database is closed before being dropped, so its connection does not stay open; a
     * null instance is skipped.
     */
    override fun before() {
        (forget(AppDatabase::class.java, "INSTANCE") as AppDatabase?)?.close()
        forget(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance")
    }
}

// Room writes on Dispatchers.IO: wait until the text shows (or, with present = false, is gone).
fun ComposeTestRule.waitForText(text: String, present: Boolean = true, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() == present }
