package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ProductoViewModel(
    private val presentacionesRepository: PresentacionesRepository? = null
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    private var bitacoraGeneracion: Int = 0

    fun eliminarTodosCodigosSecundarios() {
        val estado = _uiState.value
        if (estado.codigoEnCurso || estado.guardandoPresentacion || !puedeQuitarCodigos) return
        val productoId = estado.detalleCompletoId ?: return
        val presentacionId = estado.presentacionId ?: return
        // Without a repository the call does nothing.
        val repo = presentacionesRepository ?: return
        // The flag is set before the request, so repeated calls stop at the guard above. Success,
        // typed error and cancel each reset it.
        _uiState.update { it.copy(codigoEnCurso = true, aviso = null) }
        ejecutarOperacion(
            bloquearEscenaPrincipal = true,
            accion = "eliminarTodosCodigosSecundarios",
            operacion = { repo.eliminarTodosCodigosSecundarios(productoId, presentacionId).validarOperaciones() },
            alExito = { _uiState.update { it.copy(codigoEnCurso = false, aviso = AvisoPresentacion(true, "Códigos secundarios eliminados.")) }; refreshDetalle() },
            alErrorTipado = { error -> errorCodigo(error.statusCode, error.mensaje, "No se pudieron eliminar los códigos secundarios.") },
            alCancelar = { _uiState.update { it.copy(codigoEnCurso = false) } },
        )
    }

    private fun errorCodigo(status: Int, mensaje: String, porDefecto: String) {
        // A 403 always shows the fixed permission text. Other statuses use the server message, or
        // the default when it is blank.
        val texto = when (status) {
            403 -> "No tienes permiso para esta acción."
            else -> mensaje.ifBlank { porDefecto }
        }
        _uiState.update { it.copy(codigoEnCurso = false, aviso = AvisoPresentacion(false, texto)) }
    }

    fun cerrarAvisoPresentacion() {
        _uiState.update { it.copy(aviso = null) }
    }

    fun cargarBitacora() {
        val estado = _uiState.value
        val productoId = estado.detalleCompletoId ?: return
        val presentacionId = estado.presentacionId ?: return
        val repo = presentacionesRepository ?: return

        // The counter rises before the request starts, so any callback captured by an earlier call
        // no longer matches and does nothing.
        val generacion = ++bitacoraGeneracion
        // Conserva la bitácora actual solo si ya pertenece a esta presentación.
        _uiState.update {
            it.copy(
                bitacora = if (it.bitacoraPresentacionId != presentacionId) emptyList() else it.bitacora,
                bitacoraPresentacionId = presentacionId,
                bitacoraCargando = true,
                errorBitacora = null,
            )
        }

        // Las respuestas de cargas anteriores se descartan comparando la generación.
        ejecutarOperacion(
            bloquearEscenaPrincipal = false,
            accion = "historialPrecios",
            operacion = { repo.listarBitacora(productoId, presentacionId) },
            alExito = { tanda ->
                if (generacion == bitacoraGeneracion) {
                    _uiState.update {
                        it.copy(
                            bitacora = tanda.datos,
                            bitacoraOffset = tanda.datos.size,
                            bitacoraHasMore = tanda.hasNext,
                            bitacoraTotal = tanda.totalCount,
                            errorBitacora = null,
                        )
                    }
                }
            },
            alErrorTipado = { error ->
                if (generacion == bitacoraGeneracion) {
                    _uiState.update { it.copy(errorBitacora = error.mensaje.ifBlank { "No se pudo cargar el historial de cambios." }) }
                }
            },
            alTerminar = {
                if (generacion == bitacoraGeneracion) {
                    _uiState.update { it.copy(bitacoraCargando = false) }
                }
            },
        )
    }

}
