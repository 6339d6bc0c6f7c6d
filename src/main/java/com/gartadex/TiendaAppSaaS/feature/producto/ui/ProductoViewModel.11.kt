package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ProductoViewModel(private val presentacionesRepository: PresentacionesRepository?): BaseViewModel() {
    private val _uiState = MutableStateFlow(ProductoUiState())
    private var bitacoraGeneracion: Int = 0
    private var crearPresentacionKey: String? = null

    /** Guarda el formulario del subpanel (nueva en editor o edición). */
    fun guardarPresentacion() {
        val snapshot = _uiState.value
        // A save already in progress makes repeated calls return here, so the update is never sent
        // twice.
        if (snapshot.guardandoPresentacion) return
        // Without a loaded detail, an open form or a repository, the call does nothing.
        val productoId = snapshot.detalleCompletoId ?: return
        val form = snapshot.presentacionForm ?: return
        val repo = presentacionesRepository ?: return
        val errores = form.validar()
        // Validation errors are stored on the form and no request is made.
        if (errores.hayErrores) {
            _uiState.update { it.copy(presentacionForm = form.copy(errores = errores)) }
            return
        }
        if (form.esNueva) {
            crearPresentacion(productoId, form, repo)
            return
        }

        // The flag is raised before the request and cleared again on success, backend error and
        // completion, so it cannot stay stuck after any outcome.
        _uiState.update { it.copy(guardandoPresentacion = true, errorPresentacion = null) }
        ejecutarOperacion(
            true,
            tag = "actualizarPresentacion",
            operation = { repo.actualizar(productoId, form) },
            onSuccess = {
                // Tras guardar, volvemos al panel de la presentación, descartamos el formulario
                // y mostramos un aviso de éxito; después se recarga el detalle.
                _uiState.update {
                    it.copy(
                        panel = ProductoDetallePanel.PRESENTACION,
                        presentacionForm = null,
                        guardandoPresentacion = false,
                        aviso = AvisoPresentacion(exito = true, texto = "Presentación actualizada correctamente.")
                    )
                }
                refreshDetalle()
            },
            onBackendError = { e ->
                val msg = when (e.statusCode) {
                    // A 403 gets a fixed permission message; other errors show the backend text,
                    // or a generic fallback when that text is blank.
                    403 -> "No tienes permiso para editar presentaciones."
                    else -> e.mensaje.ifBlank { "No se pudo actualizar la presentación." }
                }
                _uiState.update { it.copy(guardandoPresentacion = false, errorPresentacion = msg) }
            },
            onComplete = {
                _uiState.update { it.copy(guardandoPresentacion = false) }
            }
        )
    }

    /** Abre el subpanel para crear una presentación nueva (requiere el detalle ya cargado). */
    fun abrirNuevaPresentacion() {
        val current = _uiState.value
        if (!puedeCrearPresentaciones) return
        if (current.guardandoPresentacion) return
        if (current.detalleActual == null) return
        // The new form starts without the key left by an earlier creation.
        crearPresentacionKey = null
        bitacoraGeneracion++
        _uiState.update {
            it.copy(
                panel = ProductoDetallePanel.NUEVA_PRESENTACION,
                presentacionSeleccionadaId = null,
                confirmandoEliminarPresentacion = false,
                presentacionForm = PresentacionForm(),
                errorPresentacion = null,
                bitacoraAbierta = false,
                aviso = null,
            )
        }
        cargarUnidades()
    }

}
