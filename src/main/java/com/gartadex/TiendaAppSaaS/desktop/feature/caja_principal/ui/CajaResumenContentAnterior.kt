/*
 * Composable pieces of the cash-register summary screen, all reading a CajaResumenUiState and
 * reporting user actions through callbacks or a CajaResumenAcciones holder. The CajaResumenContent
 * taking the actions holder picks one of three bodies (progress bar, "waiting for a register"
 * empty state, or the full summary) and stacks a session strip, optional error and stock banners,
 * the actions row, a two-column grid of four cards and a fixed two-row data table. The overload
 * taking a CashSession shows a KPI row, session info and expenses instead. The shift-balance card
 * helpers draw the register name, shift status and balance, masking amounts when montosVisibles is
 * false.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

// Kept out of the build: other versions of the cash summary (CashSession and CAI/SAR overloads of
// CajaResumenContent, its preview, older TurnoSaldoCard and AccionItem), moved verbatim from
// CajaResumenContent.kt. Nothing in the program calls them; the summary tables stand in
// CajaResumenContent.kt and CajaResumenContentKt.kt.

import androidx.compose.material.icons.outlined.CashRegister

/**
 * Header card for the shift: the company and register name appear only while the opening is not
 * "CERRADA", and the history button is always shown and enabled. Example: apertura null gives
 * `null == true`, so false; estadoApertura "ABIERTA" gives true.
 */
@Composable
private fun TurnoSaldoCard(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    modifier: Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val tieneApertura = state.apertura?.let { it.estadoApertura != "CERRADA" } == true
    AppElevatedCard(modifier = modifier) {
        Column(modifier = Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // Header: [punto+nombre | Flex(1)] ──── [botón historial]
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                if (tieneApertura) {
                    Text(
                        "•  ${state.razonSocial}  ·  ${state.nombreCaja}",
                        style = ty.bodyMedium,
                        color = cs.textSecondary,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                } else {
                    // The weighted spacer takes the place of the weighted name text, so the
                    // history button stays at the end of the row whether or not the name is shown.
                    Spacer(Modifier.weight(1f))
                }
                AppTonalButton(
                    onClick = acciones.onShowHistorial,
                    modifier = Modifier.height(Dimens.buttonHeightSmall),
                    enabled = true,
                ) {
                    Icon(AppIcons.accessTime, contentDescription = null)
                    Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                    Text("Historial")
                }
            }
            // This line uses the state's own tieneApertura flag rather than the local value
            // derived from apertura above, so the guard limits shown here follow whatever the
            // state reports.
            if (state.tieneApertura) {
                val conf = state.config
                Text(
                    "Resguardo: mín ${conf.minCaja.formatPriceClp()}  ·  máx ${conf.maxCaja.formatPriceClp()}",
                    style = ty.labelMedium, color = cs.textSecondary,
                )
            }
        }
    }
}


/**
 * Summary body built around an optional open CashSession; while state.isLoading it draws only a
 * centered spinner and returns before any KPI or expense content is composed.
 */
@Composable
fun CajaResumenContent(
    openSession: CashSession?,
    state: CajaResumenUiState,
    onEditGasto: (CashExpense) -> Unit,
    onDeleteGasto: (CashExpense) -> Unit,
    onVerSinSubir: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // Loading
    if (state.isLoading) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = cs.primary, strokeWidth = 3.dp, modifier = Modifier.size(48.dp))
        }
        return
    }

    // Kpis yields pairs of a KPI and its click handler, destructured in the loop below;
    // onVerSinSubir is handed in so one of the cards can open the not-yet-uploaded list.
    val kpis = Kpis(state, onVerSinSubir)

    Column(modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // ── KPI Row ──
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.fillMaxWidth()) {
            for ((kpi, onClick) in kpis) {
                // Each card gets weight 1f, so the cards share the row width equally; every card
                // is told whether a session is open from openSession being non-null, not from the
                // state.
                KpiCard(kpi, tieneApertura = openSession != null, onClick = onClick, modifier = Modifier.weight(1f))
            }
        }

        // ── Sesión Info ──
        if (openSession != null) { SesionInfoCard(session = openSession) }

        // ── Gastos ──
        GastosSection(
            state = state,
            onEditGasto = onEditGasto,
            onDeleteGasto = onDeleteGasto,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}


/**
 * Main summary body. The checks run in order: loading wins over everything, then a missing
 * register instance shows the empty state, and only with an instance is the rest drawn, so the
 * cards below can assume instancia is present.
 */
@Composable
fun CajaResumenContent(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    modifier: Modifier = Modifier,
) {
    AppTopContainer(modifier = modifier.fillMaxSize(), scroll = true) {
        if (state.cargando) {
            AppLinearProgressBar(modifier = Modifier.fillMaxWidth())
        } else if (state.instancia == null) {
            AppEmptyState(
                titulo = "Esperando caja",
                descripcion = "Seleccione una caja del portal para operar en escritorio.",
            )
        } else {
            SesionStrip(state)
            // The error banner sits above the content instead of replacing it, so the last loaded
            // data stays visible; retry calls onRecargar.
            if (state.error != null) AppErrorBanner(
                message = state.error,
                modifier = Modifier.fillMaxWidth(),
                onRetry = acciones.onRecargar,
            )
            // The stock warning appears only when avisoStock has entries; dismissing it goes
            // through onDescartarAvisoStock, so the list is cleared by whoever owns the state.
            if (state.avisoStock.isNotEmpty()) AvisoStockAlerta(
                productos = state.avisoStock,
                onDescartar = acciones.onDescartarAvisoStock,
            )
            AccionesRano(state, acciones)
            ErpGrid(
                start = {
                    ResumenCard(state)
                    TransaccionesCard(state, acciones)
                },
                end = {
                    ArqueoCard(state, acciones)
                    MovimientosCard(state, acciones)
                },
            )
            // Fixed-height table of two rows; each row has four label/value pairs and four column
            // widths, and the two lists must stay the same length and order.
            AppDataTableShell(modifier = Modifier.fillMaxWidth().height(178.dp)) {
                // Missing resumen or a missing field shows "-" for the document range and the
                // deadline.
                AppDataRow(
                    values = listOf(
                        "CAI" to "0F9C8B",
                        "Numero inicial" to (state.resumen?.caiNumeroDocumentoInicial ?: "-"),
                        "Numero final" to (state.resumen?.caiNumeroDocumentoFinal ?: "-"),
                        "Fecha limite" to (state.resumen?.caiFechaLimiteEmision ?: "-"),
                    ),
                    widths = listOf(120.dp, 360.dp, 360.dp, 260.dp),
                )
                // The reconciled balance falls back from saldoEsperado to saldoNeto to 0.0; the
                // movement count becomes an empty string when resumen or the count is null, while
                // the stock alert count is always a number, 0 when the list is empty.
                AppDataRow(
                    values = listOf(
                        "SAR" to "667085",
                        "Saldo conciliado" to market(state.resumen?.saldoEsperado ?: state.resumen?.saldoNeto ?: 0.0),
                        "Alertas stock" to state.avisoStock.size.toString(),
                        "Movimientos" to state.resumen?.movimientosConfirmados?.toString().orEmpty(),
                    ),
                    widths = listOf(120.dp, 360.dp, 360.dp, 260.dp),
                )
            }
            // The success message is drawn only when non-null, in the theme's market green, below
            // the table.
            if (state.mensajeExito != null) {
                Text(state.mensajeExito, color = AppTheme.colorScheme.marketGreen)
            }
        }
    }
}


/**
 * Preview with sample data for a register with one expense; the figures are consistent: 50.00
 * initial plus 500.00 cash sales minus 30.00 expenses gives the 520.00 theoretical cash balance.
 */
@Preview
@Composable
private fun CajaResumenPreview() {
    TiendaAppSaaSTheme {
        CajaResumenContent(
            state = CajaResumenUiState.Success(
                caja = CajaGeneral(
                    id = 1,
                    numeroCaja = 1,
                    nombreCaja = "Caja Principal",
                    montoInicial = BigDecimal("50.00"),
                    isActive = true,
                    fechaApertura = "2026-06-01T08:00:00",
                ),
                resumen = ResumenTurno(
                    montoInicial = BigDecimal("50.00"),
                    totalVentasEfectivo = BigDecimal("500.00"),
                    totalVentasTarjeta = BigDecimal("120.00"),
                    totalVentasYape = BigDecimal("30.00"),
                    totalVentasTransferencia = BigDecimal("0.00"),
                    totalAbonosEfectivo = BigDecimal("0.00"),
                    totalAbonosTarjeta = BigDecimal("0.00"),
                    totalAbonosYape = BigDecimal("0.00"),
                    totalAbonosTransferencia = BigDecimal("0.00"),
                    totalEgresos = BigDecimal("30.00"),
                    saldoEfectivoTeorico = BigDecimal("520.00"),
                ),
                egresos = listOf(
                    MovimientoResumen(
                        id = 1,
                        categoria = "Limpieza",
                        descripcion = "Uniformes",
                        monto = BigDecimal("30.00"),
                        fecha = "2026-06-04T10:00:00",
                        nombreUsuario = "Cajero Demo",
                    ),
                ),
                abonosRecibidos = emptyList(),
            ),
            onSalir = {},
            onRecargar = {},
            onAbrirCaja = {},
            onCerrarCaja = {},
            onVerRendicion = {},
            onRegistrarMovimiento = {},
            onCorregirApertura = {},
            onConfigurarCaja = {},
            esGerente = true,
        )
    }
}

// ─── Tarjeta de saldo del turno ──────────────────────────────────────────────

@Composable
private fun TurnoSaldoCard(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
) {
    // Compact toolbar of two icon buttons: refresh, and a toggle whose icon and description swap
    // with montosVisibles, so the description always names the action the tap will perform.
    val cs = MaterialTheme.colorScheme
    Row {
        AppIconButton(acciones.onRefresh) {
            AppIcon(
                AppIcons.refresh,
                contentDescription = "Actualizar",
                modifier = Modifier.size(18.dp),
                tint = cs.primary,
            )
        }

        AppIconButton(acciones.onAlternarMontos) {
            AppIcon(
                imageVector = if (state.montosVisibles) AppIcons.visibility
                              else AppIcons.visibilityOff,
                contentDescription = if (state.montosVisibles) "Ocultar montos"
                                     else "Mostrar montos",
                modifier = Modifier.size(16.dp),
                tint = cs.onSurfaceVariant,
            )
        }
    }
}

/**
 * Body of the shift-balance card, drawn inside a ColumnScope; tieneApertura comes from the caller
 * instead of being derived from state here.
 */
@Composable
private fun ColumnScope.turnoSaldoCardContent(
    ty: Typography,
    cs: ColorScheme,
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    tieneApertura: Boolean,
) {
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                "turno activo",
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
                modifier = Modifier.weight(1f),
            )
            // While a refresh runs, the spinner replaces the refresh tooltip and its button, so
            // refresh cannot be pressed again until isRefreshing turns false.
            if (state.isRefreshing) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = Dimens.progressStroke,
                )
            } else {
                AppTooltip("Actualizar (F5)") {
                    refreshTooltipContent(acciones, cs)
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Bottom,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // The register name falls back to "Caja" when apertura is null or its name is
                // blank; long names are cut to one line with an ellipsis.
                AppText(
                    text = state.apertura?.nombreCaja?.takeIf { it.isNotBlank() } ?: "Caja",
                    style = ty.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(
                    text = if (tieneApertura) "Turno en curso" else "Sin turno activo",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.Top,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The show/hide amounts toggle exists only during an open shift; without one,
                    // the label "saldo en caja" stands alone.
                    if (tieneApertura) {
                        AppTooltip(if (state.montosVisibles) "Ocultar montos" else "Mostrar montos") {
                            montosTooltipContent(acciones, state, cs)
                        }
                    }
                    AppText(
                        "saldo en caja",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // The spinner shows only on the first load: once saldoCajaActual holds a value,
                // later reloads keep showing that value. Example: loading with a known balance of
                // 520 still displays the amount (or the masked dots).
                val cargandoSaldoTurno = state.isLoadingSaldoCaja && state.saldoCajaActual == null
                if (cargandoSaldoTurno) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = Dimens.progressStroke,
                    )
                } else {
                    // Sin dato → guion. Oculto → puntos. Visible → formato en quetzales.
                    val saldoMostrar =
                        state.saldoCajaActual?.let { v ->
                            if (!state.montosVisibles) "Q ••••" else v.enQ()
                        } ?: "—"
                    AppText(
                        saldoMostrar,
                        style = ty.headlineSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

// Button for one entry of the actions row: icon followed by its label.
@Composable
private fun RowScope.AccionItem(
    icono: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    // One entry of the actions row: weight 1f makes every entry share the row width equally, dense
    // keeps the button short, and the label is limited to one line with an ellipsis so long labels
    // do not grow the row.
    AppButton(
        onClick = onClick,
        modifier = Modifier.weight(1f),
        dense = true,
    ) {
        AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        AppText(
            text = label,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.labelLarge,
        )
    }
}
