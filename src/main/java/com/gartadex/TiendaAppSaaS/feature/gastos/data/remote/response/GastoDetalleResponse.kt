/*
 * Defines a kotlinx.serialization model for one expense's detail. Every field except id has a
 * default, so a payload that omits those keys still decodes. montoTotal is read through
 * DecimalSerializer. Computed getters turn the raw tipoGasto string into a TipoGasto and the three
 * nullable lists into non-null ones, so callers skip null checks.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import com.gartadex.TiendaAppSaaS.feature.gastos.model.TipoGasto
import kotlinx.serialization.Serializable

/**
 * Dates and estado stay plain strings. id is the only key without a default, so a body lacking it
 * fails to decode.
 */
@Serializable
data class GastoDetalleResponse(
    val id:                      Long,
    val numeroInterno:           Long                           = 0L,
    val codigo:                  String                         = "",
    val cuentaContableId:        Int                            = 0,
    val cuentaContableNombre:    String                         = "",
    val clasificacionContableId: Int                            = 0,
    val categoriaNombre:         String                         = "",
    val sucursalId:              Long?                          = null,
    val proveedorDescripcion:    String?                        = null,
    val descripcion:             String                         = "",
    val observacion:             String?                        = null,
    val referenciaExterna:       String?                        = null,
    @Serializable(with = DecimalSerializer::class)
    val montoTotal:              Decimal                        = Decimal.ZERO,
    val tipoGasto:               String?                        = null,
    val aperturaCajaId:          Long?                          = null,
    val fechaGasto:              String                         = "",
    val fechaRegistro:           String                         = "",
    val estado:                  String                         = "",
    val nombreRegistradoPor:     String                         = "",
    val nombreAnuladoPor:        String?                        = null,
    val fechaAnulacion:          String?                        = null,
    val motivoAnulacion:         String?                        = null,
    val pagos:                   List<PagoGastoResumenResponse>?        = null,
    val productos:               List<GastoProductoDetalleResponse>?    = null,
    val cambiosCuenta:           List<CambioCuentaGastoResponse>?       = null
) {
    // Recomputed on every read by passing the nullable tipoGasto to TipoGasto.from, which decides
    // how null or unknown values map.
    val tipo: TipoGasto get() = TipoGasto.from(tipoGasto)

    // Listas seguras: devuelven una lista vacía cuando el campo viene null.
    val pagosSeguros:              List<PagoGastoResumenResponse>     get() = pagos ?: emptyList()
    // A null productos reads as an empty list, while a present list is returned as is.
    val productosSeguros:          List<GastoProductoDetalleResponse> get() = productos ?: emptyList()
    // These getters neither copy nor cache, so each read hands back the deserialized list itself
    // when present.
    val cambiosCuentaSeguros:      List<CambioCuentaGastoResponse>    get() = cambiosCuenta ?: emptyList()
}
