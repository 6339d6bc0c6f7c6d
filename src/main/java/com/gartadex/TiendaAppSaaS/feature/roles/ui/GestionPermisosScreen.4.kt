package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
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
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// ── Resumen permisos base del rol seleccionado ────────────────────────────────

@Composable
private fun ResumenPermisosBase(state: GestionPermisosUiState) {
    val cs = AppTheme.colorScheme
    // This is plain remember, so the list collapses again whenever this summary leaves and
    // re-enters composition.
    var expandido by remember { mutableStateOf(false) }

    // Mapa global código → descripción
    val descripciones = remember(state.todosLosPermisos) {
        // If two groups repeat a code, associate keeps the last description seen. Groups with null
        // permisos add nothing.
        state.todosLosPermisos.flatMap { it.permisos.orEmpty() }.associate { it.codigo to it.descripcion }
    }

    // Permisos de los roles recién seleccionados (no presentes originalmente)
    val deRolesNuevos: Set<String> = state.todosLosRoles
        .filter { it.id in state.rolesSeleccionados && it.id !in state.rolesOriginales }
        .flatMap { rol -> rol.permisos.map { it.codigo } }
        .toSet()

    // A code granted by several newly selected roles counts once, because deRolesNuevos is a set.
    val totalNuevos = deRolesNuevos.size
    // Revoked codes that are not in permisosBase are left out of the count, so the badge only
    // reflects base permissions actually removed.
    val totalRevocados = state.permisosRevocadosSeleccionados.intersect(state.permisosBase).size

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.large)
    ) {
        // ── Fila resumen (siempre visible, toca para expandir) ────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .appHover()
                .desktopPointer(true)
                .clickable { expandido = !expandido }
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            AppIcon(AppIcons.verified, null, Modifier.size(16.dp), tint = cs.primary)

            // fill = false lets the label take only its own width, so the Spacer below gets the
            // free space and pushes the chevron to the end.
            AppText(
                text = "${state.permisosBase.size} permisos base",
                color = cs.primary,
                fontWeight = FontWeight.Medium,
                style = AppTheme.typography.bodySmall,
                modifier = Modifier.weight(1f, fill = false),
            )

            // Insignias de cambios vs rol original
            if (totalNuevos > 0) {
                Insignia(
                    "+${totalNuevos} nuevos",
                    fondo = cs.successGreenContainer,
                    color = cs.successGreen,
                )
            }
            if (totalRevocados > 0) {
                Insignia(
                    "-${totalRevocados} revocados",
                    fondo = cs.errorContainer,
                    color = cs.onErrorContainer,
                )
            }

            Spacer(Modifier.weight(1f))
            AppIcon(
                if (expandido) AppIcons.expandLess else AppIcons.expandMore,
                null,
                Modifier.size(16.dp),
                tint = cs.onSurfaceVariant,
            )
        }

        // ── Lista expandida ───────────────────────────────────────────────────
        if (expandido) {
            AppDivider()
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only codes in permisosBase are listed, sorted so the order stays stable between
                // recompositions. New-role codes outside the base get no row.
                state.permisosBase.sorted().forEach { codigo ->
                    val revocado = codigo in state.permisosRevocadosSeleccionados
                    val nuevo    = codigo in deRolesNuevos
                    // Revoked wins over new: a code that is both is tinted as revoked. The icon
                    // choice below must keep the same order so tint and icon agree.
                    val tint = when {
                        revocado -> cs.error
                        nuevo    -> cs.successGreen
                        else     -> cs.onSurfaceVariant
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        AppIcon(
                            icon = when {
                                revocado -> AppIcons.lock
                                nuevo    -> AppIcons.lockOpen
                                else     -> AppIcons.key
                            },
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = tint,
                        )
                        // The badge background uses the row tint at 12% alpha, keeping it tied to
                        // the revoked, new or unchanged state.
                        Insignia(codigo, tint.copy(alpha = 0.12f), tint)
                        // Blank descriptions are treated like missing ones, so the row shows only
                        // the code badge.
                        val desc = descripciones[codigo]?.takeIf { it.isNotBlank() }
                        if (desc != null) {
                            AppText(
                                text = desc,
                                color = tint.copy(alpha = 0.65f),
                                style = AppTheme.typography.labelSmall,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        }
    }
}

// Metadatos del módulo; si no está registrado se genera un nombre a partir del código
private fun metaDe(modulo: String): ModuloMeta = MODULO_META[modulo]
    ?: ModuloMeta("MÓDULO ${modulo.replace('_', ' ').uppercase()}")
