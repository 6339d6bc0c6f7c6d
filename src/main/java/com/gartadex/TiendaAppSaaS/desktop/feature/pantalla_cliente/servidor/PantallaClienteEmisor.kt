package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ResultadoPago
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.FasePantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.MetodoPagoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.PagoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.PedidoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.PosPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.TiendaPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.TotalesPantalla
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository
import java.net.InetAddress
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Five seconds, in milliseconds as the MS suffix says.
 */
private const val COMPLETADA_MS = 5_000L

/**
 * Estado y motor de publicación de la pantalla del cliente (pedidos, cobros y
 * ventas completadas).
 *
 * Cada pantalla del POS **adquiere** su uso y lo **libera** al salir. El estado
 * del cliente se **deriva** de lo que publica cada pantalla y se expone como
 * `StateFlow<EstadoPantalla>`.
 */
class PantallaClienteEmisor(
    private val sessionManager: SessionManager,
    private val authPreferences: AuthPreferences?,
    private val infoEmpresa: InfoDocumentoEmpresaRepository?,
) {
    /**
     * SupervisorJob keeps one failing launch, such as a logo read, from cancelling the collectors
     * started in init.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Guards every private mutable field below. recalcular takes it too, so no field is read
     * mid-update.
     */
    private val candado = Any()

    /** Usos adquiridos por las pantallas del POS. */
    private val _usos = MutableStateFlow<Set<String>>(emptySet())

    val usos: StateFlow<Set<String>> = _usos.asStateFlow()

    /** Nombre del POS: su `codigoCaja` si lo trae, si no el nombre del equipo. */
    private val _nombre = MutableStateFlow("MiTienda")

    val nombre: StateFlow<String> = _nombre.asStateFlow()

    private val _estado = MutableStateFlow(estadoReposo())

    val estado: StateFlow<EstadoPantalla> = _estado.asStateFlow()

    private var carrito: EstadoPantalla? = null

    private var completada: EstadoPantalla? = null

    private var completadaHasta: Long = 0L

    private var imagenesCarrito: Map<String, String> = emptyMap()

    private var imagenesCompletada: Map<String, String> = emptyMap()

    /**
     * Volatile because urlDeImagen reads logoUrl outside the lock.
     */
    @Volatile
    private var logoUrl: String? = null

    private var logoDeEmpresa: Long? = null

    private var cargandoLogoDe: Long? = null

    private var empresaVista: Long? = null

    private var pagoEnCurso: PagoPantalla? = null

    init {
        // Runs on IO inside nombreDelEquipo. Until then the placeholder name is shown.
        scope.launch {
            _nombre.value = nombreDelEquipo()
            recalcular()
        }

        authPreferences?.let { prefs ->
            scope.launch {
                prefs.state
                    .map { it.codigoCaja?.takeIf { codigo -> codigo.isNotBlank() } }
                    .distinctUntilChanged()
                    .collect { codigo ->
                        _nombre.value = codigo ?: nombreDelEquipo()
                        recalcular()
                    }
            }
        }

        scope.launch {
            sessionManager.userInfo
                .map { it?.empresaId }
                .distinctUntilChanged()
                .collect { empresaId ->
                    synchronized(candado) {
                        // Al cambiar de empresa se descarta lo publicado para la anterior.
                        if (empresaVista != null && empresaVista != empresaId) {
                            carrito = null
                            completada = null
                            imagenesCarrito = emptyMap()
                            imagenesCompletada = emptyMap()
                            logoUrl = null
                            logoDeEmpresa = null
                        }
                        empresaVista = empresaId
                    }
                    recalcular()
                    // The logo is loaded only while some screen holds a use.
                    if (_usos.value.isNotEmpty()) asegurarLogo()
                }
        }
    }

    // ── Cliente adquiere / libera sus usos ───────────────────────────────────

    /** Adquiere un uso del cliente y asegura el logo de la empresa. */
    fun adquirir(uso: String) {
        // Uses are a set, so acquiring the same use twice and releasing it once leaves it
        // released.
        _usos.update { it + uso }
        asegurarLogo()
    }

    /** Libera un uso del cliente. */
    fun liberar(uso: String) = _usos.update { it - uso }

    /** ¿Hay algún uso distinto de la configuración? */
    fun hayVentaAbierta(usos: Set<String>): Boolean = usos.any { it != USO_CONFIGURACION }

    /**
     * La URL de la imagen para la [clave] de un producto: la del carrito, la de
     * la venta completada o, si la clave es la suya, el logo de la empresa.
     */
    fun urlDeImagen(clave: String): String? =
        synchronized(candado) { imagenesCarrito[clave] ?: imagenesCompletada[clave] }
            ?: logoUrl?.takeIf { claveLogo(it) == clave }

    /**
     * El COBRO entra o sale en vivo de la pantalla del
     * cliente. El CARRITO NO se toca (la composición se rastrea por separado con
     * [publicarCarrito]): mientras el carrito está en [FasePantalla.COBRANDO] se
     * muestra este pago (o `null` al cerrarlo).
     */
    fun publicarCobro(pago: PagoPantalla?) {
        synchronized(candado) { pagoEnCurso = pago }
        recalcular()
    }

    /**
     * Publica el pedido activo que se está apilando (artículos, total, última
     * línea). El modo sale de las líneas: vacío →
     * [FasePantalla.REPOSO]; con líneas y sin cobro → [FasePantalla.EN_CURSO];
     * con líneas y cobro abierto → [FasePantalla.COBRANDO]. No caduca.
     */
    fun publicarCarrito(pedido: PedidoUiModel, cobrando: Boolean) {
        synchronized(candado) {
            val mapaImagenes = LinkedHashMap<String, String>()
            val lineas = pedido.items.map { it.aLineaPantalla(mapaImagenes) }
            // The previous lines are read before carrito is replaced, so ultimaLinea can be
            // computed from the difference.
            val anteriores = carrito?.lineas.orEmpty()
            val fase = when {
                lineas.isEmpty() -> FasePantalla.REPOSO
                cobrando -> FasePantalla.COBRANDO
                else -> FasePantalla.EN_CURSO
            }
            carrito = EstadoPantalla(
                fase = fase,
                tienda = tienda(),
                pos = pos(),
                pedido = if (lineas.isEmpty()) null else
                    PedidoPantalla(pedido.id, pedido.tipo.name, pedido.nombre, pedido.clienteNombre),
                lineas = lineas,
                totales = totalesDe(pedido.items, lineas),
                ultimoCambio = ultimoCambioEntre(anteriores, lineas),
            )
            // The image map is replaced whole, so images of products no longer in the cart are
            // dropped.
            imagenesCarrito = mapaImagenes
        }
        recalcular()
    }

    /**
     * La venta se completó: muestra el éxito con el cambio y la lista con precios
     * durante 5 segundos; al terminar se recalcula el estado visible.
     */
    fun ventaCompletada(resultado: ResultadoPago, items: List<ItemPedidoUiModel>) {
        synchronized(candado) {
            val mapaImagenes = LinkedHashMap<String, String>()
            val lineas = items.map { it.aLineaPantalla(mapaImagenes) }
            // Change is only computed when cash was received, for example 20000 received for a
            // 17500 total gives 2500. Underpayment gives 0, and nothing received gives null.
            val cambio = resultado.montoRecibido.takeIf { it > 0 }?.let { (it - resultado.total).coerceAtLeast(0L) }
            val pago = PagoPantalla(
                recibido = resultado.montoRecibido.takeIf { it > 0 },
                cambio = cambio,
                metodos = listOf(MetodoPagoPantalla(resultado.metodoPago.name, resultado.total)),
                documento = resultado.numeroVenta,
            )
            completada = EstadoPantalla(
                fase = FasePantalla.COMPLETADA,
                tienda = tienda(),
                pos = pos(),
                lineas = lineas,
                totales = totalesDe(items, lineas).copy(total = resultado.total),
                pago = pago,
            )

            imagenesCompletada = mapaImagenes
            completadaHasta = System.currentTimeMillis() + COMPLETADA_MS
            // Clearing the pending payment keeps an old payment from reappearing on the cart once
            // the completed window ends.
            pagoEnCurso = null
        }
        recalcular()
        scope.launch {
            // The extra 50 ms past the 5000 ms window makes sure this recalculation runs after
            // completadaHasta has passed, so the completed sale is actually dropped instead of
            // staying on screen until the next publish.
            delay(5050L)
            recalcular()
        }
    }

    // ── Motor interno ────────────────────────────────────────────────────────

    private fun tienda(): TiendaPantalla =
        TiendaPantalla(
            nombre = sessionManager.userInfo.value?.empresa_nombre_comercial.orEmpty(),
            logo = logoUrl?.let { claveLogo(it) },
            mensajeReposo = "¡Bienvenido!",
        )

    private fun pos(): PosPantalla =
        PosPantalla(
            nombre = _nombre.value,
            operador = sessionManager.userInfo.value?.userName?.trim()
                ?.substringBefore(' ')?.takeIf { it.isNotBlank() },
        )

    private fun estadoReposo() = EstadoPantalla(
        fase = FasePantalla.REPOSO,
        tienda = TiendaPantalla(nombre = "", mensajeReposo = "¡Bienvenido!"),
        pos = PosPantalla(nombre = "MiTienda"),
        totales = TotalesPantalla(0, "0", 0L, total = 0L),
    )

    /** El estado visible es el derivado de lo que cada pantalla publicó. */
    private fun recalcular() {
        val nuevo = synchronized(candado) {
            // A completed sale takes priority over the cart, but only while the current time is
            // before completadaHasta.
            val completadaVigente = completada?.takeIf { System.currentTimeMillis() < completadaHasta }
            val base = completadaVigente
                ?: carrito?.let { if (it.fase == FasePantalla.COBRANDO) it.copy(pago = pagoEnCurso) else it }
                ?: estadoReposo().copy(tienda = tienda(), pos = pos())
            // Store and POS data are rebuilt on every pass, so a new name, logo or cashier also
            // shows on states stored earlier.
            base.copy(tienda = tienda(), pos = pos())
        }
        // Set outside the lock; StateFlow ignores a value equal to the current one.
        _estado.value = nuevo
    }

    /** Carga el logo de la empresa de la sesión actual si no está cargado ni cargándose. */
    private fun asegurarLogo() {
        val repo = infoEmpresa ?: return
        val empresaId = sessionManager.userInfo.value?.empresaId ?: return

        synchronized(candado) {
            // Avoids a second load while one is running or when the logo for this empresa is
            // already set.
            if (logoDeEmpresa == empresaId || cargandoLogoDe == empresaId) return
            cargandoLogoDe = empresaId
        }

        scope.launch {
            val url = runCatching { repo.obtener().urlLogo?.takeIf { it.isNotBlank() } }
                .onFailure { log.warning("No se pudo leer el logo de la empresa: ${it.message}") }
                .getOrNull()

            synchronized(candado) {
                // Cleared on success or failure, so a later call can try again if the result was
                // not applied.
                cargandoLogoDe = null
                // Solo aplica si la empresa no cambió mientras resolvía.
                if (sessionManager.userInfo.value?.empresaId == empresaId) {
                    logoUrl = url
                    logoDeEmpresa = empresaId
                }
            }

            recalcular()
        }
    }

    /**
     * Nombre del POS: el `codigoCaja` guardado si lo trae; si no, el
     * nombre del equipo; y como último recurso "MiTienda".
     */
    private suspend fun nombreDelEquipo(): String = withContext(Dispatchers.IO) {
        // Each source is skipped when blank. COMPUTERNAME and HOSTNAME come from the environment,
        // and a failing host lookup falls through to "MiTienda".
        authPreferences?.state?.value?.codigoCaja?.takeIf { it.isNotBlank() }
            ?: System.getenv("COMPUTERNAME")?.takeIf { it.isNotBlank() }
            ?: System.getenv("HOSTNAME")?.takeIf { it.isNotBlank() }
            ?: runCatching { InetAddress.getLocalHost().hostName }.getOrNull()?.takeIf { it.isNotBlank() }
            ?: "MiTienda"
    }

    companion object {
        /** Uso de configuración; no cuenta como venta abierta. */
        const val USO_CONFIGURACION = "configuracion"

        private val log = Logger.getLogger("PantallaClienteEmisor")
    }
}
