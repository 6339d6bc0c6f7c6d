// Otra versión de piezas de VentaBorradorPanel.kt escritas contra otro modelo de venta
// (VentaEditEstado, ClienteDto, Producto/VentaItem/PromoPreview): el desglose de totales, la lista
// de clientes sugeridos y el diálogo de edición con canje. Copias que el build deja fuera; el panel
// construido usa ResumenTotales, BuscadorCliente y el EditarArticuloDialog de la línea del borrador.
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

/**
 * Totals breakdown for an active sale: the gross sale line and the per-source discount lines
 * appear only when a gross amount can be worked out; otherwise at most a global discount row sits
 * above the total.
 */
@Composable
private fun TotalesDesglose(estado: VentaEditEstado.Activo) {
    // A gross amount is computed only when a global discount percentage is set or the sale is
    // automatic; lines without a promo add their subtotal, while promo lines add precio ×
    // cantidad, e.g. precio 10 and cantidad 3 adds 30 whatever the line's subtotal is.
    val ventaBruta = if (estado.descuentoGlobalPct != null || estado.esAuto) {
        val base = estado.lineas.sumOf { if (it.promoId == null) it.subtotal else it.precio.multiply(java.math.BigDecimal.valueOf(it.cantidad)) }
        // The gross amount is kept only when it is above the total, e.g. base 130 with total 120
        // shows a gross of 130, while a base equal to the total shows no breakdown at all.
        if (base > estado.total) base else null
    } else null
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (ventaBruta != null) {
            FilaResumen(
                label = "Venta bruta",
                valor = formatAsCurrency(ventaBruta),
                color = AppTheme.colorScheme.onSurfaceVariant,
            )
            // Each discount row shows only when its amount is positive; the auto and promo amounts
            // are formatted by toAutoDescuentoSigno, while the global discount gets its "- "
            // prefix here.
            if (estado.autoDescuentoCategoria > java.math.BigDecimal.ZERO) {
                FilaResumen(
                    label = "Auto-descuentos",
                    valor = estado.autoDescuentoCategoria.toAutoDescuentoSigno(),
                    color = AppTheme.colorScheme.tertiary,
                )
            }
            if (estado.descuentoPromoTotal > java.math.BigDecimal.ZERO) {
                FilaResumen(
                    label = "Ofertas especiales",
                    valor = estado.descuentoPromoTotal.toAutoDescuentoSigno(),
                    color = AppTheme.colorScheme.secondary,
                )
            }
            // The same global discount check runs in both branches, so that row appears whether or
            // not the gross breakdown does.
            val descGlobal = estado.montoDescuentoGlobal.takeIf { it > java.math.BigDecimal.ZERO }
            if (descGlobal != null) {
                FilaResumen(
                    label = "Descuento global",
                    valor = "- ${descGlobal.toCurrencyDisplay()}",
                    color = AppTheme.colorScheme.error,
                )
            }
            // The divider separates the breakdown from the total, so it is drawn only when the
            // breakdown is.
            AppHorizontalDivider(thickness = 0.5.dp, modifier = Modifier.padding(vertical = 2.dp))
        } else {
            val descGlobal = estado.montoDescuentoGlobal.takeIf { it > java.math.BigDecimal.ZERO }
            if (descGlobal != null) {
                FilaResumen("Descuento global", "- ${descGlobal.toCurrencyDisplay()}", AppTheme.colorScheme.error)
            }
        }
        // The total is drawn inline with its tax amount, and the IVA label appends the average IVA
        // percentage formatted by formatIvaPct.
        SubtotalSplitDisplay(
            labelTotal = "Total",
            total = estado.total,
            impuesto = estado.impuestoCalculado,
            labelIva = "IVA${estado.ivaPromedioPct.formatIvaPct()}",
            inline = true,
            labelStyle = AppTheme.typography.bodyMedium,
            valueStyle = AppTheme.typography.bodyMedium,
            labelColor = AppTheme.colorScheme.onSurface,
            valueColor = AppTheme.colorScheme.primary,
            ivaStyle = AppTheme.typography.labelSmall,
            ivaColor = AppTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Adds one row per suggestion, keyed by id, so ids must be unique within the list, since lazy
 * lists reject duplicate keys; each row reads its seleccionado value from the shared marcada flag.
 */
private fun LazyListScope.ClientesSugeridos(
    sugerencias: List<ClienteSugerenciaUiModel>,
    acciones: VentaBorradorAcciones,
    marcada: MutableState<Boolean>,
) {
    itemsIndexed(
        items = sugerencias,
        key = { _, s -> s.id },
    ) { _, sugerenciaActual ->
        ClienteSugerenciaRow(
            modifier = Modifier.fillMaxWidth().padding(bottom = Dimens.spaceSmall),
            item = sugerenciaActual,
            seleccionado = marcada.value,
            onClick = {
                marcada.onSugerenciaSeleccionadaDesdeLista(
                    acciones = acciones,
                    sugerencia = sugerenciaActual,
                )
            },
        )
    }
}

/**
 * The flag is set before the selection is forwarded, so the mark is already in place when
 * onSugerenciaSeleccionada runs.
 */
private fun MutableState<Boolean>.onSugerenciaSeleccionadaDesdeLista(
    acciones: VentaBorradorAcciones,
    sugerencia: ClienteSugerenciaUiModel,
) {
    value = true
    onSugerenciaSeleccionada(acciones, sugerencia)
}

// Content of the client suggestions popup: an empty hint or a bounded list.
@Composable
private fun ColumnScope.contenidoPopupSugerencias(
    sugerencias: List<ClienteDto>,
    cs: ColorScheme,
    listState: LazyListState,
    marcada: MutableState<Boolean>,
    acciones: VentaBorradorAcciones,
) {
    // The hint replaces the list when nothing matches; a non-empty list is capped at 220 dp and
    // scrolls with the caller's listState, so the caller keeps the scroll position.
    if (sugerencias.isEmpty()) {
        AppText(
            text = "Sin coincidencias",
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = 14.dp),
        )
    } else {
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp),
        ) {
            contenidoSugerencias(sugerencias, acciones, marcada, this)
        }
    }
}

// ---------- Diálogo "Editar artículo" ----------

@Composable
private fun EditarArticuloDialog(
    producto: Producto?,
    itemExistente: VentaItem?,
    canjeDe: PromoPreview?,
    initialCantidad: Double,
    isAplicando: Boolean,
    error: String?,
    onCerrar: () -> Unit,
    onConfirmar: (cantidad: Double, comentario: String) -> Unit,
) {
    // The text state is keyed on initialCantidad, so a new initial quantity from the caller resets
    // what was typed; the comment likewise resets when the existing item's comment changes.
    var cantidadTexto by remember(initialCantidad) { mutableStateOf(initialCantidad.fmtCantidad()) }
    var comentario by remember(itemExistente?.comentario) { mutableStateOf(itemExistente?.comentario.orEmpty()) }

    // Dismiss requests are ignored while applying, so the dialog cannot close in the middle of an
    // operation.
    AppDialog(
        visible = true,
        onDismissRequest = { if (!isAplicando) onCerrar() },
        title = {
            AppText(
                text = producto?.nombre ?: "Producto",
                style = AppTheme.typography.titleLarge,
            )
        },
        content = {
            Column(
                modifier = Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                // Banner canje si aplica (cantidad bloqueada al comprometida).
                if (canjeDe != null) {
                    // Coupon redemption banner: the coupon code, or "Cupón" when it has none,
                    // followed by the promo name.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(AppTheme.shapes.medium)
                            .background(AppTheme.extendedColors.successLight)
                            .padding(Dimens.spaceMedium),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    ) {
                        AppText(
                            text = "Canje cupón",
                            style = AppTheme.typography.labelSmall,
                            color = AppTheme.extendedColors.onSuccessLight,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        AppText(
                            text = "${canjeDe.cuponCodigo ?: "Cupón"} · ${canjeDe.name}",
                            style = AppTheme.typography.bodySmall,
                            color = AppTheme.extendedColors.onSuccessLight,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                    }
                }

                // The quantity is locked while applying and for redemption lines, so a canje keeps
                // its initial quantity; the filter turns "1,5a" into "1,5".
                AppTextField(
                    value = cantidadTexto,
                    onValueChange = { v ->
                        // Solo dígitos, punto y coma decimal.
                        cantidadTexto = v.filter { c -> c.isDigit() || c == '.' || c == ',' }
                    },
                    label = "Cantidad",
                    enabled = !isAplicando && canjeDe == null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                AppTextField(
                    value = comentario,
                    onValueChange = { comentario = it },
                    label = "Comentario (opcional)",
                    enabled = !isAplicando,
                    singleLine = false,
                    minLines = 1,
                    maxLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )

                // Animates the error message in and out; a null error renders nothing.
                AnimatedContent(
                    targetState = error,
                    transitionSpec = { (fadeIn() + expandVertically()) togetherWith (fadeOut() + shrinkVertically()) },
                    contentAlignment = Alignment.TopStart,
                    label = "err-data-anim",
                ) { msg ->
                    if (msg != null) {
                        AppText(
                            text = msg,
                            style = AppTheme.typography.bodySmall,
                            color = AppTheme.colors.error,
                        )
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                ) {
                    // Cancel and Apply are both disabled while applying, and Apply's label
                    // switches to "Aplicando…" until it finishes.
                    AppTextButton(
                        onClick = onCerrar,
                        enabled = !isAplicando,
                    ) {
                        AppText("Cancelar")
                    }
                    // Commas become dots before parsing, so "1,5" confirms 1.5; text that still
                    // does not parse, such as an empty field or "1.2.3", is sent as 0.0.
                    AppButton(
                        onClick = {
                            val v = cantidadTexto.replace(',', '.').toDoubleOrNull() ?: 0.0
                            onConfirmar(v, comentario)
                        },
                        enabled = !isAplicando,
                    ) {
                        AppText(if (isAplicando) "Aplicando…" else "Aplicar")
                    }
                }
            }
        },
    )
}
