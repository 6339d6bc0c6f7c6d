package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDateTime

/**
 * Una venta del período con los datos que muestra el cuadro de consolidación,
 * si se puede consolidar y, si no, el motivo.
 */
data class CandidatoConsolidacion(
    val ventaId: Long,
    val numeroInterno: Long,
    val numeroDia: Int,
    val fechaVenta: LocalDateTime,
    val total: Decimal,
    val numeroTurno: Long?,
    val cajeroNombre: String?,
    val receptorNombre: String?,
    val receptorNit: String?,
    val estadoCertificacion: EstadoCertificacionCf,
    val consolidable: Boolean,
    val motivo: MotivoNoConsolidable?,
    // Datos opcionales de apertura de caja y documento FEL; null por defecto.
    val aperturaCajaId: Long? = null,
    val documentoFelId: Long? = null,
    val serie: String? = null,
    val numero: String? = null,
)
