/*
 * Picks an icon and builds a coloured description sentence for a TransactionDto from its type
 * string, and cuts short date labels out of an ISO-style timestamp. Each function stands alone.
 * The two date helpers return their input unchanged when parsing fails.
 */
package com.torrador.app.ui.screens.activity

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.torrador.app.data.model.TransactionDto
import com.torrador.app.ui.icons.AppIcons
import com.torrador.app.ui.theme.Emerald600
import com.torrador.app.ui.theme.Red500

/**
 * Passes the nullable flag through unchanged, so null means the DTO carried no direction.
 */
fun isCreditType(item: TransactionDto): Boolean? = item.is_credit

/**
 * Matching is on exact lower-case strings. Profit and loss share an icon, as do both transfers and
 * all three KYC states, and any other string gets the wallet icon.
 */
fun activityIcon(type: String): ImageVector = when (type) {
    "deposit"       -> AppIcons.Deposit
    "withdraw"      -> AppIcons.Withdraw
    "profit"        -> AppIcons.GlobalProfit
    "loss"          -> AppIcons.GlobalProfit
    "commission"    -> AppIcons.Commission
    "transfer_out"  -> AppIcons.Transfer
    "transfer_in"   -> AppIcons.Transfer
    "registration"  -> AppIcons.Profile
    "kyc_submitted" -> AppIcons.Shield
    "kyc_approved"  -> AppIcons.Shield
    "kyc_rejected"  -> AppIcons.Shield
    else            -> AppIcons.Wallet
}

fun buildActivityDescription(item: TransactionDto): AnnotatedString {
    // For example, 12.5 becomes "12.50 USDT", with the separator taken from the default locale. A
    // null amount stays null, and each branch then appends an empty styled span.
    val amountStr = item.amount?.let { "${"%.2f".format(it)} USDT" }
    // Only an explicit true is green. False and null both make the amount red.
    val color = if (item.is_credit == true) Emerald600 else Red500

    return buildAnnotatedString {
        when (item.type) {
            "deposit" -> {
                append("Deposited ")
                withStyle(SpanStyle(color = color)) { append(amountStr ?: "") }
            }
            "withdraw" -> {
                append("Withdrew ")
                withStyle(SpanStyle(color = color)) { append(amountStr ?: "") }
            }
            "profit" -> {
                append("Profit of ")
                withStyle(SpanStyle(color = color)) { append(amountStr ?: "") }
            }
            "loss" -> {
                append("Loss of ")
                withStyle(SpanStyle(color = color)) { append(amountStr ?: "") }
            }
            "commission" -> {
                append("Commission of ")
                withStyle(SpanStyle(color = color)) { append(amountStr ?: "") }
            }
            "transfer_out" -> {
                append("Sent ")
                withStyle(SpanStyle(color = color)) { append(amountStr ?: "") }
                // The counterparty is added only when non-blank, leaving just "Sent 12.50 USDT"
                // otherwise.
                if (!item.extra.isNullOrBlank()) append(" to ${item.extra}")
            }
            "transfer_in" -> {
                append("Received ")
                withStyle(SpanStyle(color = color)) { append(amountStr ?: "") }
                if (!item.extra.isNullOrBlank()) append(" from ${item.extra}")
            }
            "registration"  -> append("Your account was created successfully")
            "kyc_approved"  -> append("Your identity verification was approved")
            "kyc_submitted" -> append("Documents submitted: ${item.extra ?: ""}")
            "kyc_rejected"  -> append("Reason: ${item.extra ?: ""}")
            else            -> append(item.extra ?: "")
        }
    }
}

/**
 * Splits on "T" and dashes without a date parser. Month 03, day 05 and time 14:30:00 give "05 Mar,
 * 14:30". Too few dash parts or a non-numeric month throw, so the input is returned as is.
 */
fun formatDateTime(isoString: String): String {
    return try {
        val datePart = isoString.substringBefore("T")
        val timePart = isoString.substringAfter("T").take(5)
        val parts = datePart.split("-")
        val month = parts[1]
        val day = parts[2]
        val monthNames = listOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec")
        // A numeric month outside 1 to 12 keeps its raw text instead of throwing.
        val monthName = monthNames.getOrElse(month.toInt() - 1) { month }
        "$day $monthName, $timePart"
    } catch (e: Exception) { isoString }
}

/**
 * Uses the same splitting and fallbacks as formatDateTime, but keeps the year and drops the time.
 */
fun formatDateOnly(isoString: String): String {
    return try {
        val datePart = isoString.substringBefore("T")
        val parts = datePart.split("-")
        val year = parts[0]
        val month = parts[1]
        val day = parts[2]
        val monthNames = listOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec")
        val monthName = monthNames.getOrElse(month.toInt() - 1) { month }
        "$day $monthName $year"
    } catch (e: Exception) { isoString }
}
