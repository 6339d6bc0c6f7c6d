/*
 * Supplies sample sales data and previews of the sales screen. resumenEjemplo builds list rows
 * from a few arguments with fixed defaults, and ventaDetalleEjemplo builds one full sale.
 * ventasEjemplo wraps five rows in a single page whose open detail points at sale id 42, the same
 * id as the full sale. The previews feed these into VentasPantalla or VentasContent for the
 * open-detail, no-detail, dark, empty, scanned-ticket, loading and scan-without-result states.
 * VentasContent shows a lock screen when permission is denied. Otherwise it stacks the header, an
 * optional export banner, and a row with the list card and, when visible, the detail panel.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui
// Previews y VentasContent de otra versión de VentaDetalleResponse/VentasUiState, movidos tal cual desde
// VentasScreenKt.kt (fuera del build: no compilan contra los modelos actuales).

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FelResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import kotlin.ranges.coerceIn
import kotlinx.datetime.LocalDate

/**
 * A fixed reference day shared by the previews that build their state by hand, so those screens do
 * not depend on the real clock.
 */
private val EJEMPLO_HOY = LocalDate(2026, 10, 21)

/**
 * Shorthand for building a Decimal from its string form.
 */
private fun d(v: String) = Decimal(v)

/**
 * Defaults describe a confirmed, paid, cash, direct sale with no legal summary. The id doubles as
 * actualizadoEn and version, and creadoEn and cerradoEn share one timestamp. The delivery user
 * switches on id % 3: ids 42 and 39 get the alternate name, while 41, 40 and 38 repeat the
 * cashier.
 */
private fun resumenEjemplo(
    id: Long,
    doc: String,
    cliente: String?,
    total: String,
    estado: String = "CONFIRMADA",
    pago: String? = "PAGADO",
    modalidad: String = "CONTADO",
    tipo: String = "DIRECTA",
    fecha: String = "2026-10-21T09:15:00",
    cert: String? = null,
) = VentaResumenResponse(
    idVenta = id, actualizadoEn = id, version = id.toInt(),
    tipoFlujo = tipo, estadoVenta = estado, estadoOperativo = "NO_APLICA",
    estadoPago = pago, modalidadPagoCapturada = modalidad,
    clienteNombre = cliente,
    total = d(total), usuarioCajaNombre = "Mario García",
    usuarioEntregaNombre = if (id % 3 == 0L) "Ana López" else "Mario García",
    creadoEn = fecha, cerradoEn = fecha,
    documentoRef = doc, estadoLegalResumen = cert,
)

/**
 * The numbers agree with each other. The first line's cantidad 5 times factorAlterna 24 gives
 * cantidadBase 120, and 5 times precioBase 250 gives subtotal 1250. The payment's montoCobrado
 * 1000 is the movements' 700 plus 300, and it sits below totalVenta 2350, matching estadoPago
 * PARCIAL. The cash movement received 1000 for 700, giving cambio 300. The last two lines share
 * origenComboItemId c1 and one combo name, so they belong to a single combo.
 */
fun ventaDetalleEjemplo(): VentaDetalleResponse = VentaDetalleResponse(
    idVenta = 42L, actualizadoEn = 42L, version = 7,
    tipoFlujo = "DIRECTA", estadoVenta = "CONFIRMADA",
    estadoOperativo = "NO_APLICA", estadoPago = "PARCIAL",
    modalidadPagoCapturada = "ABONADO", vencimientoCredito = "2026-10-30",
    estadoLegalResumen = "DTE_PARCIAL",
    clienteNombre = "Distribuidora El Centenario",
    clienteDocumentoTributario = "Zona 1, Quetzaltenango",
    subtotal = d("2098.21"), descuento = d("251.79"), cargos = d("0"),
    total = d("2350.00"), notas = "Entregar en bodega trasera",
    creadoEn = "2026-10-21T09:15:00",
    cerradoEn = "2026-10-21T09:15:00",
    usuarioCajaNombre = "Mario García",
    usuarioEntregaNombre = "Mario García",
    lineas = listOf(
        VentaDetalleLineaResponse(
            idDetalle = 1L, idItem = 10L, nombreSnapshot = "Cerveza Gallo 350ml",
            skuSnapshot = "CG350", unidadBaseNombreSnapshot = "Caja x24",
            unidadAlternaNombreSnapshot = "cj", cantidad = d("5"), cantidadBase = d("120"),
            precioBase = d("250"), precioVenta = d("260"), subtotal = d("1250"),
            factorAlterna = d("24"), alcanzaRebaja = true,
        ),
        VentaDetalleLineaResponse(
            idDetalle = 2L, idItem = 11L, nombreSnapshot = "Agua Salvavidas 600ml",
            cantidadBase = d("20"), precioBase = d("5"), subtotal = d("100"),
            alcanzaRebaja = false,
        ),
        // Dos líneas del mismo combo.
        VentaDetalleLineaResponse(
            idDetalle = 3L, idItem = 12L, nombreSnapshot = "Ron Botran Añejo",
            cantidadBase = d("2"), precioBase = d("300"), subtotal = d("600"),
            alcanzaRebaja = true,
            origenComboItemId = "c1", origenComboCantidad = d("1"),
            origenComboNombre = "Combo fiesta",
        ),
        VentaDetalleLineaResponse(
            idDetalle = 4L, idItem = 13L, nombreSnapshot = "Gaseosa 2L",
            cantidadBase = d("4"), precioBase = d("100"), subtotal = d("400"),
            alcanzaRebaja = true,
            origenComboItemId = "c1", origenComboCantidad = d("1"),
            origenComboNombre = "Combo fiesta",
        ),
    ),
    pago = VentaPagoResponse(
        idPago = 1L, totalVenta = d("2350"), montoCobrado = d("1000"),
        cambio = d("300"), estadoPago = "PARCIAL",
        creadoEn = "2026-10-21T09:15:00",
        movimientos = listOf(
            VentaPagoDetalleItemResponse(
                idMovimientoPago = 1L, metodoNombre = "EFECTIVO",
                monto = d("700"), montoRecibido = d("1000"), cambio = d("300"),
                creadoEn = "2026-10-21T09:15:00", usuarioNombre = "Mario García",
            ),
            VentaPagoDetalleItemResponse(
                idMovimientoPago = 2L, metodoNombre = "TRANSFERENCIA",
                monto = d("300"),
                referenciaTexto = "BI-88213",
                creadoEn = "2026-10-21T15:40:00", usuarioNombre = "Ana López",
            ),
        ),
        vueltoEntregado = d("250"),
    ),
    documentoCodigo = "DOC-20261021-000042",
    estadoLegal = FelResponse("CERTIFICADO", "FACT", "A1B2C3", "120045"),
)

/**
 * Five rows on one page of size 20, so totalElements 5 and totalPages 1 hold. detalleAbierto with
 * ticketSeleccionadoId 42 selects the first row, which shares its id with ventaDetalleEjemplo.
 */
fun ventasEjemplo(): VentasUiState = VentasUiState(
    fechaHoy = LocalDate(2026, 10, 21),
    ventas = PageResponse(
        content = listOf(
            resumenEjemplo(
                42L,
                "DOC-20261021-000042",
                "Distribuidora El Centenario",
                "2350.00",
                pago = "PARCIAL",
                modalidad = "ABONADO",
                cert = "DTE_PARCIAL",
            ),
            resumenEjemplo(41L, "DOC-20261021-000041", null, "85.50", cert = "DTE_COMPLETA"),
            resumenEjemplo(
                40L,
                "DOC-20261021-000040",
                "Farmacia La Cruz",
                "640.00",
                pago = "PENDIENTE",
                modalidad = "CREDITO",
                tipo = "CON_PREP_Y_ENTREGA",
            ),
            resumenEjemplo(
                39L,
                "DOC-20261020-000039",
                "Tienda El Sol",
                "120.00",
                estado = "ANULADA",
                fecha = "2026-10-20T17:02:00",
            ),
            resumenEjemplo(38L, "#38", null, "45.00", estado = "BORRADOR", pago = null, fecha = "2026-10-20T11:30:00"),
        ),
        totalElements = 5, totalPages = 1, size = 20, empty = false,
    ),
    detalleAbierto = true,
    ticketSeleccionadoId = 42L,
    fechaDesde = "2026-10-20",
    fechaHasta = "2026-10-21",
)

@Preview(name = "Ventas", widthDp = 1280, heightDp = 800)
@Composable
private fun VentasPreview() = TiendaAppSaaSTheme {
    // Uses ventasEjemplo with its detail already open.
    VentasPantalla(estado = ventasEjemplo())
}

// Sin detalle abierto.
@Preview(name = "Ventas sin detalle abierto", widthDp = 1280, heightDp = 800)
@Composable
private fun VentasSinDetallePreview() = TiendaAppSaaSTheme {
    // Reuses the sample page but builds a new state, so detalleAbierto and ticketSeleccionadoId
    // keep their defaults.
    VentasPantalla(
        estado = VentasUiState(
            fechaHoy = EJEMPLO_HOY,
            ventas = ventasEjemplo().ventas,
            fechaDesde = "2026-10-20",
            fechaHasta = "2026-10-21",
        ),
    )
}

// Modo oscuro.
@Preview(name = "Ventas oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun VentasOscuroPreview() =
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {
        // Same state as the first preview, drawn with the theme's mode set to ThemeMode.DARK.
        VentasPantalla(estado = ventasEjemplo())
    }

// Vacío: sin ventas en el rango.
@Preview(name = "Ventas sin resultados", widthDp = 1280, heightDp = 700)
@Composable
private fun VentasVaciasPreview() = TiendaAppSaaSTheme {
    // No ventas are passed, so the page is whatever VentasUiState defaults to.
    VentasPantalla(
        estado = VentasUiState(
            fechaHoy = EJEMPLO_HOY,
            fechaDesde = "2026-10-14",
            fechaHasta = "2026-10-21",
        ),
    )
}

// Ticket escaneado.
@Preview(name = "Ventas ticket escaneado", widthDp = 1280, heightDp = 700)
@Composable
private fun VentasEscaneoPreview() = TiendaAppSaaSTheme {
    // ticket holds the full sample sale and modoEscaneo is on, pairing the scanned detail with row
    // id 42.
    VentasPantalla(
        estado = VentasUiState(
            fechaHoy = EJEMPLO_HOY,
            ventas = ventasEjemplo().ventas,
            ticket = ventaDetalleEjemplo(),
            ticketSeleccionadoId = 42L,
            fechaDesde = "2026-10-20",
            fechaHasta = "2026-10-21",
        ),
        modoEscaneo = true,
    )
}

@Preview(name = "Ventas cargando", widthDp = 1280, heightDp = 700)
@Composable
private fun VentasCargandoPreview() {
    TiendaAppSaaSTheme {
        // Only cargando is set and every action is a no-op, so the preview shows the state with
        // cargando true and no data.
        VentasContent(
            state = VentasUiState(cargando = true),
            actions = VentasActions(
                onRangoSeleccionado = {},
                onCambiarTamanoPagina = {},
                onPaginaAnterior = {},
                onPaginaSiguiente = {},
                onIrAPrimeraPagina = {},
                onIrAUltimaPagina = {},
                onVentaSeleccionada = {},
                onBuscarCodigo = {},
                onLimpiarEscaneo = {},
                onMostrarVentasDelDia = {},
                cerrarVenta = {},
                onExportarExcel = {},
                onExportarPdf = {},
                onMensajeConsumido = {},
            ),
        )
    }
}

@Preview(name = "Ventas escaneo sin resultado", widthDp = 1280, heightDp = 700)
@Composable
private fun VentasEscaneoSinResultadoPreview() {
    TiendaAppSaaSTheme {
        // An empty result list, together with the searched code and a message, describes a scan
        // that matched nothing.
        VentasContent(
            state = VentasUiState(
                cargando = false,
                resultadosBusqueda = emptyList(),
                codigoBuscado = "ABC-999",
                mensajeBusqueda = "No se ha encontrado ninguna venta con el codigo ABC-999.",
            ),
            actions = VentasActions(
                onRangoSeleccionado = {},
                onCambiarTamanoPagina = {},
                onPaginaAnterior = {},
                onPaginaSiguiente = {},
                onIrAPrimeraPagina = {},
                onIrAUltimaPagina = {},
                onVentaSeleccionada = {},
                onBuscarCodigo = {},
                onLimpiarEscaneo = {},
                onMostrarVentasDelDia = {},
                cerrarVenta = {},
                onExportarExcel = {},
                onExportarPdf = {},
                onMensajeConsumido = {},
            ),
        )
    }
}

// Versión de VentasContent (de VentasScreenKt.4.kt) que no se usa: la de VentasScreen.kt es la que encaja con VentasScreen.
/**
 * Area principal de ventas: cabecera, lista y panel de detalle.
 */
@Composable
fun VentasContent(
    state: VentasUiState,
    actions: VentasActions,
    puedeExportar: Boolean,
    titulo: String,
    detalle: @Composable (Modifier) -> Unit
) {
    // With permission denied, a lock screen fills the space instead of the list.
    if (state.permisoDenegado) {
        StateViewContent(
            AppIcons.Lock,
            AppTheme.colorScheme.error,
            "Acceso restringido",
            "No tienes el permiso necesario para ver las ventas.",
            Modifier.fillMaxSize()
        )
        // Returning here skips the header, banner and list, so none of their actions can fire.
        return
    }

    // Padding covers start, end and bottom only, and the top gets none.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge
            ),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Header(state, actions, puedeExportar, titulo)

        // Aviso de exportación a archivo.
        state.exportAviso?.let { aviso ->
            AvisoArchivoBanner(aviso = aviso, onCerrar = actions.cerrarAvisoExportacion)
            // The spacer sits inside let, so the gap appears only when exportAviso is not null.
            Spacer(Modifier.height(Dimens.spaceMedium))
        }

        // La lista y el panel de detalle comparten el mismo contenedor: cuando
        // el panel está abierto, aparece a la derecha de la lista.
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
            val abierta = state.detalle.visible
            // The panel takes 45% of the available width, clamped to Dimens.ventasDetalleMinWidth
            // and ventasDetalleMaxWidth. At 1000dp that is 450dp before the clamp is applied.
            val anchoPanel = (maxWidth * 0.45f)
                .coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
            // spacedBy puts Dimens.spaceLarge between children only, so the gap exists only while
            // the panel is shown.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the list whatever width the fixed-width panel and the spacing
                // leave.
                AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    VentasContentCard(state, actions)
                }
                // When the detail is hidden, the list card fills the whole row.
                if (abierta) {
                    // The caller's detail composable receives the computed width and full height
                    // through the modifier it is given.
                    detalle(Modifier.width(anchoPanel).fillMaxHeight())
                }
            }
        }
    }
}
