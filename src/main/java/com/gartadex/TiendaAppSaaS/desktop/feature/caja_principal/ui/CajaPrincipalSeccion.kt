/*
 * Enumerates four sections of the main cash screen, each pairing a visible label string with an
 * icon taken from AppIcons.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.ui.graphics.vector.ImageVector

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

enum class CajaPrincipalSeccion(val label: String, val icono: ImageVector) {
    VENTA("Facturar", AppIcons.pointOfSale),
    HISTORIAL("Historial", AppIcons.history),
    RESUMEN("Resumen", AppIcons.barChart),
    NOTAS("Notas", AppIcons.stickyNote2),
}
