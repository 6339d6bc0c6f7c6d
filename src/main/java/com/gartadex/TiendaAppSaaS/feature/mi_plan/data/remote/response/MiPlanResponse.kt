package com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Respuesta de "mi plan". Los montos usan [DecimalSerializer]. Todos los
 * campos son opcionales.
 */
@Serializable
data class MiPlanResponse(
    // Plan
    val planId: Int? = null,
    val planNombre: String? = null,
    val planDescripcion: String? = null,
    @Serializable(with = DecimalSerializer::class) val precioMensual: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val precioAnual: Decimal? = null,
    val incluyeFel: Boolean? = null,
    val incluyePuntosFidelidad: Boolean? = null,
    val controlaInventario: Boolean? = null,
    val incluyeMultiBodega: Boolean? = null,

    // Suscripción
    val estadoSuscripcion: String? = null,
    val cicloFacturacion: String? = null,
    @Serializable(with = DecimalSerializer::class) val montoCiclo: Decimal? = null,
    val moneda: String? = null,
    val fechaInicio: String? = null,
    val fechaFinCicloActual: String? = null,
    val fechaGraciaHasta: String? = null,
    val diasTrial: Int? = null,
    val renovacionAutomatica: Boolean? = null,
    val maxSesionesPorUsuario: Int? = null,
    val fechaInicioPlan: String? = null,
    val fechaFinPlan: String? = null,

    // Límites / uso — usuarios
    val usuariosUsados: Long? = null,
    val usuariosLimite: Int? = null,
    val usuariosIlimitado: Boolean? = null,

    // Uso — cajas
    val cajasUsadas: Long? = null,
    val cajasLimite: Int? = null,
    val cajasIlimitado: Boolean? = null,

    // Uso — bodegas
    val bodegasUsadas: Long? = null,
    val bodegasLimite: Int? = null,
    val bodegasIlimitado: Boolean? = null,

    // Uso — almacenamiento (bytes)
    val almacenamientoUsadoBytes: Long? = null,
    val almacenamientoLimiteBytes: Long? = null,
    val almacenamientoIlimitado: Boolean? = null,

    // Integración: plan vs complementos
    val usuariosDelPlan: Int? = null,
    val usuariosComplementos: Int? = null,
    val cajasDelPlan: Int? = null,
    val cajasComplementos: Int? = null,
    val bodegasDelPlan: Int? = null,
    val bodegasComplementos: Int? = null,
    val almacenamientoDelPlanBytes: Long? = null,
    val almacenamientoComplementosBytes: Long? = null,

    val complementos: List<ComplementoResponse>? = null,
    val cobro: CobroResponse? = null,
    val facturasPendientes: FacturasPendientesResponse? = null
)
