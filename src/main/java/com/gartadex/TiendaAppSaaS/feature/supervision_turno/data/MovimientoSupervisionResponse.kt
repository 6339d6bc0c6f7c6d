package com.gartadex.TiendaAppSaaS.feature.supervision_turno.data

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

// ─── Movimiento de caja ───────────────────────────────────────────────────────

@Serializable
data class MovimientoSupervisionResponse(
    val id: Long,
    val fuenteDineroId: Long = 0,
    val numeroMovimiento: String? = null,
    val tipoMovimiento: String = "",
    val origenTipo: String? = null,
    val origenId: Long? = null,
    val fechaMovimiento: String? = null,
    val fechaOperacion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val monto: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoAnterior: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoResultante: Decimal = Decimal.ZERO,
    val descripcion: String? = null,
    val observacion: String? = null,
    val estado: String = "",
    val esReversion: Boolean = false,
    val movimientoRelacionadoId: Long? = null,
    val numeroMovimientoRelacionado: String? = null,
    val usuarioEmpresaId: Long? = null,
    val anuladoPor: Long? = null,
    val fechaAnulacion: String? = null,
    val creadoEn: String? = null,
    val actualizadoEn: String? = null
)
