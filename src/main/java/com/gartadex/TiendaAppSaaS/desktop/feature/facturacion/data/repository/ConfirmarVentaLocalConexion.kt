/*
 * Runs the local sale confirmation inside one immediate Room transaction on the given Transactor,
 * passing every constructor value unchanged to ConfirmarVentaLocalBloque.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase

internal class ConfirmarVentaLocalConexion(
    private val db: TiendaAppDatabase,
    private val uuidSync: String,
    private val clienteId: Long?,
    private val clienteNombre: String?,
    private val nombreReferencia: String?,
    private val aperturaCajaId: Long?,
    private val receptorNit: String?,
    private val receptorNombre: String?,
    private val receptorDireccion: String?,
    private val pagos: List<PagoLocal>,
    private val repository: VentaLocalRepository
) {

    suspend operator fun invoke(conexion: Transactor) {
        // An immediate transaction takes the write lock when it starts, and an exception from the
        // block rolls back the sale update and the payment writes together.
        conexion.immediateTransaction {
        ConfirmarVentaLocalBloque(db, uuidSync, clienteId, clienteNombre, nombreReferencia, aperturaCajaId, receptorNit, receptorNombre, receptorDireccion, pagos, repository).invoke()
        }
    }
}
