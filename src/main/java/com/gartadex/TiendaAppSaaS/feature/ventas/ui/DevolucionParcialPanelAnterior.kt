/*
 * Builds one sample partial-return form and renders it through DevolucionParcialBody twice, once
 * in the light theme and once in the dark theme. Both previews call formEjemplo() anew and pass a
 * DevolucionCallbacks whose every handler does nothing. Both fix the state at
 * DevolucionState.Listo, so only the form's data shapes what is drawn.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

// Previews de otra versión de DevolucionParcialPanel (DevolucionParcialBody, DevolucionState) y su formulario de
// muestra, sacados verbatim de DevolucionParcialPanel.kt. Fuera del build.

// ───────────────────────────── PREVIEWS (datos de muestra) ─────────────────────────────

private fun formEjemplo(): DevolucionFormUi {
    // Shorthand that turns each literal into a Decimal through toDecimal, so the amounts below
    // read as plain strings.
    val d: (String) -> Decimal = { v -> v.toDecimal() }
    // The first line is selected and already carries a return of 1 at 250, so monto equals
    // cantidad 1 times precioUnitario 250. Its cantidadDisponible of 4 is cantidadDevuelta 5 minus
    // cantidadPrevia 1. The second line is unselected and omits cantidad and monto, leaving them
    // to the constructor's defaults.
    val lineas = listOf(
        DevolucionLineaUi(
            ventaDetalleId = 1L,
            nombre = "Cerveza Gallo 350ml",
            sku = "CG350",
            presentacion = "Caja x24",
            unidad = "cj",
            seleccionada = true,
            cantidadVendida = d("24"),
            cantidadDevuelta = d("5"),
            cantidadPrevia = d("1"),
            cantidadDisponible = d("4"),
            precioUnitario = d("250"),
            subtotal = d("1250"),
            cantidad = d("1"),
            monto = d("250")
        ),
        DevolucionLineaUi(
            ventaDetalleId = 2L,
            nombre = "Agua Salvavidas 600ml",
            sku = null,
            presentacion = null,
            unidad = "u",
            seleccionada = false,
            cantidadVendida = d("1"),
            cantidadDevuelta = d("20"),
            cantidadPrevia = d("0"),
            cantidadDisponible = d("20"),
            precioUnitario = d("5"),
            subtotal = d("100")
        )
    )
    // Two cash sources of type CAJA_OPERATIVA. The second is flagged isDefecto, yet the form below
    // selects id 1, so the preview shows a non-default source chosen.
    val fuentes = listOf(
        FuenteDevolucionOption(
            id = 1L,
            nombre = "Caja principal",
            tipo = TipoFuente.CAJA_OPERATIVA,
            subtitulo = "Caja 1",
            isDefecto = false,
            cajeroNombre = "Cajero Ejemplo",
            efectivoEnCaja = d("1500")
        ),
        FuenteDevolucionOption(
            id = 2L,
            nombre = "Caja 2",
            tipo = TipoFuente.CAJA_OPERATIVA,
            subtitulo = "Caja 2",
            isDefecto = true,
            cajeroNombre = null,
            efectivoEnCaja = d("200")
        )
    )
    // saldoDisponible of 150 is montoTotal 250 minus montoDevuelto 100.
    return DevolucionFormUi(
        ventaId = 42L,
        ventaFolio = "DOC-20261021-000042",
        totalVenta = d("100"),
        pagada = true,
        lineas = lineas,
        motivo = MotivoDevolucion.INSATISFACCION,
        montoTotal = d("250"),
        montoDevuelto = d("100"),
        saldoDisponible = d("150"),
        fuentes = fuentes,
        fuenteIdSeleccionada = 1L
    )
}

@Preview(name = "Devolución parcial", widthDp = 540, heightDp = 1100)
@Composable
private fun DevolucionParcialPreview() {
    TiendaAppSaaSTheme {
        DevolucionParcialBody(
            form = formEjemplo(),
            callbacks = DevolucionCallbacks(
                onVolver = {}, onToggleLinea = { _, _ -> }, onCantidad = { _, _ -> },
                onMonto = { _, _ -> }, onReingresa = { _, _ -> }, onMotivo = {},
                onNota = {}, onFuente = {}, onConfirmar = {}
            ),
            state = DevolucionState.Listo
        )
    }
}

@Preview(name = "Devolución parcial oscuro", widthDp = 540, heightDp = 1100)
@Composable
private fun DevolucionParcialOscuroPreview() {
    // Passes ThemeMode.DARK as override so the same body is drawn with the dark scheme.
    TiendaAppSaaSTheme(override = ThemeMode.DARK) {
        DevolucionParcialBody(
            form = formEjemplo(),
            callbacks = DevolucionCallbacks(
                onVolver = {}, onToggleLinea = { _, _ -> }, onCantidad = { _, _ -> },
                onMonto = { _, _ -> }, onReingresa = { _, _ -> }, onMotivo = {},
                onNota = {}, onFuente = {}, onConfirmar = {}
            ),
            state = DevolucionState.Listo
        )
    }
}

