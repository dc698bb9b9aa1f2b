/*
 * These are the three typed updates PusherManager decodes from channel payloads and emits, so a
 * when over RealtimeEvent covers every case.
 */
package com.torrador.app.realtime

/**
 * Typed realtime event delivered to the app.
 */
sealed class RealtimeEvent {
    data class TransactionUpdated(
        val id: Int,
        val type: String,
        val status: String,
        val amount: Double,
    ) : RealtimeEvent()

    data class BalanceUpdated(val balance: Double) : RealtimeEvent()

    data class KycUpdated(
        val status: String,
        val rejectReason: String?,
    ) : RealtimeEvent()
}
