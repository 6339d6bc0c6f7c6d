package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable
import com.gartadex.TiendaAppSaaS.desktop.core.util.montoLinea
import java.util.UUID

/** Order line shown in the billing UI. */
@Immutable
data class ItemPedidoUiModel(
    val productoId: Long,
    val presentacionId: Long,
    val nombre: String,
    /** Name used on invoices */
    val nombreFacturacion: String,
    val codigoProducto: String = "",
    val imagenUrl: String?,
    val precioUnitario: Double,
    val cantidad: Double,
    val unidadAbreviatura: String = "",
    val unidadNombre: String = "",
    val nombrePresentacion: String = "",
    /** Nota libre por ítem (pedidos); vacío si no aplica */
    val comentario: String = "",
    val lineaId: String = UUID.randomUUID().toString(),
    val factorConversion: Double = 1.0,
    // ── Política de precios ────────────────────────────────────────────────
    /** Precio de lista. */
    val precioLista: Double = 0.0,
    /** Tipo de precio aplicado; REGULAR por defecto. */
    val tipoPrecio: String = "REGULAR",
    /** Precio base del ítem. */
    val precioBase: Double = 0.0,
    // ── Descuento automático ────────────────────────────────────────────────
    /** Precio con descuento de volumen. Null si no aplica. */
    val precioDescuentoVolumen: Double? = null,
    /** True cuando el descuento automático está activo en este ítem. */
    val activarDescuentoAutomatico: Boolean = false,
    /** Cantidad mínima para el descuento automático. Null si no aplica. */
    val cantidadMinDescuentoAut: Double? = null,
    // ── Combo y combo con surtido ───────────────────────────────────────────
    val comboId: Long? = null,
    /** Identificador lógico del combo. */
    val comboUid: String? = null,
    /** Snapshot of the combo lines. */
    val lineasComboSnapshot: List<LineaComboSnapshot> = emptyList(),
    val comboNivelId: Long? = null,
    val repartoSurtido: List<ItemRepartoIntent> = emptyList(),
) {
    /**
     * Recomputed on every read, so a copy() with a new cantidad or precioUnitario never carries a
     * stale subtotal.
     */
    val subtotal: Double get() = montoLinea(precioUnitario, cantidad)
    /**
     * Only comboNivelId decides this. comboId is not checked.
     */
    val esSurtido: Boolean get() = comboNivelId != null
    /**
     * A line with comboNivelId set counts as a surtido even when comboId is also set, so esCombo
     * and esSurtido are never both true. A line with neither id is a plain product.
     */
    val esCombo: Boolean get() = comboId != null && comboNivelId == null
}
