/*
 * Pairs a labeled Decimal amount with a Compose color and an optional, preformatted percentage
 * string.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.core.util.Decimal

internal data class SegmentoResultado(
    val label: String,
    val monto: Decimal,
    val porcentaje: String?,
    val color: Color,
)
