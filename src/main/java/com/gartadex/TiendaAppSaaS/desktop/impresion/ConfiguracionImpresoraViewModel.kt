package com.gartadex.TiendaAppSaaS.desktop.impresion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.AsistenteEtiquetadoraState
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.AsistenteImpresoraState
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ConfiguracionImpresoraUiState
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.DetalleImpresoras
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.EtiquetaDraft
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ImpresoraUi
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.MarcaImpresora
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ModoConexion
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.PasoAsistente
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.RolImpresora
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel de la configuración de impresoras: administra las impresoras de tickets guardadas
 * con su asistente, las pruebas y el cajón, la vista previa del ticket y la etiquetadora.
 *
 * @property impresora fuente de impresoras de tickets guardadas y de sus envíos.
 * @property etiquetas fuente de la etiquetadora guardada y de sus pruebas.
 */
class ConfiguracionImpresoraViewModel(
    private val impresora: ImpresoraTicketsDesktop,
    private val etiquetas: EtiquetadoraDesktop
) : ViewModel() {

    /**
     * Initial values come from SistemaImpresion. The preview is generic only when a main printer
     * exists and is generic.
     */
    private val _uiState = MutableStateFlow(
        ConfiguracionImpresoraUiState(
            esWindows = SistemaImpresion.esWindows,
            mostrarArchivo = SistemaImpresion.modoDesarrollo,
            carpetaArchivo = SistemaImpresion.carpetaTickets.toString(),
            vistaPreviaGenerica = impresora.principal?.esGenerica ?: false
        )
    )
    /** Estado de UI completo, emitido como [StateFlow]. */
    val uiState: StateFlow<ConfiguracionImpresoraUiState> = _uiState.asStateFlow()

    /** Búsqueda de impresoras en red en curso; se cancela si el usuario sale. */
    private var busqueda: Job? = null

    init {
        viewModelScope.launch {
            impresora.impresoras.collect { lista ->
                _uiState.update { it.copy(impresoras = lista.map { g -> g.toUi() }) }
            }
        }
        viewModelScope.launch {
            etiquetas.etiquetadora.collect { guardada ->
                _uiState.update { it.copy(etiquetadora = guardada?.toUi()) }
            }
        }
        // A null etiquetadora leaves the draft unchanged, so deleting the etiquetadora does not
        // reset the editor.
        viewModelScope.launch {
            // El borrador del editor se alinea con la etiquetadora vigente.
            etiquetas.etiquetadora.collect { guardada ->
                if (guardada != null) _uiState.update { it.copy(etiquetaDraft = guardada.toDraft()) }
            }
        }
        viewModelScope.launch {
            impresora.ultimaSincronizacion.collect { t -> _uiState.update { it.copy(ultimaSincronizacion = t?.format(FORMATO_FECHA)) } }
        }
        // The first read does not synchronize.
        cargarConfig(false)
    }

    private fun conexionElegida(a: AsistenteImpresoraState, mostrarArchivo: Boolean) = a.conexionElegida(mostrarArchivo)

    private fun guardada(id: String): ImpresoraGuardada? =
        impresora.impresoras.value.firstOrNull { it.id == id }

    fun activar(id: String) {
        impresora.activar(id)
        setDetalle(DetalleImpresoras.TICKET)
    }

    fun setDetalle(detalle: DetalleImpresoras) {
        _uiState.update { it.copy(detalle = detalle) }
    }

    /** Abre el diálogo para confirmar el retiro de una impresora. */
    fun pedirEliminar(imp: ImpresoraUi) {
        _uiState.update { it.copy(confirmarEliminar = imp) }
    }

    fun cancelarEliminar() {
        _uiState.update { it.copy(confirmarEliminar = null) }
    }

    fun confirmarEliminar() {
        // Without a pending confirmation there is nothing to remove.
        val imp = _uiState.value.confirmarEliminar ?: return
        impresora.eliminar(imp.id)
        _uiState.update { it.copy(confirmarEliminar = null) }
    }

    /** Envía la página de prueba a una impresora guardada. */
    fun probar(id: String) {
        val g = guardada(id) ?: return
        // A saved printer without a connection usable on this machine gets an error notice instead
        // of a send.
        val conexion = g.conexion ?: run {
            avisar(g.rolImpresora, false, "La impresora no tiene una conexi\u00f3n v\u00e1lida en este equipo.")
            return
        }
        enviar(
            g,
            if (conexion == ConexionImpresora.Archivo) "Prueba guardada en la carpeta"
            else "Prueba enviada correctamente"
        ) { impresora.imprimirPrueba(conexion) }
    }

    /** Manda el pulso de apertura del cajón por la impresora indicada. */
    fun abrirCajon(id: String) {
        val g = guardada(id) ?: return
        // Unlike probar, a missing connection here returns without a notice.
        val conexion = g.conexion ?: return
        enviar(
            g,
            if (conexion == ConexionImpresora.Archivo) "Pulso del caj\u00f3n guardado en la carpeta"
            else "Pulso enviado al caj\u00f3n"
        ) { impresora.abrirCajon(conexion) }
    }

    fun cerrarAviso(rol: RolImpresora) {
        _uiState.update { it.copy(avisoPorRol = it.avisoPorRol - rol) }
    }

    private fun avisar(rol: RolImpresora, exito: Boolean, mensaje: String) {
        // Each role keeps one notice; a new one replaces the previous.
        _uiState.update { it.copy(avisoPorRol = it.avisoPorRol + (rol to (exito to mensaje))) }
    }

    /** Ejecuta una acción sobre la impresora; solo se permite un envío a la vez. */
    private fun enviar(
        g: ImpresoraGuardada,
        exito: String,
        accion: suspend () -> Result<Unit>
    ) {
        // Only one send runs at a time across all saved printers; a second request while
        // enviandoId is set is ignored without a notice. The role's previous notice is cleared so
        // an old result is not shown during the send.
        if (_uiState.value.enviandoId != null) return
        _uiState.update {
            it.copy(enviandoId = g.id, avisoPorRol = it.avisoPorRol - g.rolImpresora)
        }
        viewModelScope.launch {
            val resultado = accion()
            // The sound reflects success or failure of the action.
            impresora.sonar(resultado.isSuccess)
            // The busy flag is cleared before the notice is posted.
            _uiState.update { it.copy(enviandoId = null) }
            avisar(
                g.rolImpresora,
                resultado.isSuccess,
                resultado.fold({ exito }, { error -> error.message ?: "No se pudo enviar" })
            )
        }
    }

    /** Aplica un cambio al asistente abierto y recalcula si ya hay una conexión elegida. */
    private fun actualizarAsistente(cambio: (AsistenteImpresoraState) -> AsistenteImpresoraState) {
        // When no assistant is open the change is dropped, so results from searches or list
        // reloads that arrive after closing are ignored. On every change, conexionValida is
        // recomputed from the new state and mostrarArchivo.
        _uiState.update { s ->
            val a = s.asistente
            if (a == null) {
                s
            } else {
                val nuevo = cambio(a)
                s.copy(
                    asistente = nuevo.copy(
                        conexionValida = conexionElegida(nuevo, s.mostrarArchivo) != null
                    )
                )
            }
        }
    }

    /** Abre el asistente para agregar una impresora con el rol indicado. */
    fun agregar(rol: RolImpresora) {
        _uiState.update {
            it.copy(
                asistente = AsistenteImpresoraState(rol = rol),
                detalle = DetalleImpresoras.TICKET
            )
        }
    }

    fun cerrarAsistente() {
        // Closing stops any network search still running.
        busqueda?.cancel()
        _uiState.update { it.copy(asistente = null) }
    }

    fun setModo(modo: ModoConexion) {
        actualizarAsistente { it.copy(modo = modo, resultadoPrueba = null) }
    }

    /** Pasa al detalle y prepara lo que necesita el modo de conexión elegido. */
    fun siguiente() {
        // The step change is applied first, then the updated assistant is read. If no assistant is
        // open, nothing more happens.
        actualizarAsistente { it.copy(paso = PasoAsistente.DETALLE) }
        val a = _uiState.value.asistente ?: return
        when (a.modo) {
            // System printers are only loaded when the list is still empty, and the network search
            // only runs until one has finished. File mode only fills in a default name when none
            // was typed.
            ModoConexion.WINDOWS -> if (a.impresorasSistema.isEmpty()) actualizarLista()
            ModoConexion.RED -> if (!a.redBuscada) buscarRed()
            ModoConexion.ARCHIVO -> if (a.nombre.isBlank()) {
                actualizarAsistente { it.copy(nombre = "Archivo (depuraci\u00f3n)") }
            }
        }
    }

    fun atras() {
        // Going back stops the search and clears the test result. Found printers and redBuscada
        // are kept.
        busqueda?.cancel()
        actualizarAsistente {
            it.copy(paso = PasoAsistente.CONEXION, buscandoRed = false, resultadoPrueba = null)
        }
    }

    /** Vuelve a leer las impresoras instaladas en el sistema. */
    fun actualizarLista() {
        actualizarAsistente { it.copy(cargandoSistema = true) }
        viewModelScope.launch {
            // Reading the installed printers runs on the IO dispatcher.
            val lista = withContext(Dispatchers.IO) { TransporteImpresion.impresorasSistema() }
            actualizarAsistente { it.copy(impresorasSistema = lista, cargandoSistema = false) }
        }
    }

    /** Conserva el nombre escrito por el usuario; si era uno sugerido, propone [nuevo]. */
    private fun nombreSugerido(a: AsistenteImpresoraState, nuevo: String): String =
        if (a.nombre.isNotBlank() &&
            a.nombre != a.seleccionSistema &&
            a.nombre != "Impresora de red " + a.host
        ) a.nombre else nuevo

    fun seleccionarSistema(nombre: String) {
        // The lambda gets the previous state, so nombreSugerido compares against the previous
        // selection. A name containing "epson" in any case switches the brand to EPSON; otherwise
        // the brand is kept.
        actualizarAsistente {
            it.copy(
                seleccionSistema = nombre,
                marca = if (nombre.contains("epson", ignoreCase = true)) MarcaImpresora.EPSON else it.marca,
                nombre = nombreSugerido(it, nombre),
                resultadoPrueba = null
            )
        }
    }

    fun setHost(v: String) {
        actualizarAsistente {
            val host = v.trim()
            it.copy(
                host = host,
                nombre = nombreSugerido(it, "Impresora de red $host"),
                resultadoPrueba = null
            )
        }
    }

    fun setPuerto(v: String) {
        actualizarAsistente {
            // Only digits are kept, at most five: "91a00x" becomes "9100".
            it.copy(puerto = v.filter { c -> c.isDigit() }.take(5), resultadoPrueba = null)
        }
    }

    fun elegirEncontrada(ip: String) {
        // setHost runs first so the suggested name is built from the new IP, then the port is set
        // to 9100.
        setHost(ip)
        actualizarAsistente { it.copy(puerto = "9100") }
    }

    /** Busca impresoras en la red local; si solo aparece una y no hay host, la elige. */
    fun buscarRed() {
        // Any previous search is cancelled so only one job reports progress into the assistant.
        busqueda?.cancel()
        actualizarAsistente {
            it.copy(buscandoRed = true, progresoRed = 0f, encontradas = emptyList())
        }
        busqueda = viewModelScope.launch {
            val encontradas = runCatching {
                // A failed search counts as an empty result, so the search still ends with
                // redBuscada = true and no printers listed.
                TransporteImpresion.buscarEnRed { p ->
                    actualizarAsistente { it.copy(progresoRed = p) }
                }
            }.getOrDefault(emptyList())
            ensureActive()
            actualizarAsistente {
                it.copy(buscandoRed = false, redBuscada = true, encontradas = encontradas)
            }
            // The state is read after the results are stored. A single result is only picked
            // automatically when the user has not typed a host yet.
            val a = _uiState.value.asistente
            if (encontradas.size == 1 && a != null && a.host.isBlank()) {
                elegirEncontrada(encontradas.first())
            }
        }
    }

    fun detenerBusqueda() {
        busqueda?.cancel()
        actualizarAsistente { it.copy(buscandoRed = false, redBuscada = true) }
    }

    fun setMarca(marca: MarcaImpresora) {
        actualizarAsistente { it.copy(marca = marca) }
    }

    fun setNombre(v: String) {
        // Names are capped at 60 characters.
        actualizarAsistente { it.copy(nombre = v.take(60)) }
    }

    /** Imprime la página de prueba con la conexión elegida en el asistente, sin guardarla. */
    fun probarEnAsistente() {
        val s = _uiState.value
        val a = s.asistente ?: return
        val conexion = conexionElegida(a, s.mostrarArchivo) ?: return
        // A test already in progress blocks another one.
        if (a.enviandoPrueba) return
        actualizarAsistente { it.copy(enviandoPrueba = true, resultadoPrueba = null) }
        viewModelScope.launch {
            // The assistant's connection is tested without saving the printer.
            val resultado = impresora.imprimirPrueba(conexion)
            impresora.sonar(resultado.isSuccess)
            actualizarAsistente {
                it.copy(
                    enviandoPrueba = false,
                    resultadoPrueba = resultado.fold(
                        {
                            true to (
                                if (conexion == ConexionImpresora.Archivo) "Prueba guardada en la carpeta"
                                else "Impresora conectada: revisa la p\u00e1gina de prueba"
                            )
                        },
                        { error -> false to (error.message ?: "No se pudo conectar") }
                    )
                )
            }
        }
    }

    /** Guarda la impresora configurada en el asistente y la deja en uso. */
    fun guardarAsistente() {
        val s = _uiState.value
        val a = s.asistente ?: return
        // Saving needs a chosen connection and a non-blank name; the name is stored trimmed. The
        // test result is not required.
        val conexion = conexionElegida(a, s.mostrarArchivo) ?: return
        if (a.nombre.isBlank()) return
        impresora.agregar(ImpresoraGuardada.de(conexion, a.nombre.trim(), a.marca, a.rol))
        // Any network search is stopped before the assistant closes so it cannot write into a
        // later assistant.
        busqueda?.cancel()
        _uiState.update { it.copy(asistente = null) }
        avisar(a.rol, true, "Impresora guardada y en uso")
        // Only the main printer drives the preview brand: GENERICA selects the generic preview,
        // and any other brand the branded one.
        if (a.rol == RolImpresora.PRINCIPAL) {
            setVistaPreviaGenerica(a.marca == MarcaImpresora.GENERICA)
        }
    }

    fun abrirCarpetaArchivo() {
        viewModelScope.launch { SistemaImpresion.abrirCarpetaTickets() }
    }

    /** Lee la configuración del ticket y, si llega, regenera la vista previa. */
    private fun cargarConfig(sincronizar: Boolean) {
        // A load already in progress wins and later calls are ignored. The flag only tells
        // ConfigTicketRemoto whether to synchronize.
        if (_uiState.value.cargandoConfig) return
        _uiState.update { it.copy(cargandoConfig = true, errorConfig = null) }
        viewModelScope.launch {
            val resultado = (if (sincronizar) impresora.sincronizarConfiguracion() else impresora.configuracion()).map { it.toResumen() }
            resultado.fold(
                onSuccess = { config ->
                    _uiState.update {
                        // The preview is only regenerated after a successful load; a failure keeps
                        // the previous configTicket.
                        it.copy(configTicket = config, cargandoConfig = false, errorConfig = null)
                    }
                    actualizarVistaPrevia()
                },
                onFailure = { e ->
                    _uiState.update {
                        it.copy(
                            cargandoConfig = false,
                            errorConfig = e.message ?: "No se pudo leer la configuración."
                        )
                    }
                }
            )
        }
    }

    /** Vuelve a cargar la configuración sincronizándola. */
    fun sincronizarConfig() = cargarConfig(true)

    /** Descarta el aviso de la sección de ticket impreso. */
    fun cerrarAvisoTicket() {
        _uiState.update { it.copy(avisoTicket = null) }
    }

    /** Imprime el ticket de prueba por la impresora principal. */
    fun probarTicket() {
        // The ticket test needs a main printer; a test already in progress blocks another.
        val principal = impresora.principal ?: return
        if (_uiState.value.probandoTicket) return
        _uiState.update { it.copy(probandoTicket = true, avisoTicket = null) }
        viewModelScope.launch {
            val resultado = impresora.imprimirTicketPrueba(principal)
            impresora.sonar(resultado.isSuccess)
            _uiState.update {
                it.copy(
                    probandoTicket = false,
                    avisoTicket = resultado.fold(
                        { true to "Ticket de prueba enviado a \u00ab${principal.nombre}\u00bb" },
                        { error -> false to (error.message ?: "No se pudo imprimir") }
                    )
                )
            }
        }
    }

    /** Regenera la vista previa del ticket según la configuración y la marca elegida. */
    fun actualizarVistaPrevia() {
        // Se ignora si ya hay una generación en curso.
        if (_uiState.value.generandoVistaPrevia) return
        // The brand is captured before launching, so the result matches the brand at request time.
        val generica = _uiState.value.vistaPreviaGenerica
        _uiState.update { it.copy(generandoVistaPrevia = true, errorVistaPrevia = null) }
        viewModelScope.launch {
            impresora.vistaPrevia(generica)
                .onSuccess { vista ->
                    _uiState.update { it.copy(vistaPrevia = vista, generandoVistaPrevia = false) }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            generandoVistaPrevia = false,
                            errorVistaPrevia = error.message ?: "No se pudo generar la vista previa"
                        )
                    }
                }
            if (_uiState.value.vistaPreviaGenerica != generica) actualizarVistaPrevia()
        }
    }

    /** Elige la marca de la vista previa y la regenera si ya hay configuración cargada. */
    fun setVistaPreviaGenerica(generica: Boolean) {
        // Choosing the same brand again does nothing. The preview is only regenerated once a
        // ticket configuration has loaded.
        if (_uiState.value.vistaPreviaGenerica == generica) return
        _uiState.update { it.copy(vistaPreviaGenerica = generica) }
        if (_uiState.value.configTicket != null) actualizarVistaPrevia()
    }

    // =========================
    // Etiquetas
    // =========================

    /** Abre el asistente de la etiquetadora, partiendo de la que esté guardada. */
    fun agregarEtiquetadora() {
        // The assistant starts from the saved queue and name, or empty when none is saved, and
        // reloads the queue list.
        val actual = etiquetas.etiquetadora.value
        _uiState.update {
            it.copy(
                detalle = DetalleImpresoras.ETIQUETAS,
                asistenteEtiquetadora = AsistenteEtiquetadoraState(
                    seleccion = actual?.cola,
                    nombre = actual?.nombre ?: ""
                )
            )
        }
        actualizarListaEtiquetadora()
    }

    /** Cierra el asistente de etiquetadora sin guardar. */
    fun cerrarAsistenteEtiquetadora() {
        _uiState.update { it.copy(asistenteEtiquetadora = null) }
    }

    private fun actualizarAsistenteEtiquetadora(
        cambio: (AsistenteEtiquetadoraState) -> AsistenteEtiquetadoraState
    ) {
        _uiState.update {
            // Changes are ignored while the label assistant is closed.
            it.asistenteEtiquetadora?.let { asistente ->
                it.copy(asistenteEtiquetadora = cambio(asistente))
            } ?: it
        }
    }

    fun actualizarListaEtiquetadora() {
        actualizarAsistenteEtiquetadora { it.copy(cargandoLista = true) }
        viewModelScope.launch {
            val lista = withContext(Dispatchers.IO) { TransporteImpresion.impresorasSistema() }
            actualizarAsistenteEtiquetadora { it.copy(cargandoLista = false, impresorasSistema = lista) }
        }
    }

    /** Elige la cola de la etiquetadora y, si el nombre era el sugerido, lo alinea a la nueva. */
    fun seleccionarEtiquetadora(cola: String) {
        // The name follows the queue only while it is blank or equals the previously selected
        // queue. With name "Cola A" and selection "Cola A", choosing "Cola B" renames it to "Cola
        // B"; a custom name stays.
        actualizarAsistenteEtiquetadora { asistente ->
            val sugerido = asistente.nombre.isBlank() || asistente.nombre == asistente.seleccion
            asistente.copy(seleccion = cola, nombre = if (sugerido) cola else asistente.nombre)
        }
    }

    fun setNombreEtiquetadora(v: String) {
        actualizarAsistenteEtiquetadora { it.copy(nombre = v.take(60)) }
    }

    /** Persiste la etiquetadora elegida y cierra el asistente. */
    fun guardarEtiquetadora() {
        val asistente = _uiState.value.asistenteEtiquetadora ?: return
        // Saving needs a selected queue and a non-blank name.
        val cola = asistente.seleccion ?: return
        if (asistente.nombre.isBlank()) return
        // Se conservan el tamaño y la orientación de la etiquetadora actual; al cambiar de cola
        // se reinician los desfases.
        val actual = etiquetas.etiquetadora.value
        val guardada = if (actual != null) {
            // The same queue only renames and keeps calibration.
            if (actual.cola == cola) actual.copy(nombre = asistente.nombre.trim())
            else actual.copy(
                nombre = asistente.nombre.trim(),
                cola = cola,
                desfaseXmm = 0.0,
                desfaseYmm = 0.0
            )
        } else {
            EtiquetadoraGuardada(nombre = asistente.nombre.trim(), cola = cola)
        }
        etiquetas.guardar(guardada)
        _uiState.update {
            it.copy(
                asistenteEtiquetadora = null,
                avisoEtiqueta = true to "Etiquetadora guardada"
            )
        }
    }

    /** Abre el diálogo para confirmar el retiro de la etiquetadora. */
    fun pedirEliminarEtiquetadora() {
        _uiState.update { it.copy(confirmarEliminarEtiquetadora = true) }
    }

    fun cancelarEliminarEtiquetadora() {
        _uiState.update { it.copy(confirmarEliminarEtiquetadora = false) }
    }

    /** Retira la etiquetadora guardada. */
    fun confirmarEliminarEtiquetadora() {
        // Passing null removes the saved etiquetadora.
        etiquetas.guardar(null)
        _uiState.update { it.copy(avisoEtiqueta = null, confirmarEliminarEtiquetadora = false) }
    }

    /** Actualiza el borrador del editor de etiquetas. */
    fun updateEtiqueta(cambio: (EtiquetaDraft) -> EtiquetaDraft) {
        _uiState.update { it.copy(etiquetaDraft = cambio(it.etiquetaDraft)) }
    }

    /** Aplica el borrador sobre la etiquetadora guardada para usarla como config de impresión. */
    private fun EtiquetadoraGuardada.conDraft(draft: EtiquetaDraft): EtiquetadoraGuardada? {
        // Without both a width and a height there is no usable config. In that case
        // guardarEtiqueta and imprimirPruebaEtiqueta do nothing.
        val ancho = draft.ancho ?: return null
        val alto = draft.alto ?: return null
        // The orientation is stored by its enum name.
        return copy(
            anchoMm = ancho,
            altoMm = alto,
            orientacion = draft.orientacion.name,
            desfaseXmm = draft.desfaseXmm,
            desfaseYmm = draft.desfaseYmm
        )
    }

    /** Persiste la calibración del borrador en la etiquetadora guardada. */
    fun guardarEtiqueta() {
        // Does nothing without a saved etiquetadora or with an incomplete draft.
        val guardada = etiquetas.etiquetadora.value?.conDraft(_uiState.value.etiquetaDraft) ?: return
        etiquetas.guardar(guardada)
        _uiState.update { it.copy(avisoEtiqueta = true to "Calibraci\u00f3n guardada.") }
    }

    /** Manda una etiqueta de muestra con la configuración del borrador hacia la etiquetadora. */
    fun imprimirPruebaEtiqueta() {
        val guardada = etiquetas.etiquetadora.value ?: return
        // The test uses the draft's calibration without persisting it.
        val config = guardada.conDraft(_uiState.value.etiquetaDraft) ?: return
        if (_uiState.value.imprimiendoEtiqueta) return
        _uiState.update { it.copy(imprimiendoEtiqueta = true, avisoEtiqueta = null) }
        viewModelScope.launch {
            val resultado = etiquetas.imprimirPrueba(config)
            // The confirmation sound comes from the ticket printer source.
            impresora.sonar(resultado.isSuccess)
            _uiState.update {
                it.copy(
                    imprimiendoEtiqueta = false,
                    avisoEtiqueta = resultado.fold(
                        { true to "Prueba enviada a \u00ab${guardada.nombre}\u00bb" },
                        { error -> false to (error.message ?: "No se pudo imprimir la prueba.") }
                    )
                )
            }
        }
    }

    /** Descarta el aviso de la sección de etiquetas. */
    fun cerrarAvisoEtiqueta() {
        _uiState.update { it.copy(avisoEtiqueta = null) }
    }
}
