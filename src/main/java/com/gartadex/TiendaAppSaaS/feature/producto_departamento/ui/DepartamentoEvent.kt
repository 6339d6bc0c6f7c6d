/*
 * Defines a closed set of department outcomes: one bare refresh signal plus a success and an error
 * case for each of six operations, where every error case carries a message string.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

sealed class DepartamentoEvent {
    data object RefreshList : DepartamentoEvent()

    data object CrearSuccess : DepartamentoEvent()
    data class CrearError(val message: String) : DepartamentoEvent()

    data object EditarSuccess : DepartamentoEvent()
    data class EditarError(val message: String) : DepartamentoEvent()

    data object DesactivarSuccess : DepartamentoEvent()
    data class DesactivarError(val message: String) : DepartamentoEvent()

    /**
     * Kept apart from DesactivarSuccess, so an exhaustive when over this sealed class must handle
     * each outcome separately.
     */
    data object EliminarFisicoSuccess : DepartamentoEvent()
    data class EliminarFisicoError(val message: String) : DepartamentoEvent()

    data object PropiedadesAsignarSuccess : DepartamentoEvent()
    data class PropiedadesAsignarError(val message: String) : DepartamentoEvent()

    data object PropiedadesQuitarSuccess : DepartamentoEvent()
    data class PropiedadesQuitarError(val message: String) : DepartamentoEvent()
}
