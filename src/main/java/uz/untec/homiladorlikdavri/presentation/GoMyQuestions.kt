/*
 * Empty class with no state, so equality is by instance identity only.
 */
package uz.untec.homiladorlikdavri.presentation

class GoMyQuestions
