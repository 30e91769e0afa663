package uz.untec.homiladorlikdavri.data.remote.service

/**
 * Where the app's REST server and its photo store (S3, path style) are. Both default to this
 * machine, where the stand-in server of stubs/uz/untec/stubserver listens; the system properties
 * homila.server and homila.s3 point them elsewhere (tests set them to the port they started).
 * Read on every use, so a change applies to the next service built.
 */
object ServerAddress {
    const val DEFAULT = "http://127.0.0.1:8080/"

    val rest: String
        get() = System.getProperty("homila.server") ?: DEFAULT

    val s3: String
        get() = System.getProperty("homila.s3") ?: rest
}
