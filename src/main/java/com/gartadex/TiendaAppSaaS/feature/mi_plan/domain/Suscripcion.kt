package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Estado de la suscripción del workspace. */
data class Suscripcion(
    val estado: EstadoSuscripcion,
    val ciclo: CicloFacturacion?,
    val montoCiclo: Decimal?,
    val fechaFinCicloActual: String?,
    val renovacionAutomatica: Boolean,
    val maxSesionesPorUsuario: Int?
)
