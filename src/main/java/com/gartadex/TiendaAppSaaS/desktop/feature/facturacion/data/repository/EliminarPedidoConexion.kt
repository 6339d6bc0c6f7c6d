/*
 * Wraps quotation deletion in one immediate Room transaction on the supplied Transactor, so the
 * detail rows and the quotation row are removed together, or neither is if a step throws.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity

internal class EliminarPedidoConexion(
    private val db: TiendaAppDatabase,
    private val cotizacion: CotizacionEnCursoEntity
) {

    suspend operator fun invoke(conexion: Transactor) {
        conexion.immediateTransaction {
        EliminarPedidoBloque(db, cotizacion).invoke()
        }
    }
}
