package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ConteosViewModel(
    private val repository: ConteoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    // Generación de la carga de presentaciones: descarta respuestas que ya no aplican.
    private var presentacionesGeneracion = 0

    private var registroIntento: Pair<String, Triple<Long, Decimal, Long>>? = null

    /**
     * El operador quita un producto rechazado del conteo. La línea queda marcada en acción
     * mientras dura la operación.
     */
    fun quitarRechazado(itemId: Long) {
        if (!puedeQuitarItem) return
        // Only one line can be acted on at a time. itemEnAccion is cleared in onUltimo or
        // onOcupado.
        if (_uiState.value.itemEnAccion != null) return
        val conteoId = _uiState.value.selectedId ?: return
        val accion: suspend () -> Unit = { repository.quitarItem(conteoId, itemId) }
        // The line is marked before the operation starts, so a second tap is stopped by the check
        // above.
        _uiState.update {
            it.copy(
                itemEnAccion = itemId,
            )
        }
        ejecutarOperacion(
            true,
            accion = accion,
            tag = "quitarItemConteo",
            onSuccess = {
                avisar(OverlayMessages.exitoOperacion("Producto quitado del conteo"))
                // Refresca para reflejar el nuevo estado real del backend.
                cargarDetalle(conteoId, true)
                refresh()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                avisar(OverlayMessages.errorOperacion(
                    e.mensaje.ifBlank { "No se pudo quitar el producto" }
                ))
            },
            onOcupado = { _uiState.update { it.copy(itemEnAccion = null) }; avisarOcupado() },
            onUltimo = { _uiState.update { it.copy(itemEnAccion = null) } },
        )
    }

    // ── Registro de conteo (abrir / capturar / registrar) ─────────── //

    /**
     * Abre el registro de cantidad para capturar la existencia de una línea y carga las
     * presentaciones del producto.
     */
    fun abrirRegistro(item: ConteoItemResponse) {
        val state = _uiState.value
        if (!puedeCapturar || !state.esBorrador) return
        // A registro does not open over one already open or over a pending confirmation.
        if (state.registro != null || state.confirmarItem != null) return
        registroIntento = null
        _uiState.update {
            it.copy(
                registro = RegistroConteoState(
                    conteoItemId = item.id,
                    productoId = item.productoId,
                    productoNombre = item.productoNombre
                        ?: "Producto #${item.productoId}",
                ),
            )
        }
        cargarPresentaciones()
    }

    fun cargarPresentaciones() {
        val registro = _uiState.value.registro ?: return
        val productoId = registro.productoId
        // With no selected conteo, nothing loads and the loading flag is not set.
        val conteoId = _uiState.value.selectedId ?: run {
            return
        }
        // Each load takes a new generation number. Callbacks whose ticket no longer matches belong
        // to a replaced or closed registro and are ignored.
        val ticket = ++presentacionesGeneracion
        _uiState.update {
            it.copy(
                registro = it.registro?.copy(isLoadingPresentaciones = true, presentacionesError = null),
            )
        }
        ejecutarOperacion(
            false,
            tag = "presentacionesConteo",
            accion = { repository.datosCaptura(conteoId, productoId) },
            onSuccess = { data ->
                if (ticket != presentacionesGeneracion) return@ejecutarOperacion
                // Datos frescos desde cero: evita conservar filas de un intento previo.
                _uiState.update {
                    // The registro may have been closed while loading. In that case the state is
                    // left unchanged.
                    val actual = it.registro ?: return@update it
                    it.copy(
                        registro = actual.copy(
                            isLoadingPresentaciones = false,
                            presentaciones = data.presentaciones.toImmutableList(),
                            totalPresentaciones = data.totalPresentaciones,
                        ),
                    )
                }
            },
            onError = { e ->
                if (ticket == presentacionesGeneracion) _uiState.update {
                    it.copy(registro = it.registro?.copy(presentacionesError = e.mensaje))
                }
            },
            onUltimo = {
                if (ticket == presentacionesGeneracion) _uiState.update {
                    it.copy(registro = it.registro?.copy(isLoadingPresentaciones = false))
                }
            },
        )
    }

    /** Cierra el registro sin registrar. */
    fun cerrarRegistro() {
        // The registro cannot be closed while it is being submitted.
        if (_uiState.value.registro?.isSubmitting == true) return
        // Bumping the generation drops any presentations load still in flight, so it cannot write
        // into a registro opened later.
        presentacionesGeneracion++
        registroIntento = null
        _uiState.update {
            it.copy(
                registro = null,
            )
        }
    }

    fun setRegistroCantidad(texto: String) {
        val limpio = texto.replace(',', '.')
        // A comma is accepted as the decimal separator. At most 9 integer digits and 4 decimals
        // are allowed: "12,5" becomes "12.5", while "1.23456" is rejected and the previous text
        // stays. Empty text is always accepted.
        if (limpio.isNotEmpty() && !Regex("\\d{0,9}(\\.\\d{0,4})?").matches(limpio)) return
        _uiState.update {
            it.copy(registro = it.registro?.copy(cantidad = limpio, cantidadError = null, error = null))
        }
    }

    fun setRegistroPresentacion(presentacionId: Long?) {
        _uiState.update {
            it.copy(
                registro = it.registro?.copy(
                    unidadRef = presentacionId,
                    error = null,
                )
            )
        }
    }
}
