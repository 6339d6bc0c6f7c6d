/*
 * Names the detail overlay choices: sale, expense, or none.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

enum class OverlayDetalle {
    VENTA,
    GASTO,
    NINGUNO,
}
