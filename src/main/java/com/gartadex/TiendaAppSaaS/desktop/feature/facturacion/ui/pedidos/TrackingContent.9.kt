package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingSeguimientoResponse
import kotlinx.datetime.LocalDate

/**
 * Fixed date shared by fecha and hoy and matching every sample timestamp, so previews render the
 * same on any day.
 */
private val hoyEjemplo = LocalDate(2026, 11, 7)

/** Construye una línea de tiempo de ejemplo a partir de pares de estado logístico y hora. */
private fun seguimientoEjemplo(vararg pasos: Pair<EstadoLogistico, String>): List<VentaTrackingSeguimientoResponse> =
    pasos.mapIndexed { i, (estado, hora) -> VentaTrackingSeguimientoResponse(
        pasos.getOrNull(i - 1)?.first?.name,
        estado.name,
        fecha = "2026-11-07T$hora:00",
        usuario = "Ana Torres"
    ) }

/**
 * Ventas de ejemplo: en preparación, en entrega, directa, borrador y anulada.
 */
private fun trackingEjemplo(): List<VentaTrackingResponse> {
    val pendiente = VentaTrackingResponse(
        1L,
        42L,
        "DOC-20261107-000042",
        "2026-11-07T08:00:00",
        modoRegistro = "CON_PREPARACION",
        estadoTransaccional = "CONFIRMADA",
        estadoLogistico = "EN_PREPARACION",
        cuentaPorCobrar = "PAGADO",
        montoTotal = Decimal("750.00"),
        clienteNombre = "Distribuidora El Centenario",
        ventaCompleta = true,
        seguimiento = seguimientoEjemplo(
            EstadoLogistico.PENDIENTE to "08:00",
            EstadoLogistico.EN_PREPARACION to "08:15"
        )
    )
    // Each step takes the state of the step before it as its previous state. For example, LISTO at
    // 09:10 records EN_PREPARACION, and the first step, PENDIENTE, records null.
    val enReparto = VentaTrackingResponse(
        2L,
        43L,
        "DOC-20261107-000043",
        "2026-11-07T08:40:00",
        modoRegistro = "CON_PREP_Y_ENTREGA",
        estadoTransaccional = "CONFIRMADA",
        estadoLogistico = "EN_ENTREGA",
        cuentaPorCobrar = "PENDIENTE",
        condicionPago = "CREDITO",
        montoTotal = Decimal("540.00"),
        clienteNombre = "Panadería San José",
        ventaCompleta = true,
        seguimiento = seguimientoEjemplo(
            EstadoLogistico.PENDIENTE to "08:40",
            EstadoLogistico.EN_PREPARACION to "08:50",
            EstadoLogistico.LISTO to "09:10",
            EstadoLogistico.EN_ENTREGA to "09:45"
        )
    )
    // Positional arguments follow the VentaTrackingResponse parameter order; reordering its
    // parameters would move these strings into other fields without a compile error. No
    // seguimiento is passed.
    val directaCerrada = VentaTrackingResponse(
        3L,
        44L,
        null,
        "2026-11-07T09:05:00",
        "Juan Pérez",
        "DIRECTA",
        "CONFIRMADA",
        "NO_APLICA",
        montoTotal = Decimal("320.00")
    )
    // This draft sale passes no seguimiento and no ventaCompleta, unlike the confirmed sales with
    // preparation.
    val borrador = VentaTrackingResponse(
        4L,
        45L,
        "DOC-20261107-000045",
        "2026-11-07T09:30:00",
        modoRegistro = "CON_PREPARACION",
        estadoTransaccional = "BORRADOR",
        estadoLogistico = "PENDIENTE",
        condicionPago = "ABONADO",
        montoTotal = Decimal("890.50"),
        clienteNombre = "Supermercado Norte"
    )
    val anulada = VentaTrackingResponse(
        5L,
        46L,
        "DOC-20261107-000046",
        "2026-11-07T10:10:00",
        modoRegistro = "CON_PREPARACION",
        estadoTransaccional = "ANULADA",
        estadoLogistico = "NO_APLICA",
        montoTotal = Decimal("275.00"),
        clienteNombre = "Distribuidora Sur"
    )
    return listOf(pendiente, enReparto, directaCerrada, borrador, anulada)
}

/**
 * fecha equals hoy, so the sample shows the current day; other previews copy this state and change
 * a single field.
 */
internal fun estadoEjemplo() = TrackingUiState(
    fecha = hoyEjemplo,
    hoy = hoyEjemplo,
    elementos = trackingEjemplo(),
    cajaAbierta = true
)

@Preview(name = "Seguimiento", widthDp = 1280, heightDp = 640)
@Composable
private fun TrackingPreview() {
    TiendaAppSaaSTheme {
        TrackingContent(estadoEjemplo(), acciones = {})
    }
}

@Preview(name = "Seguimiento oscuro", widthDp = 1280, heightDp = 640)
@Composable
private fun TrackingOscuroPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        TrackingContent(estadoEjemplo(), acciones = {})
    }
}

/**
 * ventaAbierta is paired with a modoRegistroAbierto value that the sample sales also use.
 */
@Preview(name = "Seguimiento con venta abierta", widthDp = 1280, heightDp = 640)
@Composable
private fun TrackingAbiertaPreview() {
    TiendaAppSaaSTheme {
        TrackingContent(
            estadoEjemplo().copy(ventaAbierta = true, modoRegistroAbierto = "CON_PREPARACION"),
            acciones = {}
        )
    }
}

/**
 * Checks how the listing looks with no sales at a shorter height.
 */
@Preview(name = "Seguimiento vacío", widthDp = 1280, heightDp = 480)
@Composable
private fun TrackingVacioPreview() {
    TiendaAppSaaSTheme {
        TrackingContent(estadoEjemplo().copy(elementos = emptyList()), acciones = {})
    }
}

/**
 * elementos is emptied as well, so the error message shows without rows underneath it.
 */
@Preview(name = "Seguimiento con error", widthDp = 1280, heightDp = 480)
@Composable
private fun TrackingErrorPreview() {
    TiendaAppSaaSTheme {
        TrackingContent(
            estadoEjemplo().copy(
                error = "No se pudo consultar la operación. Revise el servidor o la sesión de caja.",
                elementos = emptyList()
            ),
            acciones = {}
        )
    }
}

/** Contenido de la tarjeta principal del seguimiento: el listado ocupando todo el espacio. */
@Composable
private fun ColumnScope.TrackingContenido(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    abierta: Boolean
) {
    // fillMaxSize lets the listing take the whole card instead of shrinking to its rows.
    Column(Modifier.fillMaxSize()) {
        ListadoTracking(state, acciones, abierta)
    }
}
