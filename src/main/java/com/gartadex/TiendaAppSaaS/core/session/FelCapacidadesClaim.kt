package com.gartadex.TiendaAppSaaS.core.session

import kotlinx.serialization.Serializable

/**
 * Capacidades FEL de la sesión. Si el claim está ausente todos los flags quedan
 * en `false`.
 */
@Serializable
data class FelCapacidadesClaim(
    val facturaNormal: Boolean = false,
    val pequenoContribuyente: Boolean = false,
    val facturaCambiaria: Boolean = false,
    val notaAbono: Boolean = false,
    val anulacion: Boolean = false,
    val consultaNit: Boolean = false
)
