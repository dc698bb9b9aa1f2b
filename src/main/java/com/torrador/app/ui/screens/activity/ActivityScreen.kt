/*
 * Shows the wallet's transaction activity one page at a time, with the rows grouped under date
 * headers. ActivityScreen gets an ActivityViewModel built from the app's wallet repository and
 * realtime manager, and collects its state. From that state it shows a spinner, an empty message,
 * or the list. For the list, buildActivityRows turns the page's transactions into header and item
 * rows, and LazyColumn draws them with DateHeader and TransactionRow. PaginationBar sends Previous
 * and Next taps back to the view model, which is expected to publish a new state.
 */
package com.torrador.app.ui.screens.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.FinWalletApp
import com.torrador.app.data.model.TransactionDto
import com.torrador.app.ui.components.SimpleTopBar
import com.torrador.app.ui.theme.Emerald50
import com.torrador.app.ui.theme.Emerald600
import com.torrador.app.ui.theme.Indigo50
import com.torrador.app.ui.theme.Indigo600
import com.torrador.app.ui.theme.Red50
import com.torrador.app.ui.theme.Red500
import com.torrador.app.ui.theme.Slate100
import com.torrador.app.ui.theme.Slate500
import com.torrador.app.ui.theme.Slate800
import com.torrador.app.util.ViewModelFactory

@Composable
fun ActivityScreen(onBack: () -> Unit) {
    // The cast assumes the application class is FinWalletApp and throws ClassCastException
    // otherwise.
    val app = LocalContext.current.applicationContext as FinWalletApp
    // The factory lambda runs only when no ActivityViewModel is stored yet for this owner, so
    // recompositions reuse the same instance and its repository.
    val viewModel: ActivityViewModel = viewModel(
        factory = ViewModelFactory { ActivityViewModel(app.walletRepository, app.realtimeManager) }
    )
    // Each new state emission recomposes this screen.
    val state by viewModel.state.collectAsState()

    Column(modifier = Modifier.fillMaxSize()) {
        SimpleTopBar(title = "Activity", onBack = onBack)

        // Loading is checked first, so a loading state with an empty list shows the spinner rather
        // than "No activity found".
        if (state.isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Indigo600)
            }
        } else if (state.transactions.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text("No activity found", color = Slate500, fontSize = 13.sp)
            }
        } else {
            // Build rows with date headers
            val rows = remember(state.transactions) {
                // Keyed on the transaction list, so the rows are rebuilt only when a different
                // list arrives, such as after a page change, and not on every recomposition.
                buildActivityRows(state.transactions)
            }

            // weight(1f) gives the list only the height left in the Column, so the pagination bar
            // below stays on screen instead of being pushed out.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 20.dp)
            ) {
                // LazyColumn requires every key to be unique, so the keys ActivityRow gives
                // headers and items must not collide within one page.
                items(rows, key = { row -> row.key }) { row ->
                    when (row) {
                        is ActivityRow.Header -> DateHeader(row.date)
                        is ActivityRow.Item -> TransactionRow(row.tx)
                    }
                }
            }

            // Pagination
            PaginationBar(
                currentPage = state.currentPage,
                lastPage = state.lastPage,
                onPrevious = viewModel::previousPage,
                onNext = viewModel::nextPage
            )
        }
    }
}

// Inserts a date header before the first transaction of each day
private fun buildActivityRows(transactions: List<TransactionDto>): List<ActivityRow> {
    val rows = mutableListOf<ActivityRow>()
    // Starting at null means the first transaction opens a header whenever its formatted date is
    // non-null.
    var lastDate: String? = null
    for (txn in transactions) {
        val date = formatDateOnly(txn.created_at)
        // Only consecutive transactions are grouped, so the input must already be sorted by date;
        // for dates A, A, B, A the rows are Header A, two items, Header B, one item, Header A, one
        // item.
        if (date != lastDate) {
            rows += ActivityRow.Header(date)
            lastDate = date
        }
        rows += ActivityRow.Item(txn)
    }
    // An empty input gives an empty row list.
    return rows
}

// --- Date Header ---

@Composable
private fun DateHeader(date: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        // clip comes before background so the fill takes the rounded shape; padding comes after
        // background so the padding area is filled too. RoundedCornerShape(50) is a percentage,
        // which gives a pill shape.
        Text(
            text = date,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(Slate100)
                .padding(horizontal = 12.dp, vertical = 4.dp),
            color = Slate500,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

// --- Transaction Row ---

@Composable
private fun TransactionRow(txn: TransactionDto) {
    // The icon depends only on the transaction type; the circle's colours are the same for every
    // row.
    val iconVector = activityIcon(txn.type)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Icon circle
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(Indigo50),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = iconVector,
                contentDescription = null,
                tint = Indigo600,
                modifier = Modifier.size(18.dp)
            )
        }

        // Type + description
        Column(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f)
        ) {
            Text(
                text = txn.subject,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = Slate800
            )
            // The title is the subject, and the second line is built from the whole transaction.
            Text(
                text = buildActivityDescription(txn),
                fontSize = 11.sp,
                color = Slate500,
                modifier = Modifier.padding(top = 2.dp)
            )
        }

        // Status + timestamp (right-aligned)
        Column(horizontalAlignment = Alignment.End) {
            // Null or blank statuses show no badge at all; the check also lets txn.status be used
            // as non-null in the lines below.
            if (!txn.status.isNullOrBlank()) {
                val (bgColor, textColor) = statusColors(txn.status)
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(bgColor)
                        .padding(horizontal = 10.dp, vertical = 3.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = txn.status.replaceFirstChar { it.uppercase() },
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        color = textColor
                    )
                }
            }
            // The timestamp is shown whether or not there is a status badge.
            Text(
                text = formatDateTime(txn.created_at),
                fontSize = 10.sp,
                color = Slate500,
                modifier = Modifier.padding(top = 5.dp)
            )
        }
    }
}

// --- Status color map ---

@Composable
private fun statusColors(status: String): Pair<Color, Color> {
    // Lowercasing makes the match case-insensitive, so "Completed" and "COMPLETED" both get the
    // emerald pair. Any status not listed gets neutral slate colours. The returned Pair is
    // (background, text).
    return when (status.lowercase()) {
        "success", "completed", "verified", "approved" -> Emerald50 to Emerald600
        "pending" -> Color(0xFFFEF3C7) to Color(0xFFB45309)
        "failed", "rejected" -> Red50 to Red500
        else -> Slate100 to Slate500
    }
}

// --- Pagination bar ---

@Composable
private fun PaginationBar(
    currentPage: Int,
    lastPage: Int,
    onPrevious: () -> Unit,
    onNext: () -> Unit
) {
    // Previous is enabled only when currentPage > 1, and Next only when currentPage < lastPage; on
    // page 1 of 1 both are disabled. Disabled buttons use a half-transparent background and
    // Slate500 text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Previous
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(if (currentPage > 1) Slate100 else Slate100.copy(alpha = 0.5f))
                .clickable(enabled = currentPage > 1) { onPrevious() }
                .padding(horizontal = 18.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "Previous",
                color = if (currentPage > 1) Slate800 else Slate500,
                fontSize = 13.sp
            )
        }

        // Page indicator
        Text(
            text = "Page $currentPage / $lastPage",
            color = Slate500,
            fontSize = 12.sp
        )

        // Next
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(if (currentPage < lastPage) Slate100 else Slate100.copy(alpha = 0.5f))
                .clickable(enabled = currentPage < lastPage) { onNext() }
                .padding(horizontal = 18.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "Next",
                color = if (currentPage < lastPage) Slate800 else Slate500,
                fontSize = 13.sp
            )
        }
    }
}
