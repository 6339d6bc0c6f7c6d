/*
 * Shows a searchable product picker for a purchase and reports the chosen product through
 * onSelect. The caller owns the query and the already-filtered items, and this code only renders
 * them. The highlighted row is kept as an index in remembered state. Arrow keys pressed in the
 * search field change that index, a LaunchedEffect scrolls the list to it, and Enter selects the
 * row it points to. The same body is drawn either straight into the caller's layout or inside a
 * dialog, and each row shows the image, codes, cost, stock and expiry indicators.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoLocal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorPie
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

import kotlin.math.roundToLong

/**
 * Selector de producto para la compra. Solo sirve para ELEGIR el producto
 * que alimenta el detalle de la compra.
 *
 * La lista navega con ↑/↓ y elige con Enter desde el campo de búsqueda.
 * En modo embebido se dibuja sin diálogo.
 */
@Composable
fun ProductoSelectorCompra(
    items: List<ProductoConPresentacionesLocal>,
    query: String,
    onQueryChange: (String) -> Unit,
    onSelect: (ProductoConPresentacionesLocal) -> Unit,
    onDismiss: () -> Unit,
    selectedId: Long? = null,
    isLoading: Boolean = false,
    onRefresh: () -> Unit = {},
    /** true si la última actualización no trajo cambios. */
    syncActualizado: Boolean = false,
    /** Cantidad de productos actualizados en la última sincronización. */
    syncCount: Int = 0,
    /** Modo embebido: sin diálogo. */
    embebido: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Keyed on items, so each new list resets the highlight to the selected product's position, or
    // to 0 when selectedId is null or absent. indexOfFirst gives -1 in that case, which
    // coerceAtLeast turns into 0. Example: items with ids [1,2,3,4] and selectedId 3 give 2, while
    // selectedId null gives 0.
    var resaltado by remember(items) {
        mutableStateOf(items.indexOfFirst { it.producto.id == selectedId }.coerceAtLeast(0))
    }
    val listState = rememberLazyListState()
    // Re-runs whenever the highlight or the list changes, passing the highlighted index to
    // mostrarItem on listState. It is skipped for an empty list, where index 0 has no item.
    LaunchedEffect(resaltado, items) {
        if (items.isNotEmpty()) listState.mostrarItem(resaltado)
    }
    val focoBusqueda = remember { FocusRequester() }
    // Runs once, on first composition. runCatching absorbs the exception requestFocus throws if
    // the requester is not yet attached to the text field.
    LaunchedEffect(Unit) { runCatching { focoBusqueda.requestFocus() } }

    // A composable lambda taking the outer modifier, so the same content can be placed directly
    // (embedded) or inside AppDialog with a different size constraint.
    val cuerpo = @Composable { contenidoModificador: Modifier ->
        Column(contenidoModificador) {
            // Encabezado con acciones (sincronizar / cerrar).
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = Dimens.dialogContentPadding, top = Dimens.spaceLarge, end = Dimens.spaceMedium, bottom = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                AppIcon(icon = AppIcons.inventory2, tint = cs.primary, contentDescription = null)
                AppText(text = "Seleccionar producto", style = ty.titleLarge, color = cs.onSurface, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f))
                // Disabled while isLoading is true, so a refresh cannot be started again before
                // the current one ends.
                AppToolbarButton(
                    icon = AppIcons.sync,
                    label = "Sincronizar",
                    onClick = onRefresh,
                    enabled = !isLoading,
                )
                AppTooltip("Cerrar (Esc)") {
                    AppIconButton(onClick = onDismiss) {
                        AppIcon(icon = AppIcons.close, tint = cs.onSurfaceVariant, contentDescription = "Cerrar")
                    }
                }
            }
            // Navegación del resaltado con ↑/↓ y selección con Enter.
            val onTecla = remember(items, onSelect) {
                { evento: KeyEvent ->
                    if (evento.type != KeyEventType.KeyDown) {
                        // Only key-down events are handled. Key-up and other events return false
                        // and pass through to the text field untouched.
                        false
                    } else {
                        // Returning true consumes the key, so the text field does not also use the
                        // arrows or Enter. The handler reads resaltado through the state delegate,
                        // so it always sees the current highlight even though the lambda is
                        // remembered.
                        when (evento.key) {
                            Key.DirectionDown -> {
                                // Clamped to the last row. Example: with 4 items, 3 + 1 = 4
                                // becomes 3. For an empty list lastIndex is -1, and
                                // coerceAtLeast(0) keeps the highlight at 0.
                                resaltado = (resaltado + 1).coerceAtMost(items.lastIndex.coerceAtLeast(0))
                                true
                            }
                            Key.DirectionUp -> {
                                // Stops at the first row, so pressing up at 0 stays at 0.
                                resaltado = (resaltado - 1).coerceAtLeast(0)
                                true
                            }
                            // Selects the highlighted item when one exists. On an empty list
                            // getOrNull yields null, so Enter returns false and is not consumed.
                            Key.Enter -> items.getOrNull(resaltado)?.let { onSelect(it); true } ?: false
                            else -> false
                        }
                    }
                }
            }
            // onPreviewKeyEvent sees keys before the field does, so arrows and Enter go to onTecla
            // while ordinary typing still reaches onQueryChange.
            AppTextField(
                value = query,
                onValueChange = onQueryChange,
                placeholder = "Nombre, código interno o código de barras…",
                leadingIcon = { AppIcon(icon = AppIcons.search, contentDescription = null) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceSmall)
                    .focusRequester(focoBusqueda)
                    .onPreviewKeyEvent(onTecla),
            )
            // Precedence is loading, then "no changes", then a positive count, else an empty
            // label. Example: syncCount 1 reads "1 producto actualizado", and 3 reads "3 productos
            // actualizados". syncCount 0 with both flags false shows nothing.
            val estado = when {
                isLoading -> "Actualizando productos..."
                syncActualizado -> "Sin cambios, todo sincronizado"
                syncCount > 0 -> "$syncCount producto${if (syncCount == 1) "" else "s"} actualizado${if (syncCount == 1) "" else "s"}"
                else -> ""
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.dialogContentPadding, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Counts the items as received, so after filtering it shows the number of matches
                // rather than the full catalogue.
                AppText(
                    text = "${items.size} producto${if (items.size == 1) "" else "s"}",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                )
                AppText(text = estado, style = ty.labelSmall, color = cs.primary)
            }
            if (isLoading) AppLinearProgressIndicator(Modifier.fillMaxWidth())

            // weight(1f) gives the list the height left after the header, search field and status
            // rows. This works because both callers of cuerpo bound the Column's height.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                if (items.isEmpty()) {
                    Column(
                        Modifier
                            .align(Alignment.Center)
                            .padding(Dimens.dialogContentPadding),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    ) {
                        AppIcon(
                            icon = AppIcons.search,
                            tint = cs.onSurfaceVariant.copy(alpha = 0.4f),
                            modifier = Modifier.size(40.dp),
                            contentDescription = null,
                        )
                        // A blank query means the list is empty with no filter applied, so it
                        // reports that nothing is synced. Otherwise it echoes the query that
                        // matched nothing.
                        AppText(
                            text = if (query.isBlank()) "No hay productos sincronizados"
                            else "Sin resultados para \"$query\"",
                            style = ty.bodyLarge,
                            color = cs.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                        )
                    }
                } else {
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // Rows are keyed by producto.id, so they keep identity as the filter
                        // changes; LazyColumn rejects duplicate keys. enfocada compares the index
                        // with the keyboard highlight, while elegida compares the id with
                        // selectedId, so the two marks can sit on different rows.
                        itemsIndexed(items, key = { _, p -> p.producto.id }) { index, item ->
                            FilaProducto(
                                item = item,
                                enfocada = index == resaltado,
                                elegida = item.producto.id == selectedId,
                                onClick = { onSelect(item) },
                            )
                        }
                    }
                }
            }

            AppSelectorPie(false, onDismiss, {}, false)
        }
    }

    // The modifier parameter only reaches the layout in embedded mode, where the body fills it.
    if (embebido) {
        cuerpo(modifier.fillMaxSize())
    } else {
        // In the dialog the body grows to fillMaxHeight but never beyond dialogMaxHeight, which
        // gives the weighted list area a bounded height.
        AppDialog(
            onDismissRequest = onDismiss,
            maxWidth = Dimens.largeDialogWidth,
        ) { cuerpo(Modifier.heightIn(max = Dimens.dialogMaxHeight).fillMaxHeight()) }
    }
}

/** Una fila del resultado: imagen, datos del producto y atributos de un vistazo. */
@Composable
private fun FilaProducto(
    item: ProductoConPresentacionesLocal,
    enfocada: Boolean,
    elegida: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val p = item.producto
    // Prefers the barcode of a principal presentation, then any presentation that has one, else
    // null. Example: a non-principal "A" and a principal "B" give "B", while no barcodes at all
    // hide the barcode text.
    val codigoBarras = item.presentaciones
        .firstOrNull { it.esPrincipal && it.codigoBarras != null }?.codigoBarras
        ?: item.presentaciones.firstOrNull { it.codigoBarras != null }?.codigoBarras

    // clickable comes before padding, so the whole padded row, including its margins, responds to
    // clicks and shows the selector styling.
    Row(
        Modifier
            .fillMaxWidth()
            .filaSelector(enfocada, elegida)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppImagenRemota(
            url = p.urlImagenThumb,
            variante = VarianteImagen.THUMB,
            contentDescription = null,
            modifier = Modifier
                .size(48.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.secondaryContainer),
        ) {
            // Content handed to AppImagenRemota: the name's first letter in upper case, or "?"
            // when the name is empty.
            AppText(
                text = p.nombre.firstOrNull()?.toString()?.uppercase() ?: "?",
                style = ty.titleMedium,
                color = cs.onSecondaryContainer,
                fontWeight = FontWeight.Bold,
            )
        }

        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(
                text = p.nombre,
                style = ty.titleSmall,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Códigos
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText(text = p.codigoInterno, style = ty.bodySmall, color = cs.onSurfaceVariant, maxLines = 1)
                if (codigoBarras != null) {
                    AppText(text = codigoBarras, style = ty.bodySmall, color = cs.onSurfaceVariant.copy(alpha = 0.75f), maxLines = 1)
                }
            }
            // Atributos
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                // The cost goes through aMoneda, so it is rounded to cents before it is formatted.
                AppText(text = "Costo " + p.precioCostoReferencia.aMoneda(), style = ty.labelMedium, color = cs.primary, fontWeight = FontWeight.Bold)
                // The stock number appears only for stock-controlled products. Otherwise the icon
                // is dimmed and has no text.
                EstadoIcono(AppIcons.inventory2, p.controlaStock, cs.primary, if (p.controlaStock) existencia(p) else null, "Maneja stock")
                // The expiry indicator never carries text, only the active or dimmed colour.
                EstadoIcono(AppIcons.eventBusy, p.requiereVencimiento, cs.tertiary, null, "Requiere vencimiento")
            }
        }

        // The check mark marks the product matching selectedId, independent of the keyboard
        // highlight.
        if (elegida) AppIcon(icon = AppIcons.check, tint = cs.primary, contentDescription = null, modifier = Modifier.size(20.dp))
    }
}

/** Indicador compacto de un atributo: activo (color) o inactivo (atenuado). */
@Composable
private fun EstadoIcono(
    icon: ImageVector,
    activo: Boolean,
    colorActivo: Color,
    texto: String?,
    descripcion: String,
) {
    val cs = AppTheme.colorScheme
    // Inactive attributes use onSurfaceVariant at 35% alpha, and the optional text shares the
    // icon's colour.
    val color = if (activo) colorActivo else cs.onSurfaceVariant.copy(alpha = 0.35f)
    AppTooltip(descripcion) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
            AppIcon(icon = icon, tint = color, modifier = Modifier.size(14.dp), contentDescription = descripcion)
            // Text is shown only when given, as it is for the stock count.
            if (texto != null) AppText(text = texto, style = AppTheme.typography.labelSmall, color = color, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Texto de existencia compacto. */
private fun existencia(p: ProductoLocal): String = p.stockActual.roundToLong().toString()

/** Formatea el monto como moneda, redondeado a centavos. */
private fun Double.aMoneda(): String {
    // Rounds to whole cents as a Long before any formatting. roundToLong rounds halves upward.
    // Example: 4.25 gives 425, and 0.125 gives 12.5, which becomes 13.
    val centavos = (this * 100).roundToLong()
    // The sign is split off because Long division keeps it on both parts. Example: -50 / 100 is 0
    // and -50 % 100 is -50, which would lose the minus on the whole part.
    val abs = if (centavos < 0) -centavos else centavos
    // Builds "[-]whole.cc" from integer parts, padding the cents to two digits. Example: -105
    // gives "-1.05", and 700 gives "7.00".
    return formatCurrencyWithSymbol(Decimal("${if (centavos < 0) "-" else ""}${abs / 100}.${(abs % 100).toString().padStart(2, '0')}"))
}

// -------------------- Preview --------------------

private fun productoEjemplo(id: Long, nombre: String, stock: Double, controla: Boolean = true) =
    ProductoConPresentacionesLocal(
        producto = ProductoLocal(
            id = id, codigoInterno = "P-00$id", nombre = nombre, nombreFacturacion = nombre, descripcion = null,
            etiquetas = null, controlaStock = controla, requiereVencimiento = id % 2 == 0L,
            stockActual = stock, stockMinimo = 0.0, nivelReposicion = 0.0, precioCostoReferencia = 4.25,
            nombreImagen = null, urlImagenFull = null, urlImagenThumb = null, estado = true,
            fechaRegistro = "2026-01-01", diasNuevo = 0, fechaUltimaModificacion = null,
            categoriaNombre = "Bebidas", departamentoNombre = "Abarrotes", unidadMedidaNombre = "Unidad",
            unidadMedidaAbreviatura = "u", marcaNombre = null, notaInterna = null, tipoProducto = "SIMPLE",
            precioAbierto = false, ventaBloqueada = false, ventaBloqueadaMotivo = null,
        ),
        presentaciones = emptyList(),
    )

/**
 * A fixed 640×640 canvas rendering the picker in dialog mode with sample data.
 */
@Preview(name = "Selector de producto", widthDp = 640, heightDp = 640)
@Composable
private fun ProductoSelectorCompraPreview() {
    // The samples cover a counted stock, zero stock, and a product without stock control.
    // productoEjemplo marks even ids as requiring expiry, so items 2 and 4 show that icon active.
    // With no selectedId, the highlight starts at row 0 and no check mark appears.
    val items = listOf(
        productoEjemplo(1, "Coca-Cola 355 ml", 48.0),
        productoEjemplo(2, "Aceite 1 L", 0.0, controla = true),
        productoEjemplo(3, "Servicio técnico", 0.0, controla = false),
        productoEjemplo(4, "Galleta wafer surtida", 12.0),
    )
    TiendaAppSaaSTheme {
        ProductoSelectorCompra(
            items = items,
            query = "",
            onQueryChange = {},
            onSelect = {},
            onDismiss = {},
        )
    }
}
