package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

class VentaLocalRepository {

    /**
     * Persiste el comentario sobre un ítem en cualquier documento en curso (venta o cotización).
     */
    suspend fun comentarItem(uuidSync: String, detalleIdLocal: Long, comentario: String) {
        val db = db()
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)
        // A venta with this uuid wins; otherwise the cotización is tried, and an unknown uuid or
        // item returns silently.
        if (venta == null) {
            val cotizacion = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
            val detalles = db.cotizacionEnCursoDetalleDao().getDetalles(cotizacion.idLocal)
            val detalle = detalles.firstOrNull { it.idLocal == detalleIdLocal } ?: return
            // A blank comment is stored as null, clearing it.
            db.cotizacionEnCursoDetalleDao().actualizar(
                detalle.copy(comentario = comentario.takeIf { it.isNotBlank() })
            )
            return
        }
        // Fetched by id alone, unlike the cotización branch, which searches only that cotización's
        // items.
        val detalle = db.ventaEnCursoDetalleDao().getById(detalleIdLocal) ?: return
        db.ventaEnCursoDetalleDao().actualizar(
            detalle.copy(comentario = comentario.takeIf { it.isNotBlank() })
        )
    }

}
