package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Tipo de botón que piden los diálogos de cajas físicas: `AppButton(onClick, "Texto", type = ...)`. */
enum class AppButtonType { Primary, Secondary, Danger }

@Composable
fun AppButton(onClick: () -> Unit, text: String, type: AppButtonType, modifier: Modifier = Modifier) = AppButton(
    onClick = onClick,
    modifier = modifier,
    text = text,
    destructive = type == AppButtonType.Danger,
    variant = if (type == AppButtonType.Secondary) AppButtonVariant.SECONDARY else AppButtonVariant.Primary,
)
