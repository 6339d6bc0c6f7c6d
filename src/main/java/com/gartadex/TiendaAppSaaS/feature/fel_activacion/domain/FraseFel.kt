package com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain

/**
 * Data-class equality compares both codes, so two entries match only when tipoFrase and
 * codigoEscenario both agree.
 */
data class FraseFel(
    val tipoFrase: Int,
    val codigoEscenario: Int,
)
