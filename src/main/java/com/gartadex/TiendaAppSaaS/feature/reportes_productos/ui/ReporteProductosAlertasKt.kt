/*
 * Renders Compose UI for product-report alerts and sales: the alert detail modal with a nested
 * cost-correction dialog, a collapsible below-cost sales row, lazy-list cards for suspicious
 * reference costs, a sale-detail bottom sheet, a card with a PDF button and a PDF notice dialog.
 * Data flows one way: composables read ReporteProductosUiState, CorregirCostoDialogState or domain
 * items, and send user actions back through the ReporteProductosActions lambdas or callback
 * parameters. Nothing in AlertaDetalleDialog shows until state.alertaAbierta is set. The
 * correction dialog is composed after the main modal, and only while state.corregirCosto is
 * non-null.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

// Kept out of the build: the second copy of ReporteProductosAlertas.kt's top-level code (the same
// class, ReporteProductosAlertasKt), from another version (a stock-alert dialog over fields the
// ReporteProductosUiState lacks). Its pieces that fit (AlertaDetalleDialogContent, TablaPresentaciones,
// FilaDesplegable, the date helpers) were moved into ReporteProductosAlertas.kt.

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoProducto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import org.jetbrains.compose.resources.stringResource

/**
 * Used as the height of the product photo in the alert modal. The width comes from fillMaxWidth,
 * so the photo spans the dialog as a strip of this fixed height.
 */
private val FOTO_ALERTA_LADO = 88.dp

// Pesos de las columnas de la tabla de presentaciones.
private val COLUMNAS_PRESENTACION = listOf(2.2f, 1.3f, 1.0f, 1.0f, 1.4f, 1.2f)


/** Singular/plural sin i18n: "1 producto" / "2 productos". */
private fun plural(n: Int, uno: String, varios: String): String = if (n == 1) "1 $uno" else "$n $varios"

// --- Modal detalle de alerta ------------------------------------------------

/**
 * Modal de detalle de la alerta abierta; no muestra nada si no hay ninguna.
 * Si hay una corrección de costo en curso, muestra además su modal.
 */
@Composable
fun AlertaDetalleDialog(state: ReporteProductosUiState, actions: ReporteProductosActions) {
    // The early return skips the rest of the function, including the cost-correction block at the
    // end. So no correction dialog can appear unless an alert is open as well.
    val tipo = state.alertaAbierta ?: return
    val cs = AppTheme.colorScheme
    // The click lambda captures tipo, so the download always targets the alert type open when the
    // dialog was composed. Passing tipo also lets the button tell its own export apart from
    // others.
    val pdf = BotonPdf(
        state.exportandoPdf,
        tipo,
        { actions.descargarPdf(tipo) },
    )
    // Dismissing the modal (scrim, back or Esc, as AppDialog allows) only calls
    // actions.cerrarAlerta. Closing relies on that action clearing state.alertaAbierta, which
    // makes the early return fire on the next recomposition.
    AppDialog(
        onDismiss = actions.cerrarAlerta,
        widthHint = Dimens.reportDetailDialogWidth,
    ) {
        // Cuerpo del modal, con ancho mínimo y desplazable en vertical.
        Column(
            modifier = Modifier.widthIn(min = 400.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.paddingMedium),
        ) {
            Text(
                text = stringResource(tipo.titulo),
                style = MaterialTheme.typography.headlineSmall,
                color = cs.onBackground,
                fontWeight = FontWeight.W500,
            )
            // Short local names for the two spacing steps used throughout the body.
            val sm = Dimens.paddingSmall
            val md = Dimens.paddingMedium

            // Producto + su código (SKU) y categoría en una línea.
            Text(state.alertaProducto, style = MaterialTheme.typography.bodyLarge, color = cs.onBackground)
            Text(
                buildString {
                    // The separator is appended only when a code exists. So "A12" with category
                    // "Bebidas" gives "A12  ·  Bebidas", while an empty code gives just "Bebidas"
                    // with no dangling dot.
                    if (state.alertaCodigo.isNotEmpty()) { append(state.alertaCodigo); append("  ·  ") }
                    append(state.alertaCategoria)
                },
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant,
            )

            Spacer(Modifier.height(sm))

            // Stock actual + re-stock sugerido.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(md),
            ) {
                // Both chips format their values with formatCantidad. Only the color differs:
                // onSurface for the current stock, primary for the suggested restock.
                DetalleStockChip(
                    label = stringResource(Res.string.reporte_productos_alerta_stock_actual_label),
                    value = state.alertaStockActual.formatCantidad(),
                    color = cs.onSurface,
                )
                DetalleStockChip(
                    label = stringResource(Res.string.reporte_productos_alerta_restock_sugerido_label),
                    value = state.alertaRestockSugerido.formatCantidad(),
                    color = cs.primary,
                )
            }

            // Último abastecimiento: cantidad + fecha + proveedor.
            state.alertaUltimoAbastecimiento?.let { r ->
                val cantReb = r.cantidadRebajada
                // When alertaUltimoAbastecimiento is null the whole block is skipped, so no
                // restock line appears at all.
                val fecha = r.fechaInicio.corta()
                // The suffix carries its own leading space and collapses to an empty string when
                // there is no provider. That lets it be appended unconditionally to either message
                // below.
                val proveedorSuf = r.nombreProveedor?.let { p -> " " + stringResource(Res.string.reporte_productos_alerta_de_proveedor, p) }.orEmpty()
                // With a known rebated quantity the message includes the amount and the date.
                // Otherwise only the date is shown. Both forms get the same provider suffix.
                val detalle = if (cantReb != null) {
                    stringResource(Res.string.reporte_productos_alerta_ultimo_abastecimiento_qty, cantReb.formatCantidad(), fecha) + proveedorSuf
                } else {
                    stringResource(Res.string.reporte_productos_alerta_ultimo_abastecimiento, fecha) + proveedorSuf
                }
                Text(
                    text = detalle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant,
                )
            }

            Spacer(Modifier.height(sm))

            // Qué significa esta alerta, según su tipo.
            val esCosto = tipo == AlertaProducto.COSTO
            AppCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(Dimens.paddingMediumLarge)) {
                    Text(
                        text = if (esCosto) {
                            stringResource(Res.string.reporte_alerta_costo_desc)
                        } else {
                            stringResource(Res.string.reporte_alerta_neceso_desc)
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        color = cs.onSurface,
                    )
                    if (esCosto) {
                        // Acceso a la corrección del costo.
                        Spacer(Modifier.height(sm))
                        // The button only calls actions.abrirCorregirCosto. The correction dialog
                        // appears later, in the block at the end of this function, once that
                        // action sets state.corregirCosto.
                        TextButton(onClick = actions.abrirCorregirCosto) {
                            Icon(
                                imageVector = Icons.Outlined.Edit,
                                contentDescription = null, // el texto del botón ya lo describe
                                tint = cs.primary,
                                modifier = Modifier.size(18.dp),
                            )
                            Spacer(Modifier.width(Dimens.paddingExtraSmall))
                            Text(
                                text = stringResource(Res.string.reporte_alerta_corregir_costo),
                                color = cs.primary,
                            )
                        }
                    }
                }
            }

            // Foto del producto, si la tiene.
            if (state.productoFotoPath != null) {
                // The photo is clipped to rounded corners and uses the product name as its
                // accessibility description. With no path, nothing takes its place and the spacing
                // simply closes up.
                RemoteImage(
                    path = state.productoFotoPath,
                    contentDescription = state.alertaProducto,
                    modifier = Modifier.fillMaxWidth().height(FOTO_ALERTA_LADO).clip(RoundedCornerShape(Dimens.radiusSmall)),
                )
            }

            Spacer(Modifier.height(sm))

            // Datos del producto; el costo se muestra enmascarado (***).
            val estiloEtiqueta = MaterialTheme.typography.labelMedium
            val estiloValor = MaterialTheme.typography.bodyLarge
            Text(stringResource(Res.string.reporte_stock_products_sec), style = MaterialTheme.typography.titleMedium, color = cs.onSurface)
            // En alerta de costo los umbrales también se enmascaran.
            val umbralesMascarados = tipo == AlertaProducto.COSTO
            // The five fields each have weight 1 and the trailing spacer has weight 2, for a total
            // of 7. Each field gets 1/7 of the row width, so the fields fill the left 5/7 of the
            // row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DetalleUnaCaracteristica(
                    label = stringResource(Res.string.reporte_stock_col_no),
                    value = "***",
                    labelStyle = estiloEtiqueta,
                    valueStyle = estiloValor,
                    modifier = Modifier.weight(1f),
                )
                DetalleUnaCaracteristica(
                    label = stringResource(Res.string.reporte_alerta_product_sku),
                    value = state.alertaCodigo,
                    labelStyle = estiloEtiqueta,
                    valueStyle = estiloValor,
                    modifier = Modifier.weight(1f),
                )
                DetalleUnaCaracteristica(
                    label = stringResource(Res.string.reporte_alerta_product_cost),
                    value = "***",
                    labelStyle = estiloEtiqueta,
                    valueStyle = estiloValor,
                    modifier = Modifier.weight(1f),
                )
                DetalleUnaCaracteristica(
                    label = stringResource(Res.string.reporte_stock_col_stock_min),
                    value = if (umbralesMascarados) "***" else state.alertaStockMin.formatCantidad(),
                    labelStyle = estiloEtiqueta,
                    valueStyle = estiloValor,
                    modifier = Modifier.weight(1f),
                )
                DetalleUnaCaracteristica(
                    label = stringResource(Res.string.reporte_stock_col_stock_max),
                    value = if (umbralesMascarados) "***" else state.alertaStockMax.formatCantidad(),
                    labelStyle = estiloEtiqueta,
                    valueStyle = estiloValor,
                    modifier = Modifier.weight(1f),
                )
                // Relleno a la derecha para dejar los campos a la izquierda.
                Spacer(Modifier.weight(2f))
            }

            Spacer(Modifier.height(sm))

            // Último movimiento: tabla de una sola fila.
            Text(stringResource(Res.string.reporte_alerta_ultimo_movimiento), style = MaterialTheme.typography.titleMedium, color = cs.onSurface)
            // The paged table is reused as a one-row view: page 0, page size 1, and a total of 1
            // or 0 depending on whether a last restock exists. The navigation flags are false and
            // the paging callbacks do nothing, so it cannot page. Only the detail click reaches a
            // real action.
            AbastecimientosTabla(
                filtroTemporal = state.filtro,
                filas = listOfNotNull(state.alertaUltimoAbastecimiento),
                estaCargando = state.estaCargando,
                page = 0,
                pageSize = 1,
                total = if (state.alertaUltimoAbastecimiento != null) 1 else 0,
                estaSiguientePrincipal = false,
                estaAnterior = false,
                onPageChange = { },
                onPageSizeChange = { },
                onSiguiente = { },
                onAnterior = { },
                onVerDetalle = actions.abrirMovimiento,
            )

            // Descarga en PDF de la alerta.
            DescargarPdfBoton(pdf)
        }
    }

    // Modal secundario: corregir costo.
    state.corregirCosto?.let { corregir ->
        CorregirCostoDialog(
            state = corregir,
            onConfirmar = actions.confirmarCorregirCosto,
            onDismiss = actions.cerrarCorregirCosto,
        )
    }
}

/** Modal para corregir el costo de un producto; no se cierra mientras se envía. */
@Composable
private fun CorregirCostoDialog(
    state: CorregirCostoDialogState,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // All three dismissal paths are gated on isSubmitting: the callback itself, scrim taps and the
    // Esc key. The dialog therefore stays open until the submission finishes.
    AppDialog(
        onDismiss = { if (!state.isSubmitting) onDismiss() },
        scrimDismissEnabled = !state.isSubmitting,
        escDismissEnabled = !state.isSubmitting,
    ) {
        Text(
            text = stringResource(Res.string.alerta_costo_dialog_title),
            style = MaterialTheme.typography.headlineSmall,
            color = cs.onBackground,
            fontWeight = FontWeight.W500,
        )
        Spacer(Modifier.height(Dimens.paddingSmall))
        Text(
            text = stringResource(Res.string.alerta_costo_dialog_subtitle, state.nombreProducto),
            style = MaterialTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant,
        )
        Spacer(Modifier.height(Dimens.paddingMedium))
        // Keystrokes are dropped while submitting, so the value being sent cannot change
        // underneath the request. The error text comes from the state, which owns validation.
        AppTextField(
            value = state.form.nuevoCosto,
            onValueChange = { if (!state.isSubmitting) state.updateNuevoCosto(it) },
            label = stringResource(Res.string.alerta_costo_dialog_nuevo_costo_label),
            keyboardType = KeyboardType.Number,
            decimalInput = true,
            error = state.nuevoCostoError,
        )
        Spacer(Modifier.height(Dimens.paddingMedium))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            // Cancel follows the same rule as the dismiss paths and is disabled during submission.
            AppTextButton("Cancelar", enabled = !state.isSubmitting, onClick = onDismiss)
            Spacer(Modifier.width(Dimens.paddingSmall))
            // onConfirmar receives no value. The typed cost lives in state.form.nuevoCosto, and
            // the button's availability is decided entirely by state.isConfirmEnabled.
            AppPrimaryButton(
                "Guardar",
                enabled = state.isConfirmEnabled,
                isLoading = state.isSubmitting,
                onClick = onConfirmar,
            )
        }
    }
}

/**
 * Etiqueta+valor para el cuerpo del modal de alerta: etiqueta en
 * `onSurfaceVariant` y valor en `onSurface`, con los estilos recibidos.
 */
@Composable
private fun DetalleUnaCaracteristica(
    label: String,
    value: String,
    labelStyle: androidx.compose.ui.text.TextStyle,
    valueStyle: androidx.compose.ui.text.TextStyle,
    modifier: Modifier = Modifier,
) {
    // Each field keeps an end padding so neighbouring columns don't touch.
    val cs = AppTheme.colorScheme
    Column(modifier = modifier.padding(end = Dimens.paddingSmall)) {
        // Single line with an ellipsis, so long labels and values truncate inside their 1/7-wide
        // column instead of wrapping and making the row uneven.
        Text(label, style = labelStyle, color = cs.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(value, style = valueStyle, color = cs.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Etiqueta + valor de stock (stock actual / re-stock sugerido) del modal de alerta. */
@Composable
private fun DetalleStockChip(label: String, value: String, color: Color) {
    // The label and value are centered over each other. Only the value takes the caller's color;
    // the label always uses onSurfaceVariant.
    val cs = AppTheme.colorScheme
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.titleLarge, color = color, fontWeight = FontWeight.W600)
    }
}

/** Botón de descarga PDF; deshabilitado mientras se exporta algún PDF. */
@Composable
private fun DescargarPdfBoton(pdf: BotonPdf) {
    // exportandoPdf is non-null while any export runs. The button is disabled during every export,
    // not just this alert's own.
    AppTonalButton(
        onClick = pdf.onClick,
        enabled = pdf.exportandoPdf == null,
    ) {
        // The spinner appears only when the running export matches this button's alert. If a
        // different export is running, the button shows "PDF" but stays disabled.
        if (pdf.exportandoPdf == pdf.alerta) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Text("PDF")
        }
    }
}


/**
 * Upper bound on the sale lines listed inside an expanded below-cost row.
 */
private const val MAX_VENTAS_DETALLE = 5

/**
 * Arrow prefixes placed before the margin amount, chosen by its sign.
 */
private const val ASC_ACCION = "↑"

private const val DESC_ACCION = "↓"

/**
 * Padding inside the loss pill in the row header.
 */
private val PILL_HPAD = 6.dp

private val PILL_VPAD = 2.dp


/**
 * Shows a trailing count of unlisted sales, or nothing when every sale fits.
 */
@Composable
private fun VentasRestantes(lineas: Int, mostradas: Int) {
    // For example, lineas 8 with mostradas 5 gives "y 3 ventas más", and 6 gives "y 1 venta más".
    // With 5 or fewer the result is zero or negative and nothing is drawn.
    val restantes = lineas - mostradas
    if (restantes > 0) {
        AppText(
            text = if (restantes == 1) "y 1 venta más" else "y $restantes ventas más",
            modifier = Modifier.padding(start = 10.dp, top = 2.dp),
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
    }
}

/**
 * The header shows the product name and a pill with the total lost margin; the expandable detail
 * lists its sales. abierto and the nullable onClick are passed straight to FilaDesplegable, so the
 * caller owns the open state.
 */
@Composable
private fun BajoCostoFila(prod: VentaBajoCostoProducto, abierto: Boolean, onClick: (() -> Unit)?) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    FilaDesplegable(
        abierto = abierto,
        descripcion = "ventas",
        onClick = onClick,
        cabecera = {
            Column(modifier = Modifier.weight(1f)) {
                AppText(prod.nombreProducto, color = cs.onBackground, style = ty.bodyMedium.merge(TextStyle(fontWeight = FontWeight.SemiBold)))
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(modifier = Modifier.clip(AppTheme.shapes.pill).background(cs.error).padding(horizontal = PILL_HPAD, vertical = PILL_VPAD)) {
                    // The pill uses the error color as background, with onError text for contrast.
                    AppText(Money.format(prod.margenTotalPerdido), color = cs.onError, style = ty.labelMedium.merge(TextStyle(fontWeight = FontWeight.SemiBold)))
                }
                Spacer(modifier = Modifier.height(2.dp))
                AppText("a pérdida", color = cs.error, style = ty.labelSmall.merge(TextStyle(fontWeight = FontWeight.Medium)))
            }
        },
        detalle = {
            Column(
                modifier = Modifier.padding(start = 10.dp, top = 4.dp, bottom = 2.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // take lists at most five sales, and fewer when the list is shorter.
                prod.ventas.take(MAX_VENTAS_DETALLE).forEach { v ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        AppIcon(imageVector = AppIcons.receipt, contentDescription = "Venta", tint = AppTheme.colorScheme.onSurfaceVariant)
                        AppText("x${v.cantidad}", color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.labelSmall.merge(TextStyle(fontWeight = FontWeight.Medium)))
                        AppText("→ ${Money.format(v.precioVenta)}", color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelSmall)
                        // A negative margin shows the down arrow and its absolute value: -3.5
                        // becomes "↓" followed by Money.format(3.5). Zero or a positive margin
                        // shows the up arrow. The text is error-colored in both cases.
                        AppText("Margen: ${if (v.margenLinea < 0) DESC_ACCION else ASC_ACCION} ${Money.format(v.margenLinea.abs())}", color = AppTheme.colorScheme.error, style = AppTheme.typography.labelSmall.merge(TextStyle(fontWeight = FontWeight.SemiBold)))
                    }
                }
                // The remainder is computed from prod.cantidadVentas minus the constant 5, not
                // from the size of prod.ventas. With cantidadVentas 7 it reads "y 2 ventas más".
                VentasRestantes(prod.cantidadVentas, MAX_VENTAS_DETALLE)
            }
        },
    )
}


// List content of the suspicious-cost detail: one card per item, keyed per item.
private fun LazyListScope.costoSospechosoDetalleItems(
    data: CostoReferenciaSospechoso,
    puedeCorregir: Boolean,
    onCorregir: (CostoReferenciaSospechosoItem) -> Unit,
    abiertos: MutableState<Boolean>
) {
    // Keys come from costoSospechosoDetalleKey, so item state follows the item when the list
    // changes. Keys must be unique within the list, or the lazy list throws when they collide.
    items(
        items = data.items,
        key = ::costoSospechosoDetalleKey
    ) { item ->
        SectionCard {
            Text(item.nombreProducto, fontWeight = FontWeight.Bold, maxLines = 3, overflow = TextOverflow.Ellipsis)
            // Underscores in the severity code are shown as spaces.
            Text("${item.nombreProveedor} | ${item.severidad.replace('_', ' ')}", fontSize = 12.sp, color = Color(0xFF667085), maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(8.dp))
            InfoLine("Costo base", "S/ ${formatearCostoSospechoso(item.costoBase)}")
            // Shows the detected variant cost next to its variation formatted as a percentage.
            InfoLine("Ultimo detectado", "S/ ${formatearCostoSospechoso(item.costoVariante)} (${formatearCostoSospechosoPorcentaje(item.variacion)})")
            InfoLine("Ref. proveedor", formatearCostoSospechosoFecha(item.fechaCosto))
            InfoLine("Ref. cliente", formatearCostoSospechosoFecha(item.fechaVenta))
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the exact string "CRITICA" gives "POSIBLE ERROR". Any other severity,
                // including other letter case, gives "REVISAR".
                Etiqueta(if (item.severidad == "CRITICA") "POSIBLE ERROR" else "REVISAR", Color(0xFFFFE4E6))
                Etiqueta("Mediana Lista", Color(0xFFDBEAFE))
                // When correction is allowed, the weighted spacer pushes the "Corregir" button to
                // the row's end. The callback receives the whole item.
                if (puedeCorregir) {
                    Spacer(modifier = Modifier.weight(1f))
                    Button(onClick = { onCorregir(item) }) { Text("Corregir") }
                } else {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        "Solo el administrador puede corregir costos sospechosos.",
                        fontSize = 12.sp,
                        color = Color(0xFF667085),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReporteVentaDetalleSheet(
    detalle: ReporteVentaDetalle?,
    onDismiss: () -> Unit
) {
    // A null detail renders nothing, so the sheet's visibility is controlled by passing or
    // clearing the value.
    detalle ?: return

    // The pattern uses the device default locale and a 12-hour clock with an AM/PM marker.
    // java.util.Date reads the stored number as milliseconds since the epoch.
    val sdf = java.text.SimpleDateFormat("dd/MM/yyyy hh:mm a", java.util.Locale.getDefault())

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "${detalle.comprobante} #${detalle.venta.secuencia}",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = sdf.format(java.util.Date(detalle.venta.fecha)),
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray
            )
            Text(
                text = detalle.venta.metodoPago.orEmpty(),
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray
            )

            Spacer(modifier = Modifier.height(8.dp))
            HorizontalDivider()

            // The client block shows only when a client exists and esReal() returns true.
            // AnimatedVisibility animates it in or out when that result changes.
            AnimatedVisibility(visible = detalle.cliente?.esReal() == true) {
                Column {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("CLIENTE", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall, color = Color.Gray)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(detalle.cliente?.nombre.orEmpty(), style = MaterialTheme.typography.bodySmall)
                    
                    // A blank or missing document or address is left out instead of printing an
                    // empty line.
                    detalle.cliente?.documento?.takeIf { it.isNotBlank() }?.let { doc ->
                        Text("DOC: $doc", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                    }
                    
                    detalle.cliente?.direccion?.takeIf { it.isNotBlank() }?.let { dir ->
                        Text(dir, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))
            Text("DETALLE", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall, color = Color.Gray)
            Spacer(modifier = Modifier.height(4.dp))

            // Each line shows quantity and name on the left and its subtotal on the right. An
            // optional observation appears below it in italics.
            detalle.lineas.forEach { linea ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = "${linea.cantidad}x  ${linea.nombre}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Text(
                        text = Formatters.soles(linea.subtotal),
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
                linea.observacion?.let { obs ->
                    Text(
                        text = obs,
                        style = MaterialTheme.typography.labelSmall,
                        color = Gold,
                        fontStyle = FontStyle.Italic,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))
            HorizontalDivider()
            Spacer(modifier = Modifier.height(8.dp))

            // Relative column weights give MONTO half the width of CONCEPTO, so concepts get two
            // thirds of the row.
            Table(columns = listOf(TableColumn("CONCEPTO"), TableColumn("MONTO", weight = 0.5f))) {
                
                // The taxable base is total minus tax, shown only when positive. For total 118 and
                // impuesto 18, the rows read Op. Gravada 100, I.G.V. 18 and TOTAL 118.
                if (detalle.venta.total > detalle.venta.impuesto) {
                    TableRow("Op. Gravada", Formatters.soles(detalle.venta.total - detalle.venta.impuesto))
                }
                // Zero tax hides the I.G.V. row. TOTAL is always printed, in bold.
                if (detalle.venta.impuesto > 0) {
                    TableRow("I.G.V.", Formatters.soles(detalle.venta.impuesto))
                }
                TableRow("TOTAL", Formatters.soles(detalle.venta.total), bold = true)
            }

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Stacks a PDF button over the card's bottom-end corner. The Box lets both share the same area.
 */
@Composable
private fun ReporteCard(
    fabTooltip: String,
    onFabClick: () -> Unit,
    content: @Composable () -> Unit
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        AppCard {
            Column(modifier = Modifier.padding(16.dp), content = { content() })
        }
        // Declared after the card, so it draws on top of it. The negative offset pulls it 12 dp in
        // from the corner.
        FabTooltip(
            tooltip = fabTooltip,
            icon = Icons.Outlined.PictureAsPdf,
            onClick = onFabClick,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(x = (-12).dp, y = (-12).dp)
        )
    }
}

/**
 * A ready notice shows the title carried by the notice. An error always uses the fixed title
 * "Error" with the notice's text.
 */
@Composable
private fun AvisoPdfDialog(aviso: AvisoPdf, onDismiss: () -> Unit) {
    when (aviso) {
        is AvisoPdf.Listo -> TipDialog(onDismiss = onDismiss, title = aviso.titulo, body = aviso.texto)
        is AvisoPdf.Error -> TipDialog(onDismiss = onDismiss, title = "Error", body = aviso.texto)
    }
}

