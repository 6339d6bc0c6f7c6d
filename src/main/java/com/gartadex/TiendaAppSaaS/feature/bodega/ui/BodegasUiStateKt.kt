@file:JvmName("BodegasUiStateKt")

package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaDetalleResponse

/**
 * Upper length limits for the form's codigo, nombre, ubicacion and descripcion values.
 */
const val MAX_CODIGO = 30
const val MAX_NOMBRE = 120
const val MAX_UBICACION = 120
const val MAX_DESCRIPCION = 255

/** Convierte el detalle de una bodega en el estado del formulario de edición. */
fun BodegaDetalleResponse.toFormState(): BodegaFormState = BodegaFormState(
    codigo = codigo,
    nombre = nombre,
    tipoBodega = tipoBodega,
    ubicacion = ubicacion.orEmpty(),
    descripcion = descripcion.orEmpty(),
    permiteVentaDirecta = permiteVentaDirecta,
    esPrincipal = esPrincipal,
)
