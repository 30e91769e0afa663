/*
 * Empty class with no fields or members, so equality falls back to instance identity.
 */
package uz.untec.homiladorlikdavri.presentation

class DeletedArticle
