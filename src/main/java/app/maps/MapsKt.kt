package app.maps

/**
 * One shared instance serves every K and V through an unchecked cast.
 */
public fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

/**
 * Populates and returns the [destination] mutable map with key-value pairs
 * from the given pairs.
 */
public fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMap(destination: M): M {
    // When keys repeat, the later pair's value overwrites the earlier one.
    destination.putAll(this)
    return destination
}

/**
 * Allocates a [LinkedHashMap] with a capacity computed by [mapCapacity] and puts the given key-value pairs.
 *
 * @param pairs [Pair]s having keys and values to put in the newly created [LinkedHashMap].
 */
public fun <K : Any, V : Any> linkedMapWithExpectedSize(vararg pairs: Pair<K, V>): Map<K, V> =
    LinkedHashMap<K, V>(mapCapacity(pairs.size)).also { it.putAll(pairs) }

/**
 * Returns an empty read-only map if its size is zero, a single-entry map if its size is 1,
 * or this map otherwise.
 */
internal fun <K, V> Map<K, V>.optimizeReadOnlyMap(): Map<K, V> = when (size) {
    0 -> emptyMap()
    // The single entry is copied into a compact one-entry map.
    1 -> toSingletonMap()
    else -> this
}

/**
 * Populates this [MutableMap] instance with the mappings from the provided [pairs].
 */
public fun <K, V> MutableMap<in K, in V>.putAll(pairs: Iterable<Pair<K, V>>) {
    for ((key, value) in pairs) {
        put(key, value)
    }
}

/**
 * Populates this [MutableMap] instance with the mappings from the provided [pairs].
 */
public fun <K, V> MutableMap<in K, in V>.putAll(pairs: Array<out Pair<K, V>>) {
    for ((key, value) in pairs) {
        put(key, value)
    }
}

/**
 * Creates a new read-only map with the specified contents, given as a list of pairs
 * where the first component is the key and the second is the value.
 *
 * If multiple pairs have the same key, the resulting map will contain the value from the last of those pairs.
 *
 * Entries of the map are iterated in the order they were specified.
 */
public fun <K, V> Iterable<Pair<K, V>>.toMap(): Map<K, V> {
    // A Collection's size is known in advance, so the map can be sized once, and sizes 0 and 1
    // skip allocating a LinkedHashMap.
    if (this is Collection<Pair<K, V>>) {
        return when (size) {
            0 -> emptyMap()
            // A List is indexed directly; any other collection goes through its iterator.
            1 -> mapOf(if (this is List) this[0] else iterator().next())
            else -> toMap(LinkedHashMap(mapCapacity(size)))
        }
    }
    // The size is unknown, so the map grows as pairs arrive and is shrunk afterwards if it has 0
    // or 1 entries.
    return toMap(LinkedHashMap<K, V>()).optimizeReadOnlyMap()
}

/**
 * Returns a read-only map containing all key-value pairs from the original map.
 *
 * The returned map preserves the entry iteration order of the original map.
 */
public fun <K, V> Map<out K, V>.toMap(): Map<K, V> {
    // Two or more entries are copied into a LinkedHashMap, which keeps the source's iteration
    // order.
    return when (size) {
        0 -> emptyMap()
        1 -> toSingletonMap()
        else -> toMutableMap()
    }
}

/**
 * Returns a new mutable map containing all key-value pairs from the original map.
 *
 * The returned map preserves the entry iteration order of the original map.
 */
public fun <K, V> Map<out K, V>.toMutableMap(): MutableMap<K, V> = LinkedHashMap(this)
