package com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain

/**
 * Un bloque de la hoja de supervisión: un título + campos clave→valor.
 */
data class BloqueSupervision(
    val titulo: String,
    val campos: List<CampoSupervision>,
)
