// Otra versión del panel de confirmación (número fiscal, motivo al descartar, series de
// facturación) y sus vistas previas, escritas contra otro ConfirmarBorradorUiState: copias que el
// build deja fuera; el panel construido usa el ConfirmarBorradorContent privado de
// ConfirmarBorradorPanel.kt.
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

// Draws the confirmation card for a draft invoice; the actions are only enabled
// when the draft can be confirmed and there is an open shift.
@Composable
fun ConfirmarBorradorContent(
    st: ConfirmarBorradorUiState,
    hayTurno: Boolean,
    acciones: ConfirmarBorradorAcciones,
    modifier: Modifier = Modifier,
) {
    val habilitado = st.puedeConfirmar && hayTurno
    AppElevatedCard(modifier = modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.gap)) {
            Text("Confirmar factura")

            // Loading wins over every other state: while cargando is set only the spinner shows,
            // even if a draft is already chosen; once loading ends, a null borradorTrasNota shows
            // the empty hint.
            when {
                st.cargando -> {
                    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                }
                st.borradorTrasNota() == null -> {
                    AppEmptyState("Seleccioná un borrador de la lista.")
                }
                else -> {
                    // The !! relies on the branch above having ruled out null; borradorTrasNota is
                    // called again here, so it must return the same draft on both calls.
                    AppKeyValueRow("Borrador", st.borradorTrasNota()!!.numeroBorrador)
                    // The fiscal number field is marked as an error whenever numeroFiscalEsValido
                    // is false, and it is editable only while puedeEditar holds.
                    OutlinedTextField(
                        value = st.numeroFiscal,
                        onValueChange = acciones.alCambiarNumeroFiscal,
                        label = { Text("Número fiscal") },
                        singleLine = true,
                        isError = !st.numeroFiscalEsValido,
                        enabled = st.puedeEditar,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The error banner is held back while the field is blank, so an empty invalid
                    // field shows only the red outline and no message.
                    if (!st.numeroFiscalEsValido && st.numeroFiscal.isNotBlank()) {
                        AppMessageBanner(BannerKind.ERROR, "Número fiscal inválido.")
                    }
                    // The discard reason is free text of up to two visible lines, editable under
                    // the same puedeEditar rule as the fiscal number.
                    OutlinedTextField(
                        value = st.motivoDescartar,
                        onValueChange = acciones.alCambiarMotivoDescartar,
                        label = { Text("Motivo al descartar") },
                        singleLine = false,
                        maxLines = 2,
                        enabled = st.puedeEditar,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.gap)) {
                        AppPrimaryButton(
                            onClick = acciones.alConfirmar,
                            enabled = habilitado,
                            label = "Confirmar",
                            leadingIcon = Icons.Filled.CheckCircle
                        )
                        // Discard also needs a non-blank reason, so with an open shift and a
                        // confirmable draft but an empty reason only Confirm is enabled.
                        TextButton(
                            onClick = acciones.alDescartar,
                            enabled = habilitado && st.motivoDescartar.isNotBlank(),
                        ) {
                            Icon(Icons.Filled.Close, contentDescription = null)
                            Text(" Descartar")
                        }
                    }
                    // Without an open shift both buttons stay disabled, and this warning, read
                    // from the shared string resources, tells the user why.
                    if (!hayTurno) {
                        AppMessageBanner(
                            BannerKind.WARNING,
                            stringResource(Res.string.mensaje_turno_requerido)
                        )
                    }
                    // Any error in the state is shown last, below the buttons and the shift
                    // warning.
                    AppMessageBanner(BannerKind.ERROR, st.error)
                }
            }
        }
    }
}

/**
 * Preview state with two series, B001 and F001, with F001 selected, a total of 100.00, electronic
 * receipt preferred and an open shift; every action is a no-op.
 */
@Preview
@Composable
private fun ConfirmarBorradorPreview() {
    TiendaAppSaaSTheme {
        ConfirmarBorradorContent(
            st = ConfirmarBorradorUiState(
                isLoading = false,
                totalComprobante = BigDecimal("100.00"),
                series = listOf(
                    SerieDisponibleUi(1L, "B001", 1, 1),
                    SerieDisponibleUi(2L, "F001", 2, 1),
                ),
                serieSeleccionada = "F001",
                cantidadSeries = 2,
                prefiereComprobanteElectronico = true,
            ),
            hayTurno = true,
            modifier = Modifier.padding(24.dp).widthIn(max = 420.dp),
            acciones = ConfirmarBorradorAcciones(
                onConfirmar = {},
                onVolver = {},
                onReintentar = {},
                onListenerRegistrado = {},
                onSerieChange = {},
                onToggleComprobante = {},
            ),
        )
    }
}

/**
 * Second preview with a single series, PN01, a zero total and electronic receipt not preferred, to
 * show the one-series case.
 */
@Preview
@Composable
private fun ConfirmarBorradorComprobantePreview() {
    TiendaAppSaaSTheme {
        ConfirmarBorradorContent(
            st = ConfirmarBorradorUiState(
                isLoading = false,
                totalComprobante = BigDecimal("0.00"),
                series = listOf(SerieDisponibleUi(id = 1L, codigo = "PN01", siguienteNumero = 1, cantidadSeries = 1)),
                serieSeleccionada = "PN01",
                cantidadSeries = 1,
                prefiereComprobanteElectronico = false,
            ),
            hayTurno = true,
            modifier = Modifier.padding(24.dp).widthIn(max = 420.dp),
            acciones = ConfirmarBorradorAcciones(
                onConfirmar = {},
                onVolver = {},
                onReintentar = {},
                onListenerRegistrado = {},
                onSerieChange = {},
                onToggleComprobante = {},
            ),
        )
    }
}

private val ConfirmarBorradorUiState.confirmarHabilitado: Boolean
    get() = !isLoading &&
        isValid &&
        validarListenerCobro == null &&
        (!validarSerieFacturacion || validarSerie == null)
