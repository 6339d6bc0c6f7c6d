/*
 * Renders a form that records a payment (abono) against a sale's outstanding balance. Method,
 * amount, card ending and reference are held in local remembered state. The amount is pre-filled
 * with capacidadAbono, the smaller of the remaining balance and the sale's monto_vuelto, and
 * cambiarMetodo resets every field whenever the method changes. Confirming parses the amount and
 * hands the method, the amount and the optional ending and reference to onConfirmar, while the
 * caller drives isSubmitting and error. The two previews render it in dark theme and with an error
 * message.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

// Otra versión de RegistrarAbonoPanel (monto Double, CobroLayout) y sus previews, sacada verbatim de CobroVentaPanels.kt;
// el detalle usa AbonoPanel, escrito contra AbonoFormUi de VentaDetalleViewModel. Fuera del build.

@Composable
fun RegistrarAbonoPanel(
    venta: VentaDetalleResponse,
    isSubmitting: Boolean,
    error: String?,
    onVolver: () -> Unit,
    onConfirmar: (TipoPagoVenta, Double, String?, String?) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // When saldo_restante is null, the full total is treated as pending.
    val saldo = venta.saldo_restante ?: venta.total
    // With saldo 500 and vuelto 200, the capacity is 200. With vuelto 800, it is capped at 500.
    // With no vuelto, it is 0.
    val capacidadAbono = venta.monto_vuelto?.coerceAtMost(saldo) ?: 0.0
    // remember has no key, so these initial values are computed once for this composition and are
    // not recomputed if a different venta is passed later.
    var metodo by remember { mutableStateOf(TipoPagoVenta.EFECTIVO) }
    var montoTexto by remember { mutableStateOf(if (capacidadAbono > 0) capacidadAbono.fmt(2) else "") }
    var terminacion by remember { mutableStateOf("") }
    var referencia by remember { mutableStateOf("") }

    // Al cambiar el método se limpian todos los campos derivados, no solo el monto.
    fun cambiarMetodo(nuevoMetodo: TipoPagoVenta) {
        metodo = nuevoMetodo
        // This uses the same default as the initial amount, so switching method discards any typed
        // amount and brings back the suggested capacity.
        montoTexto = capacidadAbono.takeIf { it > 0 }?.fmt(2) ?: ""
        terminacion = ""
        referencia = ""
    }

    // The confirm callback returns silently if the amount does not parse. The card ending is sent
    // only for TARJETA and only when it is not blank. The reference is sent for any method that is
    // not cash. The button is enabled only when the amount parses above 0, and nothing here checks
    // the amount against capacidadAbono.
    CobroLayout(
        titulo = "Registrar abono",
        onVolver = onVolver,
        isSubmitting = isSubmitting,
        error = error,
        onConfirmar = {
            val monto = montoTexto.toDoubleOrNull() ?: return@CobroLayout
            onConfirmar(
                metodo,
                monto,
                terminacion.takeIf { metodo == TipoPagoVenta.TARJETA && it.isNotBlank() },
                referencia.takeIf { !metodo.esEfectivo() && it.isNotBlank() },
            )
        },
        confirmacionHabilitada = !isSubmitting && (montoTexto.toDoubleOrNull() ?: 0.0) > 0.0,
        confirmarTexto = "REGISTRAR ABONO",
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.md),
            modifier = Modifier.padding(Dimens.pageMargin),
        ) {
            Text("Método de pago", style = ty.labelCaps, color = cs.onSurfaceVariant)
            CobroDropdown(
                valor = metodo.labelVisible(),
                etiqueta = "Método de pago",
                obligatorio = false,
                opciones = TipoPagoVenta.entries,
                opcionActual = metodo,
                etiquetaOpcion = { labelVisible() },
                onSeleccionar = { cambiarMetodo(it) },
                iconoLeading = metodo.iconoVisual(),
            )

            // The raw text is stored as typed, and it is parsed only by the enable check and by
            // the confirm callback.
            MontoPagadoField(montoTexto) { montoTexto = it }

            // Capacidad de abonar: el saldo pendiente, pero limitado al vuelto
            // que se generó en la venta original.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.xxs)) {
                ResumenRow("Saldo pendiente", saldo.fmt(), cs.onBackground)
                // This row turns success-coloured only when there is some capacity to pay, and
                // otherwise uses the muted colour.
                ResumenRow(
                    "Máximo a abonar (vuelto disponible)",
                    capacidadAbono.fmt(),
                    if (capacidadAbono > 0) cs.success else cs.onSurfaceVariant,
                    strong = true,
                )
            }

            // Card payments show both the ending and the reference fields.
            AnimatedVisibility(visible = metodo == TipoPagoVenta.TARJETA) {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.md)) {
                    TerminacionTarjetaCard(terminacion = terminacion) { terminacion = it }
                    ReferenciaPagoCard(referencia) { referencia = it }
                }
            }
            // Other non-cash methods show only the reference, and it is bound to the same
            // referencia state as in the card block.
            AnimatedVisibility(visible = metodo.esOtroMetodo() && !metodo.esEfectivo()) {
                ReferenciaPagoCard(referencia) { referencia = it }
            }

            CobroRegistrarPagoOutlineButton(
                texto = "VOLVER AL RESUMEN",
                onClick = onVolver,
                enabled = !isSubmitting,
            )
            // The error is shown in this banner at the bottom of the form and is also passed to
            // CobroLayout.
            CobroFlujoErrorBanner(error)
        }
    }
}

/**
 * This preview uses the dark theme with no error and not submitting.
 */
@Preview(name = "Registrar abono", widthDp = 540, heightDp = 900)
@Composable
private fun RegistrarAbonoPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        RegistrarAbonoPanel(
            venta = ventaCreditoEjemplo(),
            isSubmitting = false,
            error = null,
            onVolver = {},
            onConfirmar = { _, _, _, _ -> },
        )
    }
}

/**
 * This preview uses the default theme mode with an error message set, to show the banner.
 */
@Preview(name = "Saldar factura con error", widthDp = 540, heightDp = 900)
@Composable
private fun SaldarFacturaPreview() {
    TiendaAppSaaSTheme {
        RegistrarAbonoPanel(
            venta = ventaCreditoEjemplo(),
            isSubmitting = false,
            error = "No se pudo registrar el pago",
            onVolver = {},
            onConfirmar = { _, _, _, _ -> },
        )
    }
}

