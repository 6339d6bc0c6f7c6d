/*
 * Holds one draft invoice line as an immutable value for the Compose UI, with amounts as
 * BigDecimal, and derives flags for presentation quantities and combo membership from nullable
 * fields rather than storing them.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.runtime.Immutable
import java.math.BigDecimal

@Immutable
data class LineaBorradorUiModel(
    val id: Long,
    val productoId: Long?,
    val nombreProducto: String,
    val presentacionNombre: String?,
    val unidadMedida: String?,
    val cantidad: BigDecimal,
    val cantidadPresentacion: BigDecimal?,
    val precioUnitario: BigDecimal,
    val descuento: BigDecimal,
    val subtotal: BigDecimal,
    val comentario: String?,
    val orden: Int,
    val factorConversion: BigDecimal? = null,
    val comboUid: String? = null,
    val esSurtido: Boolean = false,
    val cantidadCombo: BigDecimal? = null,
    val desglose: List<String> = emptyList(),
    val imagenUrl: String? = null
) {
    /**
     * Recomputed on each read, so a zero cantidadPresentacion still counts as having a
     * presentation; only null clears it.
     */
    val tienePresentacion: Boolean get() = cantidadPresentacion != null
    /**
     * Any non-null comboUid marks the line as a combo, independent of cantidadCombo or esSurtido.
     */
    val esCombo: Boolean get() = comboUid != null
}
