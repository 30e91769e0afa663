/*
 * Class with no members or data; equality is by instance identity.
 */
package uz.untec.homiladorlikdavri.presentation

class RefreshProfileData
