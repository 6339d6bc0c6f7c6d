package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.LocalPermisos
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadge
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoadingIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Actions the summary panel raises. The panel itself never changes the selection or reloads
 * anything.
 */
data class ProductoResumenCallbacks(
    val onCerrar: () -> Unit,
    val onRecargar: () -> Unit,
    val onVerDetalleCompleto: () -> Unit,
)

/**
 * Summary card for the selected product. It merges the list row with the separately loaded detail
 * and hides cost data according to the current permissions.
 */
@Composable
fun ProductoResumenContent(
    state: ProductoUiState,
    callbacks: ProductoResumenCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    /**
     * Falls back to the plain product list when the controls list is empty, so a selected product
     * can still be matched to a row.
     */
    val fotosCtrls = state.productosCtrls.ifEmpty { state.productos }
    /**
     * Recomputed only when the selection or the list changes. With no selection, or an id absent
     * from the list, the row is null.
     */
    val fila = remember(state.selectedId, fotosCtrls) {
        state.selectedId?.let { sid -> fotosCtrls.firstOrNull { it.id == sid } }
    }
    val detalle = state.detalleResumen

    /**
     * The loaded detail wins, then the list row, then the stored selected name, then a fixed
     * label, so the header never renders blank.
     */
    val nombre = detalle?.nombre ?: fila?.nombre ?: state.selectedName ?: "Producto"
    val p = detalle?.producto

    val puedeVerDetalle = true
    val permisos = LocalPermisos.current
    val nivel = permisos.nivelInventario
    val mostrarCostos = permisos.mostrarCostos

    AppElevatedCard(
        modifier = modifier.fillMaxHeight()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceMedium,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceMedium
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            AppText(
                text = nombre,
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.titleMedium
            )
            AppToolbarButton(
                onClick = callbacks.onRecargar,
                icon = AppIcons.refresh,
                contentDescription = "Recargar",
                enabled = !state.isDetalleLoading
            )
            AppTooltip(tooltip = "Cerrar (Esc)") {
                AppIconButton(
                    onClick = callbacks.onCerrar,
                    iconSemanticsLabel = "Cerrar"
                ) {
                    AppIcon(AppIcons.close, contentDescription = null, tint = cs.onSurfaceVariant)
                }
            }
        }

        // The bar appears only while reloading an already shown detail. The first load has no
        // detail yet, so its progress is shown inside the prices block instead.
        if (detalle != null && state.isDetalleLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // Without a selection only the header and progress bar render. The photos and the
        // scrolling body are skipped.
        val selectedId = state.selectedId ?: return@AppElevatedCard
        // Prefers the detail's full-size image and falls back to the row's image while the detail
        // is still missing.
        val urlImagenFull = detalle?.urlImagenFull ?: fila?.urlImagen

        ProductoFotosCarrusel(
            productoId = selectedId,
            nombre = nombre,
            urlImagenFull = urlImagenFull,
            // Fotos cargadas para otro producto no se muestran
            fotos = state.fotos.takeIf { state.fotosProductoId == selectedId } ?: emptyList(),
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.productoPanelFotoHeight),
            descripcionPrincipal = "Principal"
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            // The row is emitted only when at least one flag is set, so no empty row takes up
            // spacing.
            if (p != null && (p.esServicio || p.precioAbierto || p.ventaBloqueada)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.Top
                ) {
                    if (p.ventaBloqueada) ClasificacionChip("Venta bloqueada", AppIcons.lock)
                    if (p.esServicio) ClasificacionChip("Servicio", AppIcons.build)
                    if (p.precioAbierto) ClasificacionChip("Precio abierto", AppIcons.localOffer)
                }
            }

            // Loading and error are passed only while there is no detail, so a failed reload keeps
            // the last prices on screen rather than replacing them with the error row.
            PreciosVentaResumen(
                presentaciones = detalle?.presentaciones,
                isLoading = detalle == null && state.isDetalleLoading,
                error = if (detalle == null) state.detalleError else null,
                onReintentar = callbacks.onRecargar
            )

            if (puedeVerDetalle) {
                AppButton(
                    onClick = callbacks.onVerDetalleCompleto,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    AppIcon(AppIcons.openInFull, contentDescription = null, modifier = Modifier.size(Dimens.iconSmall))
                    AppText("Ver detalle completo")
                }
            }

            // Data is shown from whichever source exists: the row alone before the detail arrives,
            // or the detail alone if the row is not in the list.
            if (fila != null || p != null) {
                DatosResumen(
                    fila = fila,
                    p = p,
                    nivel = nivel,
                    mostrarCostos = mostrarCostos
                )
            }
        }
    }
}

/**
 * Neutral badge for a product classification. Several may sit side by side in one row.
 */
@Composable
private fun ClasificacionChip(
    texto: String,
    icono: ImageVector,
) {
    val cs = MaterialTheme.colorScheme
    AppBadge(
        text = texto,
        leadingIcon = icono,
        color = AppTheme.tonalColors.neutralContainer,
        contentColor = cs.onSurfaceVariant
    )
}

// ══════════════════════════════════════════════════════════════════════
// RESUMEN — PRECIOS DE VENTA
// ══════════════════════════════════════════════════════════════════════

/** Presentaciones que participan en venta (CONTENEDOR se excluye). */
private fun List<PresentacionProductoResponse>.paraVenta(): List<PresentacionProductoResponse> =
    filter { it.tipo != "CONTENEDOR" }

/**
 * Sale prices block with four states, checked in order: loading, error with retry, no sellable
 * presentations, and the list.
 */
@Composable
fun PreciosVentaResumen(
    presentaciones: List<PresentacionProductoResponse>?,
    isLoading: Boolean,
    error: String?,
    onReintentar: () -> Unit
) {
    val cs = MaterialTheme.colorScheme
    val shape = MaterialTheme.shapes.small

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(cs.surfaceContainerLow, shape)
            .border(Dimens.borderThin, cs.outlineVariant, shape)
            .padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
    ) {
        AppText(
            text = "PRECIOS DE VENTA",
            color = cs.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.labelSmall
        )

        when {
            // Loading is checked first, so the error row shows only when a list is present and
            // nothing is loading. A null list counts as still loading.
            isLoading || presentaciones == null -> {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
                ) {
                    AppLoadingIndicator()
                    AppText(
                        text = "Cargando precios...",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall
                    )
                }
            }
            error != null -> {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    AppText(
                        text = "Sin conexión",
                        color = cs.error,
                        style = AppTheme.typography.bodySmall,
                        fontWeight = FontWeight.Medium
                    )
                    AppTextButton(
                        onClick = onReintentar,
                        text = { AppText("Reintentar", style = AppTheme.typography.labelSmall) }
                    )
                }
            }
            // CONTENEDOR presentations are dropped before the empty check. A list holding only one
            // CONTENEDOR entry shows "Sin precios de venta.", not an empty column.
            presentaciones.paraVenta().isEmpty() -> {
                AppText(
                    text = "Sin precios de venta.",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall
                )
            }
            else -> {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    for (pres in presentaciones.paraVenta()) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
                        ) {
                            // A missing or blank unit code shows a dash, and the fixed width keeps
                            // the names aligned across rows.
                            AppText(
                                text = pres.unidad?.codigo?.ifBlank { "—" } ?: "—",
                                modifier = Modifier.width(Dimens.inputHeight),
                                color = cs.onSurfaceVariant,
                                style = AppTheme.typography.labelSmall
                            )
                            // Long names are cut to one line so every presentation row keeps the
                            // same height.
                            AppText(
                                text = pres.nombreComercial ?: "—",
                                modifier = Modifier.weight(1f),
                                color = cs.onSurface,
                                fontWeight = FontWeight.SemiBold,
                                style = AppTheme.typography.labelMedium,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )

                            Row(
                                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraSmall),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Any presentation not flagged as principal is labelled
                                // ALTERNATIVA.
                                val esPrincipal = pres.esPrincipal
                                AppBadge(
                                    text = if (esPrincipal) "PRINCIPAL" else "ALTERNATIVA",
                                    color = if (esPrincipal) AppTheme.tonalColors.primaryContainer else cs.surfaceContainerHigh,
                                    contentColor = if (esPrincipal) AppTheme.tonalColors.onPrimaryContainer else cs.onSurfaceVariant,
                                    style = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
