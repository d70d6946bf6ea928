package com.jalroza.checkengine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Renders one timeline entry; the zoom callback is created once and remembered across recompositions.
class TimelineItemContent(
    private val items: List<ServiceHistory>,
    private val zoomImageUri: MutableState<Any?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // With no keys, the callback keeps the first zoomImageUri state it captured, even if a
        // different state is passed later.
        val onZoomClick = remember { TimelineZoomCallback(zoomImageUri) }
        TimelineNode(items[index], onZoomClick)
    }
}
