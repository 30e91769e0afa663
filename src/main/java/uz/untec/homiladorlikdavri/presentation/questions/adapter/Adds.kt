/*
 * Marker item: each instance in the adapter's list becomes one native-ad row.
 */
package uz.untec.homiladorlikdavri.presentation.questions.adapter

class Adds
