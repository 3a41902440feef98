/*
 * A shared instance that maps a SortMethod to a column-and-direction ORDER BY string passed as the
 * sort order of content resolver queries.
 */
package com.caldavio.watermelonclean.filesys

class SortUtil private constructor() {
    companion object {
        val instance = SortUtil()
    }


    fun buildSortOrder(sortMethod: SortMethod): String? {
        var sortOrder: String? = ""
        //asc:升序;
        //desc:降序。
        when (sortMethod) {
            SortMethod.NAME -> sortOrder = "title asc"
            SortMethod.DATE -> sortOrder = "date_modified desc"
            SortMethod.SIZE -> sortOrder = "_size asc"
            // TYPE leaves the initial empty string unchanged, so the result is never null despite
            // the nullable return type.
            SortMethod.TYPE -> {}
        }
        return sortOrder
    }

    /**
     * Sorts largest first; VideoManager uses this for its video query.
     */
    fun getCommonSortOrder(): String {
        return "_size desc"
    }

}
