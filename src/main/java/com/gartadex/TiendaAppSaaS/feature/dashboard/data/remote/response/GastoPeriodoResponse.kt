/*
 * Holds one expense entry decoded with kotlinx.serialization, with every field nullable and the
 * date kept as a raw String.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding succeed when a key is absent, and montoTotal is read through
 * DecimalSerializer into Decimal.
 */
@Serializable
data class GastoPeriodoResponse(
    val gastoId: Long? = null,
    val codigo: String? = null,
    val fechaGasto: String? = null,
    val descripcion: String? = null,
    val proveedorDescripcion: String? = null,
    val cuentaCodigo: String? = null,
    val registradorNombres: String? = null,
    val registradorApellidos: String? = null,
    val cuentaContable: String? = null,
    val clasificacionContable: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoTotal: Decimal? = null
)
