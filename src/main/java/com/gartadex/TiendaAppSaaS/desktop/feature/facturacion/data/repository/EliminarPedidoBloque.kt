/*
 * Deletes a locally held quotation by removing its detail rows by quotation id and then the
 * quotation row itself. It opens no transaction of its own; EliminarPedidoConexion supplies one.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity

internal class EliminarPedidoBloque(
    private val db: TiendaAppDatabase,
    private val cotizacion: CotizacionEnCursoEntity
) {

    suspend operator fun invoke() {
        db.cotizacionEnCursoDetalleDao().eliminarByCotizacionId(cotizacion.idLocal)
        db.cotizacionEnCursoDao().eliminarById(cotizacion.idLocal)
    }
}
