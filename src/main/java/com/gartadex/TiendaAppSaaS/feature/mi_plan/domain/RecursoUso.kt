package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

/**
 * Cuota de un recurso: lo usado vs el límite. `delPlan`/`complementos` son un
 * desglose opcional del límite.
 */
data class RecursoUso(
    val usado: Long,
    val limite: Long?,
    val ilimitado: Boolean,
    val delPlan: Long? = null,
    val desdeComplementos: Long? = null
) {
    /** Fracción consumida (0..1); null si es ilimitado o no hay límite positivo. */
    val fraccion: Float?
        get() = if (ilimitado || limite == null || limite <= 0L) null
        else (usado.toFloat() / limite.toFloat()).coerceIn(0f, 1f)
}
