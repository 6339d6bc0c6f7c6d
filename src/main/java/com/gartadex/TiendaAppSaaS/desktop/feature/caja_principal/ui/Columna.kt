package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import java.util.Comparator

/**
 * Definición declarativa de una columna: título, peso proporcional del ancho,
 * alineación, criterio de orden y el slot de celda como composable. El slot
 * recibe el `RowScope` para que la celda pueda aplicar weight/fill internos
 * (opcional) y decidir su propio alignment.
 */
internal class Columna<T>(
    val titulo: String,
    val peso: Float,
    val fin: Boolean = false,
    val orden: Comparator<T>? = null,
    val celda: @Composable RowScope.(T) -> Unit,
)
