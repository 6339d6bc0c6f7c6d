package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data

import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayout
import kotlinx.serialization.Serializable

/** Plantilla guardada: id, nombre, layout y fecha de guardado. */
@Serializable
internal data class PlantillaArchivo(
    val id: Long,
    val nombre: String,
    val layout: CredencialLayout,
    val fechaGuardado: Long,
)
