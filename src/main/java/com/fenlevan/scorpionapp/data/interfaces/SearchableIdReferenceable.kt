package com.fenlevan.scorpionapp.data.interfaces

interface SearchableIdReferenceable {
    val id: Int

    /** The text a list's search field matches against. */
    fun getSearchTitle(): String
}
