package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Sugerencia de pedido. Los campos `factor`, `disponible`, `cantidadPresentacion`
 * y `unidadesBase` se (de)serializan con [DecimalSerializer].
 */
@Serializable
data class PedidoSugeridoResponse(
    val proveedorId: Long? = null,
    val proveedorNombre: String? = null,
    val visitaFrecuencia: String? = null,
    val proximaVisita: String? = null,
    val siguienteVisita: String? = null,
    val diasHorizonte: Int? = null,
    val presentacionNombre: String? = null,
    @Serializable(with = DecimalSerializer::class) val factor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val disponible: Decimal? = null,
    val disponibleEstimado: Boolean? = null,
    @Serializable(with = DecimalSerializer::class) val cantidadPresentacion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val unidadesBase: Decimal? = null,
    val proyeccion: ProyeccionResponse? = null,
)
