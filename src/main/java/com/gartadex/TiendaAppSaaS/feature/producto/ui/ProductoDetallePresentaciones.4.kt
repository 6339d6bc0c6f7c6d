package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.infoAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.infoContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag

// Picks the tag colours for a presentation type and shows it as a subtle tag.
@Composable
fun TipoPresentacionTag(tipo: String) {
    val cs = AppTheme.colorScheme
    // Matching is exact and case-sensitive, so any other value, including lowercase or empty text,
    // gets the secondary container colours.
    val (fondo, color) = when (tipo) {
        "INVENTARIO" -> Pair(cs.infoContainer, cs.infoAccent)
        "VENTA" -> Pair(cs.primaryContainer, cs.primary)
        "COMPRA" -> Pair(cs.successGreenContainer, cs.successGreen)
        else -> Pair(cs.secondaryContainer, cs.onSecondaryContainer)
    }
    // The label shows the type string exactly as passed.
    SubtleTag(tipo, fondo, color)
}
