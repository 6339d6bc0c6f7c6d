package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GastoPeriodo
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PosicionFinanciera
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SerieFinancieraPunto
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.VentaGanancia
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/** Vista normal con datos de muestra. */
@Composable
private fun PanelAnaliticoPreviewBody(hoy: LocalDate) {
    val base = ResumenFinanciero.vacio(hoy)
    // The sample figures agree with each other: net profit 8450 = gross profit 15220 − expenses
    // 6770, and cash income 28600 = cash sales 27000 + payments 1600.
    val resumen = base.copy(
        ventasBrutasPeriodo = Decimal("46420"),
        utilidadBrutaPeriodo = Decimal("15220"),
        cobradoPeriodo = Decimal("31200"),
        gastosPeriodo = Decimal("6770"),
        utilidadNetaPeriodo = Decimal("8450"),
        abonosPeriodo = Decimal("1600"),
        contadoPeriodo = Decimal("27000"),
        ingresosCajaPeriodo = Decimal("28600"),
        numeroVentasPeriodo = 312,
    )
    val posicion = PosicionFinanciera.vacia()
    // The point labels are fixed strings and are not derived from the dates, so the second point
    // reads "20/10" whatever hoy is.
    val serie = listOf(
        SerieFinancieraPunto(LocalDate(2026, 10, 19), "19/10",
            Decimal("1800"), Decimal.ZERO, Decimal.ZERO),
        SerieFinancieraPunto(hoy, "20/10", Decimal("2300"),
            Decimal.ZERO, Decimal.ZERO),
    )
    // PanelAnaliticoActions() is built with no arguments, so every action takes its default value.
    PanelAnaliticoContent(
        state = PanelAnaliticoUiState(
            hoy = hoy, resumen = resumen, posicion = posicion, serie = serie,
            esPreview = true,
        ),
        actions = PanelAnaliticoActions(),
    )
}

/** Pestaña Ventas con items mockeados. */
@Composable
private fun PanelVentasPreviewBody(hoy: LocalDate) {
    val resumen = ResumenFinanciero.vacio(hoy).copy(
        ventasBrutasPeriodo = Decimal("46420"),
        numeroVentasPeriodo = 60L,
    )
    val items = (1L..30L).map { id ->
        VentaGanancia(
            id, id, LocalDateTime(2026, 10, 20, 10, 30),
            "Comercial San Miguel $id", Decimal("12500.50"),
            Decimal("10000.25"), 3L, 0L,
        )
    }
    // Thirty items with pageSize 30 out of totalElements 60 gives totalPages 2 and last = false,
    // so this is a first page with another still to load. It matches numeroVentasPeriodo = 60.
    val page = PageResponse(
        content = items, totalElements = 60, totalPages = 2,
        pageSize = 30, last = false, empty = false,
    )
    PanelAnaliticoContent(
        state = PanelAnaliticoUiState(
            hoy = hoy, resumen = resumen, posicion = PosicionFinanciera.vacia(),
            tabHeroActiva = HeroTab.VENTAS, ventasGanancia = page,
            esPreview = true,
        ),
        actions = PanelAnaliticoActions(),
    )
}

/** Pestaña Gastos con items mockeados. */
@Composable
private fun PanelGastosPreviewBody(hoy: LocalDate) {
    val resumen = ResumenFinanciero.vacio(hoy).copy(
        gastosPeriodo = Decimal("8500"),
    )
    // The three null arguments are left empty to show an expense without those optional fields.
    val items = (1L..30L).map { id ->
        GastoPeriodo(
            id, "G-$id", hoy,
            "Pago de servicios y mantenimiento del local $id", null, null, null,
            Decimal("1500.50"),
        )
    }
    // Same paging shape as the sales preview: 30 of 60, first of two pages.
    val page = PageResponse(
        content = items, totalElements = 60, totalPages = 2,
        pageSize = 30, last = false, empty = false,
    )
    PanelAnaliticoContent(
        state = PanelAnaliticoUiState(
            hoy = hoy, resumen = resumen, posicion = PosicionFinanciera.vacia(),
            tabHeroActiva = HeroTab.GASTOS, gastos = page,
            esPreview = true,
        ),
        actions = PanelAnaliticoActions(),
    )
}
