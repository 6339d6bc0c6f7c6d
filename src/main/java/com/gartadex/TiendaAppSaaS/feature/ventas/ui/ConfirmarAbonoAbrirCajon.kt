/*
 * Forwards fuente.aperturaCajaId to abrirCajonSiTurnoPropio on the ImpresoraTickets receiver and
 * reads no other field of fuente.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse

internal suspend fun ImpresoraTickets.confirmarAbonoAbrirCajon(fuente: FuenteCobroItemResponse) {
    abrirCajonSiTurnoPropio(fuente.aperturaCajaId)
}
