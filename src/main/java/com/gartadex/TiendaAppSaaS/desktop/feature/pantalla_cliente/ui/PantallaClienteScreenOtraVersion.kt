// Otra versión de PantallaClienteScreen.kt (estado con PantallaClienteEstadoTipo, pairingKey,
// QR de impuestos) y sus vistas previas y datos de ejemplo: copias que el build deja fuera; la
// pantalla construida usa el PantallaClienteContent privado con sus tarjetas Wi-Fi y de segundo
// monitor.
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

// Datos de ejemplo para las previews.
private val pantallaEjemplo = PantallaVinculadaUi(
    nombre = "Tablet mostrador",
    pairingKey = "pant-7c1d0e92a4",
    plataforma = "Android",
    fechaVinculacion = "17/11/2026",
)

/**
 * Two sample monitors for the previews: the first is principal and active but not eligible by id,
 * and the second is inactive but eligible by id. The monitor section in the waiting, confirmed and
 * replacement previews therefore has one second screen the user can choose.
 */
private val monitoresEjemplo = SegundoMonitorUi(
    soportado = true,
    monitores = listOf(
        MonitorUi("\\Display1", "Pantalla 1", "1920 × 1080", principal = true, activo = true, pantallaElegiblePorId = false),
        MonitorUi("\\Display2", "Pantalla 2", "1366 × 768", principal = false, activo = false, pantallaElegiblePorId = true),
    ),
    soportaIdentificar = true,
    listo = true,
)

/**
 * Contenido de "Pantalla Cliente": superficie con el estado de la vinculación
 * y los diálogos de confirmación de reemplazo y desvinculación.
 */
@Composable
fun PantallaClienteContent(
    state: PantallaClienteUiState,
    acciones: PantallaClienteAcciones,
) {
    // Theme values are read once per composition; only the background colour is used below, as the
    // fill of the full-size surface.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // The surface holds exactly one body, chosen by the when below. The two confirmation dialogs
    // are composed after the surface, outside it, so either can appear over whichever body is
    // showing.
    AppSurface(
        modifier = Modifier.fillMaxSize(),
        color = cs.background,
    ) {
        // Branches are checked top to bottom and the first match wins, so their order sets
        // priority. A CONFIRMADO state that also carries an error still shows the confirmed view.
        // The error view appears only when no tipo-based branch and no loading branch matched. If
        // tipo is ESPERANDO_MOVIL but codigoVinculacion is null, control falls through to the
        // loading, error and idle checks.
        when {
            // Pantalla ya vinculada.
            state.tipo == PantallaClienteEstadoTipo.CONFIRMADO && state.pantalla != null ->
                PantallaClienteConfirmado(
                    pantalla = state.pantalla,
                    monitores = state.monitores,
                    warning = state.warningMonitores,
                    onAbrirMonitor = acciones.onElegirMonitor,
                    onCambiarMonitor = { interno -> acciones.onCambiarMonitorActivo(interno) },
                    onIdentificar = acciones.onIdentificarMonitores,
                    onVerRegistro = { },
                    onDesvincular = acciones.onDesvincular,
                )

            // Código pendiente de confirmar reemplazo.
            state.tipo == PantallaClienteEstadoTipo.REEMPLAZO_PENDIENTE && state.codigoExpiradoEnRevision ->
                PantallaClienteError(
                    titulo = "El código expiró",
                    detalle = "Generá un código nuevo para vincular la pantalla.",
                    icono = Icons.Default.Refresh,
                    onReintentar = acciones.onRenovarCodigo,
                )

            // This branch is reached only when the expired-code branch above did not match. It
            // needs both actual and nueva; if either is null, a REEMPLAZO_PENDIENTE state falls
            // through to the later branches. Its confirm and cancel callbacks are the same ones
            // the replacement dialog below uses.
            state.tipo == PantallaClienteEstadoTipo.REEMPLAZO_PENDIENTE && state.actual != null && state.nueva != null ->
                PantallaClienteReemplazoPendiente(
                    actual = state.actual,
                    nueva = state.nueva,
                    nuevoCodigo = state.codigoParaVincular,
                    tiempoRestanteEnRevision = state.tiempoRestanteCodigo,
                    onConfirmarReemplazo = acciones.onConfirmarReemplazo,
                    onCancelar = acciones.onCancelarReemplazo,
                )

            // Código generado, esperando al móvil.
            state.tipo == PantallaClienteEstadoTipo.ESPERANDO_MOVIL && state.codigoVinculacion != null ->
                PantallaClienteEsperandoMovil(
                    codigo = state.codigoVinculacion,
                    tiempoRestante = state.tiempoRestanteCodigo,
                    monitores = state.monitores,
                    warning = state.warningMonitores,
                    onAbrirMonitor = acciones.onElegirMonitor,
                    onCambiarMonitor = { interno -> acciones.onCambiarMonitorActivo(interno) },
                    onIdentificar = acciones.onIdentificarMonitores,
                    onCancelar = acciones.onCancelarVinculacion,
                    onRenovarCodigo = acciones.onRenovarCodigo,
                )

            // Generando el código.
            state.estaCargando && state.codigoVinculacion == null && state.actual == null ->
                PantallaClienteEstadoVacio(
                    errorPrevio = state.error,
                    monitores = state.monitores,
                    warning = state.warningMonitores,
                    onAbrirMonitor = acciones.onElegirMonitor,
                    onCambiarMonitor = { interno -> acciones.onCambiarMonitorActivo(interno) },
                    onIdentificar = acciones.onIdentificarMonitores,
                    onVincular = acciones.onVincular,
                )

            // Error.
            state.error != null ->
                PantallaClienteError(
                    titulo = "Algo salió mal",
                    detalle = state.error,
                    icono = Icons.Default.Error,
                    onReintentar = acciones.onVincular,
                )

            // Idle.
            else ->
                PantallaClienteEstadoVacio(
                    errorPrevio = null,
                    monitores = state.monitores,
                    warning = state.warningMonitores,
                    onAbrirMonitor = acciones.onElegirMonitor,
                    onCambiarMonitor = { interno -> acciones.onCambiarMonitorActivo(interno) },
                    onIdentificar = acciones.onIdentificarMonitores,
                    onVincular = acciones.onVincular,
                )
        }
    }

    // Modal de confirmación de reemplazo.
    if (state.mostrarDialogReemplazo && state.pantalla != null) {
        // Shown only while mostrarDialogReemplazo is set and a linked pantalla exists; the name in
        // the text comes from that pantalla. With the flag set but pantalla null, no dialog
        // appears and the flag alone has no visible effect.
        DialogoConfirmar(
            titulo = "Reemplazar pantalla",
            texto = "${state.pantalla.nombre} dejará de recibir la venta de este dispositivo. Solo la pantalla nueva quedará vinculada.",
            accion = "Continuar",
            onConfirmar = acciones.onConfirmarReemplazo,
            onCancelar = acciones.onCancelarReemplazo,
        )
    }

    // The unlink dialog has the same guard: it needs both the flag and a non-null pantalla, whose
    // name is placed in the message. Confirm calls onConfirmarDesvincular and cancel calls
    // onCancelarDesvincular. Neither is the onDesvincular callback the confirmed view receives.
    if (state.mostrarDialogDesvincular && state.pantalla != null) {
        DialogoConfirmar(
            titulo = "Desvincular pantalla",
            texto = "${state.pantalla.nombre} dejará de mostrar la venta. Para volver a usarla tendrás que vincularla otra vez.",
            accion = "Desvincular",
            onConfirmar = acciones.onConfirmarDesvincular,
            onCancelar = acciones.onCancelarDesvincular,
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// PREVIEWS
// ─────────────────────────────────────────────────────────────────────────────

@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Sin vincular")
@Composable
fun PantallaClienteIdlePreview() {
    // Every preview below wraps its content in the app theme, so colours and typography come from
    // the same source the content reads through AppTheme.
    TiendaAppSaaSTheme {
        // Default state with all eleven callbacks as empty lambdas, so buttons in the preview do
        // nothing. The body shown depends on the defaults of tipo, estaCargando, error and the
        // other fields the when checks.
        PantallaClienteContent(
            state = PantallaClienteUiState(),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}

/**
 * Sample code in three forms: codigo in upper case with spaces, mostrar in sentence case, and the
 * deep link with hyphens instead of spaces. The same pattern is used in the replacement preview.
 */
@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Esperando móvil")
@Composable
fun PantallaClienteEsperandoPreview() {
    TiendaAppSaaSTheme {
        // estaCargando is false, so the loading branch cannot match. Reaching the waiting view
        // also needs tipo to be ESPERANDO_MOVIL, and this state leaves tipo at its default.
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estaCargando = false,
                codigoVinculacion = CodigoVinculacionUi(
                    codigo = "ZORRO FURIOSO 421",
                    mostrar = "Zorro furioso 421",
                    deepLink = "app-saas://pair?code=Zorro-furioso-421",
                ),
                tiempoRestanteCodigo = 278,
                monitores = monitoresEjemplo,
            ),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}

/**
 * Preview of a linked screen using the shared sample pantalla and monitors.
 */
@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Confirmado")
@Composable
fun PantallaClienteConfirmadoPreview() {
    // The confirmed branch requires both tipo == CONFIRMADO and a non-null pantalla. Here only
    // pantalla is set, so the body shown also depends on tipo's default. The dialogs stay hidden
    // unless their flags default to true.
    TiendaAppSaaSTheme {
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estaCargando = false,
                pantalla = pantallaEjemplo,
                monitores = monitoresEjemplo,
            ),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}

/**
 * Replacement sample: the current screen is pantallaEjemplo and the incoming one is built locally.
 */
@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Reemplazo pendiente")
@Composable
fun PantallaClienteReemplazoPreview() {
    // The incoming screen differs from pantallaEjemplo in name, pairingKey and fechaVinculacion,
    // so the two cards can be told apart in the preview.
    val nueva = PantallaVinculadaUi(
        nombre = "Pantalla nueva",
        pairingKey = "pc-2c9b7a11ea",
        plataforma = "Android",
        fechaVinculacion = "18/11/2026",
    )
    // This preview sets tiempoRestanteCodigo to 112, whereas the waiting preview uses 278.
    TiendaAppSaaSTheme {
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estaCargando = false,
                reemplazoPendienteRevision = true,
                pantalla = pantallaEjemplo,
                nueva = nueva,
                codigoRevisionReemplazo = CodigoVinculacionUi(
                    codigo = "CUARTZO RADIANTE 815",
                    mostrar = "Cuartzo radiante 815",
                    deepLink = "app-saas://pair?code=Cuartzo-radiante-815",
                ),
                tiempoRestanteCodigo = 112,
                monitores = monitoresEjemplo,
            ),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}

/**
 * Single-monitor case: the only entry is principal, active and not eligible by id, so the monitor
 * section has no second screen to offer or switch to.
 */
@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Sin segundo monitor")
@Composable
fun PantallaClienteMonitorAusentePreview() {
    // Built locally, not from monitoresEjemplo, so the shared two-monitor sample stays unchanged
    // for the other previews.
    val un_solo_monitor = SegundoMonitorUi(
        soportado = true,
        monitores = listOf(
            MonitorUi("\\Display1", "Pantalla 1", "1920 × 1080", principal = true, activo = true, pantallaElegiblePorId = false),
        ),
        soportaIdentificar = true,
        listo = true,
    )
    TiendaAppSaaSTheme {
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estaCargando = false,
                monitores = un_solo_monitor,
            ),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}

/**
 * Error case: the message text goes to the error body as detalle, and its retry button calls
 * onVincular.
 */
@Preview(showBackground = true, widthDp = 1400, heightDp = 892, name = "Pantalla Cliente — Error")
@Composable
fun PantallaClienteErrorPreview() {
    // With estaCargando false the loading branch is skipped, so the error view shows unless an
    // earlier tipo-based branch matches.
    TiendaAppSaaSTheme {
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estaCargando = false,
                error = "No pudimos generar el código de vinculación.",
            ),
            acciones = PantallaClienteAcciones(
                onVincular = {},
                onConfirmarReemplazo = {},
                onCancelarReemplazo = {},
                onCancelarVinculacion = {},
                onRenovarCodigo = {},
                onDesvincular = {},
                onConfirmarDesvincular = {},
                onCancelarDesvincular = {},
                onCambiarMonitorActivo = {},
                onElegirMonitor = {},
                onIdentificarMonitores = {},
            ),
        )
    }
}

/* ---------- Previews ---------- */

private val monitoresPrevia = listOf(
    MonitorUi("\\\\.\\DISPLAY1", 1, "DISPLAY1", 0, 0, 1920, 1080, 125, true, false, listOf("ventana principal")),
    MonitorUi("\\\\.\\DISPLAY2", 2, "DISPLAY2", 1920, 0, 1920, 1080, 125, false, false, listOf("segundo monitor: activo")),
)

/**
 * A single QR entry shared by both previews below. The second preview also uses this same object
 * as its full-screen QR.
 */
private val qrsPrevia = listOf(
    QrUi("qr-impuestos", "2078282501735", "Impuestos", "3320 x 1080 px"),
)

/** Estado "principal": conectada, sin monitor elegido, sin QR. */
@Preview(name = "Pantalla del cliente: conectada", widthDp = 1200, heightDp = 900)
@Composable
private fun PantallaClienteConectadaPreview() {
    // Sample state for a connected receiver, with paths, cache dump, sync data and the prompt for
    // the monitor test.
    TiendaAppSaaSTheme {
        // PantallaClienteAcciones is built with no arguments here, so every callback takes its
        // default value.
        PantallaClienteContenido(
            ui = PantallaClienteUiState(
                zonaActiva = "America/Lima",
                identificadorMonitor = 1,
                identificadorTemporal = 100,
                conexionReceptor = "conectado",
                atenderQr = "habilitado",
                directorioQr = "/home/usuario/qr",
                rutaVolcadoCache = "/home/usuario/clientes/365",
                nombreArchivoVolcado = "volcado_289166260011.json",
                sincronizadoEn = "2025-12-30 22:53:34 -05:00",
                sucursalSincronizada = "Sucursal Central",
                monitores = monitoresPrevia,
                rutaEjecutable = "C:\\Program Files\\TiendaAppSaaS",
                rutaSoporte = "C:\\ProgramData\\TiendaAppSaaS",
                qrs = qrsPrevia,
                monitorPruebaLabel = "elegí un monitor y pulsá «Probar ahora» para verlo",
            ),
            acciones = PantallaClienteAcciones(),
        )
    }
}

/** Mismo estado pero mostrando un QR grande a pantalla completa. */
@Preview(name = "Pantalla del cliente: mostrando QR", widthDp = 1200, heightDp = 1000)
@Composable
private fun PantallaClienteQrPreview() {
    // Same monitors, paths and QR list as the connected preview, plus a QR opened full screen.
    TiendaAppSaaSTheme {
        // qrPantallaCompleta is qrsPrevia[0], the same entry listed in qrs; qrPixeles and
        // identificadorTemporal are set to 320 and 137 for this case.
        PantallaClienteContenido(
            ui = PantallaClienteUiState(
                conexionReceptor = "conectado",
                atenderQr = "habilitado",
                directorioQr = "/home/usuario/qr",
                monitores = monitoresPrevia,
                rutaEjecutable = "C:\\Program Files\\TiendaAppSaaS",
                rutaSoporte = "C:\\ProgramData\\TiendaAppSaaS",
                qrs = qrsPrevia,
                qrPantallaCompleta = qrsPrevia[0],
                qrPixeles = 320,
                identificadorTemporal = 137,
                monitorPruebaLabel = "Segundo monitor: DISPLAY2",
            ),
            acciones = PantallaClienteAcciones(),
        )
    }
}
