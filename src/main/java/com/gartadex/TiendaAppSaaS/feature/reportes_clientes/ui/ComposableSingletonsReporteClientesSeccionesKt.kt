/*
 * Holds composable lambdas for the report sections: a permission message for a column, two
 * "Cerrar" labels for a row, and a column that stacks CarteraCard above SegmentacionCard. The
 * column builds both cards from estadoEjemplo(), and every callback it passes does nothing. That
 * column takes its background, padding and item spacing from AppTheme and Dimens.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$ReporteClientesSeccionesKt` {
    // Content shown when the credit permission is missing
    internal val `lambda$-1406947306`: @Composable ColumnScope.() -> Unit = {
        AppText(
            text = "Necesitas el permiso de cr\u00e9dito para ver los saldos por cobrar y el listado de deudores.",
            style = AppTheme.typography.bodyMedium,
            color = AppTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Text-only content for a RowScope slot; the next lambda renders the same label as a separate
     * value.
     */
    internal val `lambda$-1483794625`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cerrar")
    }

    internal val `lambda$-2074260614`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cerrar")
    }

    /**
     * Background comes before padding in the chain, so the color also fills the padded border.
     */
    internal val `lambda$1160184938`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.background(color = AppTheme.colorScheme.background).padding(all = Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(space = Dimens.spaceLarge)
        ) {
            // remember keeps the empty callback as one instance across recompositions instead of a
            // new lambda each time.
            CarteraCard(estado = estadoEjemplo(), onAction = remember { {} })
            // Location is fixed to MetricaUbicacion.CLIENTES, and the change handler ignores its
            // argument, so the selection never changes.
            SegmentacionCard(
                estado = estadoEjemplo(),
                actions = ReporteClientesActions(),
                ubicacion = MetricaUbicacion.CLIENTES,
                onUbicacionChange = remember { { _: MetricaUbicacion -> } },
                onCarteraAction = remember { {} }
            )
        }
    }
}
