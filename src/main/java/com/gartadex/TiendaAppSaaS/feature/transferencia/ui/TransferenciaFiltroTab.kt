/*
 * Pairs each filter tab's label with the estado value it selects; TODAS has none.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

enum class TransferenciaFiltroTab(val label: String, val estado: String?) {
    TODAS("Todas", null),
    ACTIVAS("Activas", "ACTIVA"),
    ANULADAS("Anuladas", "ANULADA")
}
