/*
 * Holds the state of a customer's account statement in one state flow that the screen reads, and
 * every action replaces that state through copy-based updates. Changing customer in inicializar
 * resets the state and triggers cargar, which runs the fetch through the base class's
 * ejecutarOperacion. The payment panel is edited field by field, validated and submitted by
 * confirmarCobro, and a successful payment reloads the statement. Exports travel as files through
 * a channel, and the export flag stays set until the screen reports the save through
 * archivoGuardado.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AbonoMasivoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import java.util.concurrent.CancellationException
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime

/**
 * Estado y lógica del estado de cuenta de un cliente: carga, paginación, cobro
 * (abono masivo) y exportación. La pantalla lee [uiState].
 *
 * La carga lleva un token de generación: las respuestas tardías que llegan tras
 * cambiar de cliente no pisan el estado actual. El cobro exitoso cierra el panel,
 * guarda el resultado y recarga el estado de cuenta.
 */
class ClienteEstadoCuentaViewModel(
    private val repository: ClienteRepository,
    private val ventaRepository: VentaRemoteRepository,
    private val sessionManager: SessionManager,
    private val preferencias: PreferenciasListado? = null,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {

    /**
     * The page size comes from the saved preference for this listing; when no preferences object
     * is injected or nothing is stored, the listing's default is used.
     */
    private val _uiState = MutableStateFlow(
        ClienteEstadoCuentaUiState(
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.ESTADO_CUENTA)
                ?: ListadoPaginado.ESTADO_CUENTA.porDefecto,
        ),
    )
    val uiState: StateFlow<ClienteEstadoCuentaUiState> = _uiState.asStateFlow()

    /**
     * The buffered channel lets send in the export callback return without waiting for a
     * collector, and receiveAsFlow hands each file to one collector only once.
     */
    private val exportaciones = Channel<ArchivoEstadoCuenta>(Channel.BUFFERED)
    val archivoExportado: Flow<ArchivoEstadoCuenta> = exportaciones.receiveAsFlow()

    /**
     * Only inicializar increments this counter; cargar copies it into a ticket and drops any
     * result whose ticket no longer matches.
     */
    private var generacion = 0
    /**
     * This idempotency key is reused by every retry while the same panel stays open, and is
     * cleared when the panel opens, the customer changes or a payment succeeds.
     */
    private var cobroEnCursoKey: String? = null

    /**
     * Both permission properties query the session on every read, so a permission change is seen
     * on the next call.
     */
    val puedeVer: Boolean
        get() = sessionManager.hasPermission(AppPermission.CLIENTES_VER_CREDITO)
    val puedeCobrar: Boolean
        get() = sessionManager.hasPermission(AppPermission.VENTAS_COBRAR)

    /**
     * Calling again with the current id does nothing, so it does not reload.
     */
    fun inicializar(id: Long) {
        if (_uiState.value.clienteId != id) {
            generacion++
            cobroEnCursoKey = null
            _uiState.update {
                // A new state replaces the old one and keeps only the page size and the already
                // loaded money sources; every other field returns to the UI state's defaults.
                ClienteEstadoCuentaUiState(
                    clienteId = id,
                    sinPermisoVer = !puedeVer,
                    pageSize = it.pageSize,
                    fuentesCobro = it.fuentesCobro,
                )
            }
            // Without view permission the screen gets sinPermisoVer and no request is made.
            if (puedeVer) cargar()
        }
    }

    fun cargar() {
        val id = _uiState.value.clienteId ?: return
        // The isLoading check drops a second call while a load is still running.
        if (_uiState.value.isLoading || !puedeVer) return
        val ticket = generacion
        _uiState.update { it.copy(isLoading = true, error = null) }
        // The global loader is not shown because the statement screen uses its own isLoading flag.
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "estadoCuenta",
            operacion = { repository.obtenerEstadoCuenta(id) },
            onSuccess = { resultado ->
                if (ticket == generacion) {
                    _uiState.update { it.copy(estadoCuenta = resultado) }
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                if (ticket == generacion) {
                    _uiState.update {
                        // A 403 response switches the screen to the no-permission view instead of
                        // showing error text.
                        if (e.statusCode == 403) {
                            it.copy(sinPermisoVer = true)
                        } else {
                            it.copy(error = e.mensaje.ifBlank { "No se pudo cargar el estado de cuenta" })
                        }
                    }
                }
            },
            finalmente = {
                if (ticket == generacion) _uiState.update { it.copy(isLoading = false) }
            },
        )
    }

    /** Vuelve a la página 0 y persiste el nuevo tamaño de página. */
    fun cambiarPageSize(n: Int) {
        // Picking the current size returns early, so the page is not reset and the preference is
        // not written again.
        if (n == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = n, page = 0) }
        // The state is updated first, so the screen can redraw while the preference is saved in
        // the background.
        viewModelScope.launch {
            preferencias?.guardarTamanoPagina(ListadoPaginado.ESTADO_CUENTA, n)
        }
    }

    fun cargarPagina(p: Int) {
        // This only stores the page index and makes no request, since obtenerEstadoCuenta takes no
        // page argument.
        _uiState.update { it.copy(page = p) }
    }

    // ----------------------------------------------------------------- detalle

    fun abrirVenta(id: Long) {
        // Abrir el detalle de una venta cierra el panel de cobro.
        _uiState.update { it.copy(ventaId = id, cobro = null) }
    }

    fun cerrarVenta() {
        _uiState.update { it.copy(ventaId = null) }
    }

    // -------------------------------------------------------------------- cobro

    /** Abre el panel de cobro completo para el TOTAL POR COBRAR. No aplica si no
     *  hay nada que cobrar (o faltan permisos). Precarga el monto en centavos y
     *  dispara la carga de fuentes de dinero si aún no están cargadas. */
    fun abrirCobro() {
        // Nothing opens when no statement is loaded, when the user lacks payment permission or
        // when the total is zero or negative.
        val total = _uiState.value.estadoCuenta?.totalPorCobrar ?: return
        if (!puedeCobrar || total.signum() <= 0) return
        // Each opening starts with no key, so the first submit from this panel creates a fresh
        // one.
        cobroEnCursoKey = null
        _uiState.update {
            it.copy(
                ventaId = null,
                cobro = CobroCuentaForm(montoCents = total.aCentavos()),
                resultado = null,
            )
        }
        // The sources are fetched only while the list is empty, and because a failed fetch leaves
        // it empty, the next opening tries again.
        if (_uiState.value.fuentesCobro.isEmpty()) cargarContextoCobro()
    }

    fun cerrarCobro() {
        // The panel cannot be closed while a payment request is in flight.
        if (_uiState.value.cobro?.isSubmitting == true) return
        _uiState.update { it.copy(cobro = null) }
    }

    /**
     * When no panel is open, cobro is null and every form update leaves the state unchanged.
     */
    private fun updateCobro(transform: (CobroCuentaForm) -> CobroCuentaForm) {
        _uiState.update { s -> s.copy(cobro = s.cobro?.let(transform)) }
    }

    /** Cambiar tipo limpia recibido, referencia, la fuente seleccionada y los
     *  errores de monto y fuente. */
    fun updateTipoPago(tipo: TipoPagoVenta) = updateCobro {
        it.copy(
            tipoPago = tipo,
            montoRecibidoCents = null,
            referencia = "",
            errorMonto = null,
            fuenteSeleccionada = null,
            errorFuente = null,
        )
    }

    fun updateMontoCents(v: Long?) = updateCobro { it.copy(montoCents = v, errorMonto = null) }
    fun updateMontoRecibidoCents(v: Long?) = updateCobro { it.copy(montoRecibidoCents = v) }
    fun updateReferencia(v: String) = updateCobro { it.copy(referencia = v) }

    fun abrirSelectorFuente() = updateCobro { it.copy(selectorAbierto = true) }
    fun cerrarSelectorFuente() = updateCobro { it.copy(selectorAbierto = false) }

    fun seleccionarFuente(f: FuenteCobroItemResponse) =
        updateCobro { it.copy(fuenteSeleccionada = f, errorFuente = null, selectorAbierto = false) }

    private fun cargarContextoCobro() {
        _uiState.update { it.copy(cargandoContextoCobro = true) }
        viewModelScope.launch {
            // Any failure becomes an empty source list, while CancellationException is rethrown so
            // the coroutine still cancels.
            val fuentes = try {
                ventaRepository.obtenerContextoCobro()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            }
            _uiState.update { it.copy(fuentesCobro = fuentes ?: emptyList(), cargandoContextoCobro = false) }
        }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun confirmarCobro() {
        // The checks run in a fixed order (amount present and positive, amount within the total,
        // source chosen), and the first failure stops with a field error.
        val s = _uiState.value
        val form = s.cobro ?: return
        if (form.isSubmitting) return
        val id = s.clienteId ?: return
        val total = s.estadoCuenta?.totalPorCobrar ?: return
        val montoCentavos = form.montoCents
        if (montoCentavos == null || montoCentavos <= 0L) {
            updateCobro { it.copy(errorMonto = "Ingresa un monto válido") }
            return
        }
        // The comparison is done in cents: a total of 150.50 gives 15050, so 15050 is accepted and
        // 15051 is rejected.
        if (montoCentavos > total.aCentavos()) {
            updateCobro { it.copy(errorMonto = "El monto no puede superar el total por cobrar (${total.toFixed(2)})") }
            return
        }
        val fuente = form.fuenteSeleccionada
        if (fuente == null) {
            updateCobro { it.copy(errorFuente = "Selecciona una fuente de dinero") }
            return
        }
        // An operating cash register sends its opening id and no money source id, and any other
        // source does the reverse; the amount received is sent only for cash, and the reference
        // only for non-cash payments when it is not blank.
        val request = AbonoMasivoRequest(
            aperturaCajaId = if (fuente.esCajaOperativa) fuente.aperturaCajaId else null,
            tipoPago = form.tipoPago,
            monto = centavosADecimal(montoCentavos),
            montoRecibido = form.montoRecibidoCents
                ?.let { if (form.tipoPago == TipoPagoVenta.EFECTIVO) centavosADecimal(it) else null },
            referencia = form.referencia.takeIf { form.tipoPago != TipoPagoVenta.EFECTIVO && it.isNotBlank() },
            fuenteDineroId = if (fuente.esCajaOperativa) null else fuente.fuenteDineroId,
        )
        // Idempotencia ESTABLE ante errores de red: una sola Key por panel abierto.
        val key = cobroEnCursoKey ?: Uuid.random().toString().also { cobroEnCursoKey = it }

        // Setting isSubmitting blocks a second submit and closing the panel until the request
        // ends.
        updateCobro { it.copy(isSubmitting = true, errorMonto = null, errorFuente = null, error = null) }
        // On error the key is kept, so a retry from the same panel sends the same key and the
        // server can match it to an earlier attempt.
        ejecutarOperacion(
            mostrarCarga = true,
            nombre = "abonoMasivo",
            operacion = { repository.registrarAbonoMasivo(key, id, request) },
            onSuccess = { resultado ->
                cobroEnCursoKey = null
                // Cierra el panel, guarda el resultado y recarga el estado de cuenta.
                _uiState.update { it.copy(cobro = null, resultado = resultado) }
                cargar()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                updateCobro { it.copy(isSubmitting = false, error = e.mensaje.ifBlank { "No se pudo registrar el cobro" }) }
            },
            onCancel = { updateCobro { it.copy(isSubmitting = false) } },
        )
    }

    /**
     * This clears only the error text and leaves the form values as they are for another try.
     */
    fun cancelarCobroTrasError() = updateCobro { it.copy(error = null) }

    fun cerrarResultado() {
        _uiState.update { it.copy(resultado = null) }
    }

    // -------------------------------------------------------------- exportación

    fun exportar(formato: ExportFormato) {
        val id = _uiState.value.clienteId ?: return
        if (_uiState.value.isExportando) return
        // This flag records whether a file reached the channel, because in that case isExportando
        // stays true until archivoGuardado runs.
        var entregado = false
        _uiState.update { it.copy(isExportando = true, aviso = null) }
        // The file name stamp is the year, then month, day, an underscore, hour, minute and
        // second, each padded to two digits; the month ordinal counts from 0, so ordinal 2 becomes
        // "03".
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "exportarEstadoCuenta",
            operacion = { repository.exportarEstadoCuenta(id, formato.name) },
            onSuccess = { bytes ->
                val t = ahora()
                val sello = "${t.year}" +
                    t.month.ordinal.plus(1).dosDigitos() +
                    t.day.dosDigitos() + "_" +
                    t.hour.dosDigitos() +
                    t.minute.dosDigitos() +
                    t.second.dosDigitos()
                val extension = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(
                    ArchivoEstadoCuenta(
                        contenido = bytes,
                        nombre = "estado_cuenta_$sello.$extension",
                        formato = formato,
                    ),
                )
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update { it.copy(aviso = AvisoArchivo.Error("Error al exportar: ${e.mensaje}")) }
            },
            finalmente = {
                if (!entregado) _uiState.update { it.copy(isExportando = false) }
            },
        )
    }

    /**
     * The screen calls this after writing the file: an error takes precedence over the name, and
     * when both are null the notice is cleared.
     */
    fun archivoGuardado(nombre: String?, error: String? = null) {
        _uiState.update {
            it.copy(
                isExportando = false,
                aviso = error?.let { e -> AvisoArchivo.Error(e) } ?: nombre?.let { n -> AvisoArchivo.Listo(n) },
            )
        }
    }

    fun cerrarAvisoExportacion() {
        _uiState.update { it.copy(aviso = null) }
    }

    /**
     * Pads to at least two characters, so 7 becomes "07" and 12 stays "12".
     */
    private fun Int.dosDigitos(): String = toString().padStart(2, '0')
}
