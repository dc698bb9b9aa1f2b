package com.torrador.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// Tailwind palette shades, named as Tailwind names them.
val Slate50 = Color(0xFFF8FAFC)
val Slate100 = Color(0xFFF1F5F9)
val Slate200 = Color(0xFFE2E8F0)
val Slate500 = Color(0xFF64748B)
val Slate800 = Color(0xFF1E293B)
val Indigo50 = Color(0xFFEEF2FF)
val Indigo600 = Color(0xFF4F46E5)
val Violet600 = Color(0xFF7C3AED)
val Emerald50 = Color(0xFFECFDF5)
val Emerald500 = Color(0xFF10B981)
val Emerald600 = Color(0xFF059669)
val Red50 = Color(0xFFFEF2F2)
val Red500 = Color(0xFFEF4444)

/** The brand gradient behind the balance chip, the referral card and the main buttons. */
val TwoToneBrush = Brush.linearGradient(listOf(Indigo600, Violet600))

// Menu tile backgrounds, light shade to dark shade.
val gradientEmerald = Brush.linearGradient(listOf(Color(0xFF34D399), Emerald600))
val gradientRose = Brush.linearGradient(listOf(Color(0xFFFB7185), Color(0xFFE11D48)))
val gradientIndigo = Brush.linearGradient(listOf(Color(0xFF818CF8), Indigo600))
val gradientViolet = Brush.linearGradient(listOf(Color(0xFFA78BFA), Violet600))
val gradientAmber = Brush.linearGradient(listOf(Color(0xFFFBBF24), Color(0xFFD97706)))
val gradientTeal = Brush.linearGradient(listOf(Color(0xFF2DD4BF), Color(0xFF0D9488)))
