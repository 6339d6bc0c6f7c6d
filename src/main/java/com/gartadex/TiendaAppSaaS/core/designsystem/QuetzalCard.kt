package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding

/** Radios de esquina con nombres cortos (usados por configuracion/ui/dispositivo). */
object Radius {
    val md: Dp = 8.dp
}

/** Colores sueltos con nombre (usados por los esqueletos de carga). */
object AppColors {
    val LightGray: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color(0xFFE0E0E0)
}

/** Tarjeta con relleno interior configurable (usada por el panel financiero). */
@androidx.compose.runtime.Composable
fun QuetzalCard(
    modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
    padding: Dp = 16.dp,
    content: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit,
) {
    com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard(modifier) {
        androidx.compose.foundation.layout.Column(
            androidx.compose.ui.Modifier.padding(padding),
            content = content,
        )
    }
}
