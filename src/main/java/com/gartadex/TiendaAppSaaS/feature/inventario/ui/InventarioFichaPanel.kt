package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.presentacionesInventarioChips
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen

import kotlinx.datetime.LocalDate

/** Panel de detalle de inventario de un producto, con sus pestañas y diálogos. */
@Composable
fun InventarioFichaContent(
    ficha: FichaInventario,
    hoy: LocalDate,
    puedeVerCostos: Boolean,
    aritmetica: AritmeticaDecimal?,
    callbacks: InventarioFichaCallbacks,
    modifier: Modifier = Modifier,
    bodegas: List<BodegaResumenResponse> = emptyList(),
    thumbs: Map<Long, String> = emptyMap(),
    puedeAjustar: Boolean = false,
    puedeTransferir: Boolean = false,
    formularios: InventarioFormulariosCallbacks = InventarioFormulariosCallbacks(),
) {
    val cs = AppTheme.colorScheme
    // Any mode other than DETALLE swaps the whole panel for the form, and the early return keeps
    // the header, tabs and dialogs from also being drawn.
    if (ficha.panelMode != InventarioPanelMode.DETALLE) {
        InventarioFormularioPanel(
            ficha = ficha,
            bodegas = bodegas,
            thumbs = thumbs,
            aritmetica = aritmetica,
            formularios = formularios,
            modifier = modifier,
            hoy = hoy,
        )
        return
    }
    // Any one of the four loads counts as loading. That shows the progress bar and disables the
    // reload button below.
    val cargando = ficha.stockLoading || ficha.lotesLoading || ficha.kardexLoading || ficha.historialLoading
    // Without permission to see costs, the COSTOS tab is left out of the tab row.
    val tabs = if (puedeVerCostos) InventarioTab.entries else InventarioTab.entries.filterNot { it == InventarioTab.COSTOS }
    // Sin aritmética no se pueden mostrar las presentaciones
    val chips = presentacionesInventarioChips(ficha.presentaciones).takeIf { aritmetica != null } ?: emptyList()
    // Values shared by the lot and per-warehouse tabs are grouped once here rather than passed one
    // by one.
    val contexto = ContextoLote(hoy, puedeVerCostos, ficha.unidadBaseNombre, ficha.presentacionSel, aritmetica)

    Column(modifier = modifier) {
        Row(
            Modifier.fillMaxWidth().padding(
                start = Dimens.spaceExtraLarge,
                top = Dimens.spaceLarge,
                end = Dimens.spaceMedium,
                bottom = Dimens.spaceMedium,
            ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The URL is null when no thumbnail is mapped for this product id.
            AppImagenRemota(
                imageUrl = thumbs[ficha.productoId],
                nombre = null,
                modifier = Modifier.size(Dimens.fichaAvatarSize).clip(AppTheme.shapes.medium).background(cs.secondaryContainer),
                variante = VarianteImagen.THUMB,
                placeholder = { inventarioFichaContentImagen(ficha, cs) },
            )
            // When there is no name, the product id is shown instead, for example "Producto #42".
            AppText(
                text = ficha.nombre ?: "Producto #${ficha.productoId}",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                weight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTheme.typography.titleLarge,
            )
            if (puedeAjustar) {
                AppToolbarButton(
                    icon = AppIcons.Edit,
                    onClick = callbacks.onAjustar,
                    text = "Ajustar",
                    tooltip = "Ajustar el stock de este producto",
                )
            }
            if (puedeTransferir) {
                AppToolbarButton(
                    icon = AppIcons.SwapHoriz,
                    onClick = callbacks.onTransferir,
                    text = "Transferir",
                    tooltip = "Transferir stock entre bodegas",
                )
            }
            // Reloading stays disabled while any load is in progress, so a new reload is not
            // requested on top of a running one.
            AppToolbarButton(icon = AppIcons.Refresh, onClick = callbacks.onRecargar, tooltip = "Recargar", enabled = !cargando)
            AppTooltip("Cerrar (Esc)") { inventarioFichaContentTooltip(callbacks, cs) }
        }

        // The expiry summary sits above the tabs, so it is shown whatever tab is selected.
        ResumenVencimientoFicha(ficha.stock, hoy)

        if (cargando) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        AppTabRow(
            tabs = tabs,
            selected = ficha.tab,
            title = { inventarioFichaContentTabTitle(it) },
            onSelect = callbacks.onTab,
            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = Dimens.spaceMedium),
        )

        // This when covers every tab value, so a new InventarioTab entry needs its own branch
        // here.
        when (ficha.tab) {
            InventarioTab.LOTES -> TabLotes(ficha, contexto, chips, callbacks, puedeAjustar)
            InventarioTab.KARDEX -> TabKardex(ficha, callbacks)
            InventarioTab.POR_BODEGA -> TabPorBodega(ficha, contexto, chips, callbacks)
            InventarioTab.COSTOS -> TabHistorialCostos(ficha, callbacks)
        }
        // Copying the value to a local allows the smart cast to non-null, and the lambda uses this
        // same value.
        val ref = ficha.referencia
        if (ref != null) {
            ReferenciaLoteDialog(
                referencia = ref,
                puedeVerCostos = puedeVerCostos,
                onVerReferencia = { callbacks.onVerReferencia(ref.loteId) },
                onCerrar = callbacks.onCerrarReferencia,
            )
        }
        // Each dialog is shown only while its state on the ficha is non-null, and it is drawn
        // after the tab content.
        ficha.consumos?.let { consumos ->
            ConsumosLoteDialog(
                consumos = consumos,
                puedeVerCostos = puedeVerCostos,
                unidadBaseNombre = ficha.unidadBaseNombre,
                onVerConsumos = { callbacks.onVerConsumos(consumos.loteId) },
                onCerrar = callbacks.onCerrarConsumos,
            )
        }
        ficha.editarVencimiento?.let { asiento ->
            EditarVencimientoDialog(
                estado = asiento,
                hoy = hoy,
                onFechaChange = callbacks.onFechaVencimiento,
                onNumeroLoteChange = callbacks.onNumeroLote,
                onGuardar = callbacks.onGuardarVencimiento,
                onCerrar = callbacks.onCerrarVencimiento,
            )
        }
    }
}
