/*
 * Returns today's device date in the Solar Hijri calendar as year/month/day text. It counts the
 * day of the Gregorian year and shifts it by fixed offsets, which is an approximation.
 */
package com.jalroza.checkengine

import java.util.Calendar

object PersianHelper {
    fun getTodayPersian(): String {
        val gc = Calendar.getInstance()
        return solarDate(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DAY_OF_MONTH))
    }

    // تبدیل تقریبی تاریخ میلادی به شمسی بر اساس روز سال
    private fun solarDate(gy: Int, gm: Int, gd: Int): String {
        val gdm = intArrayOf(0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        // A year counts as leap here whenever it divides by 4.
        if (gy % 4 == 0) gdm[2] = 29
        var gdn = 0
        // Example: March 21 in a non-leap year gives 31+28+21 = 80, and the next branch maps that
        // to month 1, day 01.
        for (i in 1 until gm) gdn += gdm[i]
        gdn += gd

        val jy: Int
        val jm: Int
        val jd: Int
        if (gdn > 79) {
            jy = gy - 621
            if (gdn - 79 <= 186) {
                gdn -= 80
                jm = gdn / 31 + 1
                jd = gdn % 31
            } else {
                gdn -= 266
                jm = gdn / 30 + 7
                jd = gdn % 30
            }
        } else {
            jy = gy - 622
            gdn += 99
            jm = gdn / 30 + 7
            jd = gdn % 30
        }

        // jd is zero-based, so 1 is added before both parts are padded to two digits.
        return "$jy/${jm.toString().padStart(2, '0')}/${(jd + 1).toString().padStart(2, '0')}"
    }
}
