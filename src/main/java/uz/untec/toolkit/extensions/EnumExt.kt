package uz.untec.toolkit.extensions

/**
 * Lower-cases enum name.
 *
 * Example: ServiceType.RADIO -> radio
 */
fun <T : Enum<T>> Enum<T>.serialize() =
    name.lowercase()

/**
 * Lower-cases enum name.
 *
 * Example: ServiceType.RADIO -> radio
 */
operator fun <T : Enum<T>> Enum<T>.component1() =
    name.lowercase()

/**
 * Call this method with enum type to get the first enum constant matching the predicate.
 *
 * @param predicate Condition the enum constant must satisfy
 *
 * @return Nullable enum
 */
inline fun <reified T : Enum<T>> find(crossinline predicate: (T) -> Boolean): T? =
    enumValues<T>().find { predicate(it) }


/**
 * Call this method with enum type to get enum by serialized string.
 * Serialized strings lower-cased example: radio -> ServiceType.RADIO
 *
 * @param string Serialized string
 *
 * @return Nullable enum
 */
inline fun <reified T : Enum<T>> deserialize(string: String): T? =
    enumValues<T>().find { string == it.serialize() }
