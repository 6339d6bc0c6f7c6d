package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

// Sale stages in a row, separated by arrows; the last stage is highlighted.
@Composable
private fun escenaFlujoVentaEtapas(etapas: List<String>) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        etapas.forEachIndexed { i, etapa ->
            if (i > 0) {
                // The arrow is drawn before every stage except the first, so three stages show two
                // arrows.
                AppIcon(
                    descriptor = AppIcons.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = AppTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A single stage is both first and last, so it is highlighted. An empty list draws an
            // empty row.
            PillEtapa(texto = etapa, destacada = i == etapas.lastIndex)
        }
    }
}

// Presentations in the given order; the first row is highlighted.
@Composable
private fun escenaPresentacionesOrdenadas(ordenadas: List<P>) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        // Rows keep the order they are given and only index 0 is highlighted. Any equivale of 1 or
        // less, including zero or negative, is shown as "1 unidad".
        ordenadas.forEachIndexed { i, p ->
            FilaMock(
                principal = p.nombre,
                secundario = if (p.equivale > 1) "${p.equivale} unidades" else "1 unidad",
                valor = quetzales(p.precio),
                resaltada = i == 0,
            )
        }
    }
}
