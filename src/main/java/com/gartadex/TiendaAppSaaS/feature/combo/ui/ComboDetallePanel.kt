/*
 * Renders the detail panel for one combo and the dialogs around it. ComboDetallePanel binds
 * view-model methods into a ComboDetalleCallbacks value and hands it, with the UI state and
 * permissions, to ComboDetalleContent. ComboDetalleContent shows a detail only when its id matches
 * the selected id. Inside the card, comboDetalleCardContent shows either the change history or a
 * header toolbar followed by an error, a shimmer placeholder, or the image and a scrollable body.
 * ComboDetalleBody splits closed combos (price, cost, profit and margin tiles, a stock-based count
 * and the component list) from assortments (a "from" price and levels). All state lives in
 * CombosUiState and the view model, so every action goes back through the callbacks and returns as
 * new state.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboComponenteResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.FiguraNivelResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.NivelComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto.ui.BitacoraPreciosView
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlin.math.roundToLong

// Wires the combo detail panel's callbacks to the view model and renders ComboDetalleContent with them.
@Composable
fun ComboDetallePanel(
    state: CombosUiState,
    viewModel: CombosViewModel,
    permisos: PermisosCombo,
    modifier: Modifier = Modifier
) {
    // Each method reference is remembered with the view model as its key, so the lambdas keep
    // their identity across recompositions and are rebuilt only when a different view model
    // instance arrives. The ComboDetalleCallbacks wrapper itself is constructed again on every
    // recomposition.
    val callbacks = ComboDetalleCallbacks(
        onCerrar              = remember(viewModel) { viewModel::cerrarPanel },
        onRecargar            = remember(viewModel) { viewModel::refreshDetalle },
        onEditar              = remember(viewModel) { viewModel::abrirEditar },
        onHistorial           = remember(viewModel) { viewModel::abrirHistorial },
        onCerrarHistorial     = remember(viewModel) { viewModel::cerrarHistorial },
        onCambioEstado        = remember(viewModel) { viewModel::abrirCambioEstado },
        onConfirmarCambio = remember(viewModel) { viewModel::confirmarCambioEstado },
        onCerrarCambio        = remember(viewModel) { viewModel::cerrarCambioEstado },
    )

    // The content composable takes only state, callbacks and permissions, not the view model. This
    // lets the previews below render it with a default ComboDetalleCallbacks() and hand-built
    // state.
    ComboDetalleContent(
        state     = state,
        callbacks = callbacks,
        permisos  = permisos,
        modifier  = modifier,
    )
}

/* ── Panel principal ─────────────────────────────────────────── */

/**
 * Detalle de un combo: imagen + acciones (editar + progresión de estado) y el desglose
 * completo inline vía [ComboDetalleBody].
 *
 * No gestiona visibilidad: se muestra cuando hay un detalle que corresponde al combo seleccionado
 * (el caller decide). `state.cambioEstado` pinta además el [CambioEstadoDialog] encima.
 */
@Composable
fun ComboDetalleContent(
    state: CombosUiState,
    callbacks: ComboDetalleCallbacks,
    permisos: PermisosCombo,
    modifier: Modifier = Modifier,
) {
    // The color scheme is read once here and passed into the card helper as a parameter instead of
    // being looked up again there.
    val cs = AppTheme.colorScheme
    // Detalle cargado y vigente para el combo seleccionado (evita mostrar uno obsoleto).
    val combo = state.detalle?.takeIf { it.id == state.selectedId }

    // The inner column fills the whole card so that, in detail mode, the scrollable body can claim
    // the remaining height through weight(1f) below the fixed header and image.
    AppElevatedCard(modifier = modifier) {
        Column(modifier = Modifier.fillMaxSize()) {
            comboDetalleCardContent(state, combo, callbacks, permisos, cs)
        }
    }

    // Diálogo de confirmación de cambio de estado.
    state.cambioEstado?.let { c ->
        CambioEstadoDialog(
            cambio = c,
            enviando = state.isSubmittingEstado,
            onConfirmar = callbacks.onConfirmarCambio,
            onDismiss = callbacks.onCerrarCambio,
        )
    }
}

/**
 * Draws a 180 dp box clipped to the large shape with the remote image filling it and a 56 dp
 * Layers icon passed to AppImagenRemota as trailing content. It overlays a status pill and the
 * combo's own label in the top-left corner.
 */
@Composable
private fun ComboImagen(combo: ComboDetalleResponse) {
    val cs = AppTheme.colorScheme
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHigh),
        contentAlignment = Alignment.Center,
    ) {
        // Requests the THUMB variant of urlImagenFull, and the combo name doubles as the content
        // description.
        AppImagenRemota(
            url = combo.urlImagenFull,
            contentDescription = combo.nombre,
            modifier = Modifier.fillMaxSize(),
            variante = VarianteImagen.THUMB,
        ) {
            Icon(
                Icons.Filled.Layers,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = cs.onSurfaceVariant,
            )
        }
        // Píldora de estado en la esquina de la imagen, más la etiqueta propia si la tiene.
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // estado is a Boolean on the response (the action menu tests it directly), so the pill
            // gets only active or inactive.
            ComboEstadoPill(combo.estado)
            // A null or blank label produces no chip, so the row then holds only the status pill.
            combo.etiqueta?.takeIf { it.isNotBlank() }?.let { EtiquetaComboChip(it) }
        }
    }
}

/**
 * Lays out the scrollable part of the detail in two branches. Assortments get their "from" card
 * and levels. Closed combos get four KPI tiles, the buildable-count banner and the component list.
 * Both branches end with the optional information section. thumbs maps product ids to thumbnail
 * URLs and is looked up per component or figure.
 */
@Composable
private fun ComboDetalleBody(combo: ComboDetalleResponse, thumbs: Map<Long, String>) {
    val cs = AppTheme.colorScheme

    // Un combo surtido muestra su precio "desde" y sus niveles; no hay precio,
    // costo, margen ni componentes.
    if (combo.esSurtido) {
        SurtidoDesdeCard(combo.precioDesde)
        SurtidoNiveles(combo.niveles, thumbs)
    } else {
        // Missing price, cost or profit are shown as zero rather than hiding the tiles. The margin
        // below is then computed from these zero-defaulted values.
        val precio = combo.precioVenta ?: Decimal.ZERO
        val costo = combo.costoCombo ?: Decimal.ZERO
        val utilidad = combo.utilidad ?: Decimal.ZERO
        // Only a strictly negative profit is painted with the error color. A profit of exactly
        // zero still uses the success green, and the margin tile shares this color.
        val utilColor = if (utilidad.signum() < 0) cs.error else cs.successGreen
        // The margin is profit over sale price times 100, computed in Double by parsing each
        // Decimal's string form. For example, 16.50 / 45.00 × 100 = 36.67, shown as "36.7%". A
        // price that is zero, negative or unparseable yields 0.0 instead of dividing, and an
        // unparseable profit counts as 0.0.
        val margenPct = run {
            val p = precio.toString().toDoubleOrNull() ?: 0.0
            if (p > 0) ((utilidad.toString().toDoubleOrNull() ?: 0.0) / p) * 100.0 else 0.0
        }

        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The subtitle with the minimum price appears only when discounts are allowed and
                // a discount price exists. The sample combo, for example, shows "Mín. " followed
                // by 40.00 formatted. With permitirDescuento false, a stored precioDescuento is
                // ignored.
                KpiTile(
                    titulo = "Precio de venta",
                    valor = formatCurrencyWithSymbol(precio),
                    icono = AppIcons.sell,
                    acento = cs.primary,
                    modifier = Modifier.weight(1f),
                    subtitulo = combo.precioDescuento?.takeIf { combo.permitirDescuento }
                        ?.let { "Mín. " + formatCurrencyWithSymbol(it) },
                )
                // Each tile takes weight(1f) inside its row, so the two tiles of a row split the
                // width evenly whatever their text length.
                KpiTile("Costo del combo", formatCurrencyWithSymbol(costo), AppIcons.payments, cs.tertiary, Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                KpiTile("Utilidad", formatCurrencyWithSymbol(utilidad), AppIcons.trendingUp, utilColor, Modifier.weight(1f))
                // unDecimal always renders one decimal with a dot before the percent sign, for
                // example 36.666… becomes "36.7%".
                KpiTile("Margen", unDecimal(margenPct) + "%", AppIcons.percent, utilColor, Modifier.weight(1f))
            }
        }

        // Combos armables según el stock disponible.
        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(AppTheme.shapes.medium)
                .background(cs.surfaceContainerLow)
                .padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(AppIcons.inventory2, null, tint = cs.onSurfaceVariant)
            AppText(
                text = when {
                    // A null count means the server set no stock limit, and the fallback text says
                    // no component tracks stock. Zero is not null, so it prints "Puedes armar 0
                    // combos".
                    combo.combosDisponibles != null ->
                        "Puedes armar ${combo.combosDisponibles} combos según el stock de sus productos"
                    else -> "Sin límite por stock (ningún componente controla existencias)"
                },
                color = cs.onSurface, style = AppTheme.typography.bodyMedium,
            )
        }

        // The heading count is the raw size of the component list, including inactive products.
        AppText(
            text = "Productos que incluye (${combo.componentes.size})",
            style = AppTheme.typography.titleSmall, fontWeight = FontWeight.Bold,
            color = cs.onSurface,
        )
        Column(
            modifier = Modifier.fillMaxWidth()
                .clip(AppTheme.shapes.medium)
                .background(cs.surfaceContainerLow)
                .padding(vertical = 4.dp),
        ) {
            // A divider is drawn between rows but not after the last one. Its 68 dp start inset
            // equals 12 dp row padding + 44 dp thumbnail + 12 dp spacing, so the line starts under
            // the text column.
            combo.componentes.forEachIndexed { index, comp ->
                ComponenteRow(comp, thumbs[comp.productoId])
                if (index < combo.componentes.lastIndex) {
                    AppDivider(modifier = Modifier.padding(start = 68.dp))
                }
            }
        }
    }

    // Información (unidad, código, descripción)
    val unidad = combo.unidadMedidaNombre?.takeIf { it.isNotBlank() }?.takeIf { !combo.esSurtido }
    val codigo = combo.codigoBarras?.takeIf { it.isNotBlank() }
    val descripcion = combo.descripcion?.takeIf { it.isNotBlank() }

    // The whole information section is skipped when all three values are null or blank, so no
    // empty card is shown.
    if (unidad != null || codigo != null || descripcion != null) {
        SeccionCliente(
            icon = AppIcons.info,
            title = "Información",
            subtitle = "Unidad, código y descripción",
            body = {
                comboDetalleSeccion(unidad, codigo, descripcion, combo)
            },
        )
    }
}

// One row of a combo's component: thumbnail, name, presentation,
// quantity and reference price.
@Composable
private fun ComponenteRow(comp: ComboComponenteResponse, thumb: String?) {
    // Inactive products are drawn in the muted color with strikethrough and an extra red "Producto
    // inactivo" line. A missing name falls back to "Producto #" plus the product id.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The thumbnail size of 44 dp is one of the terms behind the 68 dp divider inset in
        // ComboDetalleBody.
        ComboMiniatura(thumb, comp.nombreProducto, 44.dp)
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                comp.nombreProducto ?: "Producto #${comp.productoId}",
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = if (comp.activo) AppTheme.colorScheme.onSurface else AppTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.bodyMedium.copy(
                    textDecoration = if (comp.activo) null else TextDecoration.LineThrough,
                ),
            )
            // The presentation name line appears only when the component carries one, so rows can
            // differ in height.
            comp.nombrePresentacion?.let {
                AppText(it, style = AppTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.primary, maxLines = 1)
            }
            if (!comp.activo) {
                AppText("Producto inactivo", style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.error)
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            // The quantity column is right-aligned and merged with TNUM so that digits line up
            // from row to row.
            AppText("×${formatoCantidad(comp.cantidad)}", style = AppTheme.typography.titleSmall.merge(TNUM), color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
            // A missing reference price prints an em dash rather than zero, unlike the KPI tiles,
            // which default to zero.
            AppText(comp.precioReferencia?.formatCurrencyWithSymbol() ?: "—", style = AppTheme.typography.labelSmall.merge(TNUM), color = AppTheme.colorScheme.onSurfaceVariant)
        }
    }
}

// Draws one indicator tile with an icon, a value, a title and an optional subtitle.
@Composable
private fun KpiTile(
    titulo: String,
    valor: String,
    icono: ImageVector,
    acento: Color,
    modifier: Modifier = Modifier,
    subtitulo: String? = null,
) {
    // The accent color is used three ways: at 15% alpha as the icon circle's background, as the
    // icon tint, and as the subtitle color. The value text stays on one line and is ellipsized, so
    // long currency amounts are cut rather than wrapped.
    val cs = AppTheme.colorScheme
    Column(
        modifier = modifier
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceContainerLow)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Box(
            modifier = Modifier.size(34.dp).clip(CircleShape).background(acento.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) { AppIcon(icono, null, Modifier.size(Dimens.smallIconSize), tint = acento) }
        Column {
            AppText(
                valor, weight = FontWeight.ExtraBold, color = cs.onSurface, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.titleMedium.merge(TNUM),
            )
            AppText(
                titulo, color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall,
            )
            // The subtitle row exists only when a subtitle is passed, so tiles in one row can end
            // at different heights. The row aligns them to the top.
            subtitulo?.let {
                AppText(it, color = acento, weight = FontWeight.SemiBold,
                    maxLines = 1, style = AppTheme.typography.labelSmall)
            }
        }
    }
}

// Summary card for an open combo ("Surtido"), with its title, subtitle and the "Desde" price.
@Composable
private fun SurtidoDesdeCard(precioDesde: Decimal?) {
    // Draws the assortment summary on primaryContainer, with the title and explanation taking the
    // flexible width and the price column aligned to the end.
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.primaryContainer)
            .padding(Dimens.SpaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(AppIcons.Layers, null, tint = cs.onPrimaryContainer)
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                "Surtido (combo abierto)",
                style = AppTheme.typography.titleSmall,
                color = cs.onPrimaryContainer,
                fontWeight = FontWeight.Bold,
            )
            AppText(
                "El cliente arma su combo por niveles",
                style = AppTheme.typography.bodySmall,
                color = cs.onPrimaryContainer.copy(alpha = 0.8f),
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            AppText(
                "Desde",
                style = AppTheme.typography.labelSmall,
                color = cs.onPrimaryContainer.copy(alpha = 0.8f),
            )
            // A null "from" price shows an em dash instead of a formatted zero.
            AppText(
                precioDesde?.formatCurrencyWithSymbol() ?: "—",
                style = AppTheme.typography.titleLarge.merge(TNUM),
                color = cs.onPrimaryContainer,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}

/**
 * Always emits the heading with the level count, even for zero levels. On an empty list it shows a
 * message and returns early, so no level card is drawn. Otherwise it draws one NivelDetalleCard
 * per level in list order.
 */
@Composable
private fun SurtidoNiveles(
    niveles: List<NivelComboResponse>,
    thumbs: Map<Long, String>
) {
    val cs = AppTheme.colorScheme
    AppText(
        text = "Niveles del surtido (${niveles.size})",
        color = cs.onSurface,
        style = AppTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold
    )
    if (niveles.isEmpty()) {
        AppText("Este surtido aún no tiene niveles.", color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodyMedium)
        return
    }
    for (n in niveles) {
        NivelDetalleCard(n, thumbs)
    }
}

/** Un nivel: nombre, precio de venta y las figuras que lo componen. */
@Composable
private fun NivelDetalleCard(nivel: NivelComboResponse, thumbs: Map<Long, String>) {
    // Lays out one level as a header row (name taking the free width, sale price at the end), a
    // flow of quantity labels, a divider and one FiguraDetalleRow per figure.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceContainerLow)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(nivel.nombre, Modifier.weight(1f), cs.onSurface, style = ty.titleSmall,
                fontWeight = FontWeight.Bold)
            AppText(formatCurrencyWithSymbol(nivel.precioVenta), color = cs.primary,
                style = ty.titleMedium.merge(TNUM), fontWeight = FontWeight.Bold)
        }
        // Only figures whose default quantity is greater than 1 emit a label here. Figures at 1 or
        // below add nothing, so the flow can be empty. The sample assortment's two figures at 6.0
        // produce two labels.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            nivel.figuras.forEach { f ->
                if (f.cantidadDefault > 1) {
                    AppText("x${formatoCantidad(f.cantidadDefault)}", color = AppTheme.colorScheme.primary,
                        style = AppTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                }
            }
        }
        AppDivider()
        // The count is the full figure list, including inactive figures.
        AppText("Productos (${nivel.figuras.size})", color = cs.onSurfaceVariant,
            style = ty.labelMedium, fontWeight = FontWeight.SemiBold)
        for (figura in nivel.figuras) {
            // The same thumbs map as the components is used, keyed by the figure's product id.
            FiguraDetalleRow(figura, thumbs[figura.productoId])
        }
    }
}

@Composable
private fun FiguraDetalleRow(
    figura: FiguraNivelResponse,
    thumb: String?
) {
    // Draws a figure as a 40 dp thumbnail, a text column with name and presentation lines, and a
    // trailing "×" quantity at the row's end.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        ComboMiniatura(
            url = thumb,
            nombre = figura.nombreProducto,
            tamano = 40.dp
        )
        Column(modifier = Modifier.weight(1f)) {
            // Línea principal: nombre del producto + "inactiva" si corresponde.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // weight(1f, fill = false) caps the name at the space left in the row without
                // stretching it. This keeps the "inactiva" label right after the name, and a long
                // name is ellipsized before it can push the label out.
                AppText(
                    text = figura.nombreProducto ?: "Producto #${figura.productoId}",
                    color = if (figura.activa) cs.onSurface else cs.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = ty.bodyMedium,
                    modifier = Modifier.weight(1f, fill = false)
                )
                if (!figura.activa) {
                    AppText(
                        text = "inactiva",
                        color = cs.error,
                        style = ty.labelSmall
                    )
                }
            }
            // Línea secundaria: badge de presentación (+ hint si no coincide) y
            // precio de referencia.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // A figure without a presentation name is labelled "Unidad".
                AppText(
                    text = figura.nombrePresentacion ?: "Unidad",
                    color = cs.primary,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = ty.labelSmall
                )
                // When the figure's unit does not match, a 12 dp info icon is added, and its
                // tooltip and content description both read "Otra unidad".
                if (!figura.unidadCoincide) {
                    AppTooltip(text = "Otra unidad") {
                        Icon(
                            imageVector = Icons.Outlined.Info,
                            contentDescription = "Otra unidad",
                            tint = cs.onSurfaceVariant,
                            modifier = Modifier.size(12.dp)
                        )
                    }
                }
                // The per-unit reference price is appended only when present, suffixed "c/u".
                figura.precioReferencia?.let { precio ->
                    AppText(
                        text = "${formatCurrencyWithSymbol(precio)} c/u",
                        color = cs.onSurfaceVariant,
                        style = ty.labelSmall.merge(TNUM)
                    )
                }
            }
        }
        // Columna CANTIDAD: "×N" al final de la fila.
        AppText(
            text = "×${formatoCantidad(figura.cantidadDefault)}",
            color = cs.onSurface,
            fontWeight = FontWeight.Bold,
            style = ty.bodyMedium.merge(TNUM)
        )
    }
}

// A small rounded, tinted chip that shows an icon followed by a short
// single-line label in a row.
@Composable
private fun InfoChip(icono: ImageVector, texto: String) {
    // Draws a small rounded chip on surfaceContainerHigh with a 13 dp icon and a single-line label
    // in onSurfaceVariant.
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(cs.surfaceContainerHigh)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            imageVector = icono,
            contentDescription = null,
            tint = cs.onSurfaceVariant,
            modifier = Modifier.size(13.dp),
        )
        AppText(
            text = texto,
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
            maxLines = 1,
        )
    }
}

/**
 * Replaces the whole detail view while the panel is in history mode. It shows a toolbar with back
 * and reload actions, then a scrollable BitacoraPreciosView fed from state. nombre comes from the
 * loaded combo, or is empty when none matches.
 */
@Composable
private fun HistorialCombo(state: CombosUiState, nombre: String, callbacks: ComboDetalleCallbacks) {
    val cs = AppTheme.colorScheme

    // Encabezado toolbar: [Volver] [Título + subtítulo] [Recargar]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.spaceMedium,
                end = Dimens.spaceMedium,
                top = Dimens.spaceLarge,
                bottom = Dimens.spaceMedium
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The back button calls onCerrarHistorial, which returns to the detail view.
        AppTooltip("Volver (Esc)") {
            AppToolbarButton(
                onClick = callbacks.onCerrarHistorial,
                description = "Volver",
                icon = AppIcons.arrowLeft
            )
        }
        Column(
            modifier = Modifier.weight(1f)
        ) {
            AppText(
                "Historial de cambios",
                style = AppTheme.typography.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            // An empty or blank name, such as when no matching detail is loaded, hides the
            // subtitle line entirely.
            if (nombre.isNotBlank()) {
                AppText(
                    nombre,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // Reload uses the same onRecargar callback as the detail view, and it is disabled while
        // the history is loading.
        AppToolbarButton(
            onClick = callbacks.onRecargar,
            description = "Recargar",
            icon = AppIcons.refresh,
            enabled = !state.isHistorialLoading
        )
    }

    // Solo se muestra el historial si pertenece al combo seleccionado.
    val eventos = if (state.historialComboId == state.selectedId) state.historial else emptyList()
    // The top progress bar appears only when events are already visible during a reload. With no
    // events, the loading flag is handed to BitacoraPreciosView instead.
    if (eventos.isNotEmpty() && state.isHistorialLoading) {
        AppLinearProgressIndicator(Modifier.fillMaxWidth())
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge
            )
    ) {
        BitacoraPreciosView(
            eventos = eventos,
            error = state.historialError,
            cargando = state.isHistorialLoading,
            onReintentar = callbacks.onRecargar
        )
    }
}

/** Diálogo de confirmación (desactivar / baja) del cambio de estado de un COMBO. */
@Composable
private fun CambioEstadoDialog(
    cambio: CambioEstadoCombo,
    enviando: Boolean,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // While enviando is true, the dialog cannot be dismissed by outside click, back press or
    // Cancel, and the confirm button is disabled too. This blocks a second submission until the
    // state flag clears. Confirming does not close the dialog here; it stays while
    // state.cambioEstado is non-null.
    val cs = AppTheme.colorScheme
    // Only BAJA gets the termination texts and only REACTIVAR the reactivation texts. Every other
    // CambioEstadoCombo value is shown as a deactivation.
    val baja = cambio == CambioEstadoCombo.BAJA
    val reactivar = cambio == CambioEstadoCombo.REACTIVAR
    AppDialog(
        onDismissRequest = { if (!enviando) onDismiss() },
        dismissOnClickOutside = !enviando,
        dismissOnBackPress = !enviando,
    ) {
        Column {
            Text(
                text = if (baja) "Dar de baja el combo" else if (reactivar) "Reactivar el combo" else "Desactivar el combo",
                style = AppTheme.typography.titleLarge,
                color = cs.onSurface,
            )
            Text(
                text = if (baja) {
                    "El combo quedará terminado y su código se irá a la papelera. Podrá restaurarlo " +
                        "después como DESACTIVADO. ¿Continuar?"
                } else if (reactivar) {
                    "El combo volverá a estar visible y vendible en el punto de venta. ¿Continuar?"
                } else {
                    "El combo dejará de venderse, pero seguirá visible en el catálogo y podrá " +
                        "reactivarse. ¿Continuar?"
                },
                style = AppTheme.typography.bodyLarge,
                color = cs.onSurfaceVariant,
            )
            Row(modifier = Modifier.align(Alignment.End)) {
                AppTextButton(onClick = onDismiss, text = "Cancelar", enabled = !enviando)
                AppButton(
                    onClick = onConfirmar,
                    text = if (baja) "Dar de baja" else if (reactivar) "Reactivar" else "Desactivar",
                    enabled = !enviando,
                )
            }
        }
    }
}

/** Formatea un número con un decimal, redondeando a la décima más cercana. */
fun unDecimal(v: Double): String {
    // Rounds to tenths by scaling by 10 and rounding to a Long, then splits the result with
    // integer division and remainder. For example, 36.666 becomes 366.66, which rounds to 367,
    // giving "36.7". -0.06 gives -1 and then "-0.1", while -0.04 rounds to 0 and prints "0.0"
    // without a sign. The decimal point is always ".", whatever the locale. NaN makes roundToLong
    // throw.
    val r = (v * 10).roundToLong()
    val signo = if (r < 0L) "-" else ""
    val a = kotlin.math.abs(r)
    // The remainder is taken from the absolute value so the tenths digit is never negative. The
    // sign is written once in front.
    return "$signo${a / 10}.${a % 10}"
}

/** Combo de ejemplo para el preview del panel. */
private fun comboDetalleEjemplo() = ComboDetalleResponse(
    id = 1L, tipo = "CERRADO", codigoInterno = "CMB-0001", nombre = "Combo desayuno",
    descripcion = "Café, pan y fruta", etiqueta = "oferta",
    codigoBarras = "7501234567890", unidadMedidaId = 1L, unidadMedidaNombre = "Unidad",
    unidadMedidaAbreviatura = "u", precioVenta = Decimal("45.00"),
    permitirDescuento = true, precioDescuento = Decimal("40.00"),
    costoCombo = Decimal("28.50"), utilidad = Decimal("16.50"),
    combosDisponibles = 12,
    componentes = listOf(
        ComboComponenteResponse(
            productoId = 101L, nombreProducto = "Café americano", nombrePresentacion = "Taza",
            cantidad = 1.0, costoReferencia = Decimal("5.00"), precioReferencia = Decimal("15.00"), stockActual = 40.0,
        ),
        ComboComponenteResponse(
            productoId = 111L, nombreProducto = "Pan francés", nombrePresentacion = "Bolsa de 5",
            cantidad = 5.0, costoReferencia = Decimal("1.20"), precioReferencia = Decimal("12.00"), stockActual = 120.0,
        ),
        ComboComponenteResponse(
            productoId = 121L, nombreProducto = "Jugo de naranja", nombrePresentacion = "Vaso",
            cantidad = 1.0, costoReferencia = Decimal("6.00"), precioReferencia = Decimal("18.00"), stockActual = 0.0,
        ),
    ),
)

/** Surtido de ejemplo (un solo nivel) para el preview del panel. */
private fun surtidoEjemplo() = ComboDetalleResponse(
    id = 2L, tipo = "ABIERTO", codigoInterno = "CMB-0002", nombre = "Docena de panes surtidos",
    precioDesde = Decimal("24.00"),
    niveles = listOf(
        NivelComboResponse(
            id = 5L, nombre = "Docena", topeCantidad = 12.0,
            cantidadMinima = 1.0, precioVenta = Decimal("24.00"),
            figuras = listOf(
                FiguraNivelResponse(
                    productoId = 201L, nombreProducto = "Pan dulce", presentacionId = 20L, nombrePresentacion = "Unidad",
                    precioReferencia = Decimal("2.50"), cantidadDefault = 6.0,
                ),
                FiguraNivelResponse(
                    productoId = 211L, nombreProducto = "Cuernito", presentacionId = 21L, nombrePresentacion = "Unidad",
                    precioReferencia = Decimal("3.00"), cantidadDefault = 6.0,
                    unidadCoincide = false,
                ),
            ),
        ),
    ),
)

/**
 * selectedId matches the sample's id, so ComboDetalleContent accepts the detail instead of showing
 * the shimmer. DETALLE mode renders the header and body.
 */
@Preview(name = "Detalle de combo", widthDp = 480, heightDp = 900)
@Composable
private fun ComboDetallePreview() {
    TiendaAppSaaSTheme { Surface { ComboDetalleContent(CombosUiState(selectedId = 1L, panelMode = ComboPanelMode.DETALLE, detalle = comboDetalleEjemplo()), ComboDetalleCallbacks(), PermisosCombo(true, true, true, true)) } }
}

/**
 * Renders the assortment branch in the dark theme, with selectedId 2 matching the sample's id.
 */
@Preview(name = "Detalle de surtido oscuro", widthDp = 480, heightDp = 800)
@Composable
private fun SurtidoDetallePreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) { Surface { ComboDetalleContent(CombosUiState(selectedId = 2L, panelMode = ComboPanelMode.DETALLE, detalle = surtidoEjemplo()), ComboDetalleCallbacks(), PermisosCombo(true, true, false, true)) } }
}

// Card content of the combo detail panel: either the change history, or a header row
// with the combo name, code and toolbar actions followed by the loading, error or body states.
@Composable
private fun comboDetalleCardContent(
    state: CombosUiState,
    combo: ComboDetalleResponse?,
    callbacks: ComboDetalleCallbacks,
    permisos: PermisosCombo,
    cs: ColorScheme,
): Unit {
    // HISTORIAL mode replaces both the header and the body with HistorialCombo. Every other panel
    // mode falls through to the detail layout.
    if (state.panelMode == ComboPanelMode.HISTORIAL) {
        HistorialCombo(
            state,
            combo?.nombre.orEmpty(),
            callbacks,
        )
    } else {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceMedium,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title column takes the free width, so the toolbar buttons keep their size and a
            // long name is ellipsized. Without a loaded combo the title reads "Combo" and the code
            // line is omitted.
            Column(
                modifier = Modifier.Companion.weight(1f),
            ) {
                AppText(
                    text = combo?.nombre ?: "Combo",
                    style = AppTheme.typography.titleLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.Companion.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Companion.Ellipsis,
                )
                if (combo != null) {
                    AppText(
                        text = "Cód. " + combo.codigoInterno,
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            // The history button needs both a loaded combo and the history permission.
            if (combo != null && permisos.historial) {
                AppTooltip(text = "Historial de cambios") {
                    comboDetalleHistorialTooltip(callbacks = callbacks, cs = cs)
                }
            }
            // Reload stays visible even without a loaded combo, so a failed first load can be
            // retried from the header. It is disabled while a load is in progress.
            AppToolbarButton(
                onClick = callbacks.onRecargar,
                icon = AppIcons.refresh,
                description = "Recargar",
                enabled = !state.isDetalleLoading,
            )
            // The menu is built fresh on each composition from permissions and the combo's active
            // flag. Editar needs the edit permission. Dar de baja needs an active combo and the
            // delete permission. Reactivar needs an inactive combo and the edit permission. Baja
            // and Reactivar therefore never appear together.
            val opciones = if (combo == null) {
                emptyList()
            } else {
                buildList {
                    if (permisos.editar) {
                        add(
                            AppMenuOption(
                                label = "Editar",
                                onClick = callbacks.onEditar,
                                icon = AppIcons.edit,
                            ),
                        )
                    }
                    if (combo.estado && permisos.eliminar) {
                        // The lambda is remembered with callbacks as its key, so it is rebuilt
                        // whenever a different callbacks value arrives and otherwise keeps its
                        // identity. It passes BAJA, which opens the confirmation dialog through
                        // state rather than acting at once.
                        val onBaja = remember(callbacks) {
                            { callbacks.onCambioEstado(CambioEstadoCombo.BAJA) }
                        }
                        add(
                            AppMenuOption(
                                label = "Dar de baja",
                                onClick = onBaja,
                                icon = AppIcons.block,
                            ),
                        )
                    }
                    if (!combo.estado && permisos.editar) {
                        val onReactivar = remember(callbacks) {
                            { callbacks.onCambioEstado(CambioEstadoCombo.REACTIVAR) }
                        }
                        add(
                            AppMenuOption(
                                label = "Reactivar",
                                onClick = onReactivar,
                                icon = AppIcons.restore,
                            ),
                        )
                    }
                }
            }
            // With no allowed option, which includes having no loaded combo, the actions button
            // and its menu are omitted.
            if (opciones.isNotEmpty()) {
                Box(contentAlignment = Alignment.Companion.TopStart) {
                    // The open flag is local to this box and survives recomposition through
                    // remember. It is handed to the actions button helper, and the dropdown reads
                    // it. The dismiss lambda only ever sets it back to false.
                    val abiertoState = remember { mutableStateOf(false) }
                    AppTooltip(text = "Acciones") {
                        comboDetalleAccionesTooltip(abiertoState = abiertoState, cs = cs)
                    }
                    val abierto = abiertoState.value
                    val onDismissMenu = remember {
                        { abiertoState.value = false }
                    }
                    AppDropdownMenu(
                        expanded = abierto,
                        onDismiss = onDismissMenu,
                        options = opciones,
                    )
                }
            }
            AppTooltip(text = "Cerrar (Esc)") {
                comboDetalleCerrarTooltip(callbacks = callbacks, cs = cs)
            }
        }
        // The thin progress bar appears only while a combo is already on screen. A first load with
        // nothing shown uses the shimmer below.
        if (combo != null && state.isDetalleLoading) {
            AppLinearProgressIndicator(modifier = Modifier.Companion.fillMaxWidth())
        }
        // With nothing to show and an error, the full-size error view takes the body. When a combo
        // is already shown, the same error appears inline above the image instead, so the stale
        // detail stays visible.
        if (combo == null && state.detalleError != null) {
            ErrorStateView(
                modifier = Modifier.Companion.fillMaxSize(),
                description = state.detalleError,
                onRefresh = callbacks.onRecargar,
            )
        } else {
            // No matching detail and no error means a load is pending or the cached detail belongs
            // to another id. Three shimmer blocks of 200, 120 and 160 dp hold the place.
            if (combo == null) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    ShimmerBlock(200.dp)
                    ShimmerBlock(120.dp)
                    ShimmerBlock(160.dp)
                }
            } else {
                // The inline error and image sit above the scroll area and stay fixed. Only the
                // column below, given weight(1f), scrolls, and its bottom padding is doubled.
                Column(
                    modifier = Modifier.Companion.fillMaxSize(),
                ) {
                    Column(
                        modifier = Modifier
                            .padding(horizontal = Dimens.spaceExtraLarge)
                            .padding(bottom = Dimens.spaceLarge),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    ) {
                        val detalleError = state.detalleError
                        if (detalleError != null) {
                            ErrorSeccionView(
                                message = detalleError,
                                onRetry = callbacks.onRecargar,
                                isLoading = state.isDetalleLoading,
                            )
                        }
                        ComboImagen(combo = combo)
                    }
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(
                                start = Dimens.spaceExtraLarge,
                                end = Dimens.spaceExtraLarge,
                                bottom = Dimens.spaceExtraLarge * 2,
                            ),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    ) {
                        ComboDetalleBody(combo = combo, thumbs = state.thumbs)
                    }
                }
            }
        }
    }
}

/**
 * Draws a 56 dp widgets icon tinted onSurfaceVariant, the same size as the placeholder used in
 * ComboImagen.
 */
@Composable
private fun comboImagenIcono(cs: ColorScheme) {
    AppIcon(
        imageVector      = AppIcons.widgets,
        contentDescription = null,
        modifier         = Modifier.size(56.dp),
        tint             = cs.onSurfaceVariant
    )
}

/** Filas opcionales de la sección; solo se muestran los datos presentes. */
@Composable
private fun ColumnScope.comboDetalleSeccion(
    unidad: String?,
    barras: String?,
    descripcion: String?,
    combo: ComboDetalleResponse
) {
    // The abbreviation is appended in parentheses only when present and not blank, for example
    // "Unidad (u)" for the sample combo. Each row appears only for a non-null value, and callers
    // pass null for blank ones.
    unidad?.let { u ->
        val abreviatura = combo.unidadMedidaAbreviatura
        val texto = if (abreviatura.isNullOrBlank()) u else "$u ($abreviatura)"
        InfoFila(
            icono   = AppIcons.straighten,
            etiqueta = "Unidad de medida",
            valor   = texto
        )
    }
    barras?.let { b ->
        InfoFila(
            icono   = AppIcons.tag,
            etiqueta = "Código de barras",
            valor   = b
        )
    }
    descripcion?.let { d ->
        InfoFila(
            icono   = AppIcons.description,
            etiqueta = "Descripción",
            valor   = d
        )
    }
}

/** Fila horizontal con las propiedades clave de un nivel. */
@Composable
private fun FlowRowScope.nivelDetalleChips(nivel: NivelComboResponse) {
    // The three chips show the level's quantity cap, its minimum sale quantity, and "Plano" or
    // "Ponderado" from pesoPlano. The FlowRowScope receiver means it can only be called inside a
    // FlowRow.
    InfoChip(AppIcons.inventory2, "Cantidad ${formatoCantidad(nivel.topeCantidad)}")
    InfoChip(AppIcons.sell, "Venta mín. ${formatoCantidad(nivel.cantidadMinima)}")
    InfoChip(AppIcons.scale, if (nivel.pesoPlano) "Plano" else "Ponderado")
}

/**
 * Draws a 14 dp warning icon in the theme's warningAccent color, whose content description reads
 * "Otra unidad".
 */
@Composable
private fun figuraAdvertencia(cs: ColorScheme) {
    AppIcon(
        imageVector      = AppIcons.warning,
        contentDescription = "Otra unidad",
        modifier         = Modifier.size(14.dp),
        tint             = cs.warningAccent
    )
}

/**
 * Draws an icon button with a back arrow that calls onCerrarHistorial. The arrow is tinted
 * onSurfaceVariant.
 */
@Composable
private fun historialCerrarButton(callbacks: ComboDetalleCallbacks, cs: ColorScheme) {
    AppIconButton(onClick = callbacks.onCerrarHistorial) {
        AppIcon(
            imageVector      = AppIcons.arrowBack,
            contentDescription = "Volver",
            tint             = cs.onSurfaceVariant
        )
    }
}

/**
 * While a request is in flight, the button label is swapped for a 16 dp spinner in onPrimary, so
 * the button keeps its place. Only two labels exist, chosen by the baja flag.
 */
@Composable
private fun RowScope.cambioEstadoBoton(enviando: Boolean, cs: ColorScheme, baja: Boolean) {
    if (enviando) {
        AppCircularProgressIndicator(
            modifier    = Modifier.size(16.dp),
            color       = cs.onPrimary,
            strokeWidth = Dimens.progressStroke
        )
    } else {
        AppText(if (baja) "Dar de baja" else "Reactivar")
    }
}

// Dialog content asking to deactivate or reactivate a combo: a title, a message,
// and the cancel and confirm buttons.
@Composable
private fun cambioEstadoContent(
    baja: Boolean,
    cs: ColorScheme,
    onDismiss: () -> Unit,
    enviando: Boolean,
    onConfirmar: () -> Unit
) {
    // Lays out a padded dialog body with a title and message chosen by baja, and right-aligned
    // Cancel and confirm buttons. Both buttons are disabled while enviando.
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            text = if (baja) "Dar de baja el combo" else "Reactivar el combo",
            style = AppTheme.typography.titleLarge,
            color = cs.onSurface
        )
        AppText(
            text = if (baja) {
                "El combo dejará de venderse en el punto de venta. Podrás reactivarlo después."
            } else {
                "El combo volverá a estar visible y vendible en el punto de venta."
            },
            style = AppTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppTextButton(
                onClick = onDismiss,
                enabled = !enviando,
                content = { Text("Cancelar") }
            )
            // The confirm button is marked destructive only for the termination case, and its
            // content is the label-or-spinner helper above.
            AppButton(enabled = !enviando, onClick = onConfirmar, content = {
                cambioEstadoBoton(enviando = enviando, cs = cs, baja = baja)
            }, destructive = baja)
        }
    }
}
