package com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain

/** Totales de una importación revisada. */
data class ResumenImportacion(
    val filas: List<FilaRevisada>,
    val listas: Int,
    val conAviso: Int,
    val conError: Int,
    val excluidas: Int,
    val importables: Int,
    val conCodigoAutomatico: Int,
    val conExistencia: Int,
    val valorInventario: Double,
) {
    /** Total de filas revisadas. */
    val total: Int get() = filas.size
}
