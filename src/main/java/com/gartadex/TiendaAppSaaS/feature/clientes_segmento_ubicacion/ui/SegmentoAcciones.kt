/*
 * Bundles the segment screen's callbacks into one value that can be passed around whole. Each
 * callback defaults to an empty lambda, so a caller may supply only those it uses.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse

/**
 * updateForm receives a function from the current SegmentoFormState to a new one, not a finished
 * state.
 */
data class SegmentoAcciones(
    val updateQuery: (String) -> Unit = {},
    val seleccionar: (SegmentoUbicacionComboResponse) -> Unit = {},
    val reintentar: () -> Unit = {},
    val abrirCrear: () -> Unit = {},
    val abrirEditar: (SegmentoUbicacionComboResponse) -> Unit = {},
    val pedirDesactivar: (SegmentoUbicacionComboResponse) -> Unit = {},
    val updateForm: ((SegmentoFormState) -> SegmentoFormState) -> Unit = {},
    val guardar: () -> Unit = {},
    val volver: () -> Unit = {},
    val cerrarAviso: () -> Unit = {}
)
