package com.torrador.app.ui.navigation

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.torrador.app.FinWalletApp
import com.torrador.app.ui.components.BottomNavBar
import com.torrador.app.ui.screens.auth.AuthViewModel
import com.torrador.app.util.ViewModelFactory

/**
 * Routes that show the bottom bar; any route outside this set, such as "deposit" or "transfer",
 * hides it.
 */
private val BOTTOM_NAV_ROUTES = setOf(Routes.HOME, Routes.MARKET, Routes.ACTIVITY, Routes.KYC)
/**
 * Routes the user sees before reaching home; the back handler keeps them out of its pop-to-home
 * branch.
 */
private val PRE_HOME_ROUTES = setOf(Routes.SPLASH, Routes.LOGIN, Routes.REGISTER)

@Composable
fun AppNavHost(navController: NavHostController = rememberNavController()) {
    val context = LocalContext.current
    // Casts the application object, so the app must run with FinWalletApp as its Application class
    // or this throws ClassCastException.
    val app = context.applicationContext as FinWalletApp
    val scope = rememberCoroutineScope()
    // Created here, outside the NavHost, so the login and register destinations are handed the
    // same AuthViewModel instance.
    val authVm: AuthViewModel = viewModel(
        factory = ViewModelFactory {
            AuthViewModel(app.authRepository)
        }
    )

    val backStack by navController.currentBackStackEntryAsState()
    val currentRoute = backStack?.destination?.route
    // Before the first back stack entry exists, currentRoute is null; null is not in the set, so
    // the bar stays hidden during startup.
    val showBottomBar = currentRoute in BOTTOM_NAV_ROUTES

    // Exit-app confirmation dialog — shown when back is pressed on the home screen.
    var showExitDialog by remember { mutableStateOf(false) }

    // The dialog reads and clears the same remembered flag the back handler sets, so Exit and
    // Cancel both hide it before anything else happens.
    if (showExitDialog) {
        AlertDialog(
            onDismissRequest = { showExitDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showExitDialog = false
                    (context as? Activity)?.finish()
                }) { Text("Exit") }
            },
            dismissButton = {
                TextButton(onClick = { showExitDialog = false }) { Text("Cancel") }
            },
            title = { Text("Exit App") },
            text = { Text("Are you sure you want to exit?") }
        )
    }

    Scaffold(
        bottomBar = {
            if (showBottomBar) {
                BottomNavBar(
                    currentRoute = currentRoute,
                    onTabSelected = { route ->
                        if (route != currentRoute) {
                            // For example, home → market, then tapping activity: market is popped
                            // with its state saved, leaving home then activity on the stack.
                            // Tapping market again restores the saved state instead of building a
                            // fresh screen. Home is never restored: its saved stack is the tab that
                            // was left, so the Home tab always lands on home itself.
                            navController.navigate(route) {
                                popUpTo(Routes.HOME) { saveState = true }
                                launchSingleTop = true
                                restoreState = route != Routes.HOME
                            }
                        }
                    }
                )
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = Routes.SPLASH,
            modifier = Modifier.padding(padding)
        ) {
            // The splash, login, register and kyc destinations receive the composable's coroutine
            // scope and the app object; the rest only get the nav controller.
            composable(Routes.SPLASH)  { SplashDestination(app, scope, navController).Content(this, it) }
            composable(Routes.LOGIN)   { LoginDestination(authVm, scope, app, navController)(this, it) }
            composable(Routes.REGISTER) { RegisterDestination(authVm, scope, app, navController)(this, it) }
            composable(Routes.HOME)    { HomeRoute(navController)(this, it) }
            composable(Routes.DEPOSIT) { DepositRoute(navController)(this, it) }
            composable(Routes.WITHDRAW){ WithdrawRoute(navController)(this, it) }
            composable(Routes.TRANSFER){ TransferRoute(navController)(this, it) }
            composable(Routes.GLOBAL_PROFIT){ GlobalProfitRoute(navController)(this, it) }
            composable(Routes.COMMISSION)  { CommissionRoute(navController)(this, it) }
            composable(Routes.MARKET)     { MarketDestination(navController).Content(this, it) }
            composable(Routes.KYC)   { KycDestination(navController, scope, app).Content(this, it) }
            composable(Routes.REFERRAL_LIST) { ReferralDestination(navController).Content(this, it) }
            composable(Routes.ACTIVITY)    { ActivityDestination(navController).Content(this, it) }
        }
    }

    // Intercept every Android back event.
    BackHandler(enabled = true) {
        // Branches are checked in order, so a null route reaches the final else and finishes the
        // activity. The when reads currentRoute from the latest composition, which updates
        // whenever the back stack changes.
        when {
            // On home screen → show exit confirmation
            currentRoute == Routes.HOME -> showExitDialog = true

            // On splash or login → exit directly
            currentRoute == Routes.LOGIN || currentRoute == Routes.SPLASH -> {
                (context as? Activity)?.finish()
            }

            // On register → pop one entry
            currentRoute == Routes.REGISTER -> {
                // Pops only the register entry, so the user returns to whatever screen opened
                // register.
                navController.popBackStack()
            }

            // On any other screen → pop back to home
            currentRoute !in PRE_HOME_ROUTES && currentRoute != null -> {
                // Drops every entry above home while keeping home itself. If home is not on the
                // stack, this returns false and nothing is popped.
                navController.popBackStack(Routes.HOME, inclusive = false)
            }

            // Fallback
            else -> (context as? Activity)?.finish()
        }
    }
}
