/*
 * Room entity for the car profile, with id defaulting to 1. getCarProfile reads only that row, and
 * REPLACE inserts overwrite it.
 */
package com.jalroza.checkengine

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class CarProfile(
    @PrimaryKey val id: Int = 1,
    val name: String,
    val model: String,
    val year: String,
    val platePart1: String,
    val plateLetter: String,
    val platePart2: String,
    val plateIran: String,
    val colorHex: Long,
    val carType: String,
    val imageUri: String? = null // مسیر عکس خودرو
)
