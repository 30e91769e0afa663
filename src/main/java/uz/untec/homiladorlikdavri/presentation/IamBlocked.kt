/*
 * Class with no fields or members; its instances differ only by identity.
 */
package uz.untec.homiladorlikdavri.presentation

class IamBlocked
