/*
 * Declares the Room database for the car profile, categories, service items and service history,
 * and hands out one shared instance through getDatabase. When the database file is first created,
 * a callback seeds thirteen default categories through serviceDao on a background coroutine. A
 * schema version change without a migration drops and recreates the tables, so stored data is
 * lost.
 */
package com.jalroza.checkengine

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Database(entities = [CarProfile::class, Category::class, ServiceItem::class, ServiceHistory::class], version = 14, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun serviceDao(): ServiceDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Once INSTANCE is set, callers return it without locking, and only the early callers
            // enter the synchronized block.
            return INSTANCE ?: synchronized(this) {
                // Using the application context keeps the database from holding on to an activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "check_engine_db_v14"
                )
                .addCallback(object : RoomDatabase.Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                        // درج دسته‌بندی‌های پیش‌فرض هنگام ساخت پایگاه داده
                        INSTANCE?.let { database ->
                            CoroutineScope(Dispatchers.IO).launch {
                                val dao = database.serviceDao()
                                val defaultCategories = listOf(
                                    "روغن و روانکارها", "فیلترها", "موتور و سوخت‌رسانی",
                                    "سیستم خنک‌کننده", "سیستم ترمز", "تعلیق و جلوبندی",
                                    "سیستم فرمان", "برق و الکترونیک", "گیربکس و انتقال قدرت",
                                    "تهویه و کولر", "لاستیک و چرخ‌ها", "چکاپ کلی", "کارواش و زیبایی"
                                )
                                // Ids are fixed as 1 to 13 in list order. Because insertCategory
                                // upserts, a re-run updates these rows instead of duplicating them.
                                defaultCategories.forEachIndexed { index, catName ->
                                    dao.insertCategory(Category(id = index + 1, name = catName))
                                }
                            }
                        }
                    }
                })
                .fallbackToDestructiveMigration()
                .build()
                // INSTANCE is assigned inside the lock, so later calls take the fast path.
                INSTANCE = instance
                instance
            }
        }
    }
}
