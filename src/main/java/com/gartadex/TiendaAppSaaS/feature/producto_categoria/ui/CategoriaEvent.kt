/*
 * Enumerates the outcomes of category actions, plus a bare list-refresh signal. Each of the six
 * actions (create, edit, deactivate, physical delete, assign and remove properties) has a
 * stateless success object and an error class carrying a message string.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

/**
 * Being sealed, a when over these subclasses can be exhaustive without an else branch.
 */
sealed class CategoriaEvent {
    data object RefreshList : CategoriaEvent()
    data object CrearSuccess : CategoriaEvent()
    data class CrearError(val message: String) : CategoriaEvent()
    data object EditarSuccess : CategoriaEvent()
    data class EditarError(val message: String) : CategoriaEvent()
    data object DesactivarSuccess : CategoriaEvent()
    data class DesactivarError(val message: String) : CategoriaEvent()
    data object EliminarFisicoSuccess : CategoriaEvent()
    data class EliminarFisicoError(val message: String) : CategoriaEvent()
    data object PropiedadesAsignarSuccess : CategoriaEvent()
    data class PropiedadesAsignarError(val message: String) : CategoriaEvent()
    data object PropiedadesQuitarSuccess : CategoriaEvent()
    data class PropiedadesQuitarError(val message: String) : CategoriaEvent()
}
