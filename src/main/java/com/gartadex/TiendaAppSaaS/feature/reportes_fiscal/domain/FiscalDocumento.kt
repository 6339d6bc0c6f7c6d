package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Una fila del listado de documentos tributarios: tipo de DTE, folio, receptor,
 * montos, fechas y, si aplica, los datos de la anulación.
 */
data class FiscalDocumento(
    val documentoId: Long,
    val ventaId: Long?,
    val numeroVenta: Long?,
    /** Código del DTE (`FACT`/`FPEQ`/`FCAM`/`FCAP`) usado en los filtros. */
    val tipoDte: String,
    val anulado: Boolean,
    val facturaParcial: Boolean,
    val serie: String?,
    val numero: String?,
    val uuidAutorizacion: String?,
    val receptorTipo: String?,
    val receptorId: String?,
    val receptorNombre: String?,
    val montoTotal: Decimal,
    val montoImpuesto: Decimal,
    val fechaEmision: String?,
    val fechaCertificacion: String?,
    val fechaAnulacion: String?,
    val motivoAnulacion: String?,
    val anuladoPorNombre: String?,
)
