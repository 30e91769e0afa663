/*
 * Empty class carrying no data; equality is by instance identity.
 */
package uz.untec.homiladorlikdavri.presentation

class NewArticle
