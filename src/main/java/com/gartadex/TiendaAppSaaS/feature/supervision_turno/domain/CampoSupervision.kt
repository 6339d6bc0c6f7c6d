package com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Un par clave→valor dentro de un [BloqueSupervision]. Según el caso viene poblado
 * [texto], [monto] o [fecha]; los que no aplican quedan en null.
 */
data class CampoSupervision(
    val etiqueta: String,
    val texto: String? = null,
    val monto: Decimal? = null,
    val fecha: String? = null,
)
