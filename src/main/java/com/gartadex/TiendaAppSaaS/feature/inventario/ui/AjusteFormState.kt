package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.domain.MotivosAjusteInventario

/**
 * Estado del formulario de ajuste de inventario.
 */
data class AjusteFormState(
    val bodegaId: Long? = null,
    val esPositivo: Boolean = true,
    val cantidad: String = "",
    val costo: String = "",
    val fechaVencimiento: String = "",
    val numeroLote: String = "",
    val motivo: MotivosAjusteInventario.Opcion? = null,
    val observacion: String = "",
    val errorBodega: String? = null,
    val errorCantidad: String? = null
)
