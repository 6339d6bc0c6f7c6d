package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@OptIn(ExperimentalUuidApi::class)
class ProductoViewModel(
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(ProductoUiState())
    val uiState: StateFlow<ProductoUiState> = _uiState.asStateFlow()

    private var crearPresentacionKey: String? = null
    private var bitacoraGeneracion = 0

    private fun crearPresentacion(
        productoId: Long,
        form: PresentacionForm,
        repo: PresentacionesRepository
    ) {
        // Only non-sale presentations need the inventory permission. This check runs before a key
        // is created or the saving flag is set.
        if (!form.esVenta && !puedeCrearPresentacionInventario) {
            _uiState.update {
                it.copy(
                    presentacionFormError = "No tienes permiso para crear presentaciones de inventario.",
                )
            }
            return
        }

        // La misma clave de idempotencia se reutiliza en los reintentos hasta que la creación tenga éxito.
        val key = crearPresentacionKey ?: Uuid.random().toString().also { crearPresentacionKey = it }

        _uiState.update { current ->
            current.copy(
                guardandoPresentacion = true,
                presentacionFormError = null,
            )
        }

        fun onCreateSuccess() {
            // The key is cleared only on success, so a failed attempt retried keeps the same key
            // and the next new presentation gets a fresh one.
            crearPresentacionKey = null
            _uiState.update {
                it.copy(
                    presentacionForm = null,
                    guardandoPresentacion = false,
                    detallePanel = ProductoDetallePanel.RENDIMIENTO,
                    activityMessage = AvisoPresentacion(
                        esExito = true,
                        texto = "Presentación guardada correctamente.",
                    ),
                )
            }
            refreshDetalle()
        }

        ejecutarOperacion(
            true,
            nombre = "crearPresentacion",
            onSuccess = {
                onCreateSuccess()
            },
            onError = { e: BackendException ->
                _uiState.update { current ->
                    val mensaje = when (e.statusCode) {
                        // A 403 always shows this fixed text, even if the backend sent a message.
                        // Other errors show the backend message when it is not blank.
                        403 -> "No tienes permiso para crear presentaciones."
                        else -> if (e.mensaje.isNotBlank()) e.mensaje else "No se pudo guardar la presentación."
                    }
                    current.copy(
                        guardandoPresentacion = false,
                        presentacionFormError = mensaje,
                    )
                }
            },
            onFinally = {
                _uiState.update { it.copy(guardandoPresentacion = false) }
            },
        ) {
            // Throws if the form has no payload; the form must carry one by the time it is saved.
            repo.insertar(productoId, form.payload!!, idempotencyKey = key)
        }
    }

    // --- Fotos del producto ---------------------------------------------

    /**
     * Abre el panel de fotos sobre el detalle ya cargado.
     */
    fun abrirFotos() {
        // Does nothing without permission, with no detail loaded, or while a presentation is being
        // saved.
        if (!puedeEditarFotos ||
            _uiState.value.detalleActual == null ||
            _uiState.value.guardandoPresentacion
        ) {
            return
        }
        bitacoraGeneracion++
        _uiState.update {
            it.copy(
                presentacionForm = null,
                bitacoraEditando = null,
                bitacoraDialogOpen = false,
                eliminarArmado = false,
                detallePanel = ProductoDetallePanel.FOTOS,
            )
        }
    }

    /**
     * Recibe los bytes de la imagen elegida y la deja pendiente junto con
     * su destino. Antes valida localmente que se puedan leer como imagen;
     * si no, muestra un aviso y no deja nada pendiente.
     */
    fun prepararFoto(bytes: ByteArray, destino: DestinoFoto) {
        // Ignored while a photo is uploading, so the pending photo cannot be replaced mid-upload.
        if (!puedeEditarFotos || _uiState.value.subiendoFoto) {
            return
        }
        // The bytes are checked locally before anything is kept; unreadable data only raises a
        // warning.
        val formato = ProcesadorImagen.leer(bytes)
        if (formato == null) {
            _uiState.update {
                it.copy(
                    activityMessage = AvisoPresentacion(
                        false,
                        "El archivo no es una imagen que se pueda leer " +
                            "(JPG, PNG o WebP).",
                    ),
                )
            }
            return
        }
        // Clears the previous photo error so it does not show against the new image.
        _uiState.update { it.copy(fotoPendiente = FotoPendiente(bytes, destino), fotoError = null) }
    }

    /**
     * Muestra un aviso de error relacionado con las fotos.
     */
    fun avisoFoto(mensaje: String) {
        _uiState.update { it.copy(activityMessage = AvisoPresentacion(false, mensaje)) }
    }

    /**
     * Emite un aviso del resultado de una importación de productos
     * al bus de avisos de UI.
     */
    fun avisarImportacion(titulo: String, texto: String) {
        // With no bus, the notice is dropped.
        uiMessageBus?.emit(OverlayMessages.importacionProductos(titulo, texto))
    }

    fun cancelarFoto() {
        // Cancelling is ignored during an upload.
        if (_uiState.value.subiendoFoto) return
        _uiState.update { it.copy(fotoPendiente = null, fotoError = null) }
    }
}
