/*
 * Room entity for a service category. An id of 0 lets Room assign the key.
 */
package com.jalroza.checkengine

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Category(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String
)
