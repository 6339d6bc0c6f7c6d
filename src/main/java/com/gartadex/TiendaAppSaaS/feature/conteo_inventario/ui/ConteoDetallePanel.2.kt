package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Builds the detail panel's menu options: seeding an initial draft count and voiding the count.
private fun opcionesDetalle(
    data: ConteoDetalleResponse,
    state: ConteosUiState,
    callbacks: ConteoDetalleCallbacks,
    permisos: ConteoDetallePermisos
): List<AppMenuOption> {
    // Seeding needs the close permission and applies only to draft counts of type INICIAL.
    val puedeSembrar = permisos.puedeCerrar && data.estado == "BORRADOR" && data.tipo == "INICIAL"
    // Voiding is offered in every state except ANULADO, drafts included.
    val puedeAnular = permisos.puedeAnular && data.estado != "ANULADO"
    // Matching on the id means only the count being verified shows the verifying label; other
    // counts stay enabled.
    val verificando = state.siembra.verificandoId == data.id
    return buildList {
        // The option is still shown when items is null or empty, but disabled, since there is
        // nothing to seed.
        if (puedeSembrar) {
            add(
                AppMenuOption(
                    text = when {
                        // An in-progress seed takes precedence over verification in the label.
                        // Either state disables the option.
                        state.siembra.isSembrando -> "Sembrando..."
                        verificando -> "Verificando siembra..."
                        else -> "Usar como semilla"
                    },
                    onClick = callbacks.onSembrar,
                    enabled = !state.siembra.isSembrando &&
                        !verificando &&
                        !data.items.isNullOrEmpty(),
                    icon = AppIcons.inventory
                )
            )
        }
        if (puedeAnular) add(AppMenuOption("Anular", callbacks.onAnular, icon = AppIcons.block))
    }
}

@Composable
private fun Encabezado(data: ConteoDetalleResponse) {
    val cs = AppTheme.colorScheme
    Column {
        AppText(
            text = data.codigo ?: "Conteo",
            style = AppTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = cs.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Any tipo other than INICIAL, including null, is labelled as a spot check.
            AppText(
                text = if (data.tipo == "INICIAL") "Conteo inicial" else "Revisión puntual",
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant,
                maxLines = 1
            )
            AppText(
                text = "·",
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant
            )
            // The icon is decorative, so it has no content description.
            AppIcon(
                imageVector = AppIcons.warehouse,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = cs.primary
            )
            // A conteoGeneral of true overrides any warehouse name. Null counts as false and falls
            // back to the name, then to the default.
            AppText(
                text = if (data.conteoGeneral == true) "Todas las bodegas" else data.bodegaNombre ?: "Bodega principal",
                style = AppTheme.typography.labelMedium,
                color = cs.primary,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
