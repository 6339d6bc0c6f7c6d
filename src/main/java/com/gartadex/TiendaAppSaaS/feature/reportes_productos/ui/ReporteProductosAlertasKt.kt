package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import org.jetbrains.compose.resources.stringResource

/**
 * Used only as the photo height; the width fills the dialog.
 */
private val FOTO_ALERTA_LADO = 88.dp

/** Pesos de las columnas de presentación. */
private val COLUMNAS_PRESENTACION = listOf(2f, 1.4f, 1.2f, 1.2f, 1.1f, 1.4f)

// --- Formato de presentación ------------------------------------------------

/** Rellena un entero con cero a la izquierda hasta 2 dígitos. */
private fun dosDigitos(n: Int): String = n.toString().padStart(2, '0')

/** "dd/MM/aaaa": formato de fecha corto. */
private fun LocalDate.corta(): String = "${dosDigitos(day)}/${dosDigitos(month.ordinal + 1)}/$year"

/** Fecha corta ("dd/MM/aaaa") de un [LocalDateTime]. */
private fun LocalDateTime.corta(): String = date.corta()

/** Singular/plural sin i18n: "1 producto" / "2 productos". */
private fun plural(n: Int, uno: String, varios: String): String = if (n == 1) "1 $uno" else "$n $varios"
// --- Modal detalle de alerta ------------------------------------------------

/**
 * Modal de detalle de la alerta abierta; no muestra nada si no hay ninguna.
 * Si hay una corrección de costo en curso, muestra además su modal.
 */
@Composable
fun AlertaDetalleDialog(state: ReporteProductosUiState, actions: ReporteProductosActions) {
    // With no open alert the whole function returns here, so the cost-correction dialog further
    // down is skipped as well. It can only appear on top of an open alert detail.
    val tipo = state.alertaAbierta ?: return
    val cs = AppTheme.colorScheme
    // The click captures the alert type that is open now, so the download always asks for the PDF
    // of this alert.
    val pdf = BotonPdf(
        state.exportandoPdf,
        tipo,
        { actions.descargarPdf(tipo) },
    )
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
            val sm = Dimens.paddingSmall
            val md = Dimens.paddingMedium

            // Producto + su código (SKU) y categoría en una línea.
            Text(state.alertaProducto, style = MaterialTheme.typography.bodyLarge, color = cs.onBackground)
            Text(
                buildString {
                    // The "  ·  " separator is added only with a non-empty code. Without one, the
                    // line holds just the category.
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
                DetalleStockChip(
                    label = stringResource(Res.string.reporte_productos_alerta_stock_actual_label),
                    value = state.alertaStockActual.formatCantidad(),
                    color = cs.onSurface,
                )
                // Suggested restock is shown in the primary colour to set it apart from the
                // current stock.
                DetalleStockChip(
                    label = stringResource(Res.string.reporte_productos_alerta_restock_sugerido_label),
                    value = state.alertaRestockSugerido.formatCantidad(),
                    color = cs.primary,
                )
            }

            // Último abastecimiento: cantidad + fecha + proveedor.
            state.alertaUltimoAbastecimiento?.let { r ->
                val cantReb = r.cantidadRebajada
                // The date is shown as dd/MM/yyyy. Day and month are padded to two digits, and the
                // month is ordinal + 1 because ordinals start at 0.
                val fecha = r.fechaInicio.corta()
                // An empty suffix when there is no supplier name. Otherwise it starts with a space
                // so it can be appended right after the date text.
                val proveedorSuf = r.nombreProveedor?.let { p -> " " + stringResource(Res.string.reporte_productos_alerta_de_proveedor, p) }.orEmpty()
                // With a known quantity the string resource takes the quantity and the date.
                // Without one it takes only the date. Both get the same supplier suffix.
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
                    // Only two descriptions exist: COSTO gets its own text, and every other alert
                    // type shares the restock one.
                    Text(
                        text = if (esCosto) {
                            stringResource(Res.string.reporte_alerta_costo_desc)
                        } else {
                            stringResource(Res.string.reporte_alerta_neceso_desc)
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        color = cs.onSurface,
                    )
                    // The correction action is offered only on COSTO alerts. It opens a separate
                    // dialog driven by state.corregirCosto.
                    if (esCosto) {
                        // Acceso a la corrección del costo.
                        Spacer(Modifier.height(sm))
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
                // The photo is rendered only when a path exists; with none, no space is reserved.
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
            // Five fields of weight 1 plus a spacer of weight 2 give each field 1/7 of the row
            // width. On a 700 dp row each field gets about 100 dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This column and the cost column are masked for every alert type. Only the min
                // and max thresholds depend on the type.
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
                // Min and max show real quantities except on COSTO alerts, which mask them with
                // "***" like the cost.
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
            // The table holds a single row. It gets page 0, size 1 and a total of 0 or 1, both
            // navigation flags are false and the paging callbacks are no-ops. With no last supply
            // the list is empty and total is 0.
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
    // While the form is submitting, closing is blocked three ways: the callback is guarded, and
    // the scrim and Esc paths are turned off. This keeps the dialog open until the request
    // settles.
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
            // Cancel goes straight to onDismiss, so it must be disabled here. The guard in the
            // dialog's onDismiss does not cover it.
            AppTextButton("Cancelar", enabled = !state.isSubmitting, onClick = onDismiss)
            Spacer(Modifier.width(Dimens.paddingSmall))
            // Enabled state comes from isConfirmEnabled. isSubmitting only drives the loading
            // indicator here.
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
    val cs = AppTheme.colorScheme
    Column(modifier = modifier.padding(end = Dimens.paddingSmall)) {
        // Label and value are kept to one line with an ellipsis, so narrow weighted columns never
        // wrap and every field stays the same height.
        Text(label, style = labelStyle, color = cs.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(value, style = valueStyle, color = cs.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Etiqueta + valor de stock (stock actual / re-stock sugerido) del modal de alerta. */
@Composable
private fun DetalleStockChip(label: String, value: String, color: Color) {
    val cs = AppTheme.colorScheme
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.titleLarge, color = color, fontWeight = FontWeight.W600)
    }
}

/** Botón de descarga PDF; deshabilitado mientras se exporta algún PDF. */
@Composable
private fun DescargarPdfBoton(pdf: BotonPdf) {
    // Any export in progress disables every PDF button, not only the one being exported, so at
    // most one export is started from here at a time.
    AppTonalButton(
        onClick = pdf.onClick,
        enabled = pdf.exportandoPdf == null,
    ) {
        // Only the button whose alert type matches the export in progress shows the spinner. If
        // the COSTO PDF is exporting, the other type's button still reads "PDF" but is disabled by
        // the check above.
        if (pdf.exportandoPdf == pdf.tipo) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Text("PDF")
        }
    }
}

/** Datos del botón de descarga PDF de una alerta. */
private data class BotonPdf(
    val exportandoPdf: AlertaProducto?,
    val tipo: AlertaProducto,
    val onClick: () -> Unit,
)
