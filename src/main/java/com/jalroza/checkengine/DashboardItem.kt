package com.jalroza.checkengine

import androidx.room.Embedded
import androidx.room.Relation

/**
 * history holds every ServiceHistory row whose itemId equals item.id, and is empty if there
 * are none.
 */
data class DashboardItem(
    @Embedded val item: ServiceItem,
    @Relation(parentColumn = "id", entityColumn = "itemId")
    val history: List<ServiceHistory>
)
