/*
 * Holds the full detail of one loan as decoded with kotlinx.serialization: counterpart, amounts,
 * payment state, cash-register links, audit users and dates, plus its list of payments as nested
 * PrestamoAbonoResponse records. Every property except id has a default, so any other key that is
 * absent from the payload decodes to that default instead of failing.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * id is the only required key. The three money amounts are read through DecimalSerializer and fall
 * back to Decimal.ZERO. All dates stay as raw strings with no parsing here.
 */
@Serializable
data class PrestamoDetalleResponse(
    val id: Long,
    val numeroPrestamo: String = "",
    val tipo: String = "",
    val contraparteTipo: String = "",
    val contraparteId: Long? = null,
    val contraparteNombre: String = "",
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val totalPagado: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoPendiente: Decimal = Decimal.ZERO,
    val estadoPago: String = "",
    val afectaCaja: Boolean = false,
    val fuenteDineroId: Long? = null,
    val fuenteNombre: String? = null,
    val aperturaCajaId: Long? = null,
    val movimientoDesembolsoId: Long? = null,
    val fechaPrestamo: String = "",
    val fechaLimite: String? = null,
    val nota: String? = null,
    val estado: Boolean = true,
    val creadoPor: Long? = null,
    val creadoPorNombre: String? = null,
    val actualizadoPor: Long? = null,
    val actualizadoPorNombre: String? = null,
    val anuladoPor: Long? = null,
    val anuladoPorNombre: String? = null,
    val fechaCreacion: String? = null,
    val fechaActualizacion: String? = null,
    val fechaAnulacion: String? = null,
    val puedeEditarMonto: Boolean = false,
    val abonos: List<PrestamoAbonoResponse> = emptyList(),
)
