package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.EstadoServidorPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteServidor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.DesplazamientoCliente
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.SegundoMonitor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.VistaCliente
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPopover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import org.koin.core.context.GlobalContext

/**
 * Agrega el estado Wi-Fi (emparejada del lado desktop) y la salida por
 * segundo monitor (app principal) en un único [StateFlow].
 *
 * `null` = ni pantalla emparejada ni segundo monitor activo: el indicador
 * del encabezado se oculta por completo.
 */
class IndicadorPantallaCliente(
    servidor: PantallaClienteServidor,
    segundoMonitor: SegundoMonitor,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Eagerly starts collecting at construction, so readers get a current value without
     * subscribing first. combine emits nothing until every source has emitted once, so the value
     * stays null until then.
     */
    val estado: StateFlow<IndicadorPantallaClienteUi?> = combine(
        servidor.estado,
        segundoMonitor.activo,
        segundoMonitor.destino,
    ) { s, monitorActivo, destino ->
        val wifi = wifiDe(s)
        // An active monitor output with no destination still shows the indicator, with
        // segundoMonitorConectado false.
        if (wifi == null && !monitorActivo) {
            null
        } else {
            IndicadorPantallaClienteUi(
                wifi = wifi,
                nombrePantalla = s.vinculo?.nombre,
                latenciaMs = s.latenciaMs,
                ultimoEnvio = s.ultimoEnvio,
                segundoMonitorActivo = monitorActivo,
                segundoMonitorConectado = destino != null,
            )
        }
    }.stateIn(scope, SharingStarted.Eagerly, null)

    private fun wifiDe(s: EstadoServidorPantalla): EstadoConexionPantalla? =
        when {
            // Order matters: with no paired link there is no Wi-Fi state even if connected, and
            // conectada outranks activo.
            s.vinculo == null -> null
            s.conectada -> EstadoConexionPantalla.CONECTADA
            s.activo -> EstadoConexionPantalla.ESPERANDO
            else -> EstadoConexionPantalla.SERVIDOR_APAGADO
        }
}

/**
 * Botón de la barra con un punto de estado: color de aviso mientras algo requiere atención,
 * verde cuando hay una pantalla conectada y tenue en otro caso.
 */
@Composable
fun PantallaClienteIndicador(
    indicador: IndicadorPantallaClienteUi?,
    modifier: Modifier = Modifier,
) {
    // No indicator means nothing is drawn, not even the button.
    if (indicador == null) return
    val colorScheme = AppTheme.colorScheme

    // Estado del popover: se abre al pulsar el botón.
    var mostrarDetalle by remember { mutableStateOf(false) }

    // Atención mientras el Wi-Fi espera un cliente o el segundo monitor activo no está conectado.
    val necesitaAtencion = indicador.wifi == EstadoConexionPantalla.ESPERANDO ||
        (indicador.segundoMonitorActivo && !indicador.segundoMonitorConectado)
    // Encendida (verde) mientras el Wi-Fi tiene un visualizador conectado.
    val pantallaConectada = indicador.wifi == EstadoConexionPantalla.CONECTADA
    // Encendida (verde) mientras el segundo monitor activo sigue conectado.
    val monitorEncendido = indicador.segundoMonitorActivo && indicador.segundoMonitorConectado
    // This also picks the cast-connected icon, so the icon can show connected while the dot shows
    // the warning colour.
    val badgeEncendido = pantallaConectada || monitorEncendido
    // Order matters: attention outranks green, so a connected Wi-Fi screen still shows the warning
    // colour while an active second monitor is disconnected.
    val colorBadge = when {
        necesitaAtencion -> colorScheme.warningAccent
        badgeEncendido -> colorScheme.successGreen
        // Apagada: punto tenue.
        else -> colorScheme.onSurfaceVariant
    }

    // Contenedor minimal: icono + punto de estado. Al pulsar abre el popover.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Pressing the button again while the panel is open closes it.
        AppToolbarButton(
            onClick = { mostrarDetalle = !mostrarDetalle },
            description = "Pantalla del cliente",
            icon = if (badgeEncendido) AppIcons.CastConnected else AppIcons.Cast,
        )
        // Punto de estado en la esquina del icono: un anillo del color de fondo de la app
        // y, 1.5 dp hacia dentro, el color del estado.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(3.dp)
                .size(10.dp)
                .clip(CircleShape)
                .background(colorScheme.background)
                .padding(1.5.dp)
                .clip(CircleShape)
                .background(colorBadge),
        )

        // Panel de detalle en un [AppPopover]; más ancho cuando se muestra la vista previa
        // del segundo monitor.
        if (mostrarDetalle) {
            // Width depends only on segundoMonitorActivo, matching the condition that adds the
            // preview to the content.
            AppPopover(
                onDismiss = { mostrarDetalle = false },
                width = if (indicador.segundoMonitorActivo) 560.dp else 320.dp,
                maxHeight = 640.dp,
            ) {
                ContenidoIndicador(indicador = indicador)
            }
        }
    }
}

/** Contenido interno del popover. */
@Composable
private fun ContenidoIndicador(indicador: IndicadorPantallaClienteUi) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    // Reloj que avanza cada segundo para que el "hace Xs" se mantenga vivo mientras el popover
    // está abierto.
    val ahora by produceState(initialValue = System.currentTimeMillis()) {
        // The loop only ends when the popover content leaves composition, because produceState
        // cancels its coroutine then. It ticks each second only while the detail is open.
        while (true) {
            delay(1_000)
            value = System.currentTimeMillis()
        }
    }

    Column(
        modifier = Modifier.padding(Dimens.SpaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
    ) {
        AppText(
            text = "Pantalla del cliente",
            style = typography.titleMedium,
            color = colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )

        // ── Segmento Wi-Fi (solo si hay estado de pantalla Wi-Fi) ─────────
        indicador.wifi?.let { wifi ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    text = indicador.nombrePantalla ?: "Pantalla Wi-Fi",
                    style = typography.bodyMedium,
                    color = colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                EstadoConexionChip(wifi)
            }
            val conectado = wifi == EstadoConexionPantalla.CONECTADA
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
                verticalAlignment = Alignment.Top,
            ) {
                // Latency shows only while the Wi-Fi state is CONECTADA; in any other state a
                // leftover latenciaMs value is hidden behind "--".
                Metrica(
                    rotulo = "Latencia",
                    valor = if (conectado && indicador.latenciaMs != null) "${indicador.latenciaMs} ms" else "--",
                    modifier = Modifier.weight(1f),
                )
                // Whole seconds since the last send, never negative: 4 500 ms gives 4, and a send
                // stamped ahead of the local clock gives 0 instead of a negative value. A null
                // send time shows "--".
                Metrica(
                    rotulo = "Última actualización",
                    valor = indicador.ultimoEnvio?.let { textoHace(((ahora - it) / 1000).toInt().coerceAtLeast(0)) } ?: "--",
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // ── Segmento segundo monitor (solo si está activo) ────────────────
        if (indicador.segundoMonitorActivo) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    text = "Segundo monitor",
                    style = typography.bodyMedium,
                    color = colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // The label depends only on segundoMonitorConectado; the preview below is shown
                // either way while the second monitor is active.
                if (indicador.segundoMonitorConectado) {
                    EtiquetaEstado(texto = "Mostrando la venta")
                } else {
                    EtiquetaEstado(texto = "Sin monitor")
                }
            }
            // Vista previa del estado actual del [PantallaClienteEmisor].
            VistaPreviaCliente()
        }
    }
}

/**
 * Vista previa que reutiliza [VistaCliente] con el estado del [PantallaClienteEmisor]. La
 * proporción sigue la del monitor de destino.
 */
@OptIn(org.koin.core.annotation.KoinInternalApi::class)
@Composable
private fun VistaPreviaCliente() {
    val colorScheme = AppTheme.colorScheme
    // Each dependency is resolved once per composition from Koin's root scope; without remember,
    // every recomposition (at least once a second from the clock) would look them up again.
    val koin = remember { GlobalContext.get() }
    val emisor = remember {
        val scope = koin.scopeRegistry.rootScope
        scope.get<PantallaClienteEmisor>()
    }
    val desplazamientoCliente = remember {
        val scope = koin.scopeRegistry.rootScope
        scope.get<DesplazamientoCliente>()
    }
    val segundoMonitor = remember {
        val scope = koin.scopeRegistry.rootScope
        scope.get<SegundoMonitor>()
    }
    // Both flows are collected as state, so the preview follows target changes and new emitter
    // state without reopening the popover.
    val destino by segundoMonitor.destino.collectAsState()
    val forma by emisor.estado.collectAsState()

    // Proporción del monitor de destino; 16:9 si no hay ninguno.
    val aspectRatio = destino?.let { it.ancho.toFloat() / it.alto.coerceAtLeast(1) }
        ?: (16f / 9f)

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
                .clip(AppTheme.shapes.large)
                .border(1.dp, appDividerColor, AppTheme.shapes.large),
        ) {
            VistaCliente(
                estado = forma,
                urlDeImagen = emisor::urlDeImagen,
                desplazamiento = desplazamientoCliente,
                vistaPrevia = true,
            )
        }
        AppText(
            text = "Desplaza la lista aquí para moverla en la pantalla del cliente.",
            style = AppTheme.typography.labelSmall,
            color = colorScheme.onSurfaceVariant,
        )
    }
}
