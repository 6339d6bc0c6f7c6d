package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.PerfilResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilFormState

/** Mapea la respuesta del backend al state del formulario, conservando el resto del state. */
internal fun PerfilResponse.toFormState(actual: PerfilFormState): PerfilFormState = actual.copy(
    nombres = nombres ?: "",
    apellidos = apellidos ?: "",
    email = email ?: "",
    telefono = telefono ?: "",
    fechaNacimiento = fechaNacimiento ?: ""
)

private const val COD_CRED_MIN = 6
private const val COD_CRED_MAX = 15

/**
 * Same 30 s value as the literal limit in sincronizarConTimeout.
 */
private const val SYNC_TIMEOUT_MS = 30_000L
