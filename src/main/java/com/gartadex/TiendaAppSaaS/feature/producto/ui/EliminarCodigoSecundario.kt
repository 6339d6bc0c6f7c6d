/*
 * Deletes one secondary barcode of a presentation through the repository, passing the product,
 * presentation and code ids unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository

internal suspend fun eliminarCodigoSecundario(
    repo: PresentacionesRepository,
    productoId: Long,
    presentacionId: Long,
    codigoId: Long,
) {
    repo.eliminarCodigoBarraSecundario(productoId, presentacionId, codigoId)
}
