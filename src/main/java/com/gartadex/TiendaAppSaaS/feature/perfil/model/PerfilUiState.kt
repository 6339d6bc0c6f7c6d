/*
 * Immutable screen state for the profile view: loading and error flags, the editable form, profile
 * summary fields, active and past sessions, the user's own credential code and a profile photo
 * still to be cropped. Every property is a val with a default, so a state is changed by copying it
 * with new values.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.model

import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse

/**
 * The generated equals and hashCode compare the ByteArray in fotoPorEncuadrar by reference, so two
 * states holding equal bytes in different arrays are not equal.
 */
data class PerfilUiState(
    val cargando: Boolean = false,
    val error: String? = null,
    val isSaving: Boolean = false,
    /** Modo edición de información general. */
    val editandoInformacion: Boolean = false,
    val form: PerfilFormState = PerfilFormState(),
    val nombreCompleto: String = "",
    val urlFotoPerfil: String? = null,
    val empresa: String = "",
    val roles: List<String> = emptyList(),
    val estadoEnEmpresa: Boolean? = null,
    val fechaIngreso: String? = null,
    val cantidadSesionesActivas: Long = 0,
    val requiereCambioPassword: Boolean = false,
    // Sesiones
    val sesionesActivas: List<SesionActivaResponse> = emptyList(),
    val sesionesHistorial: List<SesionHistorialResponse> = emptyList(),
    val isLoadingSesiones: Boolean = false,
    /** True una vez que ya se cargó al menos una vez. */
    val sesionesCargadas: Boolean = false,
    val errorSesiones: String? = null,
    val isCerrandoSesion: Boolean = false,
    val isSyncing: Boolean = false,
    val deviceMode: String? = null,
    // Credencial propia
    val tieneCredencial: Boolean = false,
    val miCredencialCodigo: String? = null,
    val editandoCodigoCredencial: Boolean = false,
    val codigoCredencialEditando: String = "",
    val isGuardandoCodigoCredencial: Boolean = false,
    // Foto de perfil
    val fotoPorEncuadrar: ByteArray? = null,
    val isUploadingFoto: Boolean = false,
    val errorFoto: String? = null,
) {
    /**
     * Computed from form on each read and not stored, so it is left out of equals and copy. It is
     * true when any of the three password fields holds text; for example, only contrasenaConfirmar
     * = "x" gives true, and all three empty gives false.
     */
    val contrasenaConCambios: Boolean
        get() = form.contrasenaActual.isNotEmpty()
                || form.contrasenaNueva.isNotEmpty()
                || form.contrasenaConfirmar.isNotEmpty()
}
