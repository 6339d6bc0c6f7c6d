package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

/**
 * Only suscripcion must be passed explicitly even when null; complementos, cobro and
 * facturasPendientes may be omitted.
 */
data class MiPlan(
    val plan: PlanInfo,
    val modulos: ModulosPlan,
    val suscripcion: Suscripcion?,
    val usuarios: RecursoUso,
    val cajas: RecursoUso,
    val bodegas: RecursoUso,
    val almacenamiento: RecursoUso,
    val complementos: List<Complemento> = emptyList(),
    val cobro: Cobro? = null,
    val facturasPendientes: FacturasPendientes? = null,
)
