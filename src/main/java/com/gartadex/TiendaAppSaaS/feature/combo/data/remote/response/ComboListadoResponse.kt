/*
 * Holds one combo row of a listing decoded by kotlinx.serialization, with defaults for absent
 * fields; the raw type string goes through ComboTipo to flag assorted combos.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboTipo
import kotlinx.serialization.Serializable

/**
 * Only id is required, so a payload without it fails to decode; absent text fields become empty,
 * estado becomes true and prices stay null.
 */
@Serializable
data class ComboListadoResponse(
    val id: Long,
    val tipo: String? = null,
    val codigoInterno: String = "",
    val nombre: String = "",
    val etiqueta: String? = null,
    val precioVenta: Decimal? = null,
    val estado: Boolean = true,
    val nombreImagen: String? = null,
    val urlThumbnail: String? = null,
    val precioDesde: Decimal? = null
) {
    /** Un combo surtido es el de tipo abierto. */
    val esSurtido get() = ComboTipo.desde(tipo) == ComboTipo.ABIERTO
}
