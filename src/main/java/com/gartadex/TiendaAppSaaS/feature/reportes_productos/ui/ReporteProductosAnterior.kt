/*
 * Builds one sample products report state and renders the products dashboard in several preview
 * setups: wide, narrow, with a product sheet open, dark, without sales, loading and without a
 * panel. Every preview starts from estadoEjemplo and, where it needs another case, changes it with
 * copy before handing it to ReporteProductosContent. The section composables (scatter card, top-5
 * rankings, alert chips) take their data and callbacks as arguments and only report clicks upward.
 * drawScatter paints bubbles that its caller has already measured, using the caller's Animatable
 * for their growth. The remaining helpers lay out alert details, price tables, cost banners and
 * expandable rows. BajoCostoBody is the only one here that remembers state of its own, namely
 * which row is expanded.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

// Kept out of the build: sample state and previews of older versions, moved verbatim from
// ReporteProductosScreen.kt (uncalled; they fit none of the current ReporteProductosUiState).

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui.SeccionCard
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CuadranteProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.EventoCostoRegalia
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.FuenteCostoCorrecto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Fuga
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Motor
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Periodo
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarPresentacion
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoKpis
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoPanel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ScatterPunto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopUtilidad
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopVendido
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoLinea
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaSinCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime


// ---- from ReporteProductosScreen.kt ----

private fun parseDecimal(v: String): Decimal = Decimal(v)

// Sample report state used by the previews.
fun estadoEjemplo(): ReporteProductosUiState {
    // A single timestamp is shared by the below-cost sale line and the last sale of the no-cost
    // product, so both previews show the same moment.
    val fecha = LocalDateTime(2026, 10, 18, 15, 40)
    // Panel for the period from 1 to 20 October. Every amount goes through parseDecimal from a
    // string literal. The scatter list holds two ESTRELLA points, two VOLUMEN_BAJO_MARGEN, one
    // MARGEN_BAJO_VOLUMEN and two MARGINAL, so each quadrant colour and legend entry has at least
    // one point. Point 8 carries negative values (-800 and -879), so charts also get a case below
    // zero. Product 7 appears only in topVendidos, not in the scatter list.
    val panel = ProductoPanel(
        periodo = Periodo(LocalDate(2026, 10, 1), LocalDate(2026, 10, 20)),
        kpis = ProductoKpis(
            ventaTotal = parseDecimal("18450"),
            margenPromedioPct = parseDecimal("8"),
            coberturaCostoPct = parseDecimal("28"),
            ventasUnicosNetas = parseDecimal("62"),
            motor = Motor(3, "Ron Botran Añejo 750ml", parseDecimal("7680"), parseDecimal("41")),
            fuga = Fuga(1, "Cerveza Gallo 350ml", parseDecimal("10"), parseDecimal("340")),
        ),
        scatterPuntos = listOf(
            ScatterPunto(1, "Cerveza Gallo 350ml", parseDecimal("340"), parseDecimal("3060"), parseDecimal("306"), parseDecimal("10"), CuadranteProducto.VOLUMEN_BAJO_MARGEN),
            ScatterPunto(2, "Quezalteca", parseDecimal("128"), parseDecimal("4480"), parseDecimal("1433"), parseDecimal("32"), CuadranteProducto.ESTRELLA),
            ScatterPunto(3, "Ron Zacapa 23", parseDecimal("22"), parseDecimal("7040"), parseDecimal("2956"), parseDecimal("42"), CuadranteProducto.ESTRELLA),
            ScatterPunto(4, "Ron Botran Añejo", parseDecimal("96"), parseDecimal("7680"), parseDecimal("1152"), parseDecimal("15"), CuadranteProducto.VOLUMEN_BAJO_MARGEN),
            ScatterPunto(5, "Vino Casillero", parseDecimal("40"), parseDecimal("2600"), parseDecimal("962"), parseDecimal("37"), CuadranteProducto.MARGEN_BAJO_VOLUMEN),
            ScatterPunto(6, "Whisky Buchanan's 18", parseDecimal("4"), parseDecimal("3400"), parseDecimal("782"), parseDecimal("23"), CuadranteProducto.MARGINAL),
            ScatterPunto(8, "Detergente sin costo", parseDecimal("6"), parseDecimal("90"), parseDecimal("-800"), parseDecimal("-879"), CuadranteProducto.MARGINAL),
        ),
        topVendidos = listOf(
            TopVendido(1, "Cerveza Gallo 350ml", parseDecimal("340"), parseDecimal("3060")),
            TopVendido(7, "Agua Salvavidas 600ml", parseDecimal("242"), parseDecimal("968")),
            TopVendido(2, "Quezalteca", parseDecimal("128"), parseDecimal("4480")),
            TopVendido(4, "Ron Botran Añejo", parseDecimal("96"), parseDecimal("7680")),
            TopVendido(5, "Vino Casillero", parseDecimal("40"), parseDecimal("2600")),
        ),
        topUtilidad = listOf(
            TopUtilidad(4, "Ron Botran Añejo", parseDecimal("7680"), parseDecimal("15")),
            TopUtilidad(3, "Ron Zacapa 23", parseDecimal("2956"), parseDecimal("42")),
            TopUtilidad(2, "Quezalteca", parseDecimal("1433"), parseDecimal("32")),
            TopUtilidad(5, "Vino Casillero", parseDecimal("962"), parseDecimal("37")),
            TopUtilidad(6, "Whisky Buchanan's 18", parseDecimal("782"), parseDecimal("23")),
        ),
    )
    // total is 9 while items holds one product, so any view that compares shown items against the
    // total sees a partial list. The single product has two presentations with factors 1 (UNIDAD)
    // and 12 (CAJA), which covers both a unit row and a multi-unit row. costoAnterior is null to
    // exercise the missing previous-cost path.
    val preciosSinAjustar = PreciosSinAjustar(
        total = 9,
        items = listOf(
            PrecioSinAjustarItem(
                productoId = 2,
                nombre = "Quezalteca",
                categoria = "Licores",
                precioAnterior = parseDecimal("28.50"),
                precioActual = parseDecimal("32.00"),
                costoActual = parseDecimal("12.3"),
                cambioCosto = LocalDate(2026, 10, 12),
                costoAnterior = null,
                presentaciones = listOf(
                    PrecioSinAjustarPresentacion(
                        presentacionId = 20,
                        unidadVenta = "UNIDAD",
                        unidadesPorVenta = parseDecimal("1"),
                        precioVenta = parseDecimal("40.00"),
                        margenActualPct = parseDecimal("28.8"),
                        margenMinimoPct = parseDecimal("20.0"),
                        margenMinimoPrecio = parseDecimal("11.50"),
                        ganancia = parseDecimal("8.00"),
                        precioMinimoCubrirGasto = parseDecimal("45.00"),
                        costoEfectivoCaja = parseDecimal("12.5"),
                    ),
                    PrecioSinAjustarPresentacion(
                        presentacionId = 21,
                        unidadVenta = "CAJA",
                        unidadesPorVenta = parseDecimal("12"),
                        precioVenta = parseDecimal("450.00"),
                        margenActualPct = parseDecimal("24.0"),
                        margenMinimoPct = parseDecimal("14.7"),
                        margenMinimoPrecio = parseDecimal("108.00"),
                        ganancia = parseDecimal("66.00"),
                        precioMinimoCubrirGasto = parseDecimal("505.50"),
                        costoEfectivoCaja = parseDecimal("12.3"),
                    ),
                ),
            ),
        ),
    )
    // One slow-moving product worth 2340 stands inside a reported immobilised inventory of 14200
    // after 23 days without a sale.
    val sinRotar = SinRotar(
        diasSinVenta = 23,
        inventarioValorInmovilizado = parseDecimal("14200"),
        productos = listOf(
            SinRotarItem(
                productoId = 9,
                nombre = "Vino tinto reserva",
                categoria = "Vinos",
                existencias = parseDecimal("18"),
                valorInventario = parseDecimal("2340"),
            ),
        ),
    )
    // The figures are built to add up. Each product's loss is applied cost minus correct cost: 90
    // − 890 = −800 and 540 − 652.50 = −112.50. The two losses sum to the total of −912.50. The
    // single sale line gives price minus correct unit cost, 30 − 296.67 = −266.67. The second
    // product has an empty ventas list, so the detail view also has a product with no lines.
    val ventasBajoCosto = VentasBajoCosto(
        cantidadProductosAfectados = 2,
        totalUtilidadPerdida = parseDecimal("-912.50"),
        cantidadVentasSospechosas = 1,
        umbralUtilidadMinima = parseDecimal("-800"),
        cantidadErroresPropagacion = 1,
        utilidadBajoCosto = parseDecimal("-112.50"),
        items = listOf(
            VentaBajoCostoProducto(
                productoId = 8,
                nombre = "Detergente sin costo",
                categoria = "Limpieza",
                costoFaltante = true,
                ventasAfectadas = 3,
                costoAplicado = parseDecimal("90"),
                costoCorrecto = parseDecimal("890"),
                utilidadPerdida = parseDecimal("-800"),
                ventas = listOf(
                    VentaBajoCostoLinea(
                        detalleVentaId = 101,
                        ventaId = 2045,
                        fechaHora = fecha,
                        presentacion = "Caja x24",
                        cantidadVenta = parseDecimal("24"),
                        factorCantidad = parseDecimal("1"),
                        cantidadRealUnidades = parseDecimal("24"),
                        precioVenta = parseDecimal("30"),
                        costoUnidadCorrecta = parseDecimal("296.67"),
                        utilidadPerdida = parseDecimal("-266.67"),
                    ),
                ),
            ),
            VentaBajoCostoProducto(
                productoId = 1,
                nombre = "Cerveza Gallo 350ml",
                categoria = "Cervezas",
                costoFaltante = false,
                ventasAfectadas = 4,
                costoAplicado = parseDecimal("540"),
                costoCorrecto = parseDecimal("652.50"),
                utilidadPerdida = parseDecimal("-112.50"),
                ventas = emptyList(),
            ),
        ),
    )
    // CostoReferenciaSospechosoItem and EventoCostoRegalia are built with positional arguments.
    // Their order must match the constructors exactly, because several neighbouring parameters
    // share the Decimal or Boolean type and a swap would still compile. The item contains one
    // event.
    val costoReferenciaSospechoso = CostoReferenciaSospechoso(
        cantidadProductosAfectados = 1,
        totalUtilidadCorregida = parseDecimal("640"),
        totalUtilidadMalCalculada = parseDecimal("0"),
        cantidadVentasSospechosas = 1,
        cantidadErroresPropagacion = 1,
        cantidadAcciones = 0,
        items = listOf(
            CostoReferenciaSospechosoItem(
                3,
                "Ron Zacapa 23",
                "Licores",
                true,
                parseDecimal("180"),
                parseDecimal("320"),
                FuenteCostoCorrecto.COMPRA_PAGADA_ANTERIOR,
                parseDecimal("180"),
                parseDecimal("-43.8"),
                parseDecimal("4"),
                parseDecimal("560"),
                true,
                listOf(
                    EventoCostoRegalia(
                        55,
                        310,
                        "Distribuidora Central",
                        LocalDate(2026, 9, 28),
                        true,
                        "Botella",
                        parseDecimal("1"),
                        parseDecimal("2"),
                        parseDecimal("180"),
                        parseDecimal("360"),
                        parseDecimal("320"),
                        parseDecimal("180"),
                        parseDecimal("-43.8"),
                        parseDecimal("4"),
                        parseDecimal("560"),
                        true,
                    ),
                ),
            ),
        ),
    )
    // categoria and costoCorrecto are null here, so the no-cost view is shown with an
    // uncategorised product that has no known correct cost. The product count is 1 while the
    // actionable count is 2, so the two counters render distinct values.
    val ventasSinCosto = VentasSinCosto(
        cantidadProductosAfectados = 1,
        cantidadProductosAccionables = 2,
        totalVentasSinCostoTotal = parseDecimal("45"),
        utilidadPerdida = parseDecimal("30"),
        cantidadVentasSospechosas = 1,
        items = listOf(
            VentaSinCostoProducto(
                productoId = 10,
                nombre = "Bolsa de hielo",
                categoria = null,
                ventasAfectadas = 2,
                unidadesVendidas = parseDecimal("3"),
                totalSinCosto = parseDecimal("45"),
                costoCorrecto = null,
                utilidadPerdida = parseDecimal("30"),
                costoFaltante = true,
                ultimaVenta = fecha,
                ventas = emptyList(),
            ),
        ),
    )

    // fechaDesde, fechaHasta and intervaloCarga repeat the panel period as ISO strings, so the
    // date fields and the loaded interval agree with the data shown.
    return ReporteProductosUiState(
        rango = RangoFecha.MES,
        fechaDesde = "2026-10-01",
        fechaHasta = "2026-10-20",
        panel = panel,
        intervaloCarga = "2026-10-01" to "2026-10-20",
        preciosSinAjustar = preciosSinAjustar,
        sinRotar = sinRotar,
        ventasBajoCosto = ventasBajoCosto,
        costoReferenciaSospechoso = costoReferenciaSospechoso,
        ventasSinCosto = ventasSinCosto,
    )
}

/**
 * Wide desktop preview. Every callback is a no-op, and the multi-parameter ones use underscore
 * lambdas so their arities match the callback types.
 */
@Preview(name = "Tablero Productos", widthDp = 1280, heightDp = 900)
@Composable
private fun ReporteProductosPreview() {
    // Content is wrapped in TiendaAppSaaSTheme so AppTheme colours and typography resolve in the
    // preview.
    TiendaAppSaaSTheme {
        // Same call shape as the narrow preview below. Only the preview width differs, so the two
        // can be compared side by side.
        ReporteProductosContent(
            state = estadoEjemplo(),
            onRangoChange = {},
            onDesdeChange = {},
            onHastaChange = {},
            onAplicar = {},
            onAjustarPrecios = {},
            onPrecioCambiado = { _, _ -> },
            onCancelarAjustePrecio = {},
            onMargenMinimoChanged = {},
            onCancelarMargenMinimo = {},
            onCompactarChange = {},
            onMostrarTodosSinRotar = {},
            onEditarProducto = {},
            onMostrarBorradoresCosto = {},
            onAplicarRecomendacionCosto = {}, onAplicarRecomendacionesTodas = {},
            onConservarCostoActual = {},
            onCerrarBorradoresCosto = {},
            onMostrarBorradoresGastoRegalia = {},
            onAplicarRecomendacionGasto = {}, onAplicarTodosGastosAfectados = {},
            onConservarCantidadAnterior = {}, onConservarGastoAnterior = {},
            onConservarValoresAnteriores = {},
            onCerrarBorradoresGasto = {}, onDismissMensajeGasto = {},
            onVentaGastoChanged = { _, _, _ -> }, onRecalcularUtilidadesPorGasto = {},
            onDismissMensaje = {},
        )
    }
}

/**
 * 800dp width with the same sample and callbacks, to check the layout at a reduced size.
 */
@Preview(name = "Tablero Productos reducido", widthDp = 800, heightDp = 900)
@Composable
private fun ReporteProductosReducidoPreview() {
    TiendaAppSaaSTheme {
        ReporteProductosContent(
            state = estadoEjemplo(),
            onRangoChange = {},
            onDesdeChange = {},
            onHastaChange = {},
            onAplicar = {},
            onAjustarPrecios = {},
            onPrecioCambiado = { _, _ -> },
            onCancelarAjustePrecio = {},
            onMargenMinimoChanged = {},
            onCancelarMargenMinimo = {},
            onCompactarChange = {},
            onMostrarTodosSinRotar = {},
            onEditarProducto = {},
            onMostrarBorradoresCosto = {},
            onAplicarRecomendacionCosto = {}, onAplicarRecomendacionesTodas = {},
            onConservarCostoActual = {},
            onCerrarBorradoresCosto = {},
            onMostrarBorradoresGastoRegalia = {},
            onAplicarRecomendacionGasto = {}, onAplicarTodosGastosAfectados = {},
            onConservarCantidadAnterior = {}, onConservarGastoAnterior = {},
            onConservarValoresAnteriores = {},
            onCerrarBorradoresGasto = {}, onDismissMensajeGasto = {},
            onVentaGastoChanged = { _, _, _ -> }, onRecalcularUtilidadesPorGasto = {},
            onDismissMensaje = {},
        )
    }
}

/**
 * Opens the product sheet for id 1, which is Cerveza Gallo in the sample. loadingProducto is false
 * so the filled sheet shows instead of a loading state. This is the only preview in this group
 * that passes onCerrarFicha.
 */
@Preview(name = "Tablero Productos con ficha", widthDp = 1280, heightDp = 900)
@Composable
private fun ReporteProductosFichaPreview() {
    TiendaAppSaaSTheme {
        ReporteProductosContent(
            state = estadoEjemplo().copy(
                productoFichaId = 1,
                producto = ProductoFichaUi(
                    id = 1,
                    codigoSistema = "PROD-000001",
                    nombre = "Cerveza Gallo 350ml",
                    tipoProducto = "Patrón de medida",
                    costoVigente = parseDecimal("12.30"),
                    costoRegistradoEn = LocalDate(2026, 10, 12),
                    estadoMargen = "Margen normal",
                    impacto30dLabel = "-6.2% ingreso",
                    impacto30dTono = TonoMetrica.WARNING,
                    alertaTexto = "Margen 10% (por debajo del 15%)",
                    presentaciones = listOf(
                        ProductoPresentacionFichaUi(
                            presentacionId = 20,
                            etiqueta = "UNIDAD",
                            factor = parseDecimal("1"),
                            costoEfectivoUnidad = parseDecimal("12.3"),
                            gananciaBruta = parseDecimal("1.20"),
                            gananciaNeta = parseDecimal("1.09"),
                            gastosOperativosMonto = parseDecimal("0.11"),
                            gastosOperativosPorcentaje = parseDecimal("1.50"),
                            unidadVentaFraccionada = false,
                            impuestosIgv = false,
                        )
                    ),
                    codigosBarras = listOf(
                        ProductoCodigoBarrasFichaUi(
                            presentacionId = 20,
                            etiquetaPresentacion = "UNIDAD",
                            codigo = "7701234567890",
                        ),
                        ProductoCodigoBarrasFichaUi(
                            presentacionId = 21,
                            etiquetaPresentacion = "PACK",
                            codigo = "7701234567891",
                        ),
                    ),
                ),
                loadingProducto = false,
            ),
            onRangoChange = {},
            onDesdeChange = {},
            onHastaChange = {},
            onAplicar = {},
            onAjustarPrecios = {},
            onPrecioCambiado = { _, _ -> },
            onCancelarAjustePrecio = {},
            onMargenMinimoChanged = {},
            onCancelarMargenMinimo = {},
            onCompactarChange = {},
            onMostrarTodosSinRotar = {},
            onCerrarFicha = {},
            onEditarProducto = {},
            onMostrarBorradoresCosto = {},
            onAplicarRecomendacionCosto = {}, onAplicarRecomendacionesTodas = {},
            onConservarCostoActual = {},
            onCerrarBorradoresCosto = {},
            onMostrarBorradoresGastoRegalia = {},
            onAplicarRecomendacionGasto = {}, onAplicarTodosGastosAfectados = {},
            onConservarCantidadAnterior = {}, onConservarGastoAnterior = {},
            onConservarValoresAnteriores = {},
            onCerrarBorradoresGasto = {}, onDismissMensajeGasto = {},
            onVentaGastoChanged = { _, _, _ -> }, onRecalcularUtilidadesPorGasto = {},
            onDismissMensaje = {},
        )
    }
}

// Previews of the products report dashboard (dark, empty, loading and no-access states).
@Preview(name = "Tablero Productos oscuro", widthDp = 1280, heightDp = 900)
@Composable
private fun ReporteProductosDarkPreview() {
    // Dark theme via ThemeMode.DARK. All callbacks come from a default ReporteProductosActions()
    // instead of separate lambdas.
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        ReporteProductosContent(state = estadoEjemplo(), actions = ReporteProductosActions())
    }
}

@Preview(name = "Tablero Productos sin ventas", widthDp = 1280, heightDp = 900)
@Composable
private fun ReporteProductosVacioPreview() {
    // The `!!` holds because estadoEjemplo always sets panel. KPIs are reset with
    // ProductoKpis.vacio() and the ranking and scatter lists are emptied, so each card falls into
    // its empty branch.
    val vacio = estadoEjemplo().let { base ->
        base.copy(panel = base.panel!!.copy(
            kpis = ProductoKpis.vacio(), topVendidos = emptyList(),
            topUtilidad = emptyList(), scatter = emptyList(),
        ))
    }
    // Uses the same default action set as the dark preview.
    TiendaAppSaaSTheme { ReporteProductosContent(state = vacio, actions = ReporteProductosActions()) }
}

/**
 * isLoading is true and panel is null together, which is the combination the loading view is
 * previewed with.
 */
@Preview(name = "Tablero Productos cargando", widthDp = 1280, heightDp = 900)
@Composable
private fun ReporteProductosCargandoPreview() {
    TiendaAppSaaSTheme {
        ReporteProductosContent(
            state = estadoEjemplo().copy(isLoading = true, panel = null),
            actions = ReporteProductosActions(),
        )
    }
}

/**
 * panel is null while isLoading keeps its default, unlike the loading preview. The shorter 700dp
 * height fits that smaller screen.
 */
@Preview(name = "Tablero Productos sin acceso", widthDp = 1280, heightDp = 700)
@Composable
private fun ReporteProductosSinAccesoPreview() {
    TiendaAppSaaSTheme {
        ReporteProductosContent(
            state = estadoEjemplo().copy(panel = null),
            actions = ReporteProductosActions(),
        )
    }
}
// ---- from ReporteProductosSecciones.kt ----
// ---- from ReporteProductosSecciones.kt ----
@Composable
fun ScatterCard(scatter: List<ScatterPunto>, onProductoClick: (Long) -> Unit) {
    // Theme colours and typography are read once and reused in both message branches.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    SeccionCard(
        title = "Volumen vs margen",
        leadingIcon = AppIcons.scatterPlot,
    ) {
        // With fewer than two points, for example a single product, the card shows a text message
        // instead of a chart.
        if (scatter.size < 2) {
            AppText(
                "Faltan datos para el diagrama de dispersión.",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )
        } else {
            // Only points whose costoPromedio is above Q0 are charted, so the point count can drop
            // after the size check above.
            val validos = scatter.filter { it.costoPromedio > Q0 }
            if (validos.isEmpty()) {
                AppText(
                    "Sin productos con costo válido para el diagrama.",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
                // return@SeccionCard leaves only the card's content lambda. The card itself still
                // renders, with just the message.
                return@SeccionCard
            }
            // If any valid point has volumen at or below Q0, every point switches to
            // volumenAcumulado on the X axis and the axis label changes to match.
            val vollineal = validos.any { it.volumen <= Q0 }
            // Each point's volumenAcumulado is paired with its index, and the pairs are built only
            // when vollineal is true. That is why the `!!` on the next line is reached only in
            // that case.
            val volumenAt = if (vollineal) validos.mapIndexed { i, p -> p.volumenAcumulado to i } else null
            // passThrough keeps the original ScatterPunto on each chart point, so a click can be
            // traced back to its product id.
            val puntos = validos.mapIndexed { i, p ->
                val vol = if (vollineal) (volumenAt!![i].first) else p.volumen.toFloat()
                ScatterChartPoint(
                    x = vol,
                    y = p.margenUnitario.toFloat(),
                    color = colorCuadrante(p.cuadrante),
                    label = p.nombre, // etiqueta directa en cada punto
                    passThrough = p,
                )
            }
            // The click handler casts passThrough back with as?, so a point that does not carry a
            // ScatterPunto ends the click silently.
            ScatterPlot(
                data = puntos,
                onPointClick = { pt: ScatterChartPoint ->
                    val prod = pt.passThrough as? ScatterPunto
                    prod?.let { onProductoClick(it.productoId) }
                },
                xAxisLabel = if (vollineal) "Volumen acumulado vendido" else "Volumen vendido",
                yAxisLabel = "Margen unitario",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.chartHeightLarge)
                    .testTag(TEST_TAG_SCATTER),
            )
            // Zonas de los cuadrantes en texto (accesibilidad, no solo color).
            LeyendaCuadrantes(
                mapOf(
                    CuadranteProducto.ESTRELLA to colorCuadrante(CuadranteProducto.ESTRELLA),
                    CuadranteProducto.VOLUMEN_BAJO_MARGEN to colorCuadrante(CuadranteProducto.VOLUMEN_BAJO_MARGEN),
                    CuadranteProducto.MARGEN_BAJO_VOLUMEN to colorCuadrante(CuadranteProducto.MARGEN_BAJO_VOLUMEN),
                    CuadranteProducto.MARGINAL to colorCuadrante(CuadranteProducto.MARGINAL),
                ),
            )
        }
    }
}

// ---- from ReporteProductosSecciones.kt ----
@Composable
fun TopVendidosCard(
    top: List<TopVendido>,
    metrica: MetricaVendido,
    onMetricaChange: (MetricaVendido) -> Unit,
    onProductoClick: (Long) -> Unit,
    thumbs: Map<Long, String>? = emptyMap()
) {
    // The header toggle offers every MetricaVendido value. The selected metric supplies both the
    // unit label and the value shown per row through metrica.cantidad(p).
    SeccionCard(
        "Top 5 más vendidos",
        icon = AppIcons.LocalFireDepartment,
        headerAction = {
            ToggleMetrica(
                opciones = MetricaVendido.values().toList(),
                seleccionada = metrica,
                label = { it.titulo },
                onChange = onMetricaChange
            )
        }
    ) {
        // An empty list shows a placeholder rather than an empty card.
        if (top.isEmpty()) {
            Placeholder("Sin ventas en el período")
        } else {
            // Ranks are 1-based (i + 1), in list order, so the list is expected to arrive already
            // sorted. thumbs?.get yields null both when the map is null and when the id has no
            // thumbnail.
            top.forEachIndexed { i, p ->
                RankingFila(
                    indice = i + 1,
                    nombre = p.nombre,
                    codigo = p.codigo,
                    etiqueta = metrica.etiquetaUnidad,
                    valor = metrica.cantidad(p),
                    imagenUrl = thumbs?.get(p.idProducto),
                    onClick = { onProductoClick(p.idProducto) }
                )
            }
        }
    }
}

/**
 * Same structure as TopVendidosCard, with MetricaUtilidad supplying the toggle options, label and
 * value.
 */
@Composable
fun TopUtilidadCard(
    top: List<TopUtilidad>,
    metrica: MetricaUtilidad,
    onMetricaChange: (MetricaUtilidad) -> Unit,
    onProductoClick: (Long) -> Unit,
    thumbs: Map<Long, String>? = emptyMap()
) {
    SeccionCard(
        "Top 5 mayor utilidad",
        icon = AppIcons.Paid,
        headerAction = {
            ToggleMetrica(
                opciones = MetricaUtilidad.values().toList(),
                seleccionada = metrica,
                label = { it.titulo },
                onChange = onMetricaChange
            )
        }
    ) {
        if (top.isEmpty()) {
            Placeholder("Sin ventas en el período")
        } else {
            // The unit label depends only on the metric, so it is read once before the loop.
            val unidad = metrica.etiquetaUnidad
            top.forEachIndexed { i, p ->
                RankingFila(
                    indice = i + 1,
                    nombre = p.nombre,
                    codigo = p.codigo,
                    etiqueta = unidad,
                    valor = metrica.cantidad(p),
                    imagenUrl = thumbs?.get(p.idProducto),
                    onClick = { onProductoClick(p.idProducto) }
                )
            }
        }
    }
}

// ---- from ReporteProductosSecciones.kt ----
@Composable
fun AlertasCard(
    state: ReporteProductosUiState,
    onAlertaClick: (AlertaProducto) -> Unit,
) {
    // Each chip's count comes from this summary.
    val resumen = state.resumen

    // The type allows a null alert kind, and a chip with a null kind gets no onClick. All six
    // entries listed here carry a kind, so each chip is clickable.
    val chips: List<Pair<AlertaProducto?, Pair<String, ValorAlerta>>> = listOf(
        AlertaProducto.STOCK_MINIMO to ("Stock bajo"     to ValorAlerta(resumen.stockBajo)),
        AlertaProducto.STOCK_CERO   to ("Sin stock"      to ValorAlerta(resumen.stockCero)),
        AlertaProducto.LIMITE_MAX   to ("Exceso stock"   to ValorAlerta(resumen.sobreStock)),
        AlertaProducto.INACTIVOS    to ("Inactivos"      to ValorAlerta(resumen.inactivos)),
        AlertaProducto.SIN_PRECIO   to ("Sin precio"     to ValorAlerta(resumen.sinPrecio)),
        AlertaProducto.SIN_PROVEEDOR to ("Sin proveedor" to ValorAlerta(resumen.sinProveedor)),
    )

    // The fixed red accent and the sectionKey are passed as they stand to SeccionCard.
    SeccionCard(title = "Alertas", subtitle = "Estado de inventario",
        accentColor = Color(0xFFEF4444),
        sectionKey = "productos_alertas",
    ) {
        // Rows of three chips; short rows are padded with weighted spacers.
        chips.chunked(3).forEach { fila ->
            Row(
                modifier              = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment     = Alignment.Top,
            ) {
                // Each entry destructures into the alert kind and a (label, value) pair. The click
                // lambda is remembered per onAlertaClick and kind, so its identity stays the same
                // across recompositions until one of them changes.
                fila.forEach { (tipo, label) ->
                    AlertaChip(
                        label    = label.first,
                        valor    = label.second,
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        onClick  = tipo?.let { t -> remember(onAlertaClick, t) { { onAlertaClick(t) } } },
                    )
                }

                // Six chips give two full rows, so no spacer is added. If a row held only two
                // chips, one weighted spacer would keep every chip at a third of the width.
                repeat(3 - fila.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}


// ---- from ReporteProductosSecciones.kt ----
@Preview(name = "Secciones Productos", widthDp = 720, heightDp = 1400)
@Composable
private fun SeccionesProductosPreview() {
    // The section preview reuses the dashboard sample, so both previews show the same data.
    val state = estadoEjemplo()
    TiendaAppSaaSTheme { SeccionesProductosPreviewContenido(state) }
}

// ---- from ReporteProductosSecciones.kt ----
private fun DrawScope.drawScatter(maxR: Float, ejeColor: Color, visibles: List<ScatterPunto>, guiaColor: Color, burbujas: List<Burbuja>, colores: Map<String, Color>, crecer: Animatable<Float, AnimationVector1D>, bajoMouse: Burbuja?) {
    // Plot width and height are what remains after a maxR margin on each side, so the largest
    // bubble fits. coerceAtLeast(1f) keeps them positive: width 20 with maxR 12 would give −4 and
    // becomes 1.
    val pw = (size.width - 2 * maxR).coerceAtLeast(1f)
    val ph = (size.height - 2 * maxR).coerceAtLeast(1f)
    // Eje vertical (Y) a la izquierda
    drawLine(ejeColor, Offset(maxR, 0f), Offset(maxR, size.height - maxR), 1.5f)
    // Eje horizontal (X) en la base
    drawLine(ejeColor, Offset(maxR, size.height - maxR), Offset(size.width, size.height - maxR), 1.5f)

    // Líneas punteadas de las medianas (divide el plano en 4 cuadrantes).
    if (visibles.size >= 2) {
        // The dash pattern is 6px drawn, 6px gap.
        val dash = PathEffect.dashPathEffect(floatArrayOf(6f, 6f))
        // X positions use logVolumen of the base units, so large sellers do not squeeze the rest
        // against the axis.
        val xs = visibles.map { logVolumen(grafica(it.unidadesBase)) }
        // The vertical median line sits at median ÷ max of the log volumes across the plot width.
        // For xs = [1, 2, 4] that is 2 ÷ 4 = 0.5, so the line is at maxR + pw/2. The 0.0001f floor
        // avoids dividing by zero when every value is 0.
        val xMid = maxR + pw * (mediana(xs) / xs.max().coerceAtLeast(0.0001f))
        val margenes = visibles.map { grafica(it.margenPct) }
        // The lower bound never exceeds 0, so the Y range always includes zero.
        val yMin = min(0f, margenes.min())
        // The upper bound is at least yMin + 1, which keeps the divisor below from being zero. For
        // margins [−10, −4] that gives yMin −10 and yMax −4, a range of 6.
        val yMax = max(margenes.max(), yMin + 1f)
        // The fraction is inverted because canvas Y grows downward. The median margin in [5, 5]
        // gives yMin 0 and yMax 5, so the line lands at the top of the plot (maxR).
        val yMid = maxR + ph * (1f - (mediana(margenes) - yMin) / (yMax - yMin))
        drawLine(guiaColor, Offset(xMid, maxR), Offset(xMid, maxR + ph), 1f, pathEffect = dash)
        drawLine(guiaColor, Offset(maxR, yMid), Offset(maxR + pw, yMid), 1f, pathEffect = dash)
    }

    // Burbujas con entrada animada y resaltado de la que está bajo el puntero.
    for (b in burbujas) {
        // getValue throws if a quadrant is missing from colores, so the map must have an entry for
        // every cuadrante that appears.
        val color = colores.getValue(b.punto.cuadrante)
        // The radius is scaled by the animation value read during drawing, so each frame of the
        // entry animation redraws at the current size.
        val r = b.radio * crecer.value
        // A bubble is highlighted when it has the same productoId as the one under the pointer.
        val resaltada = bajoMouse != null && b.punto.productoId == bajoMouse.punto.productoId
        // The highlighted bubble gets a denser fill (0.45 instead of 0.2 alpha) and a thicker
        // outline (3 instead of 2).
        drawCircle(color.copy(alpha = if (resaltada) 0.45f else 0.2f), r, b.centro)
        drawCircle(color, r, b.centro, style = Stroke(if (resaltada) 3f else 2f))
    }
}

// ---- from ReporteProductosAlertas.kt (fun Explicacion(String), the version not kept) ----
@Composable
private fun Explicacion(texto: String) { // Texto de apoyo bajo el título del reporte.
    // Renders the given text in bodyMedium with the muted onSurfaceVariant colour.
    AppText(
        text = texto,
        style = AppTheme.typography.bodyMedium,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}
// ---- from ReporteProductosAlertas.kt (fun VacioDetalle(String), the version not kept) ----
@Composable
private fun VacioDetalle(texto: String) { // Mensaje cuando la alerta no tiene productos.
    // Same styling as Explicacion; the two differ only in the text callers pass.
    AppText(
        text = texto,
        style = AppTheme.typography.bodyMedium,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}
// ---- from ReporteProductosAlertas.kt (fun Conteo(Int,Long), the version not kept) ----
@Composable
private fun Conteo(mostrados: Int, total: Long) { // "Mostrando N de M productos" o solo la cantidad.
    // Compares an Int with a Long. For 20 shown of 35 it reads "Mostrando 20 de 35 productos (…)".
    // When everything is shown it falls back to the count, singular only for exactly 1.
    AppText(
        text =
            if (mostrados < total) "Mostrando $mostrados de $total productos (aparecerá más rápido)"
            else "$mostrados ${if (mostrados == 1) "producto" else "productos"}",
        style = MaterialTheme.typography.labelMedium,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}
// ---- from ReporteProductosAlertas.kt (fun ListaDetalle(Fn1), the version not kept) ----
/** Lista con scroll propio para el detalle de una alerta. */
@Composable
private fun ListaDetalle(content: LazyListScope.() -> Unit) {
    // The fixed 560dp height gives the lazy list a bounded size, so it scrolls on its own instead
    // of growing with its content.
    LazyColumn(
        modifier = Modifier.fillMaxWidth().height(560.dp),
        contentPadding = PaddingValues(bottom = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        content = content,
    )
}
// ---- from ReporteProductosAlertas.kt (fun FotoProductoAlerta(String,String), the version not kept) ----
/** Imagen compartida del producto si tiene; si no, un círculo con sus iniciales. */
@Composable
private fun FotoProductoAlerta(nombre: String, url: String?) {
    // Both branches use the same 52dp circle, so rows line up whether or not a photo exists.
    val cs = AppTheme.colorScheme
    val tamaño = 52.dp
    // A null or blank URL shows coloured initials instead. clearAndSetSemantics replaces the
    // initials text with one "Foto de …" description for screen readers.
    if (url.isNullOrBlank()) {
        Box(
            modifier =
                Modifier
                    .size(tamaño)
                    .clip(CircleShape)
                    .background(colorProducto(nombre))
                    .clearAndSetSemantics { contentDescription = "Foto de $nombre" },
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = inicialesProducto(nombre),
                style = AppTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = cs.onSecondaryContainer,
                maxLines = 1,
            )
        }
    } else {
        // Placeholder and error both paint surfaceVariant, so a slow or failed load looks like an
        // empty circle of the same size.
        AsyncImage(
            model = url,
            contentDescription = "Foto de $nombre",
            placeholder = ColorPainter(AppTheme.colorScheme.surfaceVariant),
            error = ColorPainter(AppTheme.colorScheme.surfaceVariant),
            modifier = Modifier.size(tamaño).clip(CircleShape).background(AppTheme.colorScheme.surfaceVariant),
        )
    }
}
// ---- from ReporteProductosAlertas.kt (fun DatoCosto(String,String,Boolean), the version not kept) ----
/** Rótulo del dato + valor. */
@Composable
private fun DatoCosto(etiqueta: String, valor: String, destacado: Boolean = false) {
    // destacado switches the value's style, weight and colour together. The label always stays
    // muted.
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText(
            text = etiqueta,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // A fixed 4dp gap separates the label from its value.
        Spacer(modifier = Modifier.width(4.dp))
        AppText(
            text = valor,
            style = if (destacado) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.labelMedium,
            fontWeight = if (destacado) FontWeight.Bold else FontWeight.Normal,
            color = if (destacado) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
// ---- from ReporteProductosAlertas.kt (fun RowScope.CeldaNumero(String,Float,Color,Boolean), the version not kept) ----
/** Celda de la tabla de presentaciones con el ancho relativo [peso]. */
@Composable
private fun RowScope.CeldaNumero(texto: String, peso: Float, color: Color, negrita: Boolean = false) {
    // Requires a RowScope receiver so weight(peso) can size the cell in proportion to its siblings
    // in the same Row.
    AppText(
        text = texto,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = if (negrita) FontWeight.Bold else FontWeight.Normal,
        color = color,
        modifier = Modifier.weight(peso),
    )
}
// ---- from ReporteProductosAlertas.kt (fun EncabezadoGrupo(String,String), the version not kept) ----
/** Encabezado de un grupo: título + explicación. */
@Composable
private fun EncabezadoGrupo(titulo: String, explicacion: String) {
    // Top padding separates consecutive groups. The explanation line is muted under a bold title.
    Column(modifier = Modifier.padding(top = Dimens.spaceSmall)) {
        AppText(text = titulo, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
        AppText(text = explicacion, style = MaterialTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
    }
}
// ---- from ReporteProductosAlertas.kt (fun VentasRestantes(Int,Int), the version not kept) ----
@Composable
private fun VentasRestantes(lineas: Int, mostradas: Int) {
    // Draws nothing when every line is already shown. With 7 lines and 3 shown it prints "+ 4
    // ventas más…".
    if (lineas <= mostradas) return
    val typography = MaterialTheme.typography
    val colorScheme = MaterialTheme.colorScheme
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        AppText(
            "+ ${lineas - mostradas} ventas más con este producto…",
            style = typography.labelSmall,
            color = colorScheme.onSurfaceVariant,
        )
    }
}

// ---- from ReporteProductosAlertas.kt (ModoAlza.label and preciosSinAjustarDetalleList, the version not kept) ----
private fun ModoAlza.label(): String = when (this) {
    // Exhaustive when over both modes, so adding a ModoAlza value makes this fail to compile until
    // it gets a label.
    ModoAlza.MONEDA -> "Número"
    ModoAlza.PORCENTAJE -> "Porcentaje"
}

/**
 * Appends one row per item to the LazyListScope it is given. presentacionId is the lazy key, so it
 * must be unique across data.items; Compose lazy lists reject duplicate keys.
 */
private fun preciosSinAjustarDetalleList(
    data: PreciosSinAjustar,
    modo: ModoAlza,
    scope: LazyListScope,
) {
    scope.items(data.items, key = { it.presentacionId }) { item ->
        FilaRepartir(
            nombre = item.displayName(
                color = item.color,
                talla = item.talla,
                fallbackTodos = "Producto",
            ),
            sub = item.sku,
            sub2 = "compra ${fmtQ(item.costoAnterior)} → ${fmtQ(item.costoActual)}",
            trailing1 = when (modo) {
                // The first trailing value follows the mode: a money increase for MONEDA, a
                // percentage for PORCENTAJE.
                ModoAlza.MONEDA -> "+${fmtQ(item.aumento)}"
                ModoAlza.PORCENTAJE -> "+${fmtPct(item.porcentaje)}"
            },
            trailing1Color = AppTheme.colorScheme.secondary,
            trailing2 = "sugerido ${fmtQ(item.precioSugerido)}",
            bullet = AppTheme.colorScheme.secondary,
        )
    }
}

// ---- from ReporteProductosAlertas.kt (BannerResumen, StatBadge, BannerCostoFantasma and unidadesStock over DetalleProductoDto, the version not kept) ----
/**
 * Estructural: reporta números ya calculados. Solo renderiza y decide el porqué;
 * cuadra (todo venta) por construcción con 0 negativos.
 */

/** Banner resumen (fracciones vendidas exactas + conteos); sin pérdida (va en
 *  cada línea). */
@Composable
private fun BannerResumen(d: DetalleProductoDto) {
    // A rounded summary card with a muted border that holds the badges and the returns line.
    val cs = AppTheme.colorScheme
    EstadoScreenCard(
        modifier = Modifier.fillMaxWidth(),
        color = cs.surfaceVariant,
        border = BorderStroke(1.dp, cs.outline.copy(alpha = 0.4f)),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // FlowRow wraps the badges onto more lines when the width runs out, keeping them
            // centred.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                // Three badges show whole units, the fractional estimate with its ≈ conversion,
                // and the total sold.
                StatBadge("${d.vendidoEnteros} enteros")
                StatBadge("${d.vendidoFraccEstim} fracc. (≈${d.vendidoFraccon2435Entero} soles)")
                StatBadge("${d.vendidoValor} vendidos en total")
            }
            // The returns line is bold but sits outside the badges, as a caption under them.
            AppText(
                "${d.devueltoEntero} devueltos en total",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant, textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Clip, background and border all use the same small shape, so the fill and the outline follow one
 * corner radius. Padding comes last, so it sits inside the border.
 */
@Composable
private fun StatBadge(text: String) {
    val cs = AppTheme.colorScheme
    Box(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(cs.surface.copy(alpha = 0.6f))
            .border(1.dp, cs.outline.copy(alpha = 0.5f), AppTheme.shapes.small)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        AppText(
            text,
            style = AppTheme.typography.bodySmall,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            color = cs.onSurface.copy(alpha = 0.8f),
        )
    }
}

/** Al recibir, a veces el proveedor da el enteró y en otras solo fraccionado
 *  entonces se multiplica con un capador "valor en stock" o con la "cpc" del
 *  cuaderno (precio de lista). En este caso se recibió por fracciones, multiplicamos por factor entrega
 *  (2435, no 470 pedido) y restamos los devueltos. por esto me salen
 *  diferencias. ni uno ni otro: el exacto del físico es `vendidoFraccon2435Entero`
 *  (vendidoValor ÷ factorVenta), ajeno a este cálculo. Sí cuadra cuando se
 *  compró por enteros. Se omite si falta costo de compra (sin base) o la
 *  presentación tiene factor de venta = 1 (ahí = vendidoValor). [queda por la
 *  imprecisión de redondeo: se enseña con un ≈]
 *
 *  "20 sobres (≈4.000 soles) de real de $costo c/u" sale del mismo cálculo.
 *  Se omite si falta dato o el número sale raro (revertido sin compra atrás). */
@Composable
private fun BannerCostoFantasma(d: DetalleProductoDto) {
    // The first guard hides the banner when neither the whole count nor the fractional estimate is
    // positive.
    if (d.vendidoEntero <= Decimal.ZERO && d.vendidoFraccon2435Entero <= Decimal.ZERO) return
    // The banner is also hidden without a positive estimated value.
    if (d.valorEstimado <= Decimal.ZERO) return
    // It is shown only when verEnteroConEstimados is set.
    if (!d.verEnteroConEstimados) return

    val cs = AppTheme.colorScheme

    EstadoScreenCard(
        modifier = Modifier.fillMaxWidth(),
        color = cs.surfaceVariant,
        border = BorderStroke(1.dp, cs.outline.copy(alpha = 0.4f)),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The header places the whole sold and returned counts next to the estimated whole
                // count, all on one line.
                AppText(
                    "ENTERO (${d.vendidoEntero}-${d.devueltoEntero}) ENTERO ESTIMADO (${d.vendidoFraccon2435Entero})", style = AppTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface.copy(alpha = 0.8f),
                )
            }
            AppText(
                "Se estima el valor según el precio de costo colocado",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Unidades en stock, isopor a +N si tiene tamaño. Nada si queda 0. */
private fun unidadesStock(total: Decimal, area: Decimal?): String =
    if (total <= Decimal.ZERO) ""
    else if (area != null && area > Decimal.ZERO) "Al armar quedarían: $total (+$area)" else "Al armar quedarían: $total"

// ---- from ReporteProductosAlertas.kt (ventaSinCostoFilaFila, ventaSinCostoFilaDetalle and the AsignarCostoContenido previews, the version not kept) ----
@Composable
private fun RowScope.ventaSinCostoFilaFila(prod: VentaSinCostoProducto, ty: Typography, cs: ColorScheme) {
    // The four columns use weights 3, 1.4, 1.6 and 0.6, a total of 6.6, so the name gets about 45%
    // of the row. Long names are cut to one line with an ellipsis.
    Text(text = prod.nombre, style = ty.bodyMedium, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis, color = cs.onSurface, modifier = Modifier.weight(3f).padding(end = Dimens.spaceSmall))
    Text(text = prod.qVendido.toString(), style = ty.bodyMedium, textAlign = TextAlign.End, maxLines = 1, modifier = Modifier.weight(1.4f).padding(end = Dimens.spaceSmall))
    Text(text = formatCurrencyWithSymbol(prod.montoSinCosto), style = ty.bodyMedium, textAlign = TextAlign.End, maxLines = 1, modifier = Modifier.weight(1.6f).padding(end = Dimens.spaceSmall))
    // The status badge is pinned to the end of the narrowest column.
    Box(modifier = Modifier.weight(0.6f), contentAlignment = Alignment.CenterEnd) { BadgeUbicacion(estaActivo = prod.estaActivo) }
}

@Composable
private fun ColumnScope.ventaSinCostoFilaDetalle(prod: VentaSinCostoProducto) {
    // plural picks "venta" or "ventas" from the line count, so 1 line reads "en 1 venta".
    DetalleLinea("Últimas ventas", "${prod.qVendido} en ${prod.lineas} ${plural(prod.lineas, "venta", "ventas")} · Se guarda 0 de costo en estas líneas. El costo importa desde la siguiente venta.")
}

/**
 * The first four strings are positional and the rest are named. The single product option has id
 * 1, matching productoSeleccionadoId.
 */
@Preview(name = "Alerta ventas bajo costo", widthDp = 800, heightDp = 900)
@Composable
private fun AlertaBajoCostoPreview() {
    TiendaAppSaaSTheme {
        AsignarCostoContenido("Tangerinas", "café (8)", "Orgánico", "CAFE ORG 1LB", isLoading = false, reingresoEmitido = false, precioStr = "34.00", costoStr = "46.50", cantidadStr = "0", motivo = MotivoAsignacion.CORREGIR_PRECIO, productos = listOf(ProductoOption(1, "Tangerinas", "TANG-01", null, null, null, null, 34.0, 3, margenActual = 27.0, costoActual = 46.5)), productoSeleccionadoId = 1, errorMessage = null, makeToast = { _, _ -> }, onPrecioChange = {}, onCostoChange = {}, onCantidadChange = {}, onMotivoChange = {}, onBuscarProducto = {}, onProductoSeleccionado = {}, onLimpiarBusqueda = {}, onConfirm = {}, onCopiarMensajeError = {}, onDismiss = {})
    }
}

/**
 * Dark variant with motivo set to null, to preview the dialog before a reason is chosen.
 */
@Preview(name = "Alerta costo sospechoso oscuro", widthDp = 800, heightDp = 900)
@Composable
private fun AlertaCostoSospechosoPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        AsignarCostoContenido("Zajorín", "abarrotes (4)", "Albañilería", "ZAJORIN VITALIBRO 250 GR", isLoading = false, reingresoEmitido = false, precioStr = "10.00", costoStr = "12.00", cantidadStr = "0", motivo = null, productos = listOf(ProductoOption(1, "Zajorín", "ZAJORIN-01", null, null, null, null, 10.0, 4, margenActual = 17.0, costoActual = 12.0)), productoSeleccionadoId = 1, errorMessage = null, makeToast = { _, _ -> }, onPrecioChange = {}, onCostoChange = {}, onCantidadChange = {}, onMotivoChange = {}, onBuscarProducto = {}, onProductoSeleccionado = {}, onLimpiarBusqueda = {}, onConfirm = {}, onCopiarMensajeError = {}, onDismiss = {})
    }
}

// ---- from ReporteProductosAlertas.kt (TablaPresentaciones over ModoAlza.Ambos, the version not kept) ----
/** Tabla de presentaciones con el precio que queda según el [modo] de alza. */
@Composable
private fun TablaPresentaciones(item: PrecioSinAjustarItem, modo: ModoAlza) {
    // The two flags are complements, so exactly one value column appears. Ambos shows the compound
    // percentage column; any other mode shows the suggested-price column.
    val mostrarPctSugerido = modo == ModoAlza.Ambos
    val mostrarSugerencia = modo != ModoAlza.Ambos

    Column {
        Row {
            CeldaNumero("Presentación", 1f, MaterialTheme.colorScheme.onSurfaceVariant, negrita = true)
            if (mostrarPctSugerido) {
                // The header carries the ALZA_RECOMENDADA figure, so the column title states which
                // rise was applied.
                CeldaNumero("+$ALZA_RECOMENDADA % compuesto", 1f, MaterialTheme.colorScheme.primary, negrita = true)
            }
            if (mostrarSugerencia) {
                CeldaNumero(recomendadoComoPesos(item.precioVenta), 1f, MaterialTheme.colorScheme.primary, negrita = true)
            }
        }
        item.presentaciones.forEach { fila ->
            Row {
                // A presentation without a name is labelled "General".
                CeldaNumero(fila.nombre?.let { nombreUnidad(it) } ?: "General", 1f, MaterialTheme.colorScheme.onSurfaceVariant)
                if (mostrarPctSugerido) {
                    CeldaNumero(fila.precioAPorcentaje().formateado(), 1f, MaterialTheme.colorScheme.onSurface)
                }
                if (mostrarSugerencia) {
                    CeldaNumero(fila.precioSinAjuste.formateado(), 1f, MaterialTheme.colorScheme.onSurface)
                }
            }
        }
    }
}

// ---- from ReporteProductosAlertas.kt (FilaDesplegable with a ColumnScope header, the version not kept) ----
/**
 * Fila desplegable "Ver más / Ver menos" con animación.
 * El ítem es clicable completo; cabecera y detalle son contenido del dueño.
 */
@Composable
private fun FilaDesplegable(
    abierto: Boolean,
    descripcion: String,
    onClick: () -> Unit,
    cabecera: @Composable ColumnScope.() -> Unit,
    detalle: @Composable ColumnScope.() -> Unit,
) {
    // The same "Ver más"/"Ver menos" text serves as the visible hint and as the accessibility
    // click label.
    val accion = if (abierto) "Ver menos" else "Ver más"
    // mergeDescendants makes the header, the hint and the open detail read as one node. Its
    // description switches between "Ver" and "Ocultar" plus the description text.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(
                    role = Role.Button,
                    onClickLabel = accion,
                    onClick = onClick,
                    interactionSource = null,
                    indication = ripple(color = AppTheme.colorScheme.primary),
                )
                .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall)
                .semantics(mergeDescendants = true) { contentDescription = if (abierto) "Ocultar $descripcion" else "Ver $descripcion" },
    ) {
        cabecera()
        Spacer(Modifier.height(Dimens.spaceTiny))
        AppText(
            text = accion,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            color = AppTheme.colorScheme.primary,
        )
        // The detail fades and expands in, and fades and shrinks out. The hint text above changes
        // immediately.
        AnimatedVisibility(
            visible = abierto,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                content = detalle,
            )
        }
    }
}

// ---- from ReporteProductosAlertas.kt (BajoCostoBody over ProductosVendidosBajoCostoData, the version not kept) ----
@Composable
private fun BajoCostoBody(
    data: ProductosVendidosBajoCostoData,
    onOpenProducto: (String) -> Unit,
) {
    // When the data carries no currency, Parametros.moneda is used.
    val moneda = data.moneda ?: Parametros.moneda
    // Holds the id of the one expanded product, or null when none is open. Opening one row
    // therefore closes any other.
    var expandida by remember { mutableStateOf<String?>(null) }

    ProductsReportHeader(
        icon = Icons.Outlined.TrendingDown,
        iconTint = MaterialTheme.colorScheme.dangerRed,
        title = "Productos vendidos bajo costo",
        subtitleParts = listOf("${data.rows.size} productos con pérdida"),
        totalLabel = "Pérdida total",
        totalValue = formatCurrencyWithSymbol(data.totalPerdidaQ, moneda),
    )

    // An empty result shows the success empty state and returns early, so neither the table nor
    // the trailing spacer is drawn.
    if (data.rows.isEmpty()) {
        ReportEmptyState(
            icon = Icons.Outlined.TrendingDown,
            title = "Sin ventas bajo costo en el rango",
            message = "Ningún producto se vendió por debajo de su costo. Todo lo vendido cubrió su costo.",
            accent = BrandSuccess,
        )
        return
    }

    ReportTableCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        data.rows.forEachIndexed { i, prod ->
            val abierto = prod.productoId == expandida
            // Clicking the open row clears expandida; clicking any other row replaces it with that
            // row's id.
            BajoCostoFila(
                prod = prod,
                abierto = abierto,
                onClick = {
                    expandida = if (abierto) null else prod.productoId
                },
            )
            // Dividers go only between rows: with 3 rows, after indices 0 and 1.
            if (i < data.rows.size - 1) ReportDivider()
        }
    }
    Spacer(Modifier.height(20.dp))
}

// ---- from ReporteProductosAlertas.kt (CostoSospechosoFila(item, onClick) over ReportRow, the version not kept) ----
@Composable
private fun CostoSospechosoFila(item: CostoReferenciaSospechosoItem, onClick: () -> Unit) {
    val typography = MaterialTheme.typography
    val colorScheme = MaterialTheme.colorScheme
    // The currency always comes from Parametros here, never from the row.
    val moneda = Parametros.moneda

    ReportRow(onClick = onClick, verticalAlignment = Alignment.Top) {
        ProductoMiniatura(
            nombre = item.nombre,
            urlThumbnail = item.urlThumbnail,
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            AppText(item.nombre, style = typography.bodyMedium, color = colorScheme.onSurface, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The barcode falls back from presCodigo to codigo to "—". A null or blank
            // presentation name replaces the whole line with "Sin presentación principal".
            AppText(
                item.presNombre?.takeIf { it.isNotBlank() }?.let { "$it · CB ${item.presCodigo ?: item.codigo ?: "—"}" }
                    ?: "Sin presentación principal",
                style = typography.labelSmall,
                color = colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // TNUM is merged into the style so the compared amounts render with tabular digits.
            AppText(
                "Costo ref ${formatMoneyCompact(item.costoRefQ)} < sugerido ${formatMoneyCompact(item.sugeridoQ)}",
                style = typography.bodySmall.merge(TNUM),
                color = colorScheme.dangerRed,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // A minus sign is put in front of the formatted diferenciaQ, so the amount shows as
        // negative whatever its own sign.
        AppText(
            "-${formatCurrencyWithSymbol(item.diferenciaQ, moneda)}",
            style = typography.bodyMedium.merge(TNUM),
            color = colorScheme.dangerRed,
            fontWeight = FontWeight.Bold,
        )
    }
}
