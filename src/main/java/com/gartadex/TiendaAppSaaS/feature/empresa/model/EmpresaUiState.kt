package com.gartadex.TiendaAppSaaS.feature.empresa.model

import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse

/**
 * Estado para la pantalla de perfil/identidad de la empresa.
 */
data class EmpresaUiState(
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val perfil: EmpresaPerfilResponse? = null,
    val form: EmpresaFormState = EmpresaFormState(),
    val error: String? = null,
    // Sección activa de la vista de detalle.
    val detalle: EmpresaDetalle = EmpresaDetalle.INFO,
    // true mientras el tema está en vista previa.
    val temaEnPreview: Boolean = false,
    // Proporción de recorte elegida para la imagen en curso.
    val logoRatio: LogoRatio? = null,
    // Bytes de la imagen seleccionada pendiente de encuadrar.
    val imagenPorEncuadrar: ByteArray? = null,
    // Bytes de la imagen ya encuadrada y lista.
    val imagenLista: ByteArray? = null,
    // true mientras se prepara la imagen.
    val isProcesandoEncuadre: Boolean = false,
    // true mientras se sube el logotipo al servidor.
    val isUploadingImagen: Boolean = false,
    // Error de validación o subida de imagen.
    val errorImagen: String? = null,
) {
    /** El formulario difiere del último perfil cargado; los dos últimos campos del formulario no cuentan. */
    val formConCambios: Boolean
        get() = perfil?.let { form.copy(nombreComercialError = null, horarioError = null) != it.toFormState() } ?: false
}
