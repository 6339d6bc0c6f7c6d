/*
 * One-off outcomes for the brand screen: a bare refresh signal, plus a success/error pair for each
 * of create, edit, image update and delete.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

/**
 * Being sealed, a `when` over these events can be exhaustive without an `else` branch.
 */
sealed class MarcaProductoEvent {
    data object RefreshList: MarcaProductoEvent()

    data object CrearSuccess : MarcaProductoEvent()
    /**
     * Each error variant carries only a message string; the success variants carry no data.
     */
    data class  CrearError(val message: String) : MarcaProductoEvent()

    data object EditarSuccess : MarcaProductoEvent()
    data class  EditarError(val message: String) : MarcaProductoEvent()

    data object ImagenActualizadaSuccess : MarcaProductoEvent()
    data class  ImagenActualizadaError(val message: String) : MarcaProductoEvent()

    data object EliminarSuccess : MarcaProductoEvent()
    data class  EliminarError(val message: String) : MarcaProductoEvent()
}
