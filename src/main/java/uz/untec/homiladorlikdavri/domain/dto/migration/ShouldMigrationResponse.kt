/*
 * Wraps one required Boolean, migrate, as an immutable response value.
 */
package uz.untec.homiladorlikdavri.domain.dto.migration

data class ShouldMigrationResponse(val migrate: Boolean)
