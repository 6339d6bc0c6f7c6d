package com.gartadex.TiendaAppSaaS.feature.avisos.domain

import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.response.AvisoResponse

fun AvisoResponse.toDomain() = Aviso(
    id = id,
    texto = texto,
    color = ColorAviso.desde(color),
    visibilidad = VisibilidadAviso.desde(visibilidad),
    esTarea = esTarea,
    realizado = realizado,
    realizadoPorNombre = realizadoPorNombre,
    autorId = autorId,
    autorNombre = autorNombre ?: "",
    fechaExpira = fechaExpira,
    fechaCreacion = fechaCreacion,
    fechaActualizacion = fechaActualizacion,
)
