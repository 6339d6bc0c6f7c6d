package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
private fun TarjetaSegundoMonitor(
    monitor: SegundoMonitorUi,
    acciones: PantallaClienteAcciones,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The card's content scope is passed on as this so the extracted content function can use the
    // card's layout scope.
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) { tarjetaSegundoMonitorContent(ty, cs, monitor, acciones, this) }
}

@Composable
private fun FilaMonitor(
    m: MonitorUi,
    activo: Boolean,
    onElegir: (String) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppSelectableCard(
        selected = m.elegido,
        onClick = remember(onElegir, m) { { onElegir(m.id) } },
        modifier = Modifier.fillMaxWidth(),
        outlined = !m.ventanaPrincipal,
    ) { filaMonitorContent(m, cs, activo, ty, this) }
}

@Composable
private fun EtiquetaTexto(texto: String) {
    val cs = AppTheme.colorScheme
    AppSurface(
        shape = AppTheme.shapes.small,
        color = cs.surfaceContainerHighest,
    ) { etiquetaTextoContent(cs, texto) }
}

@Composable
private fun DialogoConfirmar(
    titulo: String,
    texto: String,
    accion: String,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Dismissing the dialog, for example by clicking outside it, runs onCancelar, so it counts as
    // a cancel and never as a confirmation.
    AppDialog(onDismissRequest = onCancelar) {
        dialogoConfirmarContent(cs, titulo, texto, onCancelar, onConfirmar, accion)
    }
}

/* ---------- Previews ---------- */

private val monitoresPrevia = listOf(
    MonitorUi("\\\\.\\DISPLAY1", 1, "DISPLAY1", 0, 0, 1920, 1080, 125, true, false, listOf("ventana principal")),
    MonitorUi("\\\\.\\DISPLAY2", 2, "DISPLAY2", 1920, 0, 1920, 1080, 125, false, false, listOf("segundo monitor: activo")),
)

private val qrsPrevia = listOf(
    QrUi("qr-impuestos", "2078282501735", "Impuestos", "3320 x 1080 px"),
)

/** Estado "principal": conectada, sin monitor elegido, sin QR. */
@Preview(name = "Pantalla del cliente: conectada", widthDp = 1200, heightDp = 900)
@Composable
private fun PantallaClienteConectadaPreview() {
    TiendaAppSaaSTheme {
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
    TiendaAppSaaSTheme {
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
/**
 * When called during composition, reading value subscribes the caller, so it recomposes whenever
 * the view model publishes a new state.
 */
private fun pantallaClienteScreenState(stateDelegate: State<PantallaClienteUiState>): PantallaClienteUiState = stateDelegate.value

/**
 * Runs as a DisposableEffect body: alEntrar fires when the effect enters composition and alSalir
 * when it leaves or its keys change, so every entry is paired with exactly one exit.
 */
private fun pantallaClienteScreenEffect(viewModel: PantallaClienteViewModel, disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
            viewModel.alEntrar()
            return disposableEffectScope.onDispose {
                viewModel.alSalir()
            }
        }
