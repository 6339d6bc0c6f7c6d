package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

/** Existencia y cobertura frente a la venta. */
data class ExistenciaRitmo(
    val existencia: Double,
    val promedioDiario: Double,
    val stockMinimo: Double?,
    /** Días que alcanza la existencia al ritmo actual. */
    val diasCobertura: Double?,
)
