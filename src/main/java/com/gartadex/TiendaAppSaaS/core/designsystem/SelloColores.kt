package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * Colores de **dominio**: identifican el estado de un comprobante.
 * Son constantes de la app y no se derivan del `colorSeed` del tenant.
 */
object SelloColores {
    /**
     * Every tenant sees the same state colors. Keep the four hues distinct from one another.
     */
    val Pagado = Color(0xFF2E7D32)
    val Pendiente = Color(0xFFE65100)
    val Parcial = Color(0xFF1565C0)
    val Anulado = Color(0xFFC62828)
}
