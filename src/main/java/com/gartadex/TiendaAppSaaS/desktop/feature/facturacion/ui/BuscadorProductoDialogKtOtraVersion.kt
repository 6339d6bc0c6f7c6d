// Otra versión de dos piezas de BuscadorProductoDialogKt.kt (fila de resultado con colores de
// Material 2 y AppCard, y un segundo PasoCantidad): copias que el build deja fuera; el buscador
// construido usa FilaResultado y PasoCantidad de BuscadorProductoDialog.kt.
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/**
 * Draws one search result as a clickable card 62 dp high: the name and stock line on the left take
 * the spare width, then cost and sale price sit in right-aligned columns with minimum widths, so
 * prices line up from row to row.
 */
@Composable
private fun ProductoRow(
    onClick: () -> Unit,
    producto: ProductoUiModel,
) {
    // Highlighted products get the primary container background; every other product uses the
    // plain surface color.
    val bg = if (producto.destacado) PrimaryContainer else Surface
    AppCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(62.dp),
        containerColor = bg,
        contentColor = OnSurface,
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = producto.nombre,
                    color = OnSurface,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // With no presentations there is no stock line at all; with exactly one, only the
                // stock shows; with several, the stock is followed by the price range, or by a
                // dash when rangoPreciosPresentaciones returns null.
                if (producto.presentaciones.isNotEmpty()) {
                    AppText(
                        text =
                            if (producto.presentaciones.size == 1) {
                                "Stock: ${formatStockProducto(producto)}"
                            } else {
                                val rango = rangoPreciosPresentaciones(producto)
                                "Stock: ${formatStockProducto(producto)} • " +
                                    if (rango != null) "${rango.first} – ${rango.second}" else "—"
                            },
                        color =
                            if (producto.sinuStock) {
                                // The stock line turns the error color when sinuStock is set, and
                                // the on-surface variant color otherwise.
                                Error
                            } else {
                                OnSurfaceVariant
                            },
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // A cost of zero or less shows a dash instead of an amount, e.g. costo 0 gives "—"
            // while 12.5 goes through formatCurrencyWithSymbol.
            AppText(
                text =
                    if (producto.costo > 0) {
                        formatCurrencyWithSymbol(producto.costo)
                    } else {
                        "—"
                    },
                color = OnSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.End,
                modifier = Modifier.widthIn(min = 80.dp),
            )
            Spacer(Modifier.width(12.dp))
            AppText(
                text = formatCurrencyWithSymbol(producto.precioVenta),
                color = PrimaryContainerText,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.End,
                modifier = Modifier.widthIn(min = 100.dp),
            )
        }
    }
}

/**
 * Round 40 dp quantity step button: the primary one is filled with the primary color, the other is
 * a surface with a half-transparent outline, and both center a 20 dp icon that has no content
 * description.
 */
@Composable
private fun PasoCantidad(
    icono: ImageVector,
    primario: Boolean,
    onClick: () -> Unit,
) {
    AppCard(
        onClick = onClick,
        modifier = Modifier.size(40.dp),
        shape = RoundedCornerShape(999.dp),
        containerColor = if (primario) Primary else Surface,
        contentColor = if (primario) OnPrimary else Primary,
        border = if (primario) null else BorderStroke(1.dp, Outline.copy(alpha = 0.5f)),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            AppImageVector(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}
