package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Participante con capturas en una jornada de conteo.
 */
@Serializable
data class ConteoParticipanteResponse(
    val usuarioEmpresaId: Long,
    val nombre: String? = null,
    val totalCapturas: Long = 0,
    @Serializable(with = DecimalSerializer::class) val cantidadBaseTotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val subtotalEstimado: Decimal? = null,
    val puedeVerCostoTotal: Boolean = false,
    val primeraCaptura: String? = null,
    val ultimaCaptura: String? = null
) {
    /** Nombre a mostrar; si falta o está en blanco se usa el id del usuario. */
    val nombreVisible: String get() = nombre?.takeIf { it.isNotBlank() } ?: "Usuario #$usuarioEmpresaId"
}
