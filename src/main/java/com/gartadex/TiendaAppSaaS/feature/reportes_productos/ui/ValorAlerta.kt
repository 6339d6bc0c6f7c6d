package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.ui.graphics.Color

/** Valor mostrado en una tarjeta de alerta. */
internal sealed interface ValorAlerta {
    data object Cargando : ValorAlerta
    data object Fallo : ValorAlerta
    /**
     * Only the ready state carries text and a colour to display.
     */
    data class Listo(val texto: String, val color: Color) : ValorAlerta
}
