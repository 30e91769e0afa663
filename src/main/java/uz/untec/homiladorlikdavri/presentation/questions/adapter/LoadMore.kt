/*
 * Marker item: each instance in the adapter's list becomes one load-more footer row.
 */
package uz.untec.homiladorlikdavri.presentation.questions.adapter

class LoadMore
