package com.gartadex.TiendaAppSaaS.core.session

/**
 * Snapshot del almacén tras un login + las sesiones que se retiraron como
 * consecuencia.
 *
 * @property almacen estado del almacén tras el guardado.
 * @property retiradas sesiones removidas durante esta operación.
 */
data class ResultadoLogin(
    val almacen: AlmacenSesiones,
    val retiradas: List<SesionGuardada>
)
