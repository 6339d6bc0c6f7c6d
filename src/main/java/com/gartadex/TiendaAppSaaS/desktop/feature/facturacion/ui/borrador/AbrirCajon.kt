/*
 * Forwards a drawer-open request to `tickets.abrirCajonSiTurnoPropio`, passing `aperturaCajaId`
 * through unchanged, null included.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets

internal suspend fun ConfirmarBorradorViewModel.abrirCajon(tickets: ImpresoraTickets, aperturaCajaId: Long?) {
    tickets.abrirCajonSiTurnoPropio(aperturaCajaId)
}
