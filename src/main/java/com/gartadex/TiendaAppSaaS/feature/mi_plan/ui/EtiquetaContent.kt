package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Etiqueta del chip de filtro, en una sola línea. */
private class EtiquetaContent(private val etiqueta: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // maxLines = 1 keeps a long label on one line instead of wrapping inside the chip.
        AppText(
            text = etiqueta,
            maxLines = 1
        )
    }
}
