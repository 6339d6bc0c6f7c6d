package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ConteosViewModel(
    private val repository: ConteoRepository,
    private val productoSync: ProductoSyncRepository?,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    // Tickets para descartar respuestas que ya no corresponden al estado actual.
    private var capturaSesion = 0
    private var capturasGeneracion = 0
    private var selectorGeneracion = 0
    private var capturaDatosGeneracion = 0
    private var selectorJob: Job? = null
    private var capturaIntento: Pair<String, CapturaIntento>? = null

    // Última bodega elegida; se prefiere mientras siga activa.
    private var bodegaRecordada: Long? = null

    // Si los datos de captura se piden con costos.
    private var verCostosCaptura: Boolean = false

    private fun resolverBodegaTrabajo() {
        val state = _uiState.value
        // Runs only with a count open and no warehouse chosen yet, so an existing choice is never
        // replaced.
        if (state.captura.conteoId == null || state.captura.bodegaTrabajoId != null) return
        val activas = state.bodegas.filter { it.activo }
        if (activas.isEmpty()) return
        // Order of preference: the remembered warehouse if still active, then the active main one,
        // then the first active.
        val destino = bodegaRecordada?.takeIf { id -> activas.any { it.id == id } }
            ?: activas.firstOrNull { it.esPrincipal }?.id
            ?: activas.first().id
        updateCaptura { it.copy(bodegaTrabajoId = destino) }
    }

    // --- Captura: lista + selector ---

    fun recargarCapturas() {
        // A reload is ignored while a load is already running.
        if (_uiState.value.captura.cargandoCapturas) return
        cargarCapturas()
    }

    private fun cargarCapturas() {
        val conteoId = _uiState.value.captura.conteoId ?: return
        capturasGeneracion += 1
        val ticket = capturasGeneracion
        updateCaptura { it.copy(cargandoCapturas = true) }
        ejecutarOperacion(
            false,
            logTag = "capturasConteo",
            onSuccess = { data ->
                if (ticket == capturasGeneracion) {
                    updateCaptura { it.copy(capturas = data, capturasError = null) }
                }
            },
            onError = { detalle ->
                if (ticket == capturasGeneracion) {
                    updateCaptura { it.copy(mensajeError = detalle) }
                }
            },
            onCompleta = {
                if (ticket == capturasGeneracion) {
                    updateCaptura { it.copy(cargandoCapturas = false) }
                }
            },
        ) {
            repository.listarCapturas(conteoId, true, 30)
        }
    }

    fun setSelectorQuery(query: String) {
        selectorGeneracion += 1
        val ticket = selectorGeneracion
        // Only one catalogue search runs at a time. Each new query cancels the previous one.
        selectorJob?.cancel()
        updateCaptura { it.copy(selectorQuery = query) }
        if (query.isBlank()) {
            updateCaptura { it.copy(isSearchingCatalogo = false) }
            return
        }
        val sync = productoSync ?: return
        updateCaptura { it.copy(isSearchingCatalogo = true) }
        selectorJob = viewModelScope.launch { sync.buscar(query, ticket) }
    }

    private fun limpiarSelector() {
        // Bumping the generation means the ticket handed to a cancelled search no longer matches.
        selectorGeneracion += 1
        selectorJob?.cancel()
        updateCaptura { it.copy(selectorQuery = "", sugerencias = emptyList(), isSearchingCatalogo = false) }
    }

    fun sincronizarCatalogoSelector() {
        val sync = productoSync ?: return
        if (_uiState.value.captura.sincronizandoCatalogo) return
        val sesion = capturaSesion
        updateCaptura { it.copy(sincronizandoCatalogo = true) }
        viewModelScope.launch { sync.sincronizar(this@ConteosViewModel, sesion) }
    }

    fun seleccionarProductoCaptura(producto: ConteoProductoUi) {
        limpiarSelector()
        abrirCaptura(producto.productoId, producto.nombre, producto.codigo, null, null)
    }

    fun capturarDeNuevo(registro: ConteoRegistroResponse) {
        abrirCaptura(registro.productoId, registro.productoNombre ?: "Producto #${registro.productoId}", null, null, null)
    }

    // --- Lector ---

    fun leerCodigo() {
        val texto = _uiState.value.captura.selectorQuery.trim()
        if (texto.isNotEmpty()) resolverLectura(texto)
    }

    fun escanearCaptura(codigo: String) {
        val texto = codigo.trim()
        if (texto.isNotEmpty()) resolverLectura(texto)
    }

    private fun resolverLectura(texto: String) {
        val sync = productoSync ?: return
        // No reads while a capture is being submitted.
        if (_uiState.value.captura.dialogo?.isSubmitting == true) return
        val sesion = capturaSesion
        // Barcode-like input clears the search box; other text stays as the query.
        if (pareceCodigoBarras(texto)) limpiarSelector()
        viewModelScope.launch { sync.leer(texto, sesion) }
    }

    private fun lecturaFallida(mensaje: String) {
        limpiarSelector()
        updateCaptura { it.copy(mensajeError = mensaje) }
        updateDialogo { it.copy(mensajeError = mensaje) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }

    // --- Diálogo de captura ---

    private fun abrirCaptura(productoId: Long, nombre: String, codigo: String?, codigoLeido: String?, presentacionLeidaId: Long?) {
        val captura = _uiState.value.captura
        if (captura.conteoId == null) return
        val dialogoActual = captura.dialogo
        if (dialogoActual?.isSubmitting == true) return
        // Re-lectura del mismo producto: no se recarga; se refresca la presentación por código.
        if (dialogoActual != null && dialogoActual.productoId == productoId) {
            val nueva = presentacionDeLectura(dialogoActual.presentaciones, codigoLeido, presentacionLeidaId)
            updateDialogo { it.copy(presentacionId = nueva) }
            return
        }
        capturaIntento = null
        _uiState.update { state ->
            state.copy(captura = state.captura.copy(dialogo = CapturaDialogoState(
                productoId = productoId, nombre = nombre, codigoReferencia = codigo,
                bodegaTrabajoId = captura.bodegaTrabajoId, verCostos = verCostosCaptura, puedeVerResumen = puedeVerResumen,
            )))
        }
        viewModelScope.launch { cargarThumbsDe(listOf(productoId)) }
        cargarDatosCaptura(productoId, codigoLeido, presentacionLeidaId, conservarSeleccion = false)
    }

    fun cerrarDialogoCaptura() {
        val dialogo = _uiState.value.captura.dialogo
        if (dialogo?.isSubmitting == true) return
        // Bumping here makes any pending data load for the closed dialog be ignored when it
        // returns.
        capturaDatosGeneracion += 1
        capturaIntento = null
        updateCaptura { it.copy(dialogo = null) }
    }

    fun reintentarDatosCaptura() {
        val dialogo = _uiState.value.captura.dialogo ?: return
        if (dialogo.cargandoDatos) return
        cargarDatosCaptura(dialogo.productoId, null, null, conservarSeleccion = true)
    }

    private fun cargarDatosCaptura(productoId: Long, codigoLeido: String?, presentacionLeidaId: Long?, conservarSeleccion: Boolean) {
        val conteoId = _uiState.value.captura.conteoId ?: return
        // Read before the request starts, so a selection made while loading is not what a retry
        // preserves.
        val seleccionPrevia = _uiState.value.captura.dialogo?.presentacionId
        capturaDatosGeneracion += 1
        val ticket = capturaDatosGeneracion
        // Taken at request time, so a later change to verCostosCaptura does not affect an
        // in-flight load.
        val incluirCostos = verCostosCaptura
        updateDialogo { it.copy(cargandoDatos = true, loadError = null) }
        ejecutarOperacion(
            false,
            logTag = "datosCapturaConteo",
            onSuccess = { data ->
                // Solo aplica si sigue vigente, no hay un envío en curso y el diálogo es del mismo producto.
                val dialogo = _uiState.value.captura.dialogo
                val valido = ticket == capturaDatosGeneracion && dialogo != null && !dialogo.isSubmitting &&
                    dialogo.productoId == productoId
                if (valido) {
                    val presentacionId = when {
                        // A retry keeps the earlier presentation only if the new data still lists
                        // it. If it is gone or was never set, it falls back to the one matching
                        // the code read.
                        conservarSeleccion && seleccionPrevia != null &&
                            data.presentaciones.any { it.productoPresentacionId == seleccionPrevia } -> seleccionPrevia
                        else -> presentacionDeLectura(data.presentaciones, codigoLeido, presentacionLeidaId)
                    }
                    // Fresh data resets presentacionExplicita, so the chosen presentation counts
                    // as automatic.
                    updateDialogo { s -> s.copy(cargandoDatos = false, datos = data, presentacionId = presentacionId, presentacionExplicita = false) }
                }
            },
            onError = { detalle ->
                if (ticket == capturaDatosGeneracion) {
                    updateDialogo { it.copy(cargandoDatos = false, loadError = detalle) }
                }
            },
        ) {
            repository.datosCaptura(conteoId, productoId, incluirCostos)
        }
    }

}
