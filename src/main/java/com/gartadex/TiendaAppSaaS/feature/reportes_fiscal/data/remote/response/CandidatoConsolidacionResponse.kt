/*
 * Holds one decoded record from a remote response as a kotlinx.serialization data class: plain
 * fields hold ids, numbers, names and status text, while the total amount is converted into the
 * app's Decimal type by DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key missing from the payload decodes to
 * null rather than failing, and callers must null-check each value before use.
 */
@Serializable
data class CandidatoConsolidacionResponse(
    val ventaId: Long?                              = null,
    val numeroInterno: Long?                        = null,
    val numeroDia: Int?                             = null,
    val fechaVenta: String?                         = null,
    val total: @Serializable(with = DecimalSerializer::class) Decimal? = null,
    val numeroTurno:            Long?               = null,
    val aperturaCajaId:         Long?               = null,
    val cajeroNombre:           String?             = null,
    val receptorNombre:         String?             = null,
    val receptorNit:            String?             = null,
    val estadoCertificacion:    String?             = null,
    val consolidable:           Boolean?            = null,
    val motivo:                 String?             = null,
    val documentoFelId:         Long?               = null,
    val serie:                  String?             = null,
    val numero:                 String?             = null,
    val uuidAutorizacion:       String?             = null
)
