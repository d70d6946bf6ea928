package com.jalroza.checkengine

/**
 * Category ids are not contiguous (1–5, 11, 13), so they cannot serve as list indexes. One id
 * groups several services, and each interval is in kilometres.
 */
object ServiceGuideData {
    // Each entry: category id, service name, interval in km
    val suggestions = listOf(
        // Oils (ID: 1)
        Triple(1, "روغن موتور", 5000),
        Triple(1, "روغن گیربکس اتوماتیک", 40000),
        Triple(1, "روغن گیربکس دستی", 30000),
        Triple(1, "روغن هیدرولیک", 40000),
        
        // Filters (ID: 2)
        Triple(2, "فیلتر روغن", 5000),
        Triple(2, "فیلتر هوا", 10000),
        Triple(2, "فیلتر سوخت", 20000),
        Triple(2, "فیلتر کابین", 15000),
        
        // Belts, plugs and injectors (ID: 3)
        Triple(3, "تسمه تایم", 60000),
        Triple(3, "تسمه دینام", 45000),
        Triple(3, "شمع موتور", 30000),
        Triple(3, "شستشوی انژکتور", 25000),
        
        // Cooling (ID: 4)
        Triple(4, "ضدیخ", 40000),
        Triple(4, "شستشوی رادیاتور", 50000),
        
        // Brakes (ID: 5)
        Triple(5, "لنت ترمز جلو", 25000),
        Triple(5, "لنت ترمز عقب", 40000),
        Triple(5, "روغن ترمز", 50000),
        
        // Tyres (ID: 11)
        Triple(11, "جابجایی لاستیک‌ها", 10000),
        Triple(11, "تنظیم باد", 3000),
        Triple(11, "بالانس چرخ", 15000),
        
        // Washing (ID: 13)
        Triple(13, "کاروایش کامل", 1000),
        Triple(13, "موتورشویی", 10000)
    )
}
