/*
 * Memberless class with no state; instances are equal only to themselves.
 */
package uz.untec.homiladorlikdavri.presentation

class NewQuestion
