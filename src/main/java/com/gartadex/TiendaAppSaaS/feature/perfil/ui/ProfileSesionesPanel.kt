/*
 * Renders the profile's session area as Compose UI: a list of active sessions, each with a close
 * action, followed by a collapsible history of ended sessions. ProfileSesionesPanel receives both
 * lists and the callbacks from its caller and keeps only one piece of local state, whether the
 * history is expanded. It draws SesionActivaCard for each active session and SesionHistorialCard
 * for each history entry. Both cards share private building blocks: IconoDispositivo picks an icon
 * from the device type string, DatosDispositivo folds the optional device and network fields into
 * at most three text lines, and Fecha and Etiqueta draw dates and tags. Closing is never performed
 * here: the panel reports a sessionUuid or a close-all request upward, and isCerrando disables
 * every close button while the caller works.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

/**
 * Apart from the history toggle this panel holds no state. The caller owns both lists and must set
 * isCerrando while a close request runs, because every close button here reads that flag to
 * disable itself.
 */
@Composable
fun ProfileSesionesPanel(
    sesiones: List<SesionActivaResponse>,
    historial: List<SesionHistorialResponse>,
    isCerrando: Boolean,
    onCerrarSesion: (String) -> Unit,
    onCerrarTodas: () -> Unit,
    modifier: Modifier = Modifier
) {
    val cs = AppTheme.colorScheme
    // The toggle starts collapsed. remember keeps it across recompositions, but it is not saved,
    // so it goes back to collapsed if the panel leaves the composition.
    var historialExpandido by remember { mutableStateOf(false) }
    Column(
        modifier            = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        // The count is added only for a non-empty list, so zero sessions gives "Activas" rather
        // than "Activas (0)", and three gives "Activas (3)".
        Encabezado(
            AppIcons.computer,
            if (sesiones.isEmpty()) "Activas" else "Activas (${sesiones.size})",
            cs.primary,
        )

        if (sesiones.isEmpty()) {
            Vacio(AppIcons.phoneAndroid, "Sin sesiones activas")
        } else {
            // Each card's lambda captures its own session, so the callback reports that session's
            // sessionUuid as it stands, with no check on the value.
            sesiones.forEach { s ->
                SesionActivaCard(s, isCerrando) { onCerrarSesion(s.sessionUuid) }
            }
            // The bulk button appears only with two or more sessions. A single session gets just
            // its own card's button, or none if it is the current one.
            if (sesiones.size > 1) {
                AppTonalButton(
                    onClick  = onCerrarTodas,
                    modifier = Modifier.fillMaxWidth(),
                    enabled  = !isCerrando,
                ) {
                    AppIcon(
                        imageVector        = AppIcons.logout,
                        contentDescription = null,
                        modifier           = Modifier.size(16.dp),
                        tint               = cs.onSecondaryContainer,
                    )
                    Spacer(Modifier.width(8.dp))
                    AppText("Cerrar todas las sesiones", color = cs.onSecondaryContainer)
                }
            }
        }

        AppDivider()

        // Toggle del historial
        val hClip = AppTheme.shapes.small
        // The whole row is the click target. clip comes before the hover and clickable modifiers
        // so their visual feedback stays inside the small shape, and padding comes after clickable
        // so the vertical space is part of the touch area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(hClip)
                .appHover()
                .desktopPointer(true)
                .clickable { historialExpandido = !historialExpandido }
                .padding(vertical = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            AppIcon(
                imageVector        = AppIcons.history,
                contentDescription = null,
                modifier           = Modifier.size(20.dp),
                tint               = cs.onSurfaceVariant,
            )
            // weight(1f) takes the free width and pushes the expand arrow to the end. The count
            // follows the same rule as the header above, e.g. "Historial (4)".
            AppText(
                text       = if (historial.isEmpty()) "Historial" else "Historial (${historial.size})",
                color      = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style      = AppTheme.typography.titleSmall,
                modifier   = Modifier.weight(1f),
            )
            // The description changes with the state, so accessibility services announce the
            // action the next tap will perform.
            AppIcon(
                imageVector        = if (historialExpandido) AppIcons.expandLess else AppIcons.expandMore,
                contentDescription = if (historialExpandido) "Contraer" else "Expandir",
                modifier           = Modifier.size(20.dp),
                tint               = cs.onSurfaceVariant,
            )
        }

        // History cards exist in the composition only while the toggle is open. The empty-history
        // message is therefore visible only after expanding.
        if (historialExpandido) {
            if (historial.isEmpty()) {
                Vacio(AppIcons.history, "Sin historial de sesiones")
            } else {
                historial.forEach { h -> SesionHistorialCard(h) }
            }
        }
    }
}

/**
 * The layout branches on esActual. The current session gets a tinted border, the primary badge, a
 * footer note and no close button, so it cannot be closed from this card. Other sessions show the
 * button, which is disabled while isCerrando is true.
 */
@Composable
fun SesionActivaCard(
    sesion: SesionActivaResponse,
    isCerrando: Boolean,
    onCerrar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .border(
                Dimens.borderWidth,
                if (sesion.esActual) cs.primary.copy(alpha = 0.3f) else appDividerColor,
                AppTheme.shapes.large
            )
            .padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        // ── Fila icono + datos + badge ───────────────────────────────────
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // Icono del dispositivo
            IconoDispositivo(sesion.deviceType, sesion.esActual)

            // Nombre, tipo, sistema, IP y ubicación
            DatosDispositivo(
                nombre     = sesion.deviceName,
                tipo       = sesion.deviceType,
                ip         = sesion.ipAddress,
                os         = sesion.os,
                ciudad     = sesion.locationCity,
                pais       = sesion.locationCountry,
                modifier   = Modifier.weight(1f)
            )

            // Badge de estado
            Etiqueta(
                texto = if (sesion.esActual) "Sesión actual" else "Activa",
                icono = if (sesion.esActual) AppIcons.verified else AppIcons.checkCircle,
                fondo = if (sesion.esActual) cs.primaryContainer   else cs.secondaryContainer,
                color = if (sesion.esActual) cs.onPrimaryContainer else cs.onSecondaryContainer
            )
        }

        // ── Separador ────────────────────────────────────────────────────
        AppDivider()

        // ── Fila fechas + botón alineados en el mismo eje ────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // Columna 1: último acceso
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // A missing timestamp leaves its Box empty, but the Box keeps its weight. The
                // three columns stay at one third of the width each, so the button column does not
                // move when dates are absent.
                sesion.lastRequest?.let {
                    Fecha(
                        icono = AppIcons.schedule,
                        label = "Último acceso",
                        valor = formatFechaLarga(it)
                    )
                }
            }

            // Columna 2: conectado desde
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // createdAt follows the same rule: null hides the date but keeps the column's
                // space.
                sesion.createdAt?.let {
                    Fecha(
                        icono = AppIcons.login,
                        label = "Conectado desde",
                        valor = formatFechaLarga(it)
                    )
                }
            }

            // Columna 3: botón cerrar — mismo peso, alineado al final
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                if (!sesion.esActual) {
                    AppTonalButton(
                        onClick = onCerrar,
                        enabled = !isCerrando
                    ) {
                        AppIcon(AppIcons.logout, null, Modifier.size(13.dp), cs.error)
                        AppText("Cerrar sesión", style = ty.labelSmall, color = cs.error)
                    }
                }
            }
        }

        // ── Nota sesión actual ───────────────────────────────────────────
        if (sesion.esActual) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment     = Alignment.CenterVertically
            ) {
                AppIcon(AppIcons.info, null, Modifier.size(13.dp), cs.primary)
                AppText(
                    text  = "Sesión activa actualmente",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * A history entry is always drawn as a non-current session, with no highlight and no close action.
 * It shows the close reason as a tag and the start and expiry times.
 */
@Composable
fun SesionHistorialCard(sesion: SesionHistorialResponse) {
    val cs = AppTheme.colorScheme

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.large)
            .padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start
    ) {
        // Dispositivo + etiqueta con el motivo de cierre (si no está vacío)
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            IconoDispositivo(sesion.deviceType, false)
            DatosDispositivo(
                nombre = sesion.deviceName,
                tipo = sesion.deviceType,
                os = sesion.os,
                ip = sesion.ipAddress,
                ciudad = sesion.locationCity,
                pais = sesion.locationCountry,
                modifier = Modifier.weight(1f)
            )
            // A null or blank reason produces no tag. Any other reason is drawn with no icon, on a
            // neutral surface colour.
            sesion.motivoCierre?.takeIf { it.isNotBlank() }?.let {
                Etiqueta(it, null, cs.surfaceContainerHighest, cs.onSurfaceVariant)
            }
        }

        AppDivider()

        // Fechas
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Unlike the active card, a missing date drops its whole Box, so the remaining date
            // takes the full width. With both dates null, the row is empty.
            sesion.createdAt?.let {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    Fecha(AppIcons.login, "Inicio de sesión", formatFechaLarga(it))
                }
            }
            // The closing date shown is the expiresAt field.
            sesion.expiresAt?.let {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    Fecha(AppIcons.logout, "Cierre de sesión", formatFechaLarga(it))
                }
            }
        }
    }
}

// Draws the circular icon that marks a session's device type, tinted
// according to whether that session is the current one.
@Composable
private fun IconoDispositivo(
    deviceType: String?,
    actual: Boolean,
) {
    val cs = AppTheme.colorScheme
    // A 40dp circle holding a 22dp icon. Both the background and the tint switch to the primary
    // container pair for the current session.
    Box(
        modifier =
            Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(
                    if (actual) cs.primaryContainer else cs.surfaceContainerHighest,
                ),
        contentAlignment = Alignment.Center,
    ) {
        AppIcon(
            vector = iconoDispositivo(deviceType),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = if (actual) cs.onPrimaryContainer else cs.onSurfaceVariant,
        )
    }
}

/**
 * Builds at most three lines from optional fields. Each field is dropped when it is null or blank,
 * and a line whose parts are all gone is not drawn, so no stray separators or empty rows appear.
 */
@Composable
private fun DatosDispositivo(
    nombre: String?,
    tipo: String?,
    os: String?,
    ip: String?,
    ciudad: String?,
    pais: String?,
    modifier: Modifier
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Una sola línea de "tipo, SO".
    val deviceLine = listOfNotNull(
        tipo?.takeIf { it.isNotBlank() },
        os?.takeIf { it.isNotBlank() },
    ).joinToString(", ").takeIf { it.isNotBlank() }
    // Location is joined first, so it sits inside the network line as one piece. With ip blank and
    // only a city, the network line is just the city name.
    val locationText = listOfNotNull(
        ciudad?.takeIf { it.isNotBlank() },
        pais?.takeIf { it.isNotBlank() },
    ).joinToString(", ").takeIf { it.isNotBlank() }
    // The IP gets an "IP: " prefix and is separated from the location by three spaces rather than
    // a comma.
    val networkLine = listOfNotNull(
        ip?.takeIf { it.isNotBlank() }?.let { "IP: $it" },
        locationText,
    ).joinToString("   ").takeIf { it.isNotBlank() }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A blank or missing name falls back to a fixed label. Every line is limited to one line
        // with an ellipsis, so long values never change the card's height.
        AppText(
            nombre?.takeIf { it.isNotBlank() } ?: "Dispositivo desconocido",
            style = ty.titleSmall,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        deviceLine?.let {
            AppText(
                it,
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        networkLine?.let {
            AppText(
                it,
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// Small labelled tag: a tinted rounded row holding an optional icon and a one-line text label.
@Composable
private fun Etiqueta(texto: String, icono: ImageVector?, fondo: Color, color: Color) {
    // clip comes before background so the fill takes the rounded shape. padding comes last so it
    // adds space inside the coloured area.
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(fondo)
            .padding(horizontal = Dimens.spaceMedium, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // History reasons pass a null icon, and then only the text is drawn.
        if (icono != null) {
            AppIcon(imageVector = icono, contentDescription = null, modifier = Modifier.size(14.dp), tint = color)
        }
        AppText(text = texto, color = color, maxLines = 1, style = AppTheme.typography.labelMedium)
    }
}

// A row with an icon followed by a column holding a label and a value.
@Composable
private fun Fecha(icono: ImageVector, label: String, valor: String) {
    val cs = AppTheme.colorScheme
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // The 1dp top padding sits inside the 13dp size, so the drawn icon is slightly smaller and
        // nudged down to line up with the label's first line.
        AppIcon(icono, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(13.dp).padding(top = 1.dp))
        Column {
            AppText(label, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            AppText(valor, style = AppTheme.typography.labelSmall, color = cs.onSurface,
                fontWeight = FontWeight.Medium)
        }
    }
}

// Header row: tinted icon followed by a semi-bold title.
@Composable
fun Encabezado(icono: ImageVector, titulo: String, tint: Color) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(icono, null, Modifier.size(20.dp), tint)
        AppText(
            titulo,
            style = AppTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = AppTheme.colorScheme.onSurface
        )
    }
}

// Empty state: faded icon above a message, centered horizontally.
@Composable
fun Vacio(icono: ImageVector, texto: String) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is drawn at 30% opacity so the message text stands out more.
        AppIcon(icono, null, Modifier.size(40.dp), cs.onSurfaceVariant.copy(alpha = 0.3f))
        AppText(texto, style = AppTheme.typography.bodyMedium, color = cs.onSurfaceVariant)
    }
}

// Icono según el tipo de dispositivo; teléfono cuando no se conoce.
private fun iconoDispositivo(tipo: String?): ImageVector = when {
    // An empty string is not null. It falls through both substring checks and also gets the phone
    // icon.
    tipo == null -> AppIcons.phoneAndroid
    // Checks run in order and match substrings ignoring case, so a type containing both "tablet"
    // and "pc" resolves to the tablet icon.
    tipo.contains("TABLET", ignoreCase = true) -> AppIcons.tablet
    // The "PC" test matches any type containing those two letters in that order, in any case.
    tipo.contains("DESKTOP", ignoreCase = true) || tipo.contains("PC", ignoreCase = true) -> AppIcons.computer
    else -> AppIcons.phoneAndroid
}

/**
 * With both lists empty, the preview shows the "Activas" header, the no-sessions message and the
 * collapsed "Historial" toggle. The history message appears only after the toggle is expanded.
 */
@Preview(name = "Sesiones", widthDp = 520, heightDp = 700)
@Composable
private fun ProfileSesionesPreview() {
    TiendaAppSaaSTheme {
        ProfileSesionesPanel(
            sesiones = emptyList(),
            historial = emptyList(),
            isCerrando = false,
            onCerrarSesion = {},
            onCerrarTodas = {}
        )
    }
}

@Composable
private fun RowScope.CerrarTodasContent(cs: ColorScheme) {
    AppIcon(AppIcons.logout, null, Modifier.size(Dimens.smallIconSize), tint = cs.error)
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("Cerrar todas las sesiones", color = cs.error)
}

@Composable
private fun RowScope.CerrarSesionContent(cs: ColorScheme, ty: androidx.compose.material3.Typography) {
    AppIcon(AppIcons.logout, null, Modifier.size(14.dp), tint = cs.error)
    Spacer(Modifier.width(6.dp))
    AppText("Cerrar sesión", color = cs.error, style = ty.labelMedium)
}
