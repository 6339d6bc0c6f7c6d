package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.ui.geometry.Offset
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ScatterPunto

/**
 * Pairs one ScatterPunto with a Compose Offset center and a Float radius, giving one bubble.
 */
internal data class Burbuja(
    val centro: Offset,
    val radio: Float,
    val punto: ScatterPunto,
)
