/*
 * Lays out a narrow, full-height column of rail tool buttons: a notification bell, an optional
 * product-alerts button, notes, calendar, calculator, and a lock button pinned to the bottom. The
 * caller owns the open and active state of notes, calculator, alerts and lock, and passes it in as
 * flags with click callbacks. Only the calendar keeps its own open flag, inside BotonCalendario.
 * That popover reads the notices state to work out today's date in the company's time zone and to
 * mark the days on which notes expire.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosUiState
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.BotonNotasRail
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCalendarioMes
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPopover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRailBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.SidebarNotificaciones

import kotlinx.datetime.LocalDate

/** Tamaño del botón de herramienta del rail. */
private val BOTON_HERRAMIENTA = Dimens.controlHeight + Dimens.spaceSmall

/** Margen derecho de la columna de herramientas. */
private val MARGEN_DERECHO_HERRAMIENTAS = 4.dp

/** Solapamiento horizontal de la columna de herramientas. */
internal val SOLAPE_HERRAMIENTAS = 12.dp

/**
 * The column sets its width to this value and then pads its end by MARGEN_DERECHO_HERRAMIENTAS
 * with zero start padding. This leaves exactly BOTON_HERRAMIENTA of width for the centered
 * children.
 */
internal val ANCHO_HERRAMIENTAS = BOTON_HERRAMIENTA + MARGEN_DERECHO_HERRAMIENTAS

/**
 * Columna de herramientas del rail.
 */
@Composable
fun HerramientasRail(
    notificaciones: SidebarNotificaciones,
    avisos: AvisosUiState,
    notasAbiertas: Boolean,
    onNotas: () -> Unit,
    calculadoraAbierta: Boolean,
    onCalculadora: () -> Unit,
    alertasActivas: Boolean = false,
    onAlertas: (() -> Unit)? = null,
    preparandoBloqueo: Boolean = false,
    onBloquear: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Top padding is spaceSmall and bottom padding is spaceLarge, so the bottom lock button sits
    // farther from the edge than the bell does.
    Column(
        modifier = modifier
            .width(ANCHO_HERRAMIENTAS)
            .fillMaxHeight()
            .padding(
                start = 0.dp,
                top = Dimens.spaceSmall,
                end = MARGEN_DERECHO_HERRAMIENTAS,
                bottom = Dimens.spaceLarge,
            ),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Wrapping the bell in a Box of button size makes it fill the same square as the other
        // buttons, so they line up vertically.
        Box(
            modifier = Modifier.size(BOTON_HERRAMIENTA),
            contentAlignment = Alignment.Center,
        ) {
            CampanaNotificaciones(notificaciones)
        }
        // The alerts button appears only when a callback is passed. With the default null it is
        // hidden, and alertasActivas has no effect.
        if (onAlertas != null) {
            AppRailBoton(
                icono = AppIcons.warning,
                descripcion = "Alertas de productos",
                activo = alertasActivas,
                onClick = onAlertas,
            )
        }
        BotonNotasRail(
            state = avisos,
            activo = notasAbiertas,
            onClick = onNotas,
        )
        // Only the notices state is passed here. Opening and closing the calendar is handled
        // inside BotonCalendario, so the parent cannot close it.
        BotonCalendario(avisos = avisos)
        Box(
            modifier = Modifier.size(BOTON_HERRAMIENTA),
            contentAlignment = Alignment.Center,
        ) {
            CalculadoraBoton(
                seleccionado = calculadoraAbierta,
                onClick = onCalculadora,
            )
        }
        // This weighted spacer takes up all remaining height, which pushes the lock button to the
        // bottom of the column.
        Spacer(Modifier.weight(1f))
        // Mientras se prepara el bloqueo se ignoran nuevas pulsaciones.
        val bloquearRemember = remember(preparandoBloqueo, onBloquear) {
            { if (!preparandoBloqueo) onBloquear() }
        }
        // The click lambda is remembered with preparandoBloqueo and onBloquear as keys. It is
        // rebuilt when either changes, so it never checks an old flag or calls an old callback.
        // The button shows as active while the lock is being prepared.
        AppRailBoton(
            icono = AppIcons.lock,
            descripcion = "Bloquear",
            activo = preparandoBloqueo,
            onClick = bloquearRemember,
        )
    }
}

/**
 * Shows a calendar toggle button with a popover that displays the current month. Days on which a
 * note in avisos expires are marked. A TopStart Box anchors the popover to the button, and it
 * opens toward the left.
 */
@Composable
private fun BotonCalendario(avisos: AvisosUiState) {
    // This flag lives only in this composable, so the popover starts closed again if the button
    // leaves composition.
    var abierto by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        AppRailBoton(
            icono = AppIcons.calendarMonth,
            descripcion = "Calendario",
            activo = abierto,
            onClick = { abierto = !abierto },
        )
        if (abierto) {
            // Clicking outside closes the popover, while the button click toggles it. Both write
            // to the same abierto flag.
            AppPopover(
                onDismiss = { abierto = false },
                width = 340.dp,
                maxHeight = 480.dp,
                aLaIzquierda = true,
            ) {
                val cs = AppTheme.colorScheme
                val zona = avisos.zonaHoraria
                // This value is remembered inside the popover content. It is computed again each
                // time the popover opens or the zone changes, but stays fixed while the popover
                // remains open.
                val hoy = remember(zona) { hoyEmpresa(zona) }
                // take(10) keeps the yyyy-MM-dd prefix of a timestamp such as yyyy-MM-ddTHH:mm
                // before parsing it as a LocalDate. Notes with a null fechaExpira or an
                // unparseable prefix are dropped, and toSet merges notes that expire on the same
                // day. The result is recomputed only when the avisos list changes.
                val diasVencimiento = remember(avisos.avisos) {
                    avisos.avisos.mapNotNull { aviso ->
                        aviso.fechaExpira?.take(10)?.let { fecha ->
                            runCatching { LocalDate.parse(fecha) }.getOrNull()
                        }
                    }.toSet()
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    ) {
                        AppIcon(
                            icon = AppIcons.calendarMonth,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.smallIconSize),
                            tint = cs.onSurfaceVariant,
                        )
                        AppText(
                            text = "Calendario",
                            color = cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            style = AppTheme.typography.titleSmall,
                        )
                    }
                    AppCalendarioMes(
                        hoy = hoy,
                        modifier = Modifier.fillMaxWidth(),
                        marcados = diasVencimiento,
                    )
                    // The legend is drawn only when at least one day is marked.
                    if (diasVencimiento.isNotEmpty()) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // Draws a 6dp circle in the primary color as the legend key next to
                            // the caption.
                            Box(
                                Modifier
                                    .size(6.dp)
                                    .clip(CircleShape)
                                    .background(cs.primary),
                            )
                            AppText(
                                text = "Vence una nota",
                                color = cs.onSurfaceVariant,
                                style = AppTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }
    }
}
