/*
 * Builds the customer-display settings screen, which has two cards: a Wi-Fi card for pairing a
 * phone or screen by QR, and a card for showing the sale on a second monitor attached to this
 * machine. PantallaClienteScreen collects the view model's uiState and calls alEntrar/alSalir as
 * the screen enters and leaves composition. It bundles the view model's methods into one
 * PantallaClienteAcciones object and hands that object and the state down through
 * PantallaClienteContent. The composables below only read state and invoke those actions. Every
 * change therefore goes through the view model and comes back as a new state, which recomposes the
 * tree. Confirmation dialogs for replacing or unlinking a screen are drawn on top of the content
 * whenever their state flags are set.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Entry point for the screen. Each new uiState value recomposes the whole body, and the two dialog
 * flags are checked independently, so if both are true both dialogs are composed.
 */
@Composable
fun PantallaClienteScreen(
    viewModel: PantallaClienteViewModel,
) {
    // collectAsState with no initial value needs uiState to be a StateFlow. Its current value is
    // the first frame's state, and each later emission triggers a recomposition.
    val state by viewModel.uiState.collectAsState()

    // Al salir de la sección liberamos el ViewModel.
    DisposableEffect(viewModel) {
        // The effect is keyed on viewModel. Passing a different instance disposes the old effect
        // first, so the old view model gets alSalir before the new one gets alEntrar.
        pantallaClienteScreenEffect(viewModel, this)
    }

    // The actions object is built once per view model, so its lambdas keep the same identity
    // across recompositions. Children that key on them, such as FilaMonitor's remember(onElegir,
    // m), are not rebuilt on every state change.
    val acciones = remember(viewModel) {
        PantallaClienteAcciones(
            onVincular = viewModel::vincular,
            onConfirmarReemplazo = viewModel::confirmarReemplazo,
            onCancelarReemplazo = viewModel::cancelarReemplazo,
            onCancelarVinculacion = viewModel::cancelarVinculacion,
            onRenovarCodigo = viewModel::renovarCodigo,
            onDesvincular = viewModel::desvincular,
            onConfirmarDesvincular = viewModel::confirmarDesvincular,
            onCancelarDesvincular = viewModel::cancelarDesvincular,
            onMonitorActivo = viewModel::cambiarMonitorActivo,
            onElegirMonitor = viewModel::elegirMonitor,
            onIdentificar = viewModel::identificarMonitores,
        )
    }

    // Typography and colors are read from AppTheme once here and passed down explicitly, not read
    // again inside the content body.
    PantallaClienteContent(
        state, acciones,
        AppTheme.typography, AppTheme.colorScheme,
    )
    // Dismissing the dialog is wired to onCancelarReemplazo, so closing it any way other than the
    // confirm button cancels the replacement.
    if (state.mostrarDialogReemplazo) {
        DialogoConfirmar("Reemplazar pantalla", "La pantalla vinculada dejará de recibir las ventas.", "Reemplazar",
            acciones.onConfirmarReemplazo, acciones.onCancelarReemplazo)
    }
    // Same pattern as the replace dialog: confirm calls confirmarDesvincular, and any dismissal
    // calls cancelarDesvincular.
    if (state.mostrarDialogDesvincular) {
        DialogoConfirmar("Desvincular pantalla", "La pantalla dejará de mostrar las ventas de este equipo.", "Desvincular",
            acciones.onConfirmarDesvincular, acciones.onCancelarDesvincular)
    }
}

// Header row of a card: an icon beside a title and subtitle, with an optional trailing action.
@Composable
private fun EncabezadoTarjeta(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    accion: (@Composable () -> Unit)? = null
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), verticalAlignment = Alignment.CenterVertically
    ) {
        // A 40 dp tinted badge holds a 22 dp icon. clip comes before background so the fill takes
        // the rounded shape rather than a square.
        Box(
            modifier = Modifier.size(40.dp)
                .clip(AppTheme.shapes.large).background(cs.primaryContainer),
            contentAlignment = Alignment.Center
        ) {
            // A null content description marks the icon as decorative, since the title next to it
            // already names the card.
            AppIcon(icono, null, tint = cs.onPrimaryContainer, modifier = Modifier.size(22.dp))
        }
        // weight(1f) gives the text column all leftover width, which pushes the optional action to
        // the row's end. With no action, the text spans the full row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(text = titulo, color = cs.onSurface, style = ty.titleMedium, fontWeight = FontWeight.SemiBold)
            AppText(text = subtitulo, color = cs.onSurfaceVariant, style = ty.bodyMedium)
        }
        accion?.invoke()
    }
}

/**
 * Warning-tinted notice with a small accent dot before the text. It is chosen over the cs-taking
 * overload whenever only texto is passed.
 */
@Composable
private fun AvisoInformativo(texto: String) {
    val cs = AppTheme.colorScheme
    AppSurface(
        modifier = Modifier.fillMaxWidth(),
        shape = AppTheme.shapes.medium,
        color = cs.warningContainer,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The row is top-aligned, so the 6 dp top padding lowers the 8 dp dot to sit beside
            // the first line of text even when the text wraps.
            Box(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .size(8.dp)
                    .background(getWarningAccent(cs), CircleShape),
            )
            Text(
                text = texto,
                style = AppTheme.typography.bodySmall,
                color = cs.onSurface,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

// ── Tarjeta: Configurar app móvil por Wi-Fi ─────────────────────────────────

@Composable
private fun TarjetaWifi(
    state: PantallaClienteUiState,
    acciones: PantallaClienteAcciones,
) {
    // Wi-Fi pairing card. Which branch it shows depends on the connection state, whether a code
    // exists and whether a screen is already linked.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Both conditions must hold. The QR branch below reads state.codigo without a null check
    // because of this. Example: estado MOSTRANDO_QR with codigo null gives false here, so the
    // spinner button shows instead of the QR.
    val mostrandoQr = state.estado == EstadoConexionPantalla.MOSTRANDO_QR && state.codigo != null

    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Configurar app móvil por Wi-Fi", style = ty.titleSmall, color = cs.onSurface)
            Text(
                text = "Envía el identificador de la tienda y el secreto por la red local al móvil. " +
                    "No expone la sesión de administración del administrador. " +
                    "Si prefieres otro canal, escanea este QR desde la app del móvil.",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )

            if (mostrandoQr) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // The QR is drawn at 148 dp from the code's qrContenido, and the host, port
                    // and expiry rows sit next to it for manual entry.
                    CodigoQr(state.codigo.qrContenido, 148.dp)
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        FilaDato("Host", state.codigo.ip)
                        FilaDato("Puerto", state.codigo.puerto.toString())
                        // Example: with segundosRestantes = 95, the value starts with "95 s ·
                        // código" and is followed by the code. The row recomposes each time the
                        // state carries a new remaining time.
                        FilaDato("Caduca", "${state.codigo.segundosRestantes} s · código ${state.codigo.codigo}")
                        Spacer(Modifier.height(4.dp))
                        // Asks the server for a new code. The button has no enabled flag: renewals
                        // run one at a time on the server's `serie` dispatcher, so repeated clicks
                        // do not overlap.
                        OutlinedButton(
                            onClick = acciones.onRenovarCodigo,
                        ) {
                            Text("Renovar código")
                        }
                        // Calls cancelarVinculacion on the view model, which ends the QR display
                        // through a state change, not locally.
                        OutlinedButton(onClick = acciones.onCancelarVinculacion) { Text("Cancelar") }
                    }
                }
            } else {
                // Label precedence when no QR is shown: MOSTRANDO_QR without a code shows the
                // spinner, SERVIDOR_APAGADO shows the retry text even if a screen is linked, then
                // tieneVinculo shows "Reemplazar pantalla", and otherwise "Enviar datos al móvil".
                // Every label calls the same vincular action.
                Button(
                    onClick = acciones.onVincular,
                ) {
                    // The QR is not shown here. In MOSTRANDO_QR there is no code yet, so the
                    // button shows a spinner and "Preparando envío…"; in any other state it shows
                    // the send, retry or replace label.
                    if (state.estado == EstadoConexionPantalla.MOSTRANDO_QR) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                            color = cs.onPrimary,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Preparando envío…")
                    } else {
                        // With the server off (SERVIDOR_APAGADO), the same action is offered again under a retry label.
                        Text(if (state.estado == EstadoConexionPantalla.SERVIDOR_APAGADO) "Reintentar envío Wi-Fi" else if (state.tieneVinculo) "Reemplazar pantalla" else "Enviar datos al móvil")
                    }
                }
            }

            // The linked-screen row appears only when state.pantalla is non-null. It gets the
            // current estado and the unlink action, which calls desvincular and can raise the
            // unlink dialog.
            state.pantalla?.let { PantallaVinculadaFila(it, state.estado, acciones.onDesvincular) }
            // A linked screen shows the connection monitor. Without a link, the how-it-works steps
            // show only while no QR is on screen. Unlinked with a QR showing, neither appears.
            if (state.tieneVinculo) MonitorConexion(state.estado, state.monitor) else if (!mostrandoQr) ComoFunciona()
            // The server error line is composed only when errorServidor is non-null.
            state.errorServidor?.let { Text(it, style = ty.labelMedium, color = cs.error) }
            // textoAyudaEstado wins whenever it returns text, and the no-network hint is used only
            // when it returns null and sinRed is true. Otherwise an empty Text is still composed.
            // Color: red for SERVIDOR_APAGADO, primary for CONECTADA, muted for everything else.
            Text(
                text = textoAyudaEstado(state.estado) ?: if (state.sinRed) "Sin red local: conecta este equipo a la red Wi-Fi de la pantalla." else "",
                style = ty.labelMedium,
                color = when (state.estado) {
                    EstadoConexionPantalla.SERVIDOR_APAGADO -> cs.error
                    EstadoConexionPantalla.CONECTADA -> cs.primary
                    else -> cs.onSurfaceVariant
                },
            )
        }
    }
}

// Draws the connection monitor section: connection state, latency and metrics.
@Composable
private fun MonitorConexion(
    estado: EstadoConexionPantalla,
    monitor: MonitorConexionUi
) {
    val c = AppTheme.colorScheme
    val t = AppTheme.typography
    // Only the CONECTADA state unlocks the live values. In any other state, latency, quality and
    // "Conectada desde" show placeholders even if monitor still holds earlier values.
    val conectada = estado == EstadoConexionPantalla.CONECTADA

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {

        Row(verticalAlignment = Alignment.CenterVertically) {
            AppIcon(
                AppIcons.networkCheck,
                null,
                Modifier.size(16.dp),
                c.primary
            )
            AppText(
                "Estado de la conexión",
                color = c.primary,
                fontWeight = FontWeight.SemiBold,
                style = t.labelMedium,
                modifier = Modifier.weight(1f).padding(start = Dimens.spaceMedium)
            )
            EstadoConexionChip(estado = estado)
        }

        // Latencia: valor medido cuando conectada, "--" cuando no.
        val latenciaTexto = if (conectada && monitor.latenciaMs != null) "${monitor.latenciaMs}" else "--"
        // A null quality, whether from being disconnected or unmeasured, shows "Sin medición" and
        // passes null to colorCalidad.
        val calidad = if (conectada) monitor.calidad else null

        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText("Latencia", color = c.onSurfaceVariant, style = t.bodySmall)
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                AppText(
                    latenciaTexto,
                    color = c.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = t.headlineMedium
                )
                AppText(
                    "ms",
                    color = c.onSurfaceVariant,
                    style = t.bodySmall,
                    modifier = Modifier.padding(bottom = 4.dp)
                )
            }
            AppText(
                text = calidad?.label ?: "Sin medición",
                color = colorCalidad(calidad),
                style = t.labelSmall,
                fontWeight = FontWeight.SemiBold
            )
        }

        // Detalle en dos columnas
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            // Last update does not depend on the connection state. A null ultimaActualizacionSeg
            // shows "Sin envíos", and any number is turned into text by textoHace.
            Metrica(
                "Última actualización",
                monitor.ultimaActualizacionSeg?.let { textoHace(it) } ?: "Sin envíos",
                Modifier.weight(1f)
            )
            // A value needs both a connection and a non-null conectadaDesde. Connected with a null
            // value still shows "--".
            Metrica(
                "Conectada desde",
                if (conectada) monitor.conectadaDesde ?: "--" else "--",
                Modifier.weight(1f)
            )
        }
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            // "%,d" inserts the default locale's grouping separator. For example, 12345 prints as
            // "12,345" in an English locale and "12.345" in a Spanish one.
            Metrica("Enviados hoy", "%,d".format(monitor.estadosEnviadosHoy), Modifier.weight(1f))
            Metrica("Reconexiones hoy", "${monitor.reconexionesHoy}", Modifier.weight(1f))
        }
        // The server address row is added only when direccionServidor is non-null, so the column
        // can end after the counters.
        monitor.direccionServidor?.let { dir ->
            Metrica("Servidor", dir)
        }

        textoAyudaEstado(estado)?.let { ayuda ->
            AppText(ayuda, color = c.onSurfaceVariant, style = t.bodySmall)
        }
    }
}

// "Cómo funciona" section: a numbered list of the steps for linking a customer screen.
@Composable
private fun ComoFunciona() { val cs = AppTheme.colorScheme; val ty = AppTheme.typography
    // Fixed three-step text. The numbers in the badges come from each step's position, not from
    // the strings.
    val pasos = listOf(
        "Toca Vincular. Este dispositivo muestra un código QR durante 2 minutos.",
        "Desde la pantalla del cliente escanea el QR o escribe el código manual.",
        "Listo. La pantalla queda vinculada y se reconecta sola cada vez que abras la venta.",
    )
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        AppText("Cómo funciona", color = cs.primary, fontWeight = FontWeight.SemiBold, style = ty.labelMedium)
        // forEachIndexed is 0-based, so i + 1 gives badges 1, 2 and 3.
        pasos.forEachIndexed { i, paso ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Box(Modifier.size(22.dp).clip(AppTheme.shapes.large).background(cs.primaryContainer), contentAlignment = Alignment.Center) {
                    AppText((i + 1).toString(), color = cs.onPrimaryContainer, fontWeight = FontWeight.Bold, style = ty.labelSmall)
                }
                AppText(paso, modifier = Modifier.weight(1f), color = cs.onSurfaceVariant, style = ty.bodySmall)
            }
        }
        AppText("Ambos dispositivos deben estar en la misma red Wi-Fi. Solo se puede vincular una pantalla por dispositivo.",
            color = cs.onSurfaceVariant, style = ty.bodySmall)
    }
}

@Composable
private fun TarjetaSegundoMonitor(
    monitor: SegundoMonitorUi,
    acciones: PantallaClienteAcciones,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The theme is read here and passed with the state into the card's content function, which
    // lays out header, switch and monitor list.
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) { TarjetaSegundoMonitorContenido(ty, cs, monitor, acciones) }
}

@Composable
private fun FilaMonitor(
    m: MonitorUi,
    activo: Boolean,
    onElegir: (String) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The card's selected look follows m.elegido. The app's own window gets an unoutlined card,
    // since outlined is the inverse of ventanaPrincipal.
    AppSelectableCard(
        selected = m.elegido,
        onClick = remember(onElegir, m) { { onElegir(m.id) } },
        modifier = Modifier.fillMaxWidth(),
        outlined = !m.ventanaPrincipal,
    ) { filaMonitorContent(m, cs, activo, ty) }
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
private fun etiquetaTextoContent(cs: ColorScheme, texto: String) {
    // Labels are limited to one line so tags such as "Esta ventana" stay compact at the end of a
    // monitor row.
    AppText(
        texto = texto,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = cs.onSurfaceVariant,
        style = AppTheme.typography.labelSmall,
        maxLines = 1,
    )
}

@Composable
private fun DialogoConfirmar(
    titulo: String,
    texto: String,
    accion: String,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    // AppDialog's dismiss request is mapped to onCancelar, so dismissing the dialog has the same
    // effect as its Cancel button.
    val cs = AppTheme.colorScheme
    AppDialog(onDismissRequest = onCancelar) {
        contenidoDialogoConfirmar(cs, titulo, texto, accion, onCancelar, onConfirmar)
    }
}

/**
 * Returns the current value of a State holder directly, without the by delegate.
 */
private fun pantallaClienteScreenState(stateDelegate: State<PantallaClienteUiState>): PantallaClienteUiState = stateDelegate.value

/**
 * Body of the screen's DisposableEffect. alEntrar runs when the effect is applied, and alSalir
 * runs from the returned onDispose. Each alSalir therefore follows its own alEntrar.
 */
private fun pantallaClienteScreenEffect(viewModel: PantallaClienteViewModel, disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
            viewModel.alEntrar()
            return disposableEffectScope.onDispose {
                viewModel.alSalir()
            }
        }

/**
 * Cuerpo de la pantalla **Cliente**: título, descripción y las tarjetas de Wi-Fi y de segundo
 * monitor.
 *
 * Layout responsive vía [BoxWithConstraintsScope.maxWidth]: a partir de 1000 dp las dos tarjetas
 * van en dos columnas iguales; por debajo se apilan verticalmente.
 */
@Composable
private fun BoxWithConstraintsScope.PantallaClienteContentBody(
    state: PantallaClienteUiState,
    acciones: PantallaClienteAcciones,
    ty: Typography,
    cs: ColorScheme,
) {
    // Example: at 999 dp the cards stack; at 1000 dp or more they share one row.
    val dosColumnas = maxWidth >= 1000.dp
    // verticalScroll lets the stacked cards scroll when they exceed the height. Horizontal padding
    // is twice the extra-large space.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Dimens.spaceExtraLarge * 2, vertical = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
    ) {
        Column {
            AppText(
                text = "Pantalla del cliente",
                color = cs.onSurface,
                style = ty.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            AppText(
                text = "Muestra al cliente la venta en curso, por Wi-Fi en otro dispositivo o en un " +
                    "segundo monitor conectado a este equipo.",
                color = cs.onSurfaceVariant,
                style = ty.bodyMedium,
            )
        }

        if (dosColumnas) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights split the row into two halves. Each card fills its Box's width,
                // and top alignment lets the cards differ in height.
                Box(modifier = Modifier.weight(1f)) {
                    TarjetaWifi(state = state, acciones = acciones)
                }
                Box(modifier = Modifier.weight(1f)) {
                    TarjetaSegundoMonitor(monitor = state.segundoMonitor, acciones = acciones)
                }
            }
        } else {
            TarjetaWifi(state = state, acciones = acciones)
            TarjetaSegundoMonitor(monitor = state.segundoMonitor, acciones = acciones)
        }
    }
}

@Composable
private fun PantallaClienteContent(
    state: PantallaClienteUiState,
    acciones: PantallaClienteAcciones,
    ty: Typography,
    cs: ColorScheme
) {
    // BoxWithConstraints supplies the maxWidth that the body reads. fillMaxSize makes that the
    // full width available to this screen.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        PantallaClienteContentBody(
            state = state,
            acciones = acciones,
            ty = ty,
            cs = cs,
        )
    }
}

/**
 * Overload chosen when a ColorScheme is passed first. It draws an info icon and text with no
 * tinted surface, unlike the single-argument warning version.
 */
@Composable
private fun AvisoInformativo(cs: ColorScheme, texto: String) {
    Row(
        modifier = Modifier.padding(Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        AppIcon(
            icon = AppIcons.info,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = cs.onSurface,
        )
        AppText(
            texto,
            style = AppTheme.typography.bodySmall,
            modifier = Modifier.weight(1f),
            color = cs.onSurface
        )
    }
}

@Composable
private fun TarjetaWifi(
    mostrandoQr: Boolean,
    state: PantallaClienteUiState,
    acciones: PantallaClienteAcciones
) {
    // This overload only renders BotonVinculo, mapping the link flag and the link/cancel actions
    // from state and acciones.
    BotonVinculo(
        mostrandoQr = mostrandoQr,
        vinculada = state.tieneVinculo,
        onVincular = acciones.onVincular,
        onCancelar = acciones.onCancelarVinculacion
    )
}

@Composable
private fun TarjetaSegundoMonitor(acciones: PantallaClienteAcciones) {
    // A simpler monitor card: a header with the identify button and a notice, with no switch or
    // monitor list.
    AppElevatedCard {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge + Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            EncabezadoTarjeta(
                icono = AppIcons.tv,
                titulo = "Monitor USB",
                subtitulo = "Muestra la venta en un segundo monitor HDMI o DisplayPort del mismo equipo.",
            ) {
                AppOutlinedButton(onClick = acciones.onIdentificar) {
                    AppText(text = "Identificar pantallas")
                }
            }

            // Only a named texto argument is passed, so this resolves to the warning-surface
            // AvisoInformativo overload.
            AvisoInformativo(
                texto = "Conoce tus pantallas: identifica cuál es el monitor de cliente y elige 'Extender'.",
            )
        }
    }
}

/** Contenido de la tarjeta del segundo monitor: cabecera, interruptor y lista de monitores detectados. */
@Composable
private fun ColumnScope.TarjetaSegundoMonitorContenido(
    ty: Typography,
    cs: ColorScheme,
    monitor: SegundoMonitorUi,
    acciones: PantallaClienteAcciones,
) {
    // Called from the elevated card's content lambda. It reads every field of monitor but changes
    // nothing; each change goes back through acciones.
    Column(
        modifier = Modifier.padding(Dimens.SpaceExtraLarge + Dimens.SpaceSmall),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
    ) {
        EncabezadoTarjeta(
            icono = AppIcons.DesktopWindows,
            titulo = "Segundo monitor",
            subtitulo = "Muestra la venta en una pantalla conectada a este equipo por HDMI, USB-C o DisplayLink. No usa red ni vinculaci\u00f3n.",
            accion = { TarjetaSegundoMonitorAccion(acciones) },
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                AppText(
                    "Mostrar la venta en un segundo monitor",
                    color = cs.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = ty.bodyLarge,
                )
                AppText(
                    "La ventana del cliente se abre sola, sin bordes y a pantalla completa, al entrar a Facturar o a la Caja principal.",
                    color = cs.onSurfaceVariant,
                    style = ty.bodyMedium,
                )
            }
            // The switch shows monitor.activo, and toggling it sends the new value to
            // cambiarMonitorActivo. The visual state changes only when the view model emits it.
            AppSwitch(monitor.activo, acciones.onMonitorActivo)
        }
        AppDivider()
        AppText(
            "Monitores",
            color = cs.primary,
            fontWeight = FontWeight.SemiBold,
            style = ty.labelMedium,
        )
        // An empty list shows this message, and the forEach below then draws nothing.
        if (monitor.monitores.isEmpty()) {
            AppText(
                "No se detect\u00f3 ning\u00fan monitor.",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        // Every row receives the same activo flag. In filaMonitorContent it only affects the
        // name's color.
        monitor.monitores.forEach { m ->
            FilaMonitor(m, monitor.activo, acciones.onElegirMonitor)
        }
        // This hint depends on hayOtroMonitor alone, so it can show next to a non-empty list, for
        // example when only the app's own monitor is detected.
        if (!monitor.hayOtroMonitor) {
            AppText(
                "Conecta otra pantalla a este equipo para usar esta opci\u00f3n.",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        // Aviso solo cuando el monitor elegido falta pero hay otra pantalla disponible
        if (monitor.activo && monitor.hayElegido && !monitor.conectado && monitor.hayOtroMonitor) {
            // Example: activo, hayElegido and hayOtroMonitor true with conectado false shows this.
            // With hayOtroMonitor false, only the "Conecta otra pantalla" hint above appears.
            AppText(
                "El monitor elegido no est\u00e1 conectado. La ventana se abrir\u00e1 sola cuando vuelva.",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        AppText(
            "Tu ventana de MiTienda no se puede elegir: el cliente no debe ver tu pantalla de trabajo. Al conectar o desconectar un monitor puede tardar unos segundos en reconocerlo.",
            color = cs.onSurfaceVariant,
            style = ty.bodySmall,
        )
    }
}

// Content of the confirmation dialog: title, body text, and the cancel and confirm buttons.
@Composable
private fun contenidoDialogoConfirmar(
    cs: ColorScheme, titulo: String, texto: String, accion: String,
    onCancelar: () -> Unit, onConfirmar: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(titulo, color = cs.onSurface, style = AppTheme.typography.titleLarge)
        AppText(texto, color = cs.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
        // spacedBy with Alignment.End packs both buttons to the right, Cancel first and the
        // confirm button, labeled with accion, last.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(onClick = onCancelar) { AppText("Cancelar") }
            AppButton(onClick = onConfirmar) { AppText(accion) }
        }
    }
}

// Una fila de dato de la tarjeta Wi-Fi: rótulo y valor.
@Composable
private fun FilaDato(rotulo: String, valor: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        AppText(rotulo, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
        // The value keeps AppText's default color, while the label is muted, so the value stands
        // out.
        AppText(valor, style = AppTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold)
    }
}

// Contenido de la fila de un monitor: nombre, resolución y sus etiquetas.
@Composable
private fun filaMonitorContent(m: MonitorUi, cs: ColorScheme, activo: Boolean, ty: Typography) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Column(Modifier.weight(1f)) {
            // The name is full-contrast when the switch is on or this monitor is the chosen one.
            // Example: switch off and not chosen gives the muted variant.
            AppText(m.nombre, style = ty.bodyMedium, fontWeight = FontWeight.SemiBold, color = if (activo || m.elegido) cs.onSurface else cs.onSurfaceVariant)
            AppText(m.resolucion, style = ty.labelSmall, color = cs.onSurfaceVariant)
        }
        // The three tags are independent, so one monitor can carry more than one, for example both
        // "Principal" and "Esta ventana".
        if (m.principal) EtiquetaTexto("Principal")
        if (m.ventanaPrincipal) EtiquetaTexto("Esta ventana")
        if (m.elegido) EtiquetaTexto("Cliente")
    }
}

// Acción de la cabecera del segundo monitor: identificar las pantallas conectadas.
@Composable
private fun TarjetaSegundoMonitorAccion(acciones: PantallaClienteAcciones) {
    // Calls the same identificarMonitores action as the button in the simpler monitor card.
    AppOutlinedButton(onClick = acciones.onIdentificar) { AppText("Identificar pantallas") }
}
