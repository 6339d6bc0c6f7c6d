package com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain

import kotlinx.coroutines.flow.Flow

/**
 * Seam del cierre de caja hacia la subida de ventas pendientes.
 *
 * Expone cuántas ventas quedan sin subir y un canal de progreso de la subida.
 */
interface VentasSinSubirCierre {

    /** Cantidad de ventas pendientes de subir. */
    fun ventasSinSubir(): Flow<Int>

    /** Flow de progreso de la subida de ventas pendientes. */
    fun progreso(): Flow<ProgresoSubidaVentas?>

    /** Sube las ventas pendientes. */
    suspend fun subirPendientes()
}
