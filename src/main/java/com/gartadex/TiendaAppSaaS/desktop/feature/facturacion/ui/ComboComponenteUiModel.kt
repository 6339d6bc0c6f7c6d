package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable

/** Línea de un combo con nombre resuelto para mostrar. */
@Immutable
data class ComboComponenteUiModel(
    val productoId: Long,
    val nombre: String,
    val cantidad: Double,
    val urlImagenThumb: String? = null,
    /** Nombre de la presentación del componente. */
    val presentacionNombre: String? = null,
)
