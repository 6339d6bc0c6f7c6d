/*
 * Serializable request body for registering a return: a reason, an optional note and source id,
 * and a list of lines, each pointing at a sale detail with a quantity and a restock flag.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion
import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so a caller can omit them when building the request, and
 * decoding accepts input that lacks them.
 */
@Serializable
data class RegistrarDevolucionRequest(
    val motivo: MotivoDevolucion,
    val nota: String? = null,
    val fuenteDevolucionId: Long? = null,
    val lineas: List<LineaDevolucionRequest>
) {
    /**
     * Both quantities are encoded through DecimalSerializer rather than a built-in numeric
     * serializer; reingresaStock has no default and must always be supplied.
     */
    @Serializable
    data class LineaDevolucionRequest(
        val ventaDetalleId: Long,
        @Serializable(with = DecimalSerializer::class) val cantidad: Decimal,
        /**
         * Cantidad de la devolución expresada en la
         * presentación seleccionada de la línea (opcional).
         */
        @Serializable(with = DecimalSerializer::class)
        val cantidadPresentacion: Decimal? = null,
        val reingresaStock: Boolean,
        val motivoConsumo: MotivoConsumoLote? = null
    )
}
