package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialTarjetaResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CifradoCredencialQr
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class UsuariosViewModel(
    private val sessionManager: SessionManager,
    private val credencialRepository: CredencialFisicaRepository?,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(UsuariosUiState())

    // -------------------------------------------------------------------------
    //  Disenador de credencial
    // -------------------------------------------------------------------------

    private fun abrirDisenador(
        u: UsuarioResumenResponse,
        tarjeta: CredencialTarjetaResponse,
        cifrado: CifradoCredencialQr,
    ) {
        // Contenido del QR cifrado a partir del username y el uuid de la tarjeta.
        val username = tarjeta.username.orEmpty()
        val qr = cifrado.cifrarCredencial(username, tarjeta.uuid, "")
        // The card's company name wins when it is non-blank. Otherwise the session's trade name is
        // used, then an empty string.
        val empresa = tarjeta.empresaNombre?.takeIf { it.isNotBlank() }
            ?: sessionManager.userInfo.value?.empresa_nombre_comercial
            ?: ""

        _uiState.update {
            it.copy(
                credencialDatos = CredencialDatosBase(
                    username = tarjeta.username ?: u.usuarioEmpresaId.toString(),
                    nombreCompleto = tarjeta.nombreCompleto?.takeIf { n -> n.isNotBlank() }
                        ?: u.nombreCompleto,
                    cargo = tarjeta.cargo.orEmpty(),
                    departamento = tarjeta.departamento.orEmpty(),
                    empresaNombre = empresa,
                    qrContenido = qr,
                    urlFotoPerfil = u.urlFotoPerfil,
                    rolesTexto = u.roles,
                ),
            )
        }
    }

    fun cerrarDisenador() {
        _uiState.update { it.copy(credencialDatos = null) }
    }

    // ---- Editar codigo de acceso (6-15 alfanumericos) ----

    fun abrirEditarCodigo() {
        // The dialog is prefilled with the active credential's code, or left empty when there is
        // none.
        val actual = _uiState.value.credencialActiva?.codigoCorto ?: ""
        _uiState.update { it.copy(editarCodigo = EditarCodigoDialogState(codigo = actual)) }
    }

    fun updateCodigo(nuevo: String) {
        // Uppercasing before filtering keeps lowercase input, so "ab12ñ" becomes "AB12Ñ". Spaces
        // and symbols are dropped, and the 15-character cap keeps the dialog within the allowed
        // range as the user types.
        val filtrado = nuevo.uppercase()
            .filter { it in 'A'..'Z' || it in '0'..'9' || it == 'Ñ' }
            .take(15) // limita el maximo de caracteres
        _uiState.update {
            it.copy(editarCodigo = it.editarCodigo?.copy(codigo = filtrado, error = null))
        }
    }

    fun cerrarEditarCodigo() {
        // The dialog cannot be closed mid-save, so the request's result always finds the dialog to
        // update.
        if (_uiState.value.editarCodigo?.isGuardando == true) return
        _uiState.update { it.copy(editarCodigo = null) }
    }

    fun guardarCodigo() {
        // Without a repository, saving does nothing.
        val repo = credencialRepository ?: return
        val dialog = _uiState.value.editarCodigo ?: return
        val cred = _uiState.value.credencialActiva ?: return
        // Ignores taps while a save is running so the same code is not sent twice.
        if (dialog.isGuardando) return

        val codigo = dialog.codigo.trim()
        // Only a lower bound can fail here in practice, because updateCodigo already caps the
        // length at 15.
        if (codigo.length !in 6..15) {
            _uiState.update {
                it.copy(
                    editarCodigo = dialog.copy(
                        error = "El código debe tener entre 6 y 15 caracteres (letras y números).",
                    ),
                )
            }
            return
        }

        // The dialog is marked as saving before the request starts, so the guards above and
        // cerrarEditarCodigo see it at once.
        _uiState.update { it.copy(editarCodigo = dialog.copy(isGuardando = true, error = null)) }

        ejecutarOperacion(
            mostrarOverlay = true,
            etiquetaError = "codigoCredencial",
            onExito = {
                _uiState.update { it.copy(editarCodigo = null) }
                avisar(OverlayMessages.exitoOperacion("Código actualizado"))
                cargarCredencial()
            },
            onError = { e ->
                val mensaje = e.mensaje.ifBlank { "No se pudo actualizar el código." }
                _uiState.update {
                    // The current dialog is copied rather than the captured one. If it is already
                    // null, it stays null.
                    it.copy(
                        editarCodigo = it.editarCodigo?.copy(isGuardando = false, error = mensaje),
                    )
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onFinal = { _uiState.update { it.copy(editarCodigo = it.editarCodigo?.copy(isGuardando = false)) } },
        ) {
            repo.actualizarCodigoEmpleado(cred.id, ActualizarCodigoEmpleadoRequest(codigo))
        }
    }

}
