/*
 * Memberless class; two instances are never equal because no equals override exists.
 */
package uz.untec.homiladorlikdavri.presentation

class GoMyPage
