package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.AgrupacionProducto
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.ComprobanteAbonoEscPos
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketCierreTurnoEscPos
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketEstadoCuentaEscPos
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.VistaPreviaEscPos
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.AperturaCajaApiService
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.ComprobanteCierre
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.RolImpresora
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.VistaPreviaTicket
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.Toolkit
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.time.LocalDateTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Implementación de escritorio de [ImpresoraTickets]: arma los tickets ESC/POS con la configuración
 * de ticket y los datos de la empresa y los envía a la impresora principal guardada.
 */
class ImpresoraTicketsDesktop(
    private val preferencias: PreferenciasImpresora,
    private val configuracionTicket: ConfiguracionTicketRepository,
    private val infoDocumento: InfoDocumentoEmpresaRepository,
    private val felRepository: FelRepository,
    private val aperturaCajaApi: AperturaCajaApiService,
    private val sessionManager: SessionManager,
    /** Reproductor de sonidos propio; null usa el beep del sistema. */
    private val sonido: FeedbackSoundPlayer? = null,
    /** Catálogo local para agrupar las líneas del ticket por categoría; null no agrupa. */
    private val catalogo: ProductoSyncRepositoryImpl? = null
) : ImpresoraTickets {

    /**
     * These values are read from preferences only at construction. Afterwards they change only
     * through this class's save methods.
     */
    private val _impresoras = MutableStateFlow(preferencias.leerImpresoras())
    val impresoras: StateFlow<List<ImpresoraGuardada>> = _impresoras.asStateFlow()

    private val _abrirCajonAlCobrar = MutableStateFlow(preferencias.leerAbrirCajon())
    val abrirCajonAlCobrar: StateFlow<Boolean> = _abrirCajonAlCobrar.asStateFlow()

    private val _agruparTicket = MutableStateFlow(preferencias.leerAgruparTicket())
    val agruparTicket: StateFlow<Boolean> = _agruparTicket.asStateFlow()

    /**
     * Hora de la última lectura correcta de la configuración de ticket. `null` hasta la primera;
     * no se persiste.
     */
    private val _ultimaSincronizacion = MutableStateFlow<LocalDateTime?>(null)
    val ultimaSincronizacion: StateFlow<LocalDateTime?> = _ultimaSincronizacion.asStateFlow()

    /** Activa de rol PRINCIPAL, para imprimir tickets y abrir el cajón. */
    val principal: ImpresoraGuardada?
        get() = _impresoras.value.firstOrNull {
            // The principal printer is the first match in list order, and it must have a
            // connection.
            it.rolImpresora == RolImpresora.PRINCIPAL && it.activa && it.conexion != null
        }

    /** True cuando hay una impresora principal activa con conexión. */
    override fun configurada(): Boolean = principal != null

    override fun sonar(exito: Boolean) {
        // Sin reproductor propio, beep del sistema (doble en caso de error).
        if (sonido != null) {
            sonido.play(if (exito) FeedbackSound.EXITO else FeedbackSound.ERROR)
            return
        }
        // Any failure from the system toolkit is swallowed. On error, the calling thread blocks
        // 180 ms between the two beeps.
        runCatching {
            val toolkit = Toolkit.getDefaultToolkit()
            toolkit.beep()
            if (!exito) {
                Thread.sleep(180)
                toolkit.beep()
            }
        }
    }

    /**
     * Título configurado para el ticket. Devuelve null si está en blanco o falla la lectura.
     */
    override suspend fun tituloTicket(): String? = try {
        // A blank title is returned as null, like a failed read.
        configuracionTicket.obtener().tituloTicket.takeIf { it.isNotBlank() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    // ── Impresoras guardadas (multi-impresora) ────────────────────────────────────────────────

    private fun guardarLista(lista: List<ImpresoraGuardada>) {
        // The list is persisted before the flow is updated. If saving throws, observers keep
        // seeing the previous list.
        preferencias.guardarImpresoras(lista)
        _impresoras.value = lista
    }

    /**
     * Agrega una impresora como activa y desactiva las demás de su mismo rol (una activa por rol).
     */
    fun agregar(impresora: ImpresoraGuardada) {
        val actuales = _impresoras.value
        val nueva = impresora.copy(activa = true)
        // Every other printer with the same rol is deactivated before the new one is appended.
        // This keeps at most one active printer per rol when adding.
        val ajustadas = actuales.map { if (it.rol == impresora.rol) it.copy(activa = false) else it }
        guardarLista(ajustadas + nueva)
    }

    /** Marca como activa [id] y desactiva las demás del mismo rol. */
    fun activar(id: String) {
        // An unknown id, or a printer without a rol, leaves the list untouched.
        val objetivo = _impresoras.value.firstOrNull { it.id == id } ?: return
        val rol = objetivo.rol ?: return
        val ajustadas = _impresoras.value.map {
            if (it.rol == rol) it.copy(activa = it.id == id) else it
        }
        guardarLista(ajustadas)
    }

    /** Quita una impresora. Si era la activa de su rol, activa otra del mismo rol (si hay). */
    fun eliminar(id: String) {
        val eliminada = _impresoras.value.firstOrNull { it.id == id } ?: return
        var resto = _impresoras.value.filterNot { it.id == id }
        if (eliminada.activa) {
            // The first remaining printer of the same rol, in list order, is promoted. If the
            // removed printer was inactive, or none of that rol remains, no other printer changes.
            val promocionadaId = resto.firstOrNull { it.rol == eliminada.rol }?.id
            resto = resto.map { if (it.id == promocionadaId) it.copy(activa = true) else it }
        }
        guardarLista(resto)
    }

    fun guardarAbrirCajon(valor: Boolean) {
        preferencias.guardarAbrirCajon(valor)
        _abrirCajonAlCobrar.value = valor
    }

    fun guardarAgruparTicket(valor: Boolean) {
        preferencias.guardarAgruparTicket(valor)
        _agruparTicket.value = valor
    }

    /** Ticket de muestra a una conexión conocida, sin estar guardada (verificación previa). */
    suspend fun imprimirPrueba(conexion: ConexionImpresora): Result<Unit> = intentar {
        // The ticket format follows the principal printer's generic flag, or false when none is
        // set, not the connection being tested.
        val bytes = bytesTicketPrueba(esGenerica)
        TransporteImpresion.enviar(conexion, bytes)
    }

    /** Apertura remota del cajón a una conexión conocida, sin estar guardada (verificación previa). */
    suspend fun abrirCajon(conexion: ConexionImpresora): Result<Unit> = intentar {
        TransporteImpresion.enviar(conexion, TicketVentaEscPos.KICK_CAJON)
    }

    /**
     * Sincroniza manualmente la configuración del ticket: invalida ambas cachés (configuración de
     * ticket y datos del documento de la empresa) y las recarga. Un fallo al leer la configuración
     * se devuelve como error.
     */
    suspend fun sincronizarConfiguracion(): Result<ConfiguracionTicketResponse> = try {
        // Both caches are invalidated before reloading, so the reads below fetch fresh data
        // instead of cached values.
        configuracionTicket.invalidar()
        infoDocumento.invalidar()
        val config = configuracionTicket.obtener()
        // Un fallo al recargar los datos de la empresa no hace fallar la sincronización.
        runCatching { infoDocumento.obtener() }
        // The timestamp is set only if the ticket configuration loaded. A company-info failure
        // does not prevent it.
        _ultimaSincronizacion.value = LocalDateTime.now()
        Result.success(config)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Lee la configuración vigente del ticket (la misma que usa la impresión).
     */
    suspend fun configuracion(): Result<ConfiguracionTicketResponse> = try {
        val config = configuracionTicket.obtener()
        // Solo registra la hora si aún no había ninguna.
        if (_ultimaSincronizacion.value == null) _ultimaSincronizacion.value = LocalDateTime.now()
        Result.success(config)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Imprime un ticket de muestra en una impresora guardada concreta (no necesariamente la activa).
     */
    suspend fun imprimirTicketPrueba(impresora: ImpresoraGuardada): Result<Unit> = intentar {
        val conexion = impresora.conexion ?: throw ImpresoraException(
            "La impresora no tiene una conexión válida en este equipo."
        )
        val bytes = bytesTicketPrueba(impresora.esGenerica)
        TransporteImpresion.enviar(conexion, bytes)
    }

    /**
     * Genera el ticket de prueba y lo rasteriza sin imprimir. [generica] indica para qué tipo de
     * impresora se arma la muestra.
     */
    suspend fun vistaPrevia(generica: Boolean): Result<VistaPreviaTicket> = try {
        val bytes = bytesTicketPrueba(generica)
        val config = cargarConfig()
        // Rasterizing runs on Dispatchers.Default, at the paper width from the saved
        // configuration.
        Result.success(withContext(Dispatchers.Default) { VistaPreviaEscPos.interpretar(bytes, TicketVentaEscPos.anchoDe(config)) })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Vista previa de [config] sin haberla guardado: arma el ticket de muestra con los datos de
     * ejemplo usando la configuración recibida en vez de la guardada.
     */
    suspend fun vistaPreviaCon(config: ConfiguracionTicketResponse): Result<VistaPreviaTicket> = try {
        val info = cargarInfo()
        // When the logo is enabled and the company logo cannot be loaded, the preview shows the
        // placeholder instead.
        val logo = if (config.mostrarLogotipo) cargarLogo(config, info) ?: logoMuestra() else null
        val bytes = bytesVenta(
            ventaDeEjemplo(),
            config,
            logo,
            info,
            null,
            generica = principal?.esGenerica ?: false,
            marcarSello = true
        )
        Result.success(withContext(Dispatchers.Default) { VistaPreviaEscPos.interpretar(bytes, TicketVentaEscPos.anchoDe(config)) })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Bytes del ticket de muestra con la configuración y los datos reales de la empresa. Sin logo
     * disponible (y con el logotipo activado) usa un placeholder genérico.
     */
    internal suspend fun bytesTicketPrueba(generica: Boolean): ByteArray {
        val config = cargarConfig()
        val info = cargarInfo()
        val logo = if (config.mostrarLogotipo) cargarLogo(config, info) ?: logoMuestra() else null
        return bytesVenta(ventaDeEjemplo(), config, logo, info, null, generica)
    }

    override suspend fun imprimirVenta(
        venta: VentaDetalleResponse,
        contenido: ContenidoDocumentoVenta
    ): Result<Unit> = intentar {
        val conexion = conexionActual()
        // The FEL data is prepared before loading config. A failure there also ends in intentar's
        // failure result.
        val ventaFel = prepararVentaFel(venta, contenido)
        val config = cargarConfig()
        val info = cargarInfo()
        val logo = cargarLogo(config, info)
        val categorias = cargarCategorias(ventaFel)
        val bytes = bytesVenta(ventaFel, config, logo, info, categorias)
        TransporteImpresion.enviar(conexion, bytes)
    }

    /**
     * Imprime la venta como cotización en la impresora principal.
     */
    override suspend fun imprimirCotizacion(venta: VentaDetalleResponse): Result<Unit> = intentar {
        val conexion = conexionActual()
        val config = cargarConfig()
        val info = cargarInfo()
        val logo = cargarLogo(config, info)
        val categorias = cargarCategorias(venta)
        val bytes = bytesVenta(venta, config, logo, info, categorias, esCotizacion = true)
        TransporteImpresion.enviar(conexion, bytes)
    }

    /**
     * Imprime en la impresora principal la factura y después el ticket de venta, cada uno en su
     * propio envío.
     */
    override suspend fun imprimirFacturaYVenta(venta: VentaDetalleResponse): Result<Unit> = intentar {
        val conexion = conexionActual()
        val config = cargarConfig()
        val info = cargarInfo()
        val logo = cargarLogo(config, info)
        // The invoice is sent before the sales ticket. If the invoice fails, the loop stops and
        // the sales ticket is not printed. Config, info and logo are loaded once and shared by
        // both documents.
        for (contenido in listOf(ContenidoDocumentoVenta.FACTURA, ContenidoDocumentoVenta.VENTA)) {
            val ventaDoc = prepararVentaFel(venta, contenido)
            val categorias = cargarCategorias(ventaDoc)
            val bytes = bytesVenta(ventaDoc, config, logo, info, categorias)
            TransporteImpresion.enviar(conexion, bytes)
        }
    }

    /**
     * Imprime el estado de cuenta de una venta en la impresora principal, con el logo de la empresa.
     */
    override suspend fun imprimirEstadoCuenta(venta: VentaDetalleResponse): Result<Unit> = intentar {
        val conexion = conexionActual()
        val config = cargarConfig()
        val info = cargarInfo()
        val logo = cargarLogo(config, info)
        // Account statements bypass bytesVenta, so copy count, internal copy and category grouping
        // do not apply.
        val bytes = TicketEstadoCuentaEscPos.buildTicket(venta, config, logo, info)
        TransporteImpresion.enviar(conexion, bytes)
    }

    /**
     * Imprime el comprobante de un abono de la venta en la impresora principal.
     */
    override suspend fun imprimirComprobanteAbono(
        venta: VentaDetalleResponse,
        abono: VentaPagoDetalleItemResponse
    ): Result<Unit> = intentar {
        val conexion = conexionActual()
        val config = cargarConfig()
        val info = cargarInfo()
        val bytes = ComprobanteAbonoEscPos.buildTicket(venta, abono, config, info)
        TransporteImpresion.enviar(conexion, bytes)
    }

    /**
     * Imprime el comprobante de cierre de turno en la impresora principal.
     */
    override suspend fun imprimirCierreTurno(datos: ComprobanteCierre): Result<Unit> = intentar {
        val conexion = conexionActual()
        val config = cargarConfig()
        val bytes = TicketCierreTurnoEscPos.buildTicket(datos, config)
        TransporteImpresion.enviar(conexion, bytes)
    }

    /**
     * Abre el cajón si el cobro trae un turno de caja que pertenece al usuario logueado y el
     * interruptor está activo. Sin impresora principal activa no abre.
     */
    override suspend fun abrirCajonSiTurnoPropio(aperturaCajaId: Long?) {
        // The local checks (id present, switch on, principal printer, logged-in user) run before
        // the server request, so no request is made when any of them fails.
        aperturaCajaId ?: return
        if (!_abrirCajonAlCobrar.value) return
        val conexion = principal?.conexion ?: return
        val usuarioId = sessionManager.userInfo.value?.usuarioEmpresaId ?: return
        try {
            // The cash drawer opens only if the shift's cashier matches the logged-in user's
            // usuarioEmpresaId.
            val turno = SafeApiCall.executeGet("Apertura.obtenerPorId") { aperturaCajaApi.obtenerPorId(aperturaCajaId) }
            // El turno no es del usuario logueado: no se abre el cajón.
            if (turno.usuarioCajeroId != usuarioId) return
            TransporteImpresion.enviar(conexion, TicketVentaEscPos.KICK_CAJON)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Un fallo al abrir el cajón se ignora y no frena el cobro.
        }
    }

    /**
     * Abre el cajón sin consultar el servidor si el interruptor está activo y hay impresora principal.
     */
    override suspend fun abrirCajonEfectivo() {
        if (!_abrirCajonAlCobrar.value) return
        val conexion = principal?.conexion ?: return
        try {
            TransporteImpresion.enviar(conexion, TicketVentaEscPos.KICK_CAJON)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Un fallo al abrir el cajón se ignora y no frena el pago ya registrado.
        }
    }

    /** Conexión de la impresora principal activa; sin ella la impresión falla con un mensaje para la UI. */
    private fun conexionActual(): ConexionImpresora =
        principal?.conexion ?: throw ImpresoraException(
            "No hay impresora principal activa. Ve a Ajustes → Impresoras térmicas y de etiquetas para configurarla."
        )

    /** True si la impresora principal activa es genérica. */
    private val esGenerica: Boolean
        get() = principal?.esGenerica ?: false

    /**
     * ESC/POS de la venta repetido según el número de copias (al menos una). Si la configuración
     * pide copia interna y no es cotización, se añade al final una copia interna sin logo ni datos
     * de la empresa.
     */
    private fun bytesVenta(
        venta: VentaDetalleResponse,
        config: ConfiguracionTicketResponse,
        logo: BufferedImage?,
        info: InfoDocumentoEmpresaResponse?,
        categorias: Map<Long, AgrupacionProducto>?,
        generica: Boolean = esGenerica,
        marcarSello: Boolean = false,
        esCotizacion: Boolean = false,
    ): ByteArray {
        // Null, zero or negative copy counts all print one ticket. For example, numeroCopias = 3
        // gives three full tickets without the logo, plus one internal copy if
        // imprimirCopiaInterna is true.
        val copias = (config.numeroCopias ?: 1).coerceAtLeast(1)
        // Con más de una copia se imprimen sin logotipo.
        val baseConfig = if (copias > 1) config.copy(mostrarLogotipo = false) else config
        // Grouping is requested whenever a map was returned, including the empty map used when
        // there is no catalogue or the lookup failed.
        val agrupar = categorias != null
        val categoriasMap = categorias ?: emptyMap()
        val salida = ByteArrayOutputStream()
        repeat(copias) {
            salida.write(
                TicketVentaEscPos.buildTicket(
                    venta = venta,
                    config = baseConfig,
                    logo = logo,
                    infoEmpresa = info,
                    agruparPorCategoria = agrupar,
                    categoriaPorProducto = categoriasMap,
                    esCotizacion = esCotizacion,
                    generica = generica,
                    marcarSello = marcarSello,
                )
            )
        }
        // The internal copy uses the unmodified config and gets no logo or company info. It is
        // appended once after all the copies, and never for a quotation.
        if (config.imprimirCopiaInterna == true && !esCotizacion) {
            salida.write(
                TicketVentaEscPos.buildTicket(
                    venta = venta,
                    config = config,
                    esCopiaInterna = true,
                    agruparPorCategoria = agrupar,
                    categoriaPorProducto = categoriasMap,
                    generica = generica,
                )
            )
        }
        return salida.toByteArray()
    }

    /**
     * Resuelve las categorías del producto de cada línea (para el agrupado del ticket).
     * null si el agrupado está desactivado; vacío si no hay catálogo o la lectura local falla:
     * agrupar nunca debe tumbar una impresión, así que degrada al formato plano.
     */
    private suspend fun cargarCategorias(
        venta: VentaDetalleResponse
    ): Map<Long, AgrupacionProducto>? {
        // Returns null only when grouping is switched off. Otherwise it returns a map, possibly
        // empty, so a catalogue problem never fails the print.
        if (!_agruparTicket.value) return null
        // Each product is looked up once, even if it appears on several lines.
        val ids = venta.lineas.map { it.productoId }.distinct()
        return try {
            catalogo?.obtenerCategorias(ids)
                ?.associate { it.id to AgrupacionProducto(it.departamentoNombre, it.categoriaNombre) }
                ?: emptyMap()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /** Venta preparada con los datos FEL según el contenido del documento. */
    private suspend fun prepararVentaFel(
        venta: VentaDetalleResponse,
        contenido: ContenidoDocumentoVenta
    ): VentaDetalleResponse =
        com.gartadex.TiendaAppSaaS.desktop.impresion.prepararVentaFel(felRepository, venta, contenido)

    /** Configuración desde el repositorio; si falla no hay forma de generar el ESC/POS. */
    private suspend fun cargarConfig(): ConfiguracionTicketResponse = try {
        configuracionTicket.obtener()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Wrapped as ImpresoraException so intentar passes this user-facing message through
        // instead of the raw cause.
        throw ImpresoraException(
            "Sin configuración de impresora. Verifica tu conexión e intenta de nuevo.",
            cause = e
        )
    }

    /**
     * Datos de la empresa para el ticket.
     * null si la lectura falla: el ticket se imprime sin ellos.
     */
    private suspend fun cargarInfo(): InfoDocumentoEmpresaResponse? = try {
        infoDocumento.obtener()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /** Logo de la empresa si la configuración lo muestra; null en otro caso. */
    private suspend fun cargarLogo(
        config: ConfiguracionTicketResponse,
        info: InfoDocumentoEmpresaResponse?
    ): BufferedImage? =
        if (config.mostrarLogotipo) LogoEmpresa.cargar(url = info?.urlLogo) else null

    /** Convierte cualquier fallo de captura/envío en un [Result] con mensaje para la UI. */
    private suspend fun intentar(bloque: suspend () -> Unit): Result<Unit> = try {
        // An ImpresoraException reaches the caller unchanged. Any other exception is wrapped with
        // its own message, or "Error al imprimir" if it has none. The wrapper carries the label of
        // the principal printer at the time of failure, even when the print went to another
        // connection.
        bloque()
        Result.success(Unit)
    } catch (e: CancellationException) {
        // Cancellation is rethrown in every catch in this class, so a cancelled coroutine is never
        // reported as a print failure or a null value.
        throw e
    } catch (e: ImpresoraException) {
        Result.failure(e)
    } catch (e: Exception) {
        Result.failure(
            ImpresoraException(
                mensaje = e.message ?: "Error al imprimir",
                tipoConexion = principal?.conexion?.etiqueta,
                cause = e
            )
        )
    }

    /**
     * Placeholder rasterizado para las pruebas cuando la empresa no tiene logo disponible.
     */
    private fun logoMuestra(): BufferedImage {
        val ancho = 240
        val alto = 80
        val buffer = BufferedImage(ancho, alto, BufferedImage.TYPE_INT_ARGB)
        val g = buffer.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = Color.WHITE
        g.fillRect(0, 0, ancho, alto)
        g.color = Color.BLACK
        g.stroke = BasicStroke(3f)
        // The border is drawn 4 px inside each edge with a 3 px stroke.
        g.drawRect(4, 4, ancho - 8, alto - 8)
        g.font = Font(Font.SANS_SERIF, Font.BOLD, 22)
        val texto = "TU LOGO AQUI"
        // The placeholder text is centred horizontally as (240 − text width) / 2. Its baseline is
        // at y = 48 in an 80 px tall image.
        val x = (ancho - g.fontMetrics.stringWidth(texto)) / 2
        g.drawString(texto, x, 48)
        g.dispose()
        return buffer
    }

    /**
     * Venta ficticia de tres líneas (una con descuento) para los tickets de prueba y la vista previa.
     */
    private fun ventaDeEjemplo(): VentaDetalleResponse {
        // A fixed timestamp keeps sample tickets and previews identical between runs.
        val iso = "2025-01-01T12:00:00"
        fun linea(
            id: Long,
            nombre: String,
            cod: String,
            cant: Int,
            precio: String,
            imp: String
        ): VentaDetalleLineaResponse {
            // Line total is quantity × price − discount. For example, 3 × 4.25 − 1.00 = 11.75. The
            // three lines sum to 30.00 + 8.50 + 11.75 = 50.25, which matches total. Subtotal 51.25
            // is the same sum before the 1.00 discount.
            val total = (BigDecimal(cant) * BigDecimal(precio) - BigDecimal(imp)).toPlainString()
            return VentaDetalleLineaResponse(
                id, id, null, nombre, null, null, cod, null, "UND",
                null, null, Decimal(precio), null, null, Decimal("$cant"),
                Decimal(precio),
                // Sin descuento la línea lo lleva en null.
                if (imp != "0.00") Decimal(imp) else null,
                Decimal(total), null,
                false, null, id.toInt(),
            )
        }
        val lineas = listOf(
            linea(1, "Producto 1", "COD-001", 2, "15.00", "0.00"),
            linea(2, "Producto 2", "COD-002", 1, "8.50", "0.00"),
            linea(3, "Producto de ejemplo 3", "COD-003", 3, "4.25", "1.00")
        )
        return VentaDetalleResponse(
            0L, 9999L, 1,
            tipoVenta = "DIRECTA", estadoVenta = "CONFIRMADA", estadoLogistico = "NO_APLICA",
            nombreCliente = "Cliente de ejemplo",
            clienteNit = "CF", receptorNombre = "Cliente de ejemplo",
            subtotal = Decimal("51.25"), totalDescuento = Decimal("1.00"), total = Decimal("50.25"),
            fechaVenta = iso,
            creadoPorNombre = "Vendedor de prueba", fechaCreacion = iso,
            confirmadoPorNombre = "Cajero de prueba",
            lineas = lineas,
        )
    }

}
