/*
 * Immutable record of identifiers, texts, amounts, flags and a destination.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Callers must pass id, the texts, fecha, monto and destino; grupo defaults to DOCUMENTO, and both
 * flags default to false.
 */
data class FilaSupervision(
    val id: Long,
    val titulo: String,
    val referencia: String,
    val descripcion: String,
    val fecha: String?,
    val monto: Decimal,
    val montoDocumento: Decimal? = null,
    val estado: String = "",
    val tipo: String = "",
    val esConsumo: Boolean = false,
    val positivo: Boolean = false,
    val grupo: GrupoSupervision = GrupoSupervision.DOCUMENTO,
    val destino: DestinoSupervision
)
