package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/** Espaciados con el nombre corto que usa la pantalla de estaciones de cobro (`AppSpacing.lg`). */
object AppSpacing {
    val sm get() = Dimens.spaceSmall
    val md get() = Dimens.spaceMedium
    val lg get() = Dimens.spaceLarge
}

/** Tokens de espaciado con la forma `AppTokens.Spacing.md` (historial de movimientos). */
object AppTokens {
    object Spacing {
        val sm get() = Dimens.spaceSmall
        val md get() = Dimens.spaceMedium
        val lg get() = Dimens.spaceLarge
    }
}

/** Estilos de texto con nombre de token, tomados de la tipografía del tema. */
object AppTextTokens {
    val body2: TextStyle @Composable get() = AppTheme.typography.bodyMedium
    val dialogTitle: TextStyle @Composable get() = AppTheme.typography.titleLarge
}
