package uz.untec.homiladorlikdavri.util

/**
 * Expected weight gain in kg since the start of pregnancy, by (week + 1) / 2: index i holds the
 * gain at the end of week 2 * i, so index 20 is week 40 and index 21 weeks 41-42. The figures
 * follow the usual guidance: about 1-2 kg in the first 13 weeks, then about 0.5 kg a week for a
 * low body mass index (under 19.8), 0.42 for a normal one (19.8-26) and 0.28 for a high one.
 */
object GeneralConstants {
    val TVI_LOW = floatArrayOf(
        0.0f, 0.3f, 0.6f, 0.9f, 1.2f, 1.5f, 1.8f, 2.5f, 3.5f, 4.5f, 5.5f,
        6.5f, 7.5f, 8.5f, 9.5f, 10.5f, 11.5f, 12.5f, 13.5f, 14.5f, 15.5f, 16.5f
    )
    val TVI_NORMAL = floatArrayOf(
        0.0f, 0.2f, 0.5f, 0.7f, 0.9f, 1.2f, 1.4f, 1.9f, 2.8f, 3.6f, 4.4f,
        5.3f, 6.1f, 7.0f, 7.8f, 8.6f, 9.5f, 10.3f, 11.2f, 12.0f, 12.8f, 13.7f
    )
    val TVI_HIGH = floatArrayOf(
        0.0f, 0.2f, 0.3f, 0.5f, 0.6f, 0.8f, 0.9f, 1.3f, 1.8f, 2.4f, 3.0f,
        3.5f, 4.1f, 4.6f, 5.2f, 5.8f, 6.3f, 6.9f, 7.4f, 8.0f, 8.6f, 9.1f
    )
}
