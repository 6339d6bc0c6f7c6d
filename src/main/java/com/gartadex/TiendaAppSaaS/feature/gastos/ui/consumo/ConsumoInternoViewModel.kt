/*
 * Drives a two-step internal-consumption form and sends it to the server. Step one picks a reason
 * code and optional texts; step two builds product lines from locally synced products, merging
 * repeats of the same presentation and converting each quantity to base units. All screen data
 * lives in one immutable state object that every method replaces through update, so each change is
 * a copy. Registration first runs the optional stock validator, stops with a shortage list if
 * anything is missing, and otherwise sends the request with a key kept across retries. On success
 * the new id goes out through a one-shot flow.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.ConsumoInternoItemRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarConsumoInternoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.FaltanteStock
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LineaStockVenta
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.ValidadorStockVenta
import com.gartadex.TiendaAppSaaS.feature.producto.domain.PresentacionLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.Uuid

/**
 * ViewModel del flujo de Consumo interno (crear).
 *
 * - Paso 1: elegir el motivo + descripcion opcional.
 * - Paso 2: agregar productos en presentacion elegible, validar stock suficiente y registrar.
 *
 * Las mutaciones del servidor se delegan a ejecutarOperacion aportando onSuccess/onFailure/
 * onInFlight propios.
 */
class ConsumoInternoViewModel(
    private val repository: GastoRepository,
    private val sessionManager: SessionManager,
    private val productoSync: ProductoSyncRepository? = null,
    private val validadorStock: ValidadorStockVenta? = null,
    private val aritmetica: AritmeticaDecimal? = null,
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {

    /**
     * Single source of UI state; every mutation goes through update or a full replacement, never
     * through shared mutable fields.
     */
    private val _uiState = MutableStateFlow(ConsumoInternoUiState())
    val uiState: StateFlow<ConsumoInternoUiState> = _uiState.asStateFlow()

    /**
     * Buffered so that send in the success callback does not wait for a collector; receiveAsFlow
     * hands each id to only one collector, so it acts as a one-time event rather than replayed
     * state.
     */
    private val registrados = Channel<Long>(Channel.BUFFERED)

    /** Id del consumo recien registrado. */
    val gastoRegistrado: Flow<Long> = registrados.receiveAsFlow()

    /**
     * Holds the pending debounced search so a newer query or closing the selector can cancel it
     * before stale results are written.
     */
    private var busquedaJob: Job? = null
    /**
     * Set once per ViewModel instance and not reset by iniciar, so the automatic sync on first
     * opening of the selector happens at most once.
     */
    private var sincronizacionInicial = false

    /** Clave estable mientras el mismo formulario se este reintentando tras un timeout o falta de red. */
    private var idempotencyKey: String? = null

    /** Apertura de caja a la que se asocia el consumo, fijada en [iniciar]. */
    private var aperturaCajaId: Long? = null

    /**
     * False when either the product repository or the decimal arithmetic is missing; without them
     * searches return nothing and confirmarLinea returns early.
     */
    val disponible: Boolean
        get() = productoSync != null && aritmetica != null

    /**
     * Asks the session for the ADMIN role together with the GASTOS_CREAR permission.
     */
    val puedeCrear: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            arrayOf(AppRole.ADMIN),
            arrayOf(AppPermission.GASTOS_CREAR),
        )

    /**
     * With no message bus the message is dropped without error.
     */
    private fun avisar(mensaje: UiMessage) = uiMessageBus?.emit(mensaje)

    /**
     * Prepara un formulario nuevo y carga los motivos disponibles. aperturaCajaId queda fijada
     * para todo el flujo.
     */
    fun iniciar(aperturaCajaId: Long? = null) {
        // Clearing the key makes a fresh form produce a new idempotency key; replacing the state
        // discards any lines and texts from a previous run.
        this.aperturaCajaId = aperturaCajaId
        idempotencyKey = null
        _uiState.value = ConsumoInternoUiState()
        cargarMotivos()
    }

    /** Reintenta la carga de motivos tras un error, sin tocar lo digitado en el paso 1. */
    fun reintentarMotivos() = cargarMotivos()

    private fun cargarMotivos() {
        // Prevents overlapping loads; a retry tapped while a load is running is ignored.
        if (_uiState.value.cargandoMotivos) return
        _uiState.update { it.copy(cargandoMotivos = true, motivosError = null) }
        // Reasons with blank codes are removed because continuar treats a blank code as no
        // selection.
        ejecutarOperacion(
            false,
            operacion = "motivosConsumo",
            onSuccess = { motivos ->
                _uiState.update { it.copy(motivos = motivos.filter { x -> x.codigo.isNotBlank() }) }
            },
            onFailure = { e ->
                _uiState.update {
                    // Falls back to a fixed text when the server error message is blank.
                    it.copy(
                        motivosError = e.mensaje.ifBlank { "No se pudieron cargar los motivos" },
                    )
                }
            },
            onFinally = { _uiState.update { it.copy(cargandoMotivos = false) } },
        ) { repository.listarMotivosConsumoInterno() }
    }

    // --- paso 1: formulario ----------------------------------------------------

    fun seleccionarMotivo(codigo: String) {
        // Choosing a reason also clears the step-one error shown by continuar or registrar.
        _uiState.update { it.copy(motivoCodigo = codigo, errorMotivo = null) }
    }

    fun updateDescripcion(valor: String) {
        // Longer input is silently cut to the first 255 characters; observacion below is cut at
        // 5000.
        _uiState.update { it.copy(descripcion = valor.take(255)) }
    }

    fun updateObservacion(valor: String) {
        _uiState.update { it.copy(observacion = valor.take(5000)) }
    }

    /** Avanza al paso de productos validando que haya un motivo elegido. */
    fun continuar() {
        // Covers both a reason never chosen and a blank code.
        if (_uiState.value.motivoCodigo.isNullOrBlank()) {
            _uiState.update { it.copy(errorMotivo = "Elige el motivo del consumo") }
            return
        }
        _uiState.update { it.copy(paso = PasoConsumoInterno.PRODUCTOS, errorMotivo = null) }
    }

    /** Vuelve al paso 1. Las lineas ya cargadas se conservan. */
    fun volverADetalle() {
        // Only the lines error is cleared; lines and any shortage list stay as they were.
        _uiState.update { it.copy(paso = PasoConsumoInterno.DETALLE, errorLineas = null) }
    }

    // --- paso 2: selector de producto ------------------------------------------

    fun abrirSelectorProducto() {
        // The selector becomes visible only after the search for the current query finishes, and
        // the one-time sync below starts without waiting for it.
        viewModelScope.launch {
            val items = buscar(_uiState.value.selectorQuery)
            _uiState.update { it.copy(mostrarSelectorProducto = true, selectorItems = items) }
        }
        // The sync refreshes the list again when it finishes.
        sincronizarProductosSiPrimeraVez()
    }

    fun cerrarSelectorProducto() {
        // Cancelling here keeps a late debounced search from refilling the list after the selector
        // is closed.
        busquedaJob?.cancel()
        _uiState.update { it.copy(mostrarSelectorProducto = false) }
    }

    /**
     * Debounced search: the query text updates at once, but the search runs only after 200 ms
     * without another call. Typing "a" then "ab" within that time cancels the "a" search and only
     * "ab" is queried.
     */
    fun buscarProductos(query: String) {
        busquedaJob?.cancel()
        _uiState.update { it.copy(selectorQuery = query) }
        busquedaJob = viewModelScope.launch {
            delay(200)
            val items = buscar(query)
            _uiState.update { it.copy(selectorItems = items) }
        }
    }

    private fun sincronizarProductosSiPrimeraVez() {
        // The flag is set before the refresh, so a missing repository or a failed sync still
        // counts as the first attempt; later refreshes must come from refrescarProductos.
        if (sincronizacionInicial) return
        sincronizacionInicial = true
        refrescarProductos()
    }

    fun refrescarProductos() {
        val sync = productoSync ?: return
        // Skips when a sync is already running, so only one sync loop updates the counters at a
        // time.
        if (_uiState.value.sincronizando) return

        viewModelScope.launch {
            _uiState.update { it.copy(sincronizando = true, sinCambios = false) }

            // The progress callback may run several times; huboCambios becomes true if any call
            // reports new items, and cargados keeps the last reported count.
            var huboCambios = false
            var cargados = 0
            try {
                sync.sincronizar { actual, nuevos ->
                    if (nuevos > 0) {
                        huboCambios = true
                    }
                    cargados = actual
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (ignored: Exception) {
                // Un fallo de sincronizacion no bloquea: se busca con lo que haya en local.
            }
            // The query is read after the sync, so text typed while syncing is the one searched.
            val items = buscar(_uiState.value.selectorQuery)
            // sinCambios is true when no progress call reported new items, including when the sync
            // failed or never reported progress.
            _uiState.update {
                it.copy(
                    selectorItems = items,
                    sincronizando = false,
                    sinCambios = !huboCambios,
                    productosCargados = cargados,
                )
            }
        }
    }

    /**
     * Returns at most 300 matches, and an empty list when there is no product repository.
     */
    private suspend fun buscar(query: String) =
        productoSync?.buscarParaSelector(query, limite = 300).orEmpty()

    /**
     * Only active presentations of type "VENTA" are offered, largest conversion factor first, so
     * the default choice is the biggest pack. Factors 12, 6 and 1 give the 12 one as default.
     */
    private fun presentacionesDeVenta(producto: ProductoConPresentacionesLocal): List<PresentacionLocal> =
        producto.presentaciones
            .filter { it.activo && it.tipoPresentacion == "VENTA" }
            .sortedByDescending { it.factorConversion }

    /**
     * The new editing line has no uid, which makes confirmarLinea either merge it into a line with
     * the same presentation or append it.
     */
    fun seleccionarProducto(producto: ProductoConPresentacionesLocal) {
        val presentaciones = presentacionesDeVenta(producto)
        // A product with no sellable presentation never opens the editor.
        if (presentaciones.isEmpty()) {
            // No se debe abrir el detalle vacio: no habria nada que registrar. Se avisa aqui.
            avisar(OverlayMessages.errorOperacion("\"${producto.producto.nombre}\" no tiene presentaciones de venta activas."))
            return
        }
        _uiState.update {
            it.copy(
                mostrarSelectorProducto = false,
                lineaEnEdicion = LineaEnEdicion(
                    productoId = producto.producto.id,
                    nombreProducto = producto.producto.nombre,
                    stockActualBase = producto.producto.stockActual,
                    unidadBaseAbreviatura = producto.producto.unidadMedidaAbreviatura,
                    controlaStock = producto.producto.controlaStock,
                    presentaciones = presentaciones,
                    presentacionId = presentaciones.first().id,
                ),
            )
        }
    }

    /**
     * Product data is read again from local storage so the editor shows current presentations and
     * stock rather than those saved on the line.
     */
    fun editarLinea(uid: String) {
        val linea = _uiState.value.lineas.firstOrNull { it.uid == uid } ?: return

        viewModelScope.launch {
            val producto = productoSync?.obtenerProductoConPresentaciones(linea.productoId)
            val presentaciones = producto?.let { presentacionesDeVenta(it) }.orEmpty()
            // A product removed locally or left without active sale presentations cannot be
            // edited; the user is told to remove the line.
            if (presentaciones.isEmpty()) {
                avisar(OverlayMessages.errorOperacion("\"${linea.nombreProducto}\" ya no tiene presentaciones de venta activas. Quítalo de la lista."))
                return@launch
            }

            // The editor keeps the line uid, so confirming replaces that line instead of merging,
            // and the quantity text is prefilled from the stored presentation quantity.
            _uiState.update {
                it.copy(
                    lineaEnEdicion = LineaEnEdicion(
                        uid = linea.uid,
                        productoId = linea.productoId,
                        nombreProducto = linea.nombreProducto,
                        stockActualBase = producto?.producto?.stockActual ?: linea.stockActualBase,
                        unidadBaseAbreviatura = producto?.producto?.unidadMedidaAbreviatura
                            ?: linea.unidadAbreviatura,
                        controlaStock = producto?.producto?.controlaStock ?: linea.controlaStock,
                        presentaciones = presentaciones,
                        presentacionId = linea.presentacionId ?: presentaciones.first().id,
                        cantidadTexto = linea.cantidadPresentacion.sinCeros(),
                    ),
                )
            }
        }
    }

    /**
     * The id is taken as given; confirmarLinea reports an error if no presentation resolves.
     */
    fun seleccionarPresentacion(presentacionId: Long) {
        _uiState.update {
            it.copy(
                lineaEnEdicion = it.lineaEnEdicion?.copy(
                    presentacionId = presentacionId,
                ),
            )
        }
    }

    /**
     * Commas become dots, then input is kept only if empty or matching up to 7 integer digits and
     * up to 4 decimals; otherwise the previous text stays. "1,5" becomes "1.5" and is kept;
     * "1.23456" is rejected. A trailing dot such as "12." is allowed while typing.
     */
    fun updateCantidadLinea(texto: String) {
        val limpio = texto.replace(',', '.')
        // Hasta 7 enteros y 4 decimales.
        if (limpio.isEmpty() || limpio.matches(Regex("""\d{0,7}(\.\d{0,4})?"""))) {
            _uiState.update {
                it.copy(
                    lineaEnEdicion = it.lineaEnEdicion?.copy(
                        cantidadTexto = limpio,
                    ),
                )
            }
        }
    }

    fun cancelarLinea() = _uiState.update { it.copy(lineaEnEdicion = null) }

    fun confirmarLinea() {
        // Without decimal arithmetic nothing happens and the editor stays open.
        val edicion = _uiState.value.lineaEnEdicion ?: return
        val arit = aritmetica ?: return
        val presentacion = edicion.presentacion ?: run {
            _uiState.update { it.copy(lineaEnEdicion = edicion.copy(cantidadError = "Elige una presentación")) }
            return
        }
        // The trailing dot is dropped so "12." parses as 12; a lone "." becomes blank and gives
        // null. Zero or negative values, such as "0.000", are rejected.
        val cantidad = edicion.cantidadTexto.trimEnd('.').takeIf { it.isNotBlank() }?.let { Decimal(it) }
        if (cantidad == null || cantidad.signum() <= 0) {
            _uiState.update { it.copy(lineaEnEdicion = edicion.copy(cantidadError = "Ingresa una cantidad mayor a cero")) }
            return
        }

        val factor = presentacion.factorConversion.aDecimal4()
        _uiState.update { s ->
            val lineas = s.lineas.toMutableList()
            // An edited line is found by uid; only a new entry looks for an existing line with the
            // same product and presentation to merge with.
            val porUid = if (edicion.uid != null) lineas.indexOfFirst { it.uid == edicion.uid } else -1
            val indiceMismaPresentacion = if (porUid < 0) {
                lineas.indexOfFirst {
                    it.productoId == edicion.productoId &&
                        it.presentacionId == presentacion.id
                }
            } else {
                -1
            }

            // Merging adds quantities: an existing line of 2 plus a new entry of 3 gives 5. When
            // editing by uid the typed quantity replaces the old one.
            val cantidadFinal = if (indiceMismaPresentacion >= 0) {
                lineas[indiceMismaPresentacion].cantidadPresentacion.mas(cantidad)
            } else {
                cantidad
            }

            // Keeps the edited line's uid, else the merged line's uid, else a new random UUID.
            val uid = edicion.uid
                ?: lineas.getOrNull(indiceMismaPresentacion)?.uid
                ?: Uuid.random().toString()

            // Base quantity is presentation quantity times conversion factor, rounded to 4
            // decimals: 5 packs with factor 12 give 60 base units. A blank presentation unit falls
            // back to the product's base unit.
            val linea = LineaConsumoForm(
                uid = uid,
                productoId = edicion.productoId,
                nombreProducto = edicion.nombreProducto,
                presentacionId = presentacion.id,
                presentacionNombre = presentacion.nombrePresentacion,
                factorConversion = factor,
                unidadAbreviatura = presentacion.unidadAbreviatura.ifBlank {
                    edicion.unidadBaseAbreviatura
                },
                cantidadPresentacion = cantidadFinal,
                cantidadBase = arit.redondear(
                    arit.multiplicar(cantidadFinal, factor),
                    4,
                ),
                controlaStock = edicion.controlaStock,
                stockActualBase = edicion.stockActualBase,
            )

            // Replaces in place for an edit or merge so the list order is kept, and appends only a
            // truly new line.
            when {
                porUid >= 0 -> lineas[porUid] = linea
                indiceMismaPresentacion >= 0 -> lineas[indiceMismaPresentacion] = linea
                else -> lineas.add(linea)
            }

            // Any earlier shortage list is cleared because it no longer matches the changed lines.
            s.copy(
                lineas = lineas,
                errorLineas = null,
                lineaEnEdicion = null,
                faltantes = emptyList(),
            )
        }
    }

    /**
     * Removing a line likewise invalidates the shortage list.
     */
    fun quitarLinea(uid: String) {
        _uiState.update {
            it.copy(
                lineas = it.lineas.filterNot { l -> l.uid == uid },
                faltantes = emptyList(),
            )
        }
    }

    // --- validacion y registro -------------------------------------------------

    /**
     * Valida que cada producto controlado por stock tenga existencias, y registra el consumo. Si
     * falta stock, muestra el detalle sin enviar.
     */
    fun registrar() {
        val s = _uiState.value
        // Blocks a second tap while stock is being checked or the request is in flight.
        if (s.isSubmitting || s.validandoStock) return

        // A missing reason sends the user back to step one with the error shown there.
        val motivo = s.motivoCodigo
        if (motivo.isNullOrBlank()) {
            _uiState.update {
                it.copy(paso = PasoConsumoInterno.DETALLE, errorMotivo = "Elige el motivo del consumo")
            }
            return
        }
        if (s.lineas.isEmpty()) {
            _uiState.update { it.copy(errorLineas = "Agrega al menos un producto") }
            return
        }

        // validandoStock is set before the coroutine starts, so the guard above already holds for
        // an immediate second call.
        _uiState.update { it.copy(errorLineas = null, validandoStock = true, errorGlobal = null) }
        viewModelScope.launch {
            // Checks the lines captured when registrar was called; with no validator the list is
            // empty and registration proceeds without a stock check.
            val faltantes = validadorStock?.validar(s.lineas.map { l ->
                LineaStockVenta(
                    productoId = l.productoId,
                    cantidadBase = l.cantidadBase,
                    nombre = l.nombreProducto,
                    controlaStock = l.controlaStock,
                    factorConversion = l.factorConversion,
                    presentacionNombre = l.presentacionNombre,
                    unidadAbreviatura = l.unidadAbreviatura,
                    cantidadPresentacion = l.cantidadPresentacion,
                )
            }).orEmpty()

            // Any shortage stops the send and shows one entry per missing product.
            if (faltantes.isNotEmpty()) {
                _uiState.update {
                    it.copy(
                        validandoStock = false,
                        faltantes = faltantes.map { f -> redactar(f) },
                    )
                }
                return@launch
            }
            _uiState.update { it.copy(validandoStock = false, faltantes = emptyList()) }

            // enviar reads the current state again for texts and lines, but uses the reason
            // captured at the start.
            enviar(motivo)
        }
    }

    /**
     * Consumo se registra en la presentacion elegida: se muestra todo en esa presentacion, con su
     * unidad, para que coincida con lo que hay que dar salida.
     */
    private fun redactar(f: FaltanteStock): FaltanteConsumo {
        // Presentation details are used only when the shortage comes from exactly one line;
        // several lines for the same product, or none, leave the text in base quantities without a
        // unit.
        val linea = f.origenes.singleOrNull()
        val unidad = linea?.unidadAbreviatura.orEmpty()
            .let { if (it.isBlank()) "" else " $it" }
        // Example: 3 of presentation "Caja" with factor 12, a requested 36 and unit "u" gives "3
        // caja (36 u)"; when the factor text is "1" it is just "36 u". Available stock is always
        // written in base units.
        val conPresentacion = linea?.cantidadPresentacion != null &&
            linea.factorConversion?.sinCeros() != "1"
        val necesita = if (conPresentacion) {
            "${linea!!.cantidadPresentacion!!.sinCeros()} " +
                "${linea.presentacionNombre.orEmpty().lowercase()} " +
                "(${f.cantidadSolicitada.sinCeros()}$unidad)"
        } else {
            "${f.cantidadSolicitada.sinCeros()}$unidad"
        }
        return FaltanteConsumo(
            nombre = f.nombre,
            textoNecesita = necesita,
            textoDisponible = "${f.cantidadDisponible.sinCeros()}$unidad",
        )
    }

    private fun enviar(motivo: String) {
        val s = _uiState.value
        // The key is reused for every attempt until a success clears it or iniciar starts a new
        // form, so retrying the same form sends the same key.
        val key = idempotencyKey ?: Uuid.random().toString().also { idempotencyKey = it }
        // Blank description and note are sent as null; each item carries both the presentation
        // quantity and the base quantity in cantidad.
        val request = RegistrarConsumoInternoRequest(
            motivo = motivo,
            descripcion = s.descripcion.trim().takeIf { it.isNotBlank() },
            observacion = s.observacion.trim().takeIf { it.isNotBlank() },
            aperturaCajaId = aperturaCajaId,
            items = s.lineas.map { l ->
                ConsumoInternoItemRequest(
                    productoId = l.productoId,
                    nombreProducto = l.nombreProducto,
                    presentacionId = l.presentacionId,
                    presentacionNombre = l.presentacionNombre,
                    factorConversion = l.factorConversion,
                    cantidadPresentacion = l.cantidadPresentacion,
                    unidadMedidaAbreviatura = l.unidadAbreviatura.takeIf { it.isNotBlank() },
                    cantidad = l.cantidadBase,
                )
            },
        )
        // isSubmitting stays true until onFinally runs.
        _uiState.update { it.copy(isSubmitting = true, errorGlobal = null) }
        // On success the key is cleared, a confirmation is shown and the new id is sent to
        // gastoRegistrado. On failure the message is set as the global error and shown, and
        // PLAN_LIMIT_EXCEEDED also opens the error dialog.
        ejecutarOperacion(
            true,
            operacion = "registrarConsumoInterno",
            onSuccess = { gasto ->
                idempotencyKey = null
                avisar(OverlayMessages.exitoOperacion("Consumo interno registrado: ${gasto.codigo}"))
                registrados.send(gasto.id)
            },
            onFailure = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo registrar el consumo interno" }
                _uiState.update { it.copy(errorGlobal = mensaje) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onInFlight = { _uiState.update { it.copy(errorGlobal = "Hay otra operación en curso") } },
            onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
        ) { repository.registrarConsumoInterno(key, request) }
    }
}
