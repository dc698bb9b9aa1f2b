package com.torrador.app.ui.screens.activity

import com.torrador.app.data.model.TransactionDto

/**
 * Rows of the activity list: date headers and transaction items, each with a stable key.
 */
sealed class ActivityRow {
    /**
     * Keys must be unique across the list; the item and header prefixes stop a transaction id from
     * colliding with a date.
     */
    abstract val key: String

    /** A single transaction row */
    data class Item(val tx: TransactionDto) : ActivityRow() {
        override val key: String
            get() = "item-${tx.id}"
    }

    /** A date header row */
    data class Header(val date: String) : ActivityRow() {
        override val key: String
            get() = "header-$date"
    }
}
