/*
 * Holds the string route names for each app destination as compile-time constants, so they can be
 * used wherever a constant string is required.
 */
package com.torrador.app.ui.navigation

/**
 * Route names used by the app's navigation graph.
 */
object Routes {
    const val SPLASH          = "splash"
    const val LOGIN           = "login"
    const val REGISTER        = "register"
    const val HOME            = "home"
    const val DEPOSIT         = "deposit"
    const val WITHDRAW        = "withdraw"
    const val KYC             = "kyc"
    const val TRANSFER        = "transfer"
    const val ACTIVITY        = "activity"
    const val MARKET          = "market"
    /**
     * Multi-word route values use snake_case.
     */
    const val REFERRAL_LIST   = "referral_list"
    const val COMMISSION      = "commission"
    const val GLOBAL_PROFIT   = "global_profit"
}
