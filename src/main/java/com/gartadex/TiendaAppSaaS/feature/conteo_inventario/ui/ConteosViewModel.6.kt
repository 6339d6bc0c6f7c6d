package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearRevisionConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@OptIn(ExperimentalUuidApi::class)
class ConteosViewModel(
    private val repository: ConteoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    private var crearIntento: Pair<String, CrearRevisionConteoRequest>? = null

    fun confirmarCrear() {
        val s = _uiState.value
        val form = s.form
        // Ignores taps while a submission is running or when creating is not allowed, so one form
        // cannot start two creations.
        if (form.isSubmitting || !puedeCrearRevision) return

        // Errors from an earlier attempt are cleared first, so only the current validation shows.
        var f = form.copy(errorBodega = null, errorProductos = null, errorGeneral = null)
        if (form.bodegaId == null) f = f.copy(errorBodega = "Selecciona la bodega a revisar")
        if (form.seleccionados.isEmpty()) f = f.copy(errorProductos = "Agrega al menos un producto a auditar")
        if (f.errorBodega != null || f.errorProductos != null) {
            _uiState.update { it.copy(form = f) }; return
        }
        val req = CrearRevisionConteoRequest(
            form.bodegaId,
            false,
            form.asignadoA,
            form.observacion.trim().ifBlank { null },
        )
        // Se reusa la clave de idempotencia mientras se reintente la misma solicitud.
        val intento = crearIntento?.takeIf { (_, anterior) -> anterior == req }?.first
            ?: Uuid.random().toString()
        // The key is cleared only on success, so a retry after an error or going offline with an
        // equal request reuses it, while an edited request gets a new key.
        crearIntento = intento to req
        // Taken before launching, so later form edits do not change which products are added.
        val seleccionados = form.seleccionados

        _uiState.update { it.copy(form = f.copy(isSubmitting = true, progreso = 0)) }

        ejecutarOperacion(
            mostrarCarga = true,
            clave = "crearConteo",
            operation = {
                val nuevoId = repository.crear(intento, req)
                val fallidos = mutableListOf<String>()
                seleccionados.forEachIndexed { i, item ->
                    try {
                        // Each item gets a new key on every run, so retrying the whole creation
                        // does not reuse item keys.
                        repository.agregarItem(Uuid.random().toString(), nuevoId, item.productoId)
                    } catch (e: CancellationException) {
                        // Cancellation must propagate, not count as a failed product.
                        throw e
                    } catch (e: UnauthorizedException) {
                        // Caught before BackendException so it aborts the loop instead of being
                        // listed as a failed product.
                        throw e
                    } catch (e: BackendException) {
                        // un producto que falla no aborta el resto: se reporta cuáles
                        // quedaron y se sigue agregando.
                        fallidos += item.nombre + (e.mensaje.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: "")
                    }
                    // Counts attempted items, failures included: three products with one failure
                    // still end at 3.
                    _uiState.update { st -> st.copy(form = st.form.copy(progreso = i + 1)) }
                }
                nuevoId to fallidos
            },
            onSuccess = { (nuevoId, fallidos) ->
                crearIntento = null
                _uiState.update { it.copy(prodResultados = emptyList(), form = ConteoCrearFormState()) }
                if (fallidos.isEmpty()) {
                    avisar(OverlayMessages.exitoOperacion("Revisión creada con ${seleccionados.size} producto(s)"))
                } else {
                    avisar(OverlayMessages.errorOperacion(
                        "Revisión creada, pero estos productos no se pudieron agregar: ${fallidos.joinToString("; ")}"
                    ))
                }
                cargar(0); seleccionar(nuevoId)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val msg = e.mensaje.ifBlank { "No se pudo crear la revisión" }
                _uiState.update { it.copy(form = it.form.copy(errorGeneral = msg)) }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            onOffline = {
                _uiState.update { it.copy(form = it.form.copy(isSubmitting = false)) }
                avisarOcupado()
            },
            onFinally = {
                _uiState.update { it.copy(form = it.form.copy(isSubmitting = false)) }
            },
        )
    }
}
