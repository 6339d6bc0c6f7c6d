/*
 * Builds fixed sample data for the daily consolidation screen and renders ConsolidadoDiaContent
 * with it in Compose previews. turnoEjemplo produces one shift, and consolidadoEjemplo assembles a
 * whole day from those shifts plus fixed lists and literal totals. estadoEjemplo wraps that day in
 * a ConsolidadoDiaUiState with a chosen section. The first four previews go through estadoEjemplo
 * and differ only in flags, section, theme and height. The last two build ConsolidadoDiaUiState
 * directly, with empty lists and a summary from ConsolidadoMapper.summaryDesdeFilas. Every handler
 * passed to the content is a no-op lambda.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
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
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.CajaFiltro
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoAbono
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoAperturaGaveta
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoCompra
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoConsumoInterno
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoGasto
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoMovimiento
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoPagoCompra
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoTurno
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerLine
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Builds one sample shift whose id serves as both turnoId and cajaId. id 1 selects the first set
 * of figures and any other id the second. For id 1 the parts add up to ingresoTotal: 3080 + 820 +
 * 440 + 180 = 4520. For id 2 they give 800 + 430 + 200 + 120 = 1550. When cerrado is false,
 * fechaCierre is null, estado is "ABIERTA" and every amount and the sale count are zero, so
 * diferencia, estado and justificacion only matter for closed shifts. montoReportado is
 * montoEsperado plus diferencia; with "-35.00" that is 4380.00 - 35.00 = 4345.00. justificadoPor
 * is filled only when a justification is given.
 */
private fun turnoEjemplo(
    id: Long, caja: String, cajero: String, cerrado: Boolean,
    diferencia: String = "0.00", estado: String? = null, justificacion: String? = null,
) = ConsolidadoTurno(
    turnoId = id, cajaId = id, cajaNombre = caja, cajeroNombre = cajero,
    fechaApertura = LocalDateTime(2026, 7, 30, 7, 45), fechaCierre = if (cerrado) LocalDateTime(2026, 7, 30, 15, 12) else null,
    estado = if (cerrado) "CERRADA" else "ABIERTA", cerrado = cerrado,
    montoApertura = Decimal("500.00"),
    montoEsperado = if (cerrado) Decimal("4380.00") else Decimal.ZERO,
    montoReportado = if (cerrado) Decimal("4380.00").mas(Decimal(diferencia)) else Decimal.ZERO,
    diferencia = if (cerrado) Decimal(diferencia) else Decimal.ZERO,
    diferenciaEstado = estado, diferenciaJustificacion = justificacion,
    justificadoPor = if (justificacion != null) "Carmen Ruiz" else null,
    efectivo = if (cerrado) Decimal(if (id == 1L) "3080.00" else "800.00") else Decimal.ZERO,
    digital = if (cerrado) Decimal(if (id == 1L) "820.00" else "430.00") else Decimal.ZERO,
    fiado = if (cerrado) Decimal(if (id == 1L) "440.00" else "200.00") else Decimal.ZERO,
    transferencias = if (cerrado) Decimal(if (id == 1L) "180.00" else "120.00") else Decimal.ZERO,
    ingresoTotal = if (cerrado) Decimal(if (id == 1L) "4520.00" else "1550.00") else Decimal.ZERO,
    cantidadVentas = if (cerrado) (if (id == 1L) 31 else 16) else 0,
)

/**
 * Assembles a sample day; only the shift list depends on the flags, while the totals and the lists
 * of purchases, expenses and movements are literals shared by every variant.
 */
fun consolidadoEjemplo(definitivo: Boolean = true, conTurnos: Boolean = true): ConsolidadoDia {
    // The !conTurnos branch is checked first, so conTurnos = false gives an empty list whatever
    // definitivo is.
    val turnos = when {
        !conTurnos -> emptyList()
        // The definitive day has both shifts closed, with the first one's -35.00 difference
        // justified. The provisional day leaves that difference pending review with no
        // justification and keeps shift 2 open.
        definitivo -> listOf(
            turnoEjemplo(1, "Caja 1", "Diego Herrera", true, "-35.00", "JUSTIFICADA", "Faltó vuelto en el último cobro"),
            turnoEjemplo(2, "Caja 2", "Elena Castro", true),
        )
        else -> listOf(
            turnoEjemplo(1, "Caja 1", "Diego Herrera", true, "-35.00", "PENDIENTE_REVISION"),
            turnoEjemplo(2, "Caja 2", "Elena Castro", false),
        )
    }
    // Shift counts and the summary text come from the list. In the provisional case that gives 1
    // closed, 1 open and "Caja 1: Diego Herrera (Cerrada), Caja 2: Elena Castro (Abierta)". The
    // money totals do not follow the list: totalVentas 6070 and cantidadVentas 47 equal the two
    // closed shifts' 4520 + 1550 and 31 + 16, and totalEfectivo 3880 equals 3080 + 800. These
    // totals stay the same in the provisional and empty-list variants. Because positional
    // arguments follow the named ones, Kotlin requires each named argument here to sit at its
    // declared parameter position, so reordering them breaks the call.
    return ConsolidadoDia(
        fecha = LocalDate(2026, 7, 30), generadoEn = LocalDateTime(2026, 7, 31, 8, 10), definitivo = definitivo,
        turnosCerrados = turnos.count { it.cerrado }, turnosAbiertos = turnos.count { !it.cerrado },
        turnosResumen = turnos.joinToString(", ") { "${it.cajaNombre}: ${it.cajeroNombre} (${if (it.cerrado) "Cerrada" else "Abierta"})" },
        totalEfectivo = Decimal("3880.00"), totalFiado = Decimal("1250.00"), totalGastos = Decimal("640.00"),
        totalConsumoInterno = Decimal("300.00"), totalVentas = Decimal("6070.00"), cantidadVentas = 47,
        cajaEsperada = Decimal("1000.00"), turnoEfectivoVentas = Decimal("3880.00"), turnoCobranzas = Decimal("450.00"),
        turnoIngresosPendientes = Decimal("120.00"), turnoGastosCajaChica = Decimal("610.00"),
        turnoMovIniciales = Decimal("300.00"), turnoConsumosInternos = Decimal("180.00"),
        turnoOtrosMovimientos = Decimal("0.00"), cajaDiaCobros = Decimal("4360.00"),
        cajaDiaDineroFisico = Decimal("4325.00"), validacionDiferencia = Decimal("35.00"),
        validacionDiferenciaEstado = Decimal("0.00"), cierreDiferencia = Decimal("-35.00"),
        cierresConSobrante = 1, cierresConFaltante = 0, cuentas = turnos,
        compras = listOf(
            ConsolidadoCompra(1, 118, LocalDateTime(2026, 7, 30, 9, 20), "Distribuidora El Sol",
                "FACTURA", "A", "4471", "CONTADO", Decimal("610.00"), Decimal("0.00"), Decimal("610.00"), "Efectivo"),
            ConsolidadoCompra(2, 119, LocalDateTime(2026, 7, 30, 14, 5), "Lácteos del Valle",
                "FACTURA", "B", "902", "CREDITO", Decimal("1450.00"), Decimal("1450.00"), Decimal("0.00"), null),
        ),
        pagosCompra = listOf(
            ConsolidadoPagoCompra(88, 88, LocalDateTime(2026, 7, 22, 10, 0), LocalDateTime(2026, 7, 30, 11, 30),
                "Abarrotes La Bendición", "Carmen Ruiz", "EFECTIVO", Decimal("300.00"), Decimal("700.00")),
        ),
        gastos = listOf(
            ConsolidadoGasto(LocalDateTime(2026, 7, 30, 12, 15), "GAS-0231", "Servicios",
                "Energía eléctrica", "Pago de energía eléctrica", "Carmen Ruiz", "EFECTIVO", Decimal("180.00")),
        ),
        consumosInternos = listOf(
            ConsolidadoConsumoInterno(LocalDateTime(2026, 7, 30, 15, 5), "GTO-000142", "Gastos de personal",
                "Refacción del personal", "Refacción del turno de la tarde", "Sofía Lara", 1, Decimal("84.00")),
        ),
        aperturasGaveta = listOf(ConsolidadoAperturaGaveta(LocalDateTime(2026, 7, 30, 14, 12), 1, 1, "Caja 1",
            "Diego Herrera", "Carmen Ruiz", "Cambio de billete para cliente")),
        movimientos = listOf(ConsolidadoMovimiento("MOV-0442", LocalDateTime(2026, 7, 30, 13, 40), "INGRESO",
            "Reintegro de caja chica", "Carmen Ruiz", Decimal("120.00"))),
        abonos = listOf(ConsolidadoAbono(LocalDateTime(2026, 7, 30, 16, 5), "Tienda Los Pinos", 1042,
            "Diego Herrera", "EFECTIVO", Decimal("450.00"))),
        // remaining counters and totals, in constructor order
        2,
        Decimal("2060.00"), Decimal("610.00"), Decimal("0.00"), Decimal("0.00"), Decimal("1450.00"),
        Decimal("300.00"), Decimal("0.00"), Decimal("0.00"),
        1,
        Decimal("84.00"), Decimal("180.00"), Decimal("0.00"), Decimal("0.00"), Decimal("180.00"),
        Decimal("120.00"), Decimal("0.00"), Decimal("450.00"), Decimal("0.00"), Decimal("0.00"),
        Decimal("450.00"),
    )
}

/**
 * Wraps a sample day in UI state with fixed dates and both cajas listed. The selection pairs the
 * consolidated date with null as its second element. The section defaults to RESUMEN, so callers
 * pass another section to preview the other tabs.
 */
private fun estadoEjemplo(
    definitivo: Boolean = true, conTurnos: Boolean = true,
    seccion: SeccionConsolidado = SeccionConsolidado.RESUMEN,
) = ConsolidadoDiaUiState(
    fechasDisponibles = LocalDate(2026, 7, 31),
    fechasLiquidacion = LocalDate(2026, 7, 30),
    cajasDisponibles = listOf(CajaFiltro(1, "Caja 1"), CajaFiltro(2, "Caja 2")),
    consolidado = consolidadoEjemplo(definitivo, conTurnos),
    seleccion = LocalDate(2026, 7, 30) to null,
    seccion = seccion,
)

/**
 * Provisional day in the default theme, at a wide 1280 by 900 size.
 */
@Preview(name = "Consolidado provisional", widthDp = 1280, heightDp = 900)
@Composable private fun ConsolidadoProvisionalPreview() = TiendaAppSaaSTheme {
    // The eleven trailing lambdas are positional, so they bind to the content's callback
    // parameters in declaration order. Adding or removing a callback means updating the count in
    // each estadoEjemplo-based preview.
    ConsolidadoDiaContent(estadoEjemplo(definitivo = false), {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {})
}

/**
 * Same wide layout as the provisional preview, but with the definitive day and ThemeMode.DARK, to
 * check colours on a dark background.
 */
@Preview(name = "Consolidado definitivo oscuro", widthDp = 1280, heightDp = 900)
@Composable private fun ConsolidadoDefinitivoDarkPreview() =
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ConsolidadoDiaContent(estadoEjemplo(definitivo = true), {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {})
    }

/**
 * Opens the OTROS_INGRESOS_EGRESOS section, where the literal expense, internal-consumption,
 * movement and payment lists from consolidadoEjemplo are shown.
 */
@Preview(name = "Consolidado gastos y otros", widthDp = 1280, heightDp = 900)
@Composable private fun ConsolidadoGastosPreview() = TiendaAppSaaSTheme {
    ConsolidadoDiaContent(
        estadoEjemplo(
            definitivo = true,
            seccion = SeccionConsolidado.OTROS_INGRESOS_EGRESOS,
        ),
        {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {})
}

/**
 * Opens TURNOS_DIFERENCIAS at a shorter 700 height; the definitive data gives it one justified
 * shortfall and one shift with zero difference.
 */
@Preview(name = "Consolidado turnos", widthDp = 1280, heightDp = 700)
@Composable private fun ConsolidadoTurnosPreview() = TiendaAppSaaSTheme {
    ConsolidadoDiaContent(
        estadoEjemplo(
            definitivo = true,
            seccion = SeccionConsolidado.TURNOS_DIFERENCIAS,
        ),
        {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {})
}

/**
 * Narrower 820 width preview that builds the state directly instead of through estadoEjemplo. The
 * summary comes from summaryDesdeFilas over empty rows, items and shifts, with Instant.EPOCH as
 * the load time. Callbacks are passed by name here, and onLiquidacionRequerida takes three
 * arguments.
 */
@Preview(
    name = "Consolidado reducido",
    widthDp = 820,
    heightDp = 900,
)
@Composable
private fun ConsolidadoReducidoPreview() {
    TiendaAppSaaSTheme {
        ConsolidadoDiaContent(
            state = ConsolidadoDiaUiState(
                isLoading = false,
                fecha = LocalDate(2026, 5, 30),
                data = ConsolidadoDia(
                    summary = ConsolidadoMapper.summaryDesdeFilas(
                        fecha = LocalDate(2026, 5, 30),
                        filas = emptyList(),
                        items = emptyList(),
                        turnos = emptyList(),
                        loadedAt = Instant.EPOCH,
                    ),
                    filas = emptyList(),
                    items = emptyList(),
                    turnos = emptyList(),
                    pinDispositivoGenerado = false,
                    fetchedAt = Instant.EPOCH,
                ),
            ),
            onFechaElegida = {},
            onRecargar = {},
            onExportarPdfRequerido = {},
            onCompartirPdfRequerido = {},
            onLiquidacionRequerida = { _, _, _ -> },
        )
    }
}

/**
 * Wide preview of a day with no rows, items or shifts. It sets the loading, PDF and sharing flags
 * to false and pdfSeguridad and error to null explicitly. The data is otherwise the same empty
 * summary as the narrow preview.
 */
@Preview(
    name = "Consolidado d\u00eaa sin turnos",
    widthDp = 1280,
    heightDp = 700,
)
@Composable
private fun ConsolidadoVacioPreview() {
    TiendaAppSaaSTheme {
        ConsolidadoDiaContent(
            state = ConsolidadoDiaUiState(
                isLoading = false,
                isGenerandoPdf = false,
                isCompartiendoCorreo = false,
                pdfSeguridad = null,
                fecha = LocalDate(2026, 5, 30),
                data = ConsolidadoDia(
                    summary = ConsolidadoMapper.summaryDesdeFilas(
                        fecha = LocalDate(2026, 5, 30),
                        filas = emptyList(),
                        items = emptyList(),
                        turnos = emptyList(),
                        loadedAt = Instant.EPOCH,
                    ),
                    filas = emptyList(),
                    items = emptyList(),
                    turnos = emptyList(),
                    pinDispositivoGenerado = false,
                    fetchedAt = Instant.EPOCH,
                ),
                error = null,
            ),
            onFechaElegida = { _ -> },
            onRecargar = {},
            onExportarPdfRequerido = {},
            onCompartirPdfRequerido = {},
            onLiquidacionRequerida = { _, _, _ -> },
        )
    }
}
