/*
 * Draws the whole app in one composable: a car summary, every category with its service items and
 * last record, and an editable guide of suggested intervals, all read from ServiceViewModel flows.
 * Every form, menu and timeline is a composable lambda put into the single dialog state and drawn
 * at the end, so opening one replaces any other. Form fields are MutableState<String> objects made
 * in a click handler and captured by that lambda, so they live exactly as long as the dialog.
 * Saves go straight to view-model calls, and the flows then redraw the screen.
 */
package com.jalroza.checkengine

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Applies MaterialTheme with its default colours, typography and shapes around the given content.
 */
@Composable
fun MyTheme(content: @Composable () -> Unit) = MaterialTheme(content = content)

/**
 * Shared by the add-item and edit-item forms; the guide form uses only the second label, through
 * drop(1).
 */
private val itemLabels = listOf("نام سرویس", "دوره (کیلومتر)")

/**
 * Makes one text state per argument: null gives an empty string and anything else its toString, so
 * states(5000) holds "5000". Nothing is remembered, and here it is called only from click
 * handlers, so each opened form gets a fresh set.
 */
private fun states(vararg init: Any?) = init.map { mutableStateOf(it?.toString() ?: "") }

/**
 * True for any text toIntOrNull accepts, such as "12000" or "-5". Blank text, decimals and numbers
 * past the Int range fail, which keeps the later toInt() calls from throwing.
 */
private fun String.isNum() = toIntOrNull() != null

/**
 * Draws one single-line field per label, in order, and writes edits back into the matching state;
 * zip drops any values past the last label.
 */
@Composable
private fun Fields(labels: List<String>, values: List<MutableState<String>>) = labels.zip(values).forEach { (label, value) ->
    OutlinedTextField(value.value, { value.value = it }, label = { Text(label) }, singleLine = true)
}

// The app's one screen: the car, the categories with their items, and the mechanic's guide; forms open as dialogs.
@Composable
fun MainScreen(vm: ServiceViewModel = viewModel()) {
    // Until the flows emit, the screen draws with empty lists and a null profile, and the null
    // profile shows the prompt to enter car details.
    val categories by vm.categories.collectAsState(emptyList())
    val dashboard by vm.dashboardData.collectAsState(emptyList())
    val profile by vm.carProfile.collectAsState(null)
    // Holds at most one open dialog as a composable lambda; assigning it replaces the current one,
    // and null closes it.
    var dialog by remember { mutableStateOf<(@Composable () -> Unit)?>(null) }
    // Bumped after a guide interval is saved, so key() rebuilds the guide rows and
    // getGuideInterval is read again.
    var guideVersion by remember { mutableIntStateOf(0) }
    // URI of the photo shown full screen: non-null opens the zoom dialog at the end of the screen.
    // It is also handed to TimelineItemContent for the timeline rows.
    val zoom = remember { mutableStateOf<Any?>(null) }
    // Slot for the state that the next picked image goes into. The launcher callback is registered
    // once, so each form puts its own photo state into slot 0 before launching; the remembered
    // array keeps that slot across recompositions.
    val photoTarget = remember { arrayOf(mutableStateOf("")) }
    // GetContent gives a null URI when the pick is cancelled, which leaves the photo unchanged;
    // otherwise the URI is stored as a string.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { photoTarget[0].value = it.toString() }
    }

    // Fields come first, then any extra content, then the optional photo button and preview.
    // valid() runs during composition and reads the field states, so the save button turns on and
    // off as the user types. save() runs before the dialog is cleared.
    fun form(title: String, labels: List<String>, values: List<MutableState<String>>, valid: () -> Boolean,
             photo: MutableState<String>? = null, extra: @Composable () -> Unit = {}, save: () -> Unit) {
        dialog = {
            AlertDialog(
                onDismissRequest = { dialog = null },
                title = { Text(title) },
                text = {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        Fields(labels, values)
                        extra()
                        photo?.let {
                            // Points the picker callback at this form's photo state before
                            // launching it with an image-only MIME filter.
                            TextButton({ photoTarget[0] = it; picker.launch("image/*") }) { Text("انتخاب عکس") }
                            // A 96 dp preview that stays empty until a readable image is picked.
                            UriImage(it.value, Modifier.size(96.dp))
                        }
                    }
                },
                confirmButton = { Button({ save(); dialog = null }, enabled = valid()) { Text("ذخیره") } },
                dismissButton = { TextButton({ dialog = null }) { Text("انصراف") } }
            )
        }
    }

    // Each button clears the dialog before running its action. An action that opens a form
    // therefore sets its new dialog after the clear and is not wiped by it.
    fun menu(title: String, vararg actions: Pair<String, () -> Unit>) {
        dialog = {
            AlertDialog({ dialog = null }, confirmButton = {}, title = { Text(title) }, text = {
                Column { actions.forEach { (label, action) -> TextButton({ dialog = null; action() }) { Text(label) } } }
            })
        }
    }

    // Fills the car form from the profile as it is at click time, or with blanks when there is
    // none. The colour is shown as eight uppercase hex digits, so 0xFFFFFFFF appears as
    // "FFFFFFFF"; with no profile a fixed default colour is used.
    fun editProfile() {
        val p = profile
        val v = states(p?.name, p?.model, p?.year, p?.platePart1, p?.plateLetter, p?.platePart2, p?.plateIran,
            "%08X".format(p?.colorHex ?: 0xFF9E9E9E), p?.carType)
        val photo = mutableStateOf(p?.imageUri ?: "")
        // Save needs a non-blank name (v[0]) and a colour (v[7]) that parses as a base-16 Long:
        // "FFFFFFFF" passes, while a word does not.
        form("مشخصات خودرو", listOf("نام", "مدل", "سال ساخت", "پلاک: دو رقم", "پلاک: حرف", "پلاک: سه رقم", "پلاک: ایران",
            "رنگ (ARGB هگز)", "نوع خودرو"), v, { v[0].value.isNotBlank() && v[7].value.toLongOrNull(16) != null }, photo) {
            // Builds a fresh CarProfile from the nine fields in label order; the colour is parsed
            // from hex again, and a blank photo becomes null.
            vm.saveCarProfile(CarProfile(name = v[0].value, model = v[1].value, year = v[2].value, platePart1 = v[3].value,
                plateLetter = v[4].value, platePart2 = v[5].value, plateIran = v[6].value, colorHex = v[7].value.toLong(16),
                carType = v[8].value, imageUri = photo.value.ifBlank { null }))
        }
    }

    // With no category it adds a new one by name; otherwise it renames a copy of the given
    // category and keeps its other fields.
    fun editCategory(cat: Category?) {
        val (name) = states(cat?.name)
        form(if (cat == null) "دسته‌بندی جدید" else "تغییر نام", listOf("نام دسته‌بندی"), listOf(name), { name.value.isNotBlank() }) {
            if (cat == null) vm.addCategory(name.value) else vm.updateCategory(cat.copy(name = name.value))
        }
    }

    // The states hold name, interval, current km, price and date, with the date prefilled from
    // PersianHelper.getTodayPersian(). Only the first two are always shown. The last three appear
    // while the initial-record box is ticked, and only then must the current km be numeric.
    fun addItem(cat: Category) {
        val v = states("", "", "", "", PersianHelper.getTodayPersian())
        val initial = mutableStateOf(false)
        form("سرویس جدید: ${cat.name}", itemLabels, v.take(2),
            { v[0].value.isNotBlank() && v[1].value.isNum() && (!initial.value || v[2].value.isNum()) }, extra = {
                ServiceGuideData.suggestions.filter { it.first == cat.id }.forEach { (_, name, km) ->
                    val interval = vm.getGuideInterval(name, km)
                    // Fills the name and the interval that getGuideInterval returns for this
                    // suggestion's name and km.
                    TextButton({ v[0].value = name; v[1].value = interval.toString() }) { Text("$name ($interval)") }
                }
                Row(Modifier.toggleable(initial.value) { initial.value = it }) {
                    // The checkbox has no handler of its own. The toggleable row takes the tap, so
                    // tapping the label toggles it as well.
                    Checkbox(initial.value, null)
                    Text("ثبت سرویس اولیه")
                }
                if (initial.value) Fields(listOf("کیلومتر فعلی", "هزینه", "تاریخ"), v.drop(2))
            }) {
            // With no initial record, current km falls back to 0. A blank or non-numeric price
            // becomes 0 in every case.
            vm.addItemWithInitialHistory(cat.id, v[0].value, v[1].value.toInt(), initial.value, v[2].value.toIntOrNull() ?: 0,
                v[3].value.toLongOrNull() ?: 0, v[4].value)
        }
    }

    fun editItem(item: ServiceItem) {
        val (name, interval) = states(item.name, item.intervalKm)
        // Only the name and interval change, on a copy of the item; records already saved keep
        // their stored next-due km.
        form("ویرایش سرویس", itemLabels, listOf(name, interval), { name.value.isNotBlank() && interval.value.isNum() }) {
            vm.updateItem(item.copy(name = name.value, intervalKm = interval.value.toInt()))
        }
    }

    // The states hold current km, next-due km, price, shop, mechanic, address and date. The effect
    // is keyed to the current-km text. Whenever that text becomes a number, next due is set to it
    // plus the item's interval, so 30000 with a 20000 interval gives 50000. A next-due value typed
    // by hand stays until current km changes again, and the first run, with an empty km, does
    // nothing.
    fun recordService(item: ServiceItem) {
        val v = states("", "", "", "", "", "", PersianHelper.getTodayPersian())
        val photo = mutableStateOf("")
        form("ثبت سرویس: ${item.name}", listOf("کیلومتر فعلی", "کیلومتر سرویس بعدی", "هزینه", "تعمیرگاه", "تعمیرکار", "آدرس", "تاریخ"),
            v, { v[0].value.isNum() && v[1].value.isNum() }, photo, extra = {
                LaunchedEffect(v[0].value) { v[0].value.toIntOrNull()?.let { v[1].value = (it + item.intervalKm).toString() } }
            }) {
            // Both km fields passed validation, so toInt() cannot throw. A blank price becomes 0
            // and a blank photo null.
            vm.confirmService(item.id, v[0].value.toInt(), v[1].value.toInt(), v[2].value.toLongOrNull() ?: 0, v[3].value,
                v[4].value, v[5].value, photo.value.ifBlank { null }, v[6].value)
        }
    }

    fun timeline(item: ServiceItem) {
        dialog = {
            Dialog({ dialog = null }) {
                Surface(shape = MaterialTheme.shapes.medium) {
                    // Read inside the dialog content from the dashboard state, so a record saved
                    // while the dialog is open also appears. Descending id puts the higher-id
                    // record first.
                    val list = dashboard.find { it.item.id == item.id }?.history.orEmpty().sortedByDescending { it.id }
                    // The cap gives the lazy list a bounded height inside the dialog.
                    LazyColumn(Modifier.heightIn(max = 480.dp)) {
                        items(list.size, contentType = TimelineItemContentType({ it.photoUri != null }, list)) {
                            TimelineItemContent(list, zoom)(this, it)
                        }
                    }
                }
            }
        }
    }

    // The whole screen scrolls as one column, so categories and items are drawn in plain loops
    // rather than a lazy list.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        val p = profile
        if (p == null) Text("مشخصات خودرو را وارد کنید") else {
            UriImage(p.imageUri, Modifier.size(120.dp))
            Text(p.name, style = MaterialTheme.typography.titleLarge)
            Text("${p.model} - ${p.year} - ${p.carType}")
            Text("پلاک: ${p.platePart1} ${p.plateLetter} ${p.platePart2} ایران ${p.plateIran}")
            // Colour swatch drawn from the stored ARGB value, with a grey border around it.
            Box(Modifier.size(48.dp, 16.dp).background(Color(p.colorHex)).border(1.dp, Color.Gray))
        }
        Button({ editProfile() }) { Text("مشخصات خودرو") }

        Text("دسته‌بندی‌ها", Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleLarge)
        Button({ editCategory(null) }) { Text("افزودن دسته‌بندی") }
        categories.forEach { cat ->
            Text(cat.name, Modifier.fillMaxWidth().clickable {
                // Delete calls the view model at once, with no confirmation step.
                menu(cat.name, "افزودن سرویس" to { addItem(cat) }, "تغییر نام" to { editCategory(cat) }, "حذف" to { vm.deleteCategory(cat) })
            }.padding(vertical = 8.dp), style = MaterialTheme.typography.titleMedium)
            // Each dashboard entry pairs an item with its history. Entries are grouped under the
            // category whose id matches, and the last record is the one with the highest id.
            dashboard.filter { it.item.categoryId == cat.id }.forEach { (item, history) ->
                val last = history.maxByOrNull { it.id }
                Column(Modifier.fillMaxWidth().clickable {
                    menu(item.name, "ثبت سرویس" to { recordService(item) }, "تاریخچه" to { timeline(item) },
                        "ویرایش" to { editItem(item) }, "حذف" to { vm.deleteItem(item) })
                }.padding(start = 16.dp, bottom = 8.dp)) {
                    Text("${item.name} (هر ${item.intervalKm} کیلومتر)")
                    // Shows the km, date and next-due km stored in that record, not values worked
                    // out again from the current interval.
                    Text(if (last == null) "هنوز سرویسی ثبت نشده" else
                        "آخرین سرویس: ${last.serviceKm} کیلومتر، ${last.date} - سرویس بعدی: ${last.nextDueKm} کیلومتر")
                }
            }
        }

        Text("راهنمای تعمیرکار", Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleLarge)
        key(guideVersion) {
            ServiceGuideData.suggestions.forEach { (_, name, km) ->
                val interval = vm.getGuideInterval(name, km)
                Text("$name: $interval کیلومتر", Modifier.fillMaxWidth().clickable {
                    // Opens a one-field form that has only the interval label, prefilled with the
                    // current value as text.
                    val (value) = states(interval)
                    form(name, itemLabels.drop(1), listOf(value), { value.value.isNum() }) {
                        vm.saveGuideInterval(name, value.value.toInt())
                        guideVersion++
                    }
                }.padding(vertical = 4.dp))
            }
        }
    }

    // The dialog is drawn after the column, so it overlays the screen. The zoom comes after it, so
    // a photo opened from the timeline sits on top of that dialog.
    dialog?.invoke()
    // Turning off the platform width lets the image fill the screen, and tapping it clears zoom,
    // which closes the dialog.
    zoom.value?.let { uri ->
        Dialog({ zoom.value = null }, DialogProperties(usePlatformDefaultWidth = false)) {
            UriImage(uri.toString(), Modifier.fillMaxSize().clickable { zoom.value = null })
        }
    }
}
