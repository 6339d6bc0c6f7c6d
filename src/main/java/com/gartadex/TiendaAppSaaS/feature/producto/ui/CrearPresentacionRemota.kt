/*
 * Sends a presentation form to the repository, first turning it into the request type that matches
 * its kind.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository

/**
 * Llama al endpoint de creación correcto según el tipo de presentación
 * ([CrearPresentacionInventarioRequest] vs [CrearPresentacionVentaRequest]).
 */
internal suspend fun crearPresentacionRemota(
    form: PresentacionForm,
    repo: PresentacionesRepository,
    key: String,
    id: Long,
) {
    // When esVenta is false the form goes to crearInventario instead; key and id pass through
    // unchanged to either call, and nothing is returned.
    if (form.esVenta) repo.crearVenta(key, id, form.aCrearVenta())
    else repo.crearInventario(key, id, form.aCrearInventario())
}
