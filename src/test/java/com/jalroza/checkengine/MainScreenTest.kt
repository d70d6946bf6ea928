/*
 * Drives MainActivity under Robolectric by finding on-screen text and typing into fields by their
 * labels, then checks what the screen and the database show. The FreshApp rule runs before the
 * activity rule, so leftover singletons are dropped before launch. Each test starts only after the
 * default categories have loaded, and each click first waits for its text. Photo picks are faked
 * by serving a small PNG for a content URI and answering the activity-result request.
 */
package com.jalroza.checkengine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    /**
     * Order 0 runs before order 1, so the singletons are reset before the activity launches.
     */
    @get:Rule(order = 0) val freshApp = FreshApp()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The same value the forms prefill as the date, so the tests can compare it with what the
     * screen shows.
     */
    private val today = PersianHelper.getTodayPersian()
    private val save = "ذخیره"
    private val interval = "دوره (کیلومتر)"

    // Waits for the text first, as Room writes on Dispatchers.IO. Dialog buttons have no scroll parent to scroll in.
    private fun click(text: String) = shows(text).let { rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick() }
    /**
     * Replaces the whole field, so an empty string clears it.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)
    private fun shows(text: String, present: Boolean = true) = rule.waitForText(text, present)
    private fun saveDisabled() = rule.onNodeWithText(save).assertIsNotEnabled()
    /**
     * Every UriImage has this description, so this finds all images on screen.
     */
    private fun photos() = rule.onAllNodesWithContentDescription("عکس")

    private fun pickPhoto() {
        click("انتخاب عکس")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = Uri.parse("content://photos/1")
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(uri) { png.toByteArray().inputStream() }
        val activity = shadowOf(rule.activity)
        val request = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", request.action to request.type)
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Adds an item through its category's menu, then waits for its row, which shows the name and
     * the interval.
     */
    private fun addItem(category: String, name: String, interval: String) {
        click(category); click("افزودن سرویس")
        type("نام سرویس", name); type(this.interval, interval); click(save)
        shows("$name (هر $interval کیلومتر)")
    }

    // The 13 default categories come one insert at a time and push the guide down: wait for the last.
    @Before fun started() = shows("کارواش و زیبایی")

    @Test fun startShowsDefaultCategories() {
        shows("روغن و روانکارها"); shows("مشخصات خودرو را وارد کنید")
    }

    /**
     * Save stays off with no name, and again with a colour that is not hex. After a valid hex
     * colour and a photo, the plate, name, model line and exactly one image appear.
     */
    @Test fun carProfileIsSavedWithPhotoAndNeedsAName() {
        click("مشخصات خودرو")
        saveDisabled()
        type("نام", "سمند"); type("مدل", "LX"); type("سال ساخت", "1398"); type("پلاک: دو رقم", "22")
        type("پلاک: حرف", "ب"); type("پلاک: سه رقم", "365"); type("پلاک: ایران", "11"); type("نوع خودرو", "سواری")
        type("رنگ (ARGB هگز)", "سفید"); saveDisabled()
        type("رنگ (ARGB هگز)", "FFFFFFFF"); pickPhoto(); click(save)
        shows("پلاک: 22 ب 365 ایران 11"); shows("سمند"); shows("LX - 1398 - سواری")
        assertEquals(1, photos().fetchSemanticsNodes().size)
    }

    /**
     * The SQL adds the row counts of both tables, so 0 shows that the delete also removed the item
     * and its record. The check for the old name is an exact-text match, so the new name does not
     * count.
     */
    @Test fun categoriesAreAddedRenamedAndDeletedWithTheirItemsAndHistory() {
        click("افزودن دسته‌بندی"); saveDisabled()
        type("نام دسته‌بندی", "بیمه"); click(save)
        addItem("بیمه", "بیمه بدنه", "20000")
        click("بیمه"); click("تغییر نام"); type("نام دسته‌بندی", "بیمه خودرو"); click(save)
        shows("بیمه خودرو"); shows("بیمه", false)
        click("بیمه بدنه (هر 20000 کیلومتر)"); click("ثبت سرویس"); type("کیلومتر فعلی", "1000"); click(save)
        // 1000 km plus the 20000 interval gives 21000, matched as a substring of the dashboard
        // line.
        rule.waitForText("سرویس بعدی: 21000 کیلومتر", substring = true)
        click("بیمه خودرو"); click("حذف")
        shows("بیمه بدنه (هر 20000 کیلومتر)", false)
        AppDatabase.getDatabase(rule.activity).openHelper.readableDatabase
            .query("SELECT (SELECT COUNT(*) FROM service_items) + (SELECT COUNT(*) FROM service_history)")
            .use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
    }

    /**
     * 12000 plus the suggested 5000 gives 17000. After the interval is changed to 6000, the last
     * line still reads 17000 because the stored record is not recalculated. Clearing the name
     * turns save off.
     */
    @Test fun itemIsAddedFromTheGuideWithAFirstRecordEditedAndDeleted() {
        click("روغن و روانکارها"); click("افزودن سرویس"); click("روغن موتور (5000)"); click("ثبت سرویس اولیه")
        rule.onNodeWithText("تاریخ").assertTextContains(today)
        type("کیلومتر فعلی", "12000"); click(save)
        val last = "آخرین سرویس: 12000 کیلومتر، $today - سرویس بعدی: 17000 کیلومتر"
        shows(last)
        click("روغن موتور (هر 5000 کیلومتر)"); click("ویرایش")
        type(interval, "6000"); type("نام سرویس", ""); saveDisabled()
        type("نام سرویس", "روغن"); click(save)
        click("روغن (هر 6000 کیلومتر)"); shows(last); click("حذف")
        shows("روغن (هر 6000 کیلومتر)", false)
    }

    /**
     * Saving 40000 for a guide row changes both the row and the interval that the suggestion
     * button fills in.
     */
    @Test fun guideIntervalIsSavedAndBecomesTheDefault() {
        click("شمع موتور: 30000 کیلومتر"); type(interval, "40000"); click(save)
        shows("شمع موتور: 40000 کیلومتر")
        click("موتور و سوخت‌رسانی"); click("افزودن سرویس"); click("شمع موتور (40000)")
        rule.onNodeWithText(interval).assertTextContains("40000")
    }

    /**
     * The first record replaces the computed 50000 with 48000, and the second uses 50000 + 20000 =
     * 70000. The other item keeps its no-record line. In the timeline the newer record sits
     * higher. Tapping the thumbnail adds the zoomed image (2 images), and tapping that image
     * closes it (1 image).
     */
    @Test fun recordedServicesShowOnTheDashboardAndTimelineWithZoom() {
        val item = "فیلتر بنزین (هر 20000 کیلومتر)"
        addItem("فیلترها", "فیلتر هوا", "10000")
        addItem("فیلترها", "فیلتر بنزین", "20000")
        click(item); click("ثبت سرویس"); saveDisabled()
        type("کیلومتر فعلی", "30000")
        rule.onNodeWithText("کیلومتر سرویس بعدی").assertTextContains("50000")
        type("کیلومتر سرویس بعدی", "48000"); type("هزینه", "900"); type("تعمیرگاه", "اتو رضا"); click(save)
        rule.waitForText("سرویس بعدی: 48000 کیلومتر", substring = true)
        click(item); click("ثبت سرویس")
        type("کیلومتر فعلی", "50000"); type("تعمیرکار", "علی"); type("آدرس", "تهران"); pickPhoto(); click(save)
        shows("آخرین سرویس: 50000 کیلومتر، $today - سرویس بعدی: 70000 کیلومتر"); shows("هنوز سرویسی ثبت نشده")

        click(item); click("تاریخچه")
        val top = { text: String -> rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y }
        assertTrue(top("$today - 50000 کیلومتر") < top("$today - 30000 کیلومتر"))
        listOf("هزینه: 900", "تعمیرگاه: اتو رضا", "تعمیرکار: علی", "آدرس: تهران").forEach(::shows)
        photos()[0].performClick()
        assertEquals(2, photos().fetchSemanticsNodes().size)
        photos()[1].performClick()
        assertEquals(1, photos().fetchSemanticsNodes().size)
    }
}
