/*
 * Stores completed services in a Room table, each row linked to a ServiceItem by itemId; deleting
 * that item cascades to its rows.
 */
package com.jalroza.checkengine

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

@Entity(
    tableName = "service_history",
    foreignKeys = [
        ForeignKey(
            entity = ServiceItem::class,
            parentColumns = ["id"],
            childColumns = ["itemId"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * Only itemId, serviceKm, nextDueKm and date must be given; an id of 0 lets Room generate the key.
 */
data class ServiceHistory(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val itemId: Int,
    val serviceKm: Int,
    val nextDueKm: Int,
    val date: String,
    val price: Long = 0,
    val operatorName: String? = null,
    val photoUri: String? = null,
    val shopName: String? = null,
    val address: String? = null
)
