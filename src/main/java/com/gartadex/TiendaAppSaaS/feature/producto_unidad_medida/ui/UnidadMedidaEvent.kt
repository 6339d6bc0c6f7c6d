/*
 * Signals a list refresh and the result of create, edit and delete; only failures carry a message.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

/**
 * Sealed, so a when over these events needs no else branch.
 */
sealed class UnidadMedidaEvent {
    data object RefreshList : UnidadMedidaEvent()
    data object CrearSuccess : UnidadMedidaEvent()
    data class CrearError(val message: String) : UnidadMedidaEvent()
    data object EditarSuccess : UnidadMedidaEvent()
    data class EditarError(val message: String) : UnidadMedidaEvent()
    data object EliminarSuccess : UnidadMedidaEvent()
    data class EliminarError(val message: String) : UnidadMedidaEvent()
}
