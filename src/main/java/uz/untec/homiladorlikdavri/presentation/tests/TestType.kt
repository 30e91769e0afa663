/*
 * Test kinds with their icon ids; TestsFragment pairs declaration order with its title and
 * description arrays.
 */
package uz.untec.homiladorlikdavri.presentation.tests

import uz.untec.homiladorlikdavri.R

enum class TestType(var image: Int) {
    BIRTHDAY_TEST(R.drawable.ic_test_tugruq),
    CHINESE_TEST(R.drawable.ic_test_china_calendar),
    WEIGHT_TEST(R.drawable.ic_test_weight_control),
    ZODIAC_TEST(R.drawable.ic_test_zodiac),
    VACCINATION_TEST(R.drawable.ic_test_emlash)
}
