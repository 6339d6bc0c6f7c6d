package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator

@Composable
private fun NotificacionesPanel(
    state: NotificacionInboxUiState,
    acciones: NotificacionesAcciones,
    onDismiss: () -> Unit,
    modifier: Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The open/closed state of the menu lives only as long as this panel stays in composition.
    var menu by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            // F5 sincroniza desde cualquier foco dentro del panel
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
                    acciones.onSincronizar()
                    true
                } else false
            },
    ) {
        // Cabecera
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 16.dp, end = 8.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight makes the title column take the leftover width, which pushes the action
            // buttons to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                AppText("Notificaciones", style = ty.titleMedium, fontWeight = FontWeight.Bold)
                // `noLeidas` is a `Long`. The subtitle falls back to "Estás al día" for zero or
                // any non-positive count.
                val subtitulo = if (state.noLeidas > 0L) "${state.noLeidas} sin leer" else "Estás al día"
                AppText(subtitulo, style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
            if (state.noLeidas > 0) {
                AppTextButton(
                    onClick = acciones.onMarcarTodas,
                    enabled = !state.isSubmitting,
                ) { AppText("Marcar todas") }
            }
            // ── Sincronizar ────────────────────────────────────────────────
            AppTooltip("Sincronizar (F5)") {
                IconButton(onClick = acciones.onSincronizar, enabled = !state.isLoading) {
                    Icon(Icons.Default.Refresh, contentDescription = "Sincronizar", tint = cs.onSurfaceVariant)
                }
            }
            Box {
                AppTooltip("Más opciones") {
                    // The menu is disabled while a submit is in flight, so "Borrar historial"
                    // cannot start alongside "Marcar todas".
                    IconButton(onClick = { menu = true }, enabled = !state.isSubmitting) {
                        Icon(Icons.Default.MoreVert, contentDescription = "Más", tint = cs.onSurfaceVariant)
                    }
                }
                AppDropdownMenu(
                    menu,
                    { menu = false },
                    listOf(
                        AppMenuOption(
                            label = "Borrar historial",
                            onClick = { menu = false; acciones.onBorrar() },
                            leadingIcon = AppIcons.deleteOutline,
                        ),
                    ),
                )
            }
            AppTooltip("Cerrar (Esc)") {
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
                }
            }
        }

        // Cuerpo
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when {
                // The spinner replaces the body only when there is nothing to show yet. During a
                // refresh with items already loaded, the list stays visible instead of flashing to
                // a spinner.
                state.isLoading && state.notificaciones.isEmpty() ->
                    AppCircularProgressIndicator(Modifier.align(Alignment.Center))
                // An empty list that is not loading shows the empty state, which also carries any
                // error and the retry action. `error` may be null here when the inbox is genuinely
                // empty.
                state.notificaciones.isEmpty() ->
                    EstadoVacio(
                        error = state.error,
                        onReintentar = acciones.onReintentar,
                        modifier = Modifier.align(Alignment.Center),
                    )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    items(state.notificaciones) { notificacion ->
                        NotificacionFila(notificacion = notificacion, acciones = acciones)
                    }
                }
            }
        }
    }
}

// ── Fila de notificación ─────────────────────────────────────────────────────

/**
 * Configuración visual de un tipo de notificación: ícono, color de acento y
 * etiqueta en español.
 */
internal data class TipoVisual(val icono: ImageVector, val etiqueta: String, val acento: Color)

@Composable
internal fun tipoVisual(tipo: NotificacionTipo): TipoVisual {
    val cs = AppTheme.colorScheme
    /**
     * This `when` is exhaustive over the enum, so a new `NotificacionTipo` fails to compile until
     * it gets its own visual here.
     */
    return when (tipo) {
        NotificacionTipo.VENTA ->
            TipoVisual(AppIcons.receiptLong, "Venta", cs.primary)
        NotificacionTipo.CAJA_CERRADA ->
            TipoVisual(AppIcons.cashBox, "Caja cerrada", cs.tertiary)
        NotificacionTipo.STOCK_BAJO ->
            TipoVisual(AppIcons.inventory2, "Stock bajo", cs.error)
        NotificacionTipo.INICIO_SESION ->
            TipoVisual(AppIcons.person, "Inicio de sesión", cs.secondary)
        NotificacionTipo.CIERRE_SESION ->
            TipoVisual(AppIcons.person, "Cierre de sesión", cs.onSurfaceVariant)
        NotificacionTipo.BACKUP_EXITOSO ->
            TipoVisual(AppIcons.cloudUpload, "Backup exitoso", cs.primary)
        NotificacionTipo.BACKUP_FALLIDO ->
            TipoVisual(AppIcons.warning, "Backup fallido", cs.error)
        NotificacionTipo.RESTORE_EXITOSO ->
            TipoVisual(AppIcons.cloudDownload, "Restore exitoso", cs.primary)
        NotificacionTipo.RESTORE_FALLIDO ->
            TipoVisual(AppIcons.warning, "Restore fallido", cs.error)
        NotificacionTipo.NUEVO_DISPOSITIVO ->
            TipoVisual(AppIcons.phoneAndroid, "Nuevo dispositivo", cs.tertiary)
        // These two types share a generic "Sistema" look rather than having their own icon and
        // label.
        NotificacionTipo.LETAL,
        NotificacionTipo.DESCONOCIDO ->
            TipoVisual(AppIcons.notifications, "Sistema", cs.onSurfaceVariant)
    }
}
