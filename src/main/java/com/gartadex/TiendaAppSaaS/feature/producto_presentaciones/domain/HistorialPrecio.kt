package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain

import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.response.HistorialPrecioPresentacionResponse

/**
 * A missing id becomes 0, so ids may repeat across events. A blank motivo becomes null, so callers
 * only need to check for null.
 */
fun HistorialPrecioPresentacionResponse.toDominio(): HistorialPrecioEvento =
    HistorialPrecioEvento(
        id              = id ?: 0L,
        campo           = CampoPrecio.desde(campo),
        origen          = OrigenCambio.desde(origen),
        valorAnterior   = valorAnterior,
        valorNuevo      = valorNuevo,
        usuarioEmpresaId = usuarioEmpresaId,
        usuarioNombre   = usuarioNombre,
        fechaIso        = fecha,
        motivo          = motivo?.takeIf { it.isNotBlank() }
    )

/** Títulos para eventos de presentaciones. */
fun tituloPresentacion(origen: OrigenCambio): String = when (origen) {
    OrigenCambio.ALTA               -> "Precio inicial"
    OrigenCambio.EDICION_MANUAL     -> "Precio editado"
    OrigenCambio.OFERTA_ACTIVADA    -> "Oferta activada"
    OrigenCambio.OFERTA_DESACTIVADA -> "Oferta desactivada"
    OrigenCambio.OTRO               -> "Otro origen"
}

/** Títulos específicos para eventos de COMBO. */
fun tituloCombo(origen: OrigenCambio): String = when (origen) {
    OrigenCambio.ALTA               -> "Combo creado"
    OrigenCambio.EDICION_MANUAL     -> "Combo editado"
    OrigenCambio.OFERTA_ACTIVADA    -> "Oferta activada"
    OrigenCambio.OFERTA_DESACTIVADA -> "Oferta desactivada"
    OrigenCambio.OTRO               -> "Otro origen"
}

/**
 * Agrupa eventos con el mismo origen, el mismo usuario y la misma fecha.
 * Dentro de cada grupo, los cambios de COMPOSICION van al final; los grupos se ordenan del más reciente al más antiguo.
 */
fun agruparHistorial(
    eventos: List<HistorialPrecioEvento>,
    titulo: (OrigenCambio) -> String = ::tituloPresentacion,
): List<EventoHistorial> =
    eventos
        .groupBy { Triple(it.origen, it.usuarioEmpresaId, it.fechaIso) }
        .map { (_, grupo) ->
            val primero = grupo.first()
            // Id and origen come from the group's first event; the user is the first non-null
            // name. sortedBy is stable and false sorts before true, so other changes keep their
            // order ahead of COMPOSICION. Dates compare as strings, and null dates sort last.
            EventoHistorial(
                id       = primero.id,
                origen   = primero.origen,
                titulo   = titulo(primero.origen),
                usuarioNombre = grupo.firstNotNullOfOrNull { it.usuarioNombre },
                fechaIso = primero.fechaIso,
                cambios  = grupo.sortedBy { it.campo == CampoPrecio.COMPOSICION }
            )
        }
        .sortedByDescending { it.fechaIso ?: "" }
