package com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain

/**
 * Avance de la subida de ventas pendientes que bloquean el cierre de caja.
 *
 * Se emite por el flow de [VentasSinSubirCierre].
 *
 * @property hechas ventas ya subidas en este cierre.
 * @property total total de ventas a subir.
 * @property enEspera verdadero mientras la subida está en espera.
 */
data class ProgresoSubidaVentas(
    val hechas: Int,
    val total: Int,
    val enEspera: Boolean,
)
