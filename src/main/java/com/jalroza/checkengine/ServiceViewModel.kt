package com.jalroza.checkengine

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class ServiceViewModel(application: Application) : AndroidViewModel(application) {

    // دسترسی به Dao (مخزن)
    private val dao = AppDatabase.getDatabase(application).serviceDao()

    // --- جریان‌های داده (Flows) برای دریافت اطلاعات همزمان ---
    val categories: Flow<List<Category>> = dao.getAllCategories()
    val dashboardData: Flow<List<DashboardItem>> = dao.getDashboardData()
    val carProfile: Flow<CarProfile?> = dao.getCarProfile()

    // Preference برای ذخیره راهنمای سفارشی تعمیرکار
    private val prefs = application.getSharedPreferences("guide_prefs", Context.MODE_PRIVATE)

    // --- مدیریت دسته‌بندی‌ها ---
    fun addCategory(name: String) = viewModelScope.launch {
        dao.insertCategory(Category(name = name))
    }

    fun deleteCategory(cat: Category) = viewModelScope.launch {
        dao.deleteCategory(cat)
    }

    fun updateCategory(cat: Category) = viewModelScope.launch {
        dao.insertCategory(cat)
    }

    // --- مدیریت آیتم‌ها ---

    // افزودن آیتم جدید همراه با ثبت تعویض اولیه (در صورت نیاز)
    fun addItemWithInitialHistory(catId: Int, name: String, interval: Int, hasInitialRecord: Boolean, currentKm: Int, price: Long, date: String) = viewModelScope.launch {
        // The item is inserted first because its returned row id becomes the history's itemId. The
        // id comes back as a Long and is narrowed with toInt().
        val newItemId = dao.insertItem(ServiceItem(categoryId = catId, name = name, intervalKm = interval))
        if (hasInitialRecord) {
            // The first due point is currentKm plus interval, so 12000 km with a 5000 interval
            // gives 15000. When hasInitialRecord is false, currentKm, price and date are ignored.
            val history = ServiceHistory(
                itemId = newItemId.toInt(),
                serviceKm = currentKm,
                nextDueKm = currentKm + interval,
                date = date,
                price = price,
                operatorName = "\u06a9\u0627\u0631\u0628\u0631",
                shopName = "\u062b\u0628\u062a \u0627\u0648\u0644\u06cc\u0647"
            )
            dao.insertHistory(history)
        }
    }

    fun updateItem(item: ServiceItem) = viewModelScope.launch {
        dao.insertItem(item)
    }

    fun deleteItem(item: ServiceItem) = viewModelScope.launch {
        dao.deleteItem(item)
    }

    // --- بخش راهنمای تعمیرکار ---
    // این تابعها مستقیماً در SharedPreferences کار می‌کنند و ربطی به دیتابیس ندارند.

    fun getGuideInterval(itemName: String, defaultInterval: Int): Int {
        // برگرداندن وضعیت ذخیره شده یا مقدار پیش‌فرض
        // حتی اگر از تمام دسته‌ها پاک شود، اینجا مقدار قبلی یادش هست
        return prefs.getInt("guide_$itemName", defaultInterval)
    }

    /**
     * Keys are built from the item name, not its id, so renaming an item detaches it from its
     * saved interval. apply() writes asynchronously.
     */
    fun saveGuideInterval(itemName: String, newInterval: Int) {
        // ذخیره مستقیم در حافظه گوشی (بدون لمس دیتابیس اصلی)
        prefs.edit().putInt("guide_$itemName", newInterval).apply()
    }

    // --- ثبت سرویس ---
    fun confirmService(
        itemId: Int,
        currentKm: Int,
        nextKm: Int,
        price: Long,
        shop: String,
        operator: String,
        addr: String,
        photo: String?,
        date: String
    ) {
        // Unlike the other writers, this launch's Job is not returned, so callers cannot wait for
        // the insert.
        viewModelScope.launch {
            // nextKm is stored exactly as passed and is not derived from any interval here.
            dao.insertHistory(ServiceHistory(
                itemId = itemId,
                serviceKm = currentKm,
                nextDueKm = nextKm,
                date = date,
                price = price,
                operatorName = operator,
                photoUri = photo,
                shopName = shop,
                address = addr
            ))
        }
    }

    fun saveCarProfile(profile: CarProfile) = viewModelScope.launch {
        dao.insertCarProfile(profile)
    }
}
