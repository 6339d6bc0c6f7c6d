/*
 * Holds the fields sent to register a gasto against a caja, encoded with kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * monto is encoded through DecimalSerializer, and the last three strings default to null, so
 * callers may leave them out.
 */
@Serializable
data class RegistrarGastoCajaRequest(
    val cajaId: Long,
    val cuentaContableId: Int,
    val descripcion: String,
    val fechaGasto: String,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal,
    val proveedorDescripcion: String? = null,
    val observacion: String? = null,
    val referenciaExterna: String? = null
)
