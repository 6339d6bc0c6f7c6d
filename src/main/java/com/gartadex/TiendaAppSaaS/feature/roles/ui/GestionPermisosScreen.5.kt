package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

private enum class EstadoPermiso { OTORGADO, REMOVIDO, BAJO_DEMANDA }

/** Metadados legíveis para os módulos. */
private data class ModuloMeta(val titulo: String, val descripcion: String? = null, val destacado: Boolean = false)

// One module's permission group: header with number, title and active count,
// and an expandable list of permission rows.
@Composable
private fun GrupoModuloPermisos(
    numero: Int,
    meta: ModuloMeta,
    permisos: List<PermisoResponse>,
    state: GestionPermisosUiState,
    onToggle: (String) -> Unit,
) {
    val cs = AppTheme.colorScheme
    /**
     * Each group starts collapsed and keeps its open state only while it stays in composition,
     * because remember is not saved across recreation.
     */
    var expandido by remember { mutableStateOf(false) }
    /**
     * Counts this module's permissions whose code is in permisosEfectivos. With 3 of 5 present,
     * the header badge reads "3/5".
     */
    val activos = permisos.count { it.codigo in state.permisosEfectivos }
    val fondo = if (meta.destacado) {
        cs.primaryContainer.copy(alpha = 0.55f)
    } else {
        cs.surfaceVariant.copy(alpha = 0.45f)
    }
    val colorTitulo = if (meta.destacado) cs.onPrimaryContainer else cs.onSurface

    /**
     * Clipping before the background makes the fill follow the rounded shape. The extra border is
     * added only for highlighted modules.
     */
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .then(if (meta.destacado) Modifier.border(Dimens.borderWidth, cs.primary.copy(alpha = 0.35f), AppTheme.shapes.large) else Modifier),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .appHover().desktopPointer(true)
                .clickable { expandido = !expandido }
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Insignia(numero.toString(), if (meta.destacado) cs.primary.copy(alpha = 0.15f) else cs.onSurface.copy(alpha = 0.08f), colorTitulo)
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (meta.destacado) {
                        AppIcon(AppIcons.visibility, null, Modifier.size(16.dp), cs.primary)
                    }
                    AppText(meta.titulo, color = colorTitulo, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.labelLarge)
                    // With no active permissions the count badge is hidden, not shown as "0/n".
                    if (activos > 0) {
                        Insignia("$activos/${permisos.size}", fondo = cs.secondaryContainer, color = cs.onSecondaryContainer)
                    }
                }
                // A description is shown only for highlighted modules. On other modules it is
                // ignored even when set.
                if (meta.destacado && !meta.descripcion.isNullOrBlank()) {
                    AppText(meta.descripcion, color = colorTitulo.copy(alpha = 0.75f), style = AppTheme.typography.labelSmall)
                }
            }
            // When expanded, the permission count is replaced by "Ocultar".
            AppText(
                if (expandido) "Ocultar" else "${permisos.size} permisos",
                color = cs.primary,
                style = AppTheme.typography.labelSmall,
            )
            AppIcon(if (expandido) AppIcons.expandLess else AppIcons.expandMore, null, Modifier.size(14.dp), cs.primary)
        }

        if (expandido) {
            AppDivider()
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                permisos.forEach { permiso ->
                    PermisoRow(
                        permiso   = permiso,
                        estado    = state.estadoDe(permiso.codigo),
                        enabled   = !state.isSubmitting,
                        onToggle  = { onToggle(permiso.codigo) },
                    )
                }
            }
        }
    }
}

@Composable
private fun Insignia(texto: String, fondo: Color, color: Color) {
    // A 999.dp radius is larger than any badge, and Compose clamps corners to half the size, so
    // the badge always draws as a pill.
    val shape = RoundedCornerShape(999.dp)
    Box(
        modifier = Modifier.clip(shape).background(fondo, shape).border(Dimens.borderWidth, color.copy(alpha = 0.25f), shape).padding(horizontal = 7.dp, vertical = 2.dp),
    ) {
        AppText(texto, color = color, style = AppTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun PermisoRow(permiso: PermisoResponse, estado: EstadoPermiso, enabled: Boolean, onToggle: () -> Unit) {
    val cs = AppTheme.colorScheme
    // BAJO_DEMANDA counts as granted here, so its switch shows checked; only REMOVIDO shows
    // unchecked.
    val otorgado = estado != EstadoPermiso.REMOVIDO
    val corFundo = when (estado) {
        EstadoPermiso.OTORGADO     -> cs.primaryContainer.copy(alpha = 0.25f)
        EstadoPermiso.REMOVIDO     -> cs.surface
        EstadoPermiso.BAJO_DEMANDA -> cs.surfaceVariant.copy(alpha = 0.45f)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(corFundo)
            .border(
                width = Dimens.borderWidth,
                color = when (estado) {
                    EstadoPermiso.OTORGADO     -> cs.primary.copy(alpha = 0.35f)
                    EstadoPermiso.REMOVIDO     -> cs.outlineVariant
                    // REMOVIDO and BAJO_DEMANDA share the same border and differ only by their
                    // background.
                    EstadoPermiso.BAJO_DEMANDA -> cs.outlineVariant
                },
                shape = AppTheme.shapes.large,
            )
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // The switch never holds its own value: it always redraws from estado, and the new value
        // it reports is ignored. Each tap only asks onToggle to work out the next state.
        Switch(
            checked         = otorgado,
            onCheckedChange = { onToggle() },
            enabled         = enabled,
        )

        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                AppText(permiso.nombre, fontWeight = FontWeight.Medium, style = AppTheme.typography.bodyMedium)

                // The "Em breve" badge depends only on the permission flag and can appear with any
                // estado, including next to "Sob demanda".
                if (permiso.baixaDisponibilidade) {
                    Insignia(
                        "Em breve",
                        fondo = cs.secondaryContainer.copy(alpha = 0.6f),
                        color = cs.onSecondaryContainer,
                    )
                }

                // "Sob demanda" badge.
                if (estado == EstadoPermiso.BAJO_DEMANDA) {
                    Insignia("Sob demanda", cs.secondaryContainer, cs.onSecondaryContainer)
                }
            }
            if (!permiso.descripcion.isNullOrBlank()) {
                AppText(permiso.descripcion, color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall)
            }
            // The raw code is always shown, even when there is no description.
            AppText(permiso.codigo, color = cs.onSurfaceVariant.copy(alpha = 0.65f), style = AppTheme.typography.labelSmall, monospace = true)
        }
    }
}
