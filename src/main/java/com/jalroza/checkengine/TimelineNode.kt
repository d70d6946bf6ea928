/*
 * Draws what the service timeline and the forms display. TimelineNode lists one record's date, km,
 * next due and price, adds shop, mechanic and address lines only when they are set, and passes its
 * thumbnail tap to onZoomClick. TimelineZoomCallback is such a callback: it writes the URI into a
 * state that another composable reads. UriImage turns a URI string into a bitmap and serves
 * previews, thumbnails and the zoom.
 */
package com.jalroza.checkengine

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

// Called by a timeline row with its photo; the zoomed photo shows while zoomImageUri holds it.
class TimelineZoomCallback(private val zoomImageUri: MutableState<Any?>) : (Any?) -> Unit {
    /**
     * Storing null closes the zoom; any other value opens it.
     */
    override operator fun invoke(uri: Any?) {
        zoomImageUri.value = uri
    }
}

// One service record of the timeline.
@Composable
fun TimelineNode(history: ServiceHistory, onZoomClick: (Any?) -> Unit) {
    Column(Modifier.padding(8.dp)) {
        Text("${history.date} - ${history.serviceKm} کیلومتر")
        Text("سرویس بعدی: ${history.nextDueKm} کیلومتر")
        Text("هزینه: ${history.price}")
        listOf("تعمیرگاه" to history.shopName, "تعمیرکار" to history.operatorName, "آدرس" to history.address)
            .forEach { (label, value) -> if (!value.isNullOrBlank()) Text("$label: $value") }
        // The thumbnail passes its own URI string to onZoomClick.
        history.photoUri?.let { UriImage(it, Modifier.size(64.dp).clickable { onZoomClick(it) }) }
    }
}

// A picked photo (its URI string), decoded by the platform; nothing shows without one or if it can't be read.
@Composable
fun UriImage(uri: String?, modifier: Modifier) {
    val context = LocalContext.current
    // Decoded once per URI string: recomposition reuses the bitmap, and a new string decodes
    // again.
    val bitmap = remember(uri) {
        if (uri.isNullOrBlank()) null
        else runCatching { context.contentResolver.openInputStream(Uri.parse(uri))?.use(BitmapFactory::decodeStream) }.getOrNull()
    }
    // Every image carries the content description "عکس", which the tests use to count images.
    if (bitmap != null) Image(bitmap.asImageBitmap(), "عکس", modifier)
}
