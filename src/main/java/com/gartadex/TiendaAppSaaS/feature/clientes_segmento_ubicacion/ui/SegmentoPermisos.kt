/*
 * Groups the crear, editar and desactivar flags passed to each SegmentoFila.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

data class SegmentoPermisos(
    val crear: Boolean,
    val editar: Boolean,
    val desactivar: Boolean,
)
