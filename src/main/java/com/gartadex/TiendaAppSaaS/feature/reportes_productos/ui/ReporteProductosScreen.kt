package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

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

// Screen entry point: wires the view model to the content, the dialog and the effects.
@Composable
fun ReporteProductosScreen(
    viewModel: ReporteProductosViewModel,
    guardarPdf: suspend (PdfReporteProducto) -> Boolean
) {
    val state by viewModel.uiState.collectAsState()

    // Keyed on the view model so one actions instance survives recompositions instead of passing
    // new lambdas each time.
    val actions = remember(viewModel) {
        ReporteProductosActions(
            cambiarRango = viewModel::cambiarRango,
            refresh = viewModel::refresh,
            cambiarMetricaVendido = viewModel::cambiarMetricaVendido,
            cambiarMetricaUtilidad = viewModel::cambiarMetricaUtilidad,
            abrirAlerta = viewModel::abrirAlerta,
            cerrarAlerta = viewModel::cerrarAlerta,
            reintentarAlerta = viewModel::reintentarAlerta,
            descargarPdf = viewModel::descargarPdf,
            cerrarAvisoPdf = viewModel::cerrarAvisoPdf,
            abrirFicha = viewModel::abrirFicha,
            cerrarFicha = viewModel::cerrarFicha,
            reintentarFicha = viewModel::reintentarFicha,
            abrirCorregirCosto = viewModel::abrirCorregirCosto,
            cerrarCorregirCosto = viewModel::cerrarCorregirCosto,
            confirmarCorregirCosto = viewModel::confirmarCorregirCosto
        )
    }

    ReporteProductosContent(
        state = state,
        actions = actions
    )
    DialogResponseBackend(
        dialogState = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )

    // Runs once per view model instance, not on every recomposition.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }

    // Keeps the latest save callback without restarting the collecting effect.
    val guardar by rememberUpdatedState(guardarPdf)
    // Keyed on the view model, so collection survives recompositions and restarts only when a
    // different view model is passed.
    LaunchedEffect(viewModel) {
        viewModel.pdfGenerado.collect { pdf ->
            if (guardar(pdf)) {
                // Only a successful save closes the notice; a false result leaves it open.
                viewModel.cerrarAvisoPdf()
            }
        }
    }
}

@Composable
fun ReporteProductosContent(
    state: ReporteProductosUiState,
    actions: ReporteProductosActions,
) {
    // Remembered above the permission branch, so the value survives toggling between the lock view
    // and content.
    val columnas = remember { mutableStateOf(1) }
    // A denied permission replaces the whole screen, header included.
    if (state.permisoDenegado) {
        BloqueoPermiso()
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Header(state, actions)
            // The local copy lets the else branch pass panel as non-null.
            val panel = state.panel
            when {
                // An error only replaces the screen while there is no panel, so a failed refresh
                // keeps the last loaded panel visible. This check must come before the plain null
                // check, or an error would leave the skeleton showing.
                panel == null && state.error != null ->
                    ErrorStateView(modifier = Modifier.fillMaxSize(), mensaje = state.error, onReintentar = actions.refresh)
                // No panel and no error yet: still loading
                panel == null -> ReporteProductosSkeleton()
                else -> BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) { ->
                    reporteProductosContentBoxBody(columnas, state, panel, actions, this)
                }
            }
        }
    }
}

// ---- Header: título, toggles de rango y acción principal ----
@Composable
private fun Header(
    state: ReporteProductosUiState,
    actions: ReporteProductosActions,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = Dimens.spaceExtraLarge,
                vertical = Dimens.spaceLarge,
            ),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the titles only the width the buttons leave, so long titles ellipsize
            // instead of pushing the buttons out.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Productos",
                    style = AppTheme.typography.headlineMedium,
                    color = AppTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(
                    text = "La lente del catálogo: qué te da, qué te drena",
                    style = AppTheme.typography.bodySmall,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A button is highlighted when its option equals state.rango.
                RANGOS_PRODUCTOS.forEach { opcion ->
                    AppToolbarButton(
                        onClick = remember(actions, opcion) { { actions.cambiarRango(opcion) } },
                        text = opcion.label,
                        contentDescription = opcion.label,
                        selected = state.rango == opcion,
                    )
                }
                // Disabled while isLoading, so a second reload cannot be started before the
                // current one finishes.
                AppToolbarButton(
                    onClick = actions.refresh,
                    icon = AppIcons.refresh,
                    text = "Recargar",
                    enabled = !state.isLoading,
                )
            }
        }
        // Si la alerta abierta es la que generó el aviso, el aviso no se pinta aquí.
        if (state.alertaAbierta == null || state.alertaAbierta != state.pdfAvisoAlerta) {
            // With no alert open the banner always shows when pdfAviso is set, whatever
            // pdfAvisoAlerta holds.
            state.pdfAviso?.let { AvisoPdfBanner(it, actions.cerrarAvisoPdf) }
        }
        // The bar appears only on reloads over data already loaded; while cargado is false this
        // header draws no progress bar, even if isLoading is true.
        if (state.cargado && state.isLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Estado mostrado en el cuerpo cuando el rol no permite ver el tablero de productos.
 */
@Composable
private fun BloqueoPermiso() {
    StateViewContent(
        icon = AppIcons.lock,
        iconTint = AppTheme.colorScheme.onSurfaceVariant,
        title = "Sin acceso al tablero de productos",
        message = "El análisis de rentabilidad del catálogo solo es visible para administradores.",
        modifier = Modifier.fillMaxSize(),
    )
}

// Loading skeleton layout, made of shimmer blocks arranged in two columns.
@Composable
private fun ReporteProductosSkeleton() {
    // No top padding, so the skeleton starts flush at the top.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge,
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // Weights 0.58 and 0.42 sum to 1, so the columns split the width left after the spacedBy
        // gap: with 1000dp remaining, about 580dp and 420dp.
        Column(
            modifier = Modifier.weight(0.58f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            ShimmerBlock(110.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                // Equal weights give each 100dp block half the inner row; the weight goes on the
                // Box because ShimmerBlock is called with only a height.
                Box(modifier = Modifier.weight(1f)) { ShimmerBlock(100.dp) }
                Box(modifier = Modifier.weight(1f)) { ShimmerBlock(100.dp) }
            }
            ShimmerBlock(130.dp)
            ShimmerBlock(Dimens.reportScatterHeight)
        }
        Column(
            modifier = Modifier.weight(0.42f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            ShimmerBlock(300.dp)
            ShimmerBlock(300.dp)
            ShimmerBlock(180.dp)
        }
    }
}

/**
 * Takes the value as a string, so sample figures such as "28.50" stay as written rather than
 * passing through a floating-point literal.
 */
private fun parseDecimal(v: String): Decimal = Decimal(v)

// Sample report state used by the previews.
fun estadoEjemplo(): ReporteProductosUiState {
    // Fixed timestamp, so every preview renders the same. October 18 falls inside the 1–20 October
    // period, and it is shared by the sale line and by the last sale of the no-cost item.
    val fecha = LocalDateTime(2026, 10, 18, 15, 40)
    // In the scatter points, the fourth figure is the third taken as a percent of the second. For
    // example, 306 of 3060 is 10%, which is the 10 and 340 repeated in the fuga for product 1.
    // Both top lists are ordered by their first figure, from highest to lowest.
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
    // The total is 9 but only one item is listed, so the count and the list length are set
    // independently. costoAnterior is left null to cover a product with no earlier cost. The CAJA
    // presentation sells 12 units for 450, which is 37.50 per unit against 40 for a single unit.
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
    // inventarioValorInmovilizado (14200) is not the sum of the listed products; the one item
    // holds only 2340. That item works out to 2340 / 18 = 130 per unit.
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
    // totalUtilidadPerdida is the sum of the items: -800 + -112.50 = -912.50. utilidadBajoCosto is
    // the -112.50 of the item whose costoFaltante is false. Each utilidadPerdida is costoAplicado
    // minus costoCorrecto, for example 90 − 890 = -800. The second item has an empty ventas list,
    // so the no-lines case is also shown.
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
    // Both the item and its event are built with positional arguments, and many Decimal parameters
    // sit side by side. Reordering those parameters in the domain classes would still compile but
    // would silently swap values here. In the figures, (180 − 320) / 320 = -43.75, shown as -43.8,
    // and 4 × (320 − 180) = 560. In the event, 2 × 180 = 360.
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
    // categoria and costoCorrecto are both null, so the optional fields are covered. The item's
    // totalSinCosto equals the report total of 45, which is 3 units at 15 each.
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

    // fechaDesde, fechaHasta and intervaloCarga repeat the Periodo dates as text. Change them
    // together with the Periodo, or the filter fields will disagree with the panel.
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
 * Wide canvas of 1280dp. The reduced preview below uses the same state at 800dp, so the two can be
 * compared for layout only.
 */
@Preview(name = "Tablero Productos", widthDp = 1280, heightDp = 900)
@Composable
private fun ReporteProductosPreview() {
    TiendaAppSaaSTheme {
        // Every callback is a no-op, so the preview is static and taps change nothing. Lambdas
        // with underscores match callbacks that take two or three arguments.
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
 * Same sample and callbacks as the wide preview; only the width changes, to 800dp.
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
 * This is the only preview that passes onCerrarFicha and fills the product sheet.
 */
@Preview(name = "Tablero Productos con ficha", widthDp = 1280, heightDp = 900)
@Composable
private fun ReporteProductosFichaPreview() {
    TiendaAppSaaSTheme {
        // copy() keeps the whole sample report and adds the sheet on top of it. productoFichaId
        // and producto.id are both 1, the id of Cerveza Gallo in the panel lists, so keep them
        // equal when changing either. In the presentation, gananciaNeta is gananciaBruta minus
        // gastosOperativosMonto: 1.20 − 0.11 = 1.09.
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
    // Only this preview forces dark mode; the others use the theme's default mode.
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        ReporteProductosContent(state = estadoEjemplo(), actions = ReporteProductosActions())
    }
}

// MERGE CONFLICT: fun ReporteProductosVacioPreview(): 2 versions with the same signature; names that exist nowhere, * = used only in this group: ReporteProductosScreen.6.kt none; ReporteProductosScreen.8.kt none.
// Keep one version, delete the others and every MERGE CONFLICT line.
// MERGE CONFLICT version from ReporteProductosScreen.6.kt:
@Preview(name = "Tablero Productos sin ventas", widthDp = 1280, heightDp = 900)
@Composable
private fun ReporteProductosVacioPreview() {
    // The `!!` assumes estadoEjemplo() returns a non-null panel; if it returns null, this preview
    // throws. Only the KPIs and the three lists are emptied, so the other panel fields keep their
    // sample values.
    val vacio = estadoEjemplo().let { base ->
        base.copy(panel = base.panel!!.copy(
            kpis = ProductoKpis.vacio(), topVendidos = emptyList(),
            topUtilidad = emptyList(), scatter = emptyList(),
        ))
    }
    TiendaAppSaaSTheme { ReporteProductosContent(state = vacio, actions = ReporteProductosActions()) }
}
// MERGE CONFLICT version from ReporteProductosScreen.8.kt:
@Preview(showBackground = true, name = "Empty state")
@Composable
private fun ReporteProductosVacioPreview() {
    // Gives a non-null panel so the preview renders the content body rather than the skeleton.
    val vacio = ReporteProductosUiState(
        desde = java.time.LocalDate.of(2026, 1, 1),
        hasta = java.time.LocalDate.of(2026, 1, 31),
        panel = com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoPanel(
            monedaPrincipal = "MXN",
        ),
    )
    ReporteProductosContent(vacio, ReporteProductosActions())
}
// MERGE CONFLICT end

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

@Preview(name = "Tablero Productos sin acceso", widthDp = 1280, heightDp = 700)
@Composable
private fun ReporteProductosSinAccesoPreview() {
    TiendaAppSaaSTheme {
        // Only the panel is cleared here. isLoading keeps the sample's value, whereas the loading
        // preview also sets it to true.
        ReporteProductosContent(
            state = estadoEjemplo().copy(panel = null),
            actions = ReporteProductosActions(),
        )
    }
}

// Contenido del BoxWithConstraints: dos columnas (análisis + rankings) si el
// ancho lo permite; si no, una sola columna con scroll.
@Composable
private fun BoxWithConstraintsScope.reporteProductosBoxContent(
    columnas: MutableState<Int>,
    state: ReporteProductosUiState,
    panel: ProductoPanel,
    actions: ReporteProductosActions,
) {
    // Dos columnas a partir del breakpoint definido en Dimens.
    val anchas = maxWidth >= Dimens.reportColumnsBreakpoint
    // Publishes the column count after a successful composition rather than writing caller state
    // mid-composition; it is 2 when wide and 1 otherwise.
    SideEffect { columnas.value = if (anchas) 2 else 1 }
    val padding = Modifier.padding(
        start = Dimens.spaceExtraLarge,
        end = Dimens.spaceExtraLarge,
        bottom = Dimens.spaceExtraLarge,
    )
    if (anchas) {
        // Anchura suficiente: dos columnas.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .then(padding),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // The weights add up to 1, and each column scrolls on its own.
            Column(
                modifier = Modifier
                    .weight(0.58f)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                reporteProductosAnalisis(state, panel, actions)
            }
            // La columna derecha alterna entre los rankings y la ficha
            // del producto abierto.
            if (state.fichaAbierta) {
                // The ficha uses the same 0.42 weight as the rankings, so the analysis column
                // keeps its width when the ficha opens. In the single-column layout the ficha is
                // never shown, even when fichaAbierta is true.
                ProductoFichaPanel(
                    state = state,
                    ctx = contextoFicha(panel),
                    cerrarFicha = actions.cerrarFicha,
                    reintentarFicha = actions.reintentarFicha,
                    modifier = Modifier
                        .weight(0.42f)
                        .fillMaxHeight(),
                )
            } else {
                // This scroll state is remembered inside the else branch, so the rankings go back
                // to the top after the ficha closes.
                Column(
                    modifier = Modifier
                        .weight(0.42f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.Start,
                ) {
                    reporteProductosRankings(panel, state, actions)
                }
            }
        }
    } else {
        // Scroll comes before padding, so the padding lies inside the scrolled content and the
        // bottom space appears only at the end of the scroll.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .then(padding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            reporteProductosAnalisis(state, panel, actions)
            reporteProductosRankings(panel, state, actions)
        }
    }
}
