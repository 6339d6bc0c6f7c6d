package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository

/**
 * Crea una unidad de medida mediante [UnidadMedidaRepository.crear]; el código de sistema y la
 * descripción se recortan y, si quedan vacíos, se envían como null.
 */
internal suspend fun crearUnidadMedida(
    repo: UnidadMedidaRepository,
    key: String,
    n: String,
    a: String,
    codigoSistema: String,
    descripcion: String,
) {
    // nombre and abreviatura are sent exactly as given; only codigoSistema and descripcion are
    // trimmed, so "  " is sent as null rather than blank.
    repo.crear(
        key,
        CrearUnidadMedidaRequest(
            nombre = n,
            abreviatura = a,
            codigoSistema = codigoSistema.trim().takeIf { it.isNotEmpty() },
            descripcion = descripcion.trim().takeIf { it.isNotEmpty() },
        ),
    )
}
