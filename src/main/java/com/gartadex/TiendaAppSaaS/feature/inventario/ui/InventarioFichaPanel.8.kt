package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LoteAgrupado
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.inicialesProducto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Label shown for each tab.
private fun etiquetaPestana(tab: InventarioTab) = tab.label

@Preview(
    name = "Ficha de inventario con error",
    widthDp = 520, heightDp = 320
)
@Composable
private fun FichaErrorPreview() = TiendaAppSaaSTheme(ThemeMode.DARK) {
    PreviewSurface {
        // Error fixture with loading off and show on, so the preview exercises the error case
        // rather than the loading case.
        InventarioFichaPanel(
            ficha = FichaInventario(
                loading = false,
                error = PreviewFixtures.errorInventario,
                show = true,
                productoId = 4L
            ),
            esAdmin = true,
            callbacks = previewFichaCallbacks
        )
    }
}

@Composable
private fun FichaAvatarTexto(ficha: FichaInventario, cs: ColorScheme) {
    // A null nombre falls back to an empty string before the initials are computed.
    AppText(
        text = inicialesProducto(ficha.nombre ?: ""),
        color = cs.onSecondaryContainer,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        style = AppTheme.typography.titleSmall
    )
}

@Composable
private fun IconoCerrar(cs: ColorScheme) = AppIcon(
    icon = AppIcons.close,
    contentDescription = "Cerrar",
    tint = cs.onSurfaceVariant
)

@Composable
private fun BotonCerrar(callbacks: InventarioFichaCallbacks, cs: ColorScheme) {
    AppIconButton(
        onClick = callbacks.onCerrar,
        icon = { IconoCerrar(cs) }
    )
}

@Composable
private fun FiltroLabel(filtro: FiltroLotes) = AppText(filtro.label)

@Composable
private fun ColumnScope.ContenidoLotes(
    chips: List<PresentacionChipUi>,
    ficha: FichaInventario,
    callbacks: InventarioFichaCallbacks,
    lotesVisibles: List<LoteAgrupado>,
    contextoLote: ContextoLote,
    puedeAjustar: Boolean
) {
    TabDescripcion("Capas de stock ordenadas por antigüedad (FIFO). Cada lote representa un ingreso con su propio costo. Al vender o ajustar, se consume primero el lote más antiguo. Cuando llega a cero se marca como agotado.")
    PresentacionChips(chips, ficha.presentacionSelId, callbacks.onPresentacion)

    // Each handler is remembered with callbacks and lote as keys, so LoteCard receives the same
    // lambda instance across recompositions and a new one only when either key changes.
    lotesVisibles.forEach { lote ->
        val onVerReferencia = remember(callbacks, lote) {
            { callbacks.onVerReferencia(lote.id) }
        }
        val onVerConsumos = remember(callbacks, lote) {
            { callbacks.onVerConsumos(lote.id) }
        }
        // Without adjust permission, null is passed in place of the expiry-edit handler rather
        // than a no-op lambda.
        val onEditarVencimiento = if (puedeAjustar) {
            remember(callbacks, lote) { { callbacks.onEditarVencimiento(lote) } }
        } else null

        LoteCard(lote, contextoLote, onVerReferencia, onVerConsumos, onEditarVencimiento)
    }
}
