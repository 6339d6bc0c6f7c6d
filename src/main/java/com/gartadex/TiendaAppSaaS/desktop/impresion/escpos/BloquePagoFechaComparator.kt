/*
 * Orders payment detail items by fechaPago ascending with compareValues, where a null date sorts
 * before any non-null date.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse

class BloquePagoFechaComparator : Comparator<VentaPagoDetalleItemResponse> {
    override fun compare(a: VentaPagoDetalleItemResponse, b: VentaPagoDetalleItemResponse): Int = compareValues(a.fechaPago, b.fechaPago)
}
