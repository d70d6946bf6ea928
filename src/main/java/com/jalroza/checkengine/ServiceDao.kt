/*
 * Room access for the profile, categories, service items and history. Reads return Flows that emit
 * again when their tables change, and writes are suspend functions.
 */
package com.jalroza.checkengine

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ServiceDao {
    /**
     * Only the row with id 1 is read, and the Flow emits null until a profile is saved.
     */
    @Query("SELECT * FROM CarProfile WHERE id = 1")
    fun getCarProfile(): Flow<CarProfile?>
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCarProfile(profile: CarProfile)

    @Query("SELECT * FROM Category ORDER BY id ASC")
    fun getAllCategories(): Flow<List<Category>>
    @Upsert
    suspend fun insertCategory(cat: Category)
    @Delete
    suspend fun deleteCategory(cat: Category)

    @Upsert
    suspend fun insertItem(item: ServiceItem): Long
    @Delete
    suspend fun deleteItem(item: ServiceItem)

    @Insert
    suspend fun insertHistory(history: ServiceHistory)

    /**
     * Items are loaded with their matching history rows as one consistent read, newest id first.
     */
    @Transaction
    @Query("SELECT * FROM service_items ORDER BY id DESC")
    fun getDashboardData(): Flow<List<DashboardItem>>
}
