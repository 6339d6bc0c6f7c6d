/*
 * Immutable snapshot of system printer names, a list-loading flag, the selected printer (null by
 * default) and name text.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

data class AsistenteEtiquetadoraState(
    val impresorasSistema: List<String> = emptyList(),
    val cargandoLista: Boolean = false,
    val seleccion: String? = null,
    val nombre: String = ""
)
