/*
 * Stores each tracked service with its km interval in a Room table, linked to a Category by
 * categoryId; deleting a category removes its items, and ServiceHistory's cascade then removes
 * their history.
 */
package com.jalroza.checkengine

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

@Entity(
    tableName = "service_items",
    foreignKeys = [
        ForeignKey(
            entity = Category::class,
            parentColumns = ["id"],
            childColumns = ["categoryId"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class ServiceItem(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val categoryId: Int,
    val name: String,
    val intervalKm: Int
)
