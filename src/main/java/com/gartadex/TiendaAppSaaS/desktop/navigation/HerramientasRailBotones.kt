/*
 * Draws three pieces of the desktop tools rail: a notification bell, a button that opens and
 * closes the calculator, and the floating calculator itself. The bell and the calculator button
 * keep no state of their own. The bell reads unread count, open flag, toggle action and panel
 * content from the SidebarNotificaciones it receives, and the caller owns the calculator's open
 * flag. The floating calculator keeps one CalculadoraEngine for as long as it stays on screen. It
 * shows the engine's expression and display, and sends each key press in the grid to one engine
 * call.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRailBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.CalculadoraEngine
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.SidebarNotificaciones

/** Campana del rail: no leídas como insignia; abierta, muestra el panel de notificaciones. */
@Composable
fun CampanaNotificaciones(notificaciones: SidebarNotificaciones) {
    // The panel is composed after the button in the same Box, so it draws on top of the button and
    // is anchored at the top-start corner.
    Box(contentAlignment = Alignment.TopStart) {
        // The badge text comes from the unread count: 0 gives null, so no badge; 7 gives "7"; 150
        // gives "99+". Any unread item also switches to the filled bell icon.
        AppRailBoton(
            icono = if (notificaciones.noLeidas > 0) AppIcons.notifications else AppIcons.notificationsNone,
            descripcion = "Notificaciones",
            activo = notificaciones.abierta,
            onClick = notificaciones.onAlternar,
            badge = notificaciones.noLeidas.takeIf { it > 0 }?.let { if (it > 99) "99+" else it.toString() },
            badgeResaltado = true,
        )
        // The panel is composed only while the bell is open, so closing the bell removes the panel
        // from composition.
        if (notificaciones.abierta) notificaciones.panel()
    }
}

/** Botón del rail que abre y cierra la calculadora flotante. */
@Composable
fun CalculadoraBoton(seleccionado: Boolean, onClick: () -> Unit) {
    // The same onClick both opens and closes, so the caller must flip seleccionado, which drives
    // the label and the active look.
    AppRailBoton(
        icono = AppIcons.analytics,
        descripcion = if (seleccionado) "Cerrar calculadora" else "Calculadora",
        activo = seleccionado,
        onClick = onClick,
    )
}

/**
 * These are key rows from top to bottom. Each of the first four rows has four keys of weight 1.
 * The last row has only three keys, but "0" gets weight 2, so the row still totals 4 and lines up
 * with the rows above.
 */
private val TECLAS_CALCULADORA = listOf(
    listOf("C", "⌫", "%", "/"),
    listOf("7", "8", "9", "*"),
    listOf("4", "5", "6", "-"),
    listOf("1", "2", "3", "+"),
    listOf("0", ".", "="),
)

/** Calculadora flotante junto al rail de herramientas; su motor es [CalculadoraEngine]. */
@Composable
fun CalculadoraFlotante(onCerrar: () -> Unit) {
    // remember keeps one engine across recompositions, so typed input survives redraws but is lost
    // when the calculator leaves composition.
    val motor = remember { CalculadoraEngine() }
    // The end padding equals the rail width plus spaceLarge, so the card sits just left of the
    // tools rail, vertically centred on the right edge.
    Box(Modifier.fillMaxSize().padding(end = ANCHO_HERRAMIENTAS + Dimens.spaceLarge), contentAlignment = Alignment.CenterEnd) {
        // The card has a fixed width of 260dp, and its elevation lifts it above the screen
        // content.
        AppSurface(
            modifier = Modifier.width(260.dp),
            shape = AppTheme.shapes.medium,
            color = AppTheme.colorScheme.surface,
            shadowElevation = 8.dp,
        ) {
            Column(
                modifier = Modifier.padding(Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                // The title takes weight 1f, which pushes the close button to the row's end.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppText(text = "Calculadora", modifier = Modifier.weight(1f), style = AppTheme.typography.titleSmall)
                    AppIconButton(onClick = onCerrar, icon = AppIcons.close, contentDescription = "Cerrar")
                }
                // The pending expression appears as a small right-aligned line above the main
                // display.
                AppText(
                    text = motor.expresion,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    style = AppTheme.typography.labelSmall,
                )
                // The engine's display value is the large, right-aligned result line.
                AppText(
                    text = motor.display,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End,
                    style = AppTheme.typography.headlineSmall,
                )
                // Each list in TECLAS_CALCULADORA becomes one row of buttons with small spacing.
                TECLAS_CALCULADORA.forEach { fila ->
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        // Commands and "." call their own engine methods. The four operators pass
                        // their single character through tecla[0], and any other label is sent to
                        // digito as text. Digits and "." get the tertiary style so they stand
                        // apart from operators and commands.
                        fila.forEach { tecla ->
                            AppButton(
                                onClick = {
                                    when (tecla) {
                                        "C" -> motor.limpiar()
                                        "⌫" -> motor.retroceso()
                                        "%" -> motor.porcentaje()
                                        "=" -> motor.igual()
                                        "." -> motor.punto()
                                        "+", "-", "*", "/" -> motor.operador(tecla[0])
                                        else -> motor.digito(tecla)
                                    }
                                },
                                modifier = Modifier.weight(if (tecla == "0") 2f else 1f),
                                tertiary = tecla[0].isDigit() || tecla == ".",
                            ) { AppText(text = tecla) }
                        }
                    }
                }
            }
        }
    }
}
