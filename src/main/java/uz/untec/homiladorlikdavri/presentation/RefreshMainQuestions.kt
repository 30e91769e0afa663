/*
 * Empty class without fields, so instances compare by reference alone.
 */
package uz.untec.homiladorlikdavri.presentation

class RefreshMainQuestions
