/*
 * Holds one recorded value change, with field name, previous and new decimal amounts, acting user
 * and a textual date, as a serializable response model.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property is nullable with a null default, so decoding succeeds when any key is absent;
 * fecha stays an unparsed string.
 */
@Serializable
data class HistorialPrecioPresentacionResponse(
    val id: Long? = null,
    val campo: String? = null,
    val direccion: String? = null,
    val origen: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val valorAnterior: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val valorNuevo: Decimal? = null,
    val usuarioEmpresaId: Long? = null,
    val usuarioNombre: String? = null,
    val fecha: String? = null,
    val motivo: String? = null
)
