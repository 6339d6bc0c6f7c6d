package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

private const val TAMANO_HISTORIAL: Int = 20

// Normaliza una comisión escrita a mano: "5." pasa a "5", ".5" a "0.5" y el
// texto vacío a "0".
internal fun String.aComision(): Decimal {
    // Only one trailing dot is dropped, so "5.." becomes "5." before parsing.
    val limpio = trim().removeSuffix(".").ifBlank { "0" }
    return Decimal(if (limpio.startsWith(".")) "0$limpio" else limpio)
}
