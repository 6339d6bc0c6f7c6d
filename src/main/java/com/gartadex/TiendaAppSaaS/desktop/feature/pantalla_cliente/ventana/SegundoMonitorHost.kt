@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import java.awt.Cursor
import java.awt.Point
import java.awt.Toolkit
import java.awt.image.BufferedImage

import org.koin.core.context.GlobalContext

/**
 * Hospeda la ventana de pantalla de cliente en el segundo monitor y las ventanas de identificación
 * ([VentanaIdentificar]).
 *
 * La ventana del cliente se crea sin bordes; su tamaño y posición nativos los fija [VentanaCliente]
 * con `setBounds` (respecto a la pantalla elegida) en un efecto.
 */
@Composable
fun SegundoMonitorHost(
    modoTema: ThemeMode,
    colorSeed: String?,
) {
    // The Koin lookups run once and survive recomposition.
    val koin = remember { GlobalContext.get() }
    val control = remember { koin.scopeRegistry.rootScope.get<SegundoMonitor>() }
    val emisor = remember { koin.scopeRegistry.rootScope.get<PantallaClienteEmisor>() }

    val usos by emisor.usos.collectAsState()
    val destino by control.destino.collectAsState()
    val identificando by control.identificando.collectAsState()
    val monitores by control.monitores.collectAsState()

    // Sin venta abierta el segundo monitor queda apagado.
    val destinoActivo = destino?.takeIf { emisor.hayVentaAbierta(usos) }
    // key on the target monitor: changing monitors disposes the old window and builds a new one,
    // because rememberWindowState only reads position and size on its first composition.
    if (destinoActivo != null) key(destinoActivo) { VentanaCliente(destinoActivo, emisor, modoTema, colorSeed) }

    if (identificando) {
        // One window per monitor. The key keeps each window alive while its monitor stays in the
        // list.
        monitores.forEach { monitor ->
            key(monitor) { VentanaIdentificar(monitor, modoTema, colorSeed) }
        }
    }
}

/** Cursor transparente para ocultar el puntero sobre la ventana del cliente. */
private fun cursorInvisible(): Cursor =
    Toolkit.getDefaultToolkit().createCustomCursor(
        BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), Point(0, 0), "vacio",
    )

/**
 * La ventana del cliente: sin borde, sin foco y con el ratón oculto. El tamaño y la posición
 * también los fija `setBounds` en un efecto.
 */
@Composable
private fun VentanaCliente(
    monitor: MonitorInfo,
    emisor: PantallaClienteEmisor,
    modoTema: ThemeMode,
    colorSeed: String?,
) {
    val state = rememberWindowState(
        position = WindowPosition(monitor.x.dp, monitor.y.dp),
        size = DpSize(monitor.ancho.dp, monitor.alto.dp),
    )

    Window(
        onCloseRequest = {},
        state = state,
        visible = true,
        title = "MiTienda pantalla del cliente",
        undecorated = true,
        transparent = false,
        resizable = false,
        focusable = false,
        alwaysOnTop = false,
        onPreviewKeyEvent = { false },
        onKeyEvent = { false },
    ) {
        // Evita que la ventana tome el foco, la coloca sobre el monitor y oculta el puntero.
        androidx.compose.runtime.DisposableEffect(window, monitor) {
            window.isAutoRequestFocus = false
            // Reapplied each time the window or monitor changes. Raw monitor values are used here,
            // not the dp-based window state.
            window.setBounds(monitor.x, monitor.y, monitor.ancho, monitor.alto)
            // A new cursor is built on each run of this effect.
            window.cursor = cursorInvisible()
            // Nothing to undo; the settings go with the window when it is disposed.
            onDispose { }
        }
        TiendaAppSaaSTheme(modoTema = modoTema, colorSeed = colorSeed) {
            VistaCliente(
                estado = emisor.estado.collectAsState().value,
                urlDeImagen = emisor::urlDeImagen,
                desplazamiento = remember { GlobalContext.get().scopeRegistry.rootScope.get<DesplazamientoCliente>() },
            )
        }
    }
}

/** Ventana sin decorados con el número grande de cada monitor, para identificarlos. */
@Composable
private fun VentanaIdentificar(
    monitor: MonitorInfo,
    modoTema: ThemeMode,
    colorSeed: String?,
) {
    val lado = 420
    val state = rememberWindowState(
        position = WindowPosition(
            (monitor.x + (monitor.ancho - lado) / 2).dp,
            (monitor.y + (monitor.alto - lado) / 2).dp,
        ),
        size = DpSize(lado.dp, lado.dp),
    )

    Window(
        onCloseRequest = {},
        state = state,
        visible = true,
        title = "Identificar pantalla",
        undecorated = true,
        transparent = false,
        resizable = false,
        alwaysOnTop = true,
        focusable = false,
    ) {
        DisposableEffect(window) {
            // Evita que la ventana tome el foco.
            window.isAutoRequestFocus = false
            onDispose { }
        }
        TiendaAppSaaSTheme(modoTema = modoTema, colorSeed = colorSeed) {
            val colors = AppTheme.colorScheme
            Column(
                modifier = Modifier.fillMaxSize().background(colors.primary),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppText(
                    text = (monitor.indice + 1).toString(),
                    color = colors.onPrimary,
                    fontWeight = FontWeight.Bold,
                    style = AppTheme.typography.displayLarge.copy(fontSize = 220.sp, lineHeight = 240.sp),
                )
                AppText(monitor.resolucion, color = colors.onPrimary, style = AppTheme.typography.headlineSmall)
                if (monitor.principal) {
                    AppText("Principal", color = colors.onPrimary, style = AppTheme.typography.titleMedium)
                }
            }
        }
    }
}
