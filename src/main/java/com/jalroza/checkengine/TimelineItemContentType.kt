package com.jalroza.checkengine

// Stable key identifying this item's layout type, used by LazyColumn's item reuse pool
class TimelineItemContentType(
    private val contentType: (ServiceHistory) -> Any,
    private val items: List<ServiceHistory>
) : (Int) -> Any {
    /**
     * The index must lie within items; an out-of-range index throws instead of returning a key.
     */
    override operator fun invoke(index: Int): Any = contentType(items[index])
}
