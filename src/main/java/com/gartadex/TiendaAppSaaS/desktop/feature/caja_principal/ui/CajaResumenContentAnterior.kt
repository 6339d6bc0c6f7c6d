package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

// Kept out of the build: other versions of the cash summary (CashSession and CAI/SAR overloads of
// CajaResumenContent, older TurnoSaldoCard, and tables written for other versions of Columna/Tabla),
// moved verbatim from CajaResumenContent.kt. Nothing in the program calls them.

import androidx.compose.material.icons.outlined.CashRegister

@Composable
private fun TurnoSaldoCard(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    modifier: Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Open means an apertura exists whose estadoApertura is anything but "CERRADA". A null
    // apertura counts as not open.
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
                    // The weighted spacer takes the name's place so the Historial button stays at
                    // the end of the row.
                    Spacer(Modifier.weight(1f))
                }
                // Historial stays enabled whether or not an apertura is open.
                AppTonalButton(
                    onClick = acciones.onShowHistorial,
                    modifier = Modifier.height(Dimens.buttonHeightSmall),
                    enabled = true,
                ) {
                    // The icon has no contentDescription because the text label next to it already
                    // names the action.
                    Icon(AppIcons.accessTime, contentDescription = null)
                    Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                    Text("Historial")
                }
            }
            // This check reads state.tieneApertura, not the local flag computed above.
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
        // While loading, nothing else renders and the KPIs are not built.
        return
    }

    val kpis = Kpis(state, onVerSinSubir)

    Column(modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // ── KPI Row ──
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.fillMaxWidth()) {
            for ((kpi, onClick) in kpis) {
                // Equal weights split the row width evenly across all three cards.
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


@Composable
fun CajaResumenContent(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    modifier: Modifier = Modifier,
) {
    AppTopContainer(modifier = modifier.fillMaxSize(), scroll = true) {
        // Loading takes priority over the missing-instance state. The error banner and stock alert
        // appear only once an instancia exists.
        if (state.cargando) {
            AppLinearProgressBar(modifier = Modifier.fillMaxWidth())
        } else if (state.instancia == null) {
            AppEmptyState(
                titulo = "Esperando caja",
                descripcion = "Seleccione una caja del portal para operar en escritorio.",
            )
        } else {
            SesionStrip(state)
            if (state.error != null) AppErrorBanner(
                message = state.error,
                modifier = Modifier.fillMaxWidth(),
                onRetry = acciones.onRecargar,
            )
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
            AppDataTableShell(modifier = Modifier.fillMaxWidth().height(178.dp)) {
                AppDataRow(
                    values = listOf(
                        "CAI" to "0F9C8B",
                        "Numero inicial" to (state.resumen?.caiNumeroDocumentoInicial ?: "-"),
                        "Numero final" to (state.resumen?.caiNumeroDocumentoFinal ?: "-"),
                        "Fecha limite" to (state.resumen?.caiFechaLimiteEmision ?: "-"),
                    ),
                    widths = listOf(120.dp, 360.dp, 360.dp, 260.dp),
                )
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
            if (state.mensajeExito != null) {
                Text(state.mensajeExito, color = AppTheme.colorScheme.marketGreen)
            }
        }
    }
}


/**
 * Tabla ordenable por columnas, agrupada, con navegación por teclado entre filas.
 */
@Composable
private fun <T> Tabla(
    grupos: List<Grupo<T>>,
    columnas: List<Columna<T>>,
    clave: (T) -> Any,
    cargando: Boolean,
    error: Boolean,
    vacio: String,
    onReintentar: () -> Unit,
    onClick: (T) -> Unit,
    seleccionado: (T) -> Boolean,
    ordenInicial: Int,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    var ordenCol by remember { mutableIntStateOf(ordenInicial) }
    // Sorting starts descending, and choosing another column resets it to descending.
    var ascendente by remember { mutableStateOf(false) }
    // If ordenInicial is out of range (e.g. -1) or the column has no orden, orden is null and rows
    // keep their given order.
    val orden = ordenCol.takeIf { it in columnas.indices }?.let(columnas::get)?.orden
    // Ordena los items dentro de cada grupo según la columna activa.
    val ordenar: (List<T>) -> List<T> = remember(orden) {
        { l -> orden?.let { l.sortedWith(if (ascendente) it else it.reversed()) } ?: l }
    }

    // This loop must emit rows in the same order as the LazyColumn below: a header for every group
    // that has one, visible or not, and items only for visible groups. Otherwise the scroll
    // targets point at the wrong rows.
    val visibles = ArrayList<T>()
    // Indice visual de cada item (encabezados de grupo + items),
    // usado por mostrarItem para mantenerlo a la vista.
    val posiciones = ArrayList<Int>()
    // Example: group A has a header and 2 items, and group B has a header and is hidden. Then
    // posiciones is [1, 2], and B's header sits at 3.
    var pos = 0
    grupos.forEach { g ->
        if (g.encabezado != null) pos++ // el encabezado del grupo ocupa una fila
        if (g.visible) ordenar(g.items).forEach { visibles.add(it); posiciones.add(pos); pos++ }
    }

    // Foco de la tabla: el provisto por LocalFocosTabla o uno propio.
    val focos = LocalFocosTabla.current
    // An outer FocosTabla lets the caller own the table's focus. Otherwise a remembered requester
    // is used.
    val tablaFocus = focos?.tabla ?: remember { FocusRequester() }
    val listState = rememberLazyListState()

    // Fila en foco: la de la clave recordada o, si ya no existe, el primer
    // seleccionado (-1 si no hay ninguno).
    var focoClave by remember { mutableStateOf<Any?>(null) }
    var enfocada by remember { mutableStateOf(false) }
    // This is -1 when neither the remembered key nor any selected row is visible.
    val foco = visibles
        .indexOfFirst { clave(it) == focoClave }
        .takeIf { it >= 0 }
        ?: visibles.indexOfFirst { seleccionado(it) }

    // Mueve la fila en foco delta posiciones dentro de las visibles.
    fun mover(delta: Int): Boolean {
        // With no rows, arrow keys are not consumed and can reach outer handlers.
        if (visibles.isEmpty()) return false
        // The move is clamped, not wrapped. Down on the last row stays there, and from -1 both
        // Down and Up land on row 0.
        val destino = (foco + delta).coerceIn(0, visibles.lastIndex)
        // Storing the key instead of the index lets focus follow the row when it is re-sorted or
        // the data reloads.
        focoClave = clave(visibles[destino])
        return true
    }

    // Toma el foco al entrar en la composición.
    LaunchedEffect(Unit) { runCatching { tablaFocus.requestFocus() } }
    // Mantiene el item en foco a la vista.
    LaunchedEffect(foco) { posiciones.getOrNull(foco)?.let { listState.mostrarItem(it) } }

    Column(
        Modifier
            .fillMaxSize()
            .onFocusChanged { enfocada = it.isFocused }
            .onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Up and Down are consumed whenever rows exist, even at the edges. Enter is
                // consumed only if a row is in focus.
                when (e.key) {
                    Key.DirectionDown -> mover(1)
                    Key.DirectionUp -> mover(-1)
                    // Enter actúa sobre la fila en foco (igual que el clic del ratón).
                    Key.Enter, Key.NumPadEnter -> visibles.getOrNull(foco)?.let { onClick(it); true } ?: false
                    else -> false
                }
            }
            .focusRequester(tablaFocus)
            .focusable(),
    ) {
        // Encabezado de columnas.
        Row(
            Modifier
                .fillMaxWidth()
                .background(cs.surfaceContainerLow)
                .heightIn(min = 40.dp)
                .padding(horizontal = Dimens.spaceLarge, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                "No.",
                Modifier.width(24.dp),
                textAlign = TextAlign.End, style = ty.labelSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            columnas.forEachIndexed { i, c ->
                val activa = ordenCol == i
                val interaction = remember { MutableInteractionSource() }
                // Columns without orden get no click handler, so they cannot become the sort
                // column by clicking.
                val clic = if (c.orden != null) Modifier
                    .clip(AppTheme.shapes.small)
                    .appHover(interactionSource = interaction)
                    .clickable(interactionSource = interaction, indication = null) {
                        // Clic en la columna activa invierte la dirección; en otra, la activa.
                        if (activa) {
                            ascendente = !ascendente
                        } else {
                            ordenCol = i
                            ascendente = false
                        }
                    } else Modifier
                Row(
                    Modifier
                        .weight(c.peso)
                        .then(clic),
                    horizontalArrangement = if (c.fin) Arrangement.End else Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppText(
                        c.titulo,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis, style = ty.labelSmall,
                        color = if (activa) cs.primary else cs.onSurface,
                        fontWeight = FontWeight.Bold,
                    )
                    // An unsortable active column, reachable only through ordenInicial, is tinted
                    // but shows no arrow.
                    if (activa && c.orden != null) {
                        AppIcon(
                            if (ascendente) AppIcons.arrowUpward else AppIcons.arrowDownward, null,
                            Modifier.size(12.dp), cs.primary,
                        )
                    }
                }
            }
        }
        AppDivider()

        // This counts items in hidden groups too, so collapsed groups show their headers instead
        // of the empty message.
        val todos = grupos.sumOf { it.items.size }
        when {
            // Cargando y aún sin datos: spinner.
            cargando && todos == 0 ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Loading is checked first, so loading with no data shows the spinner even if
                    // error is set. Loading with data keeps showing the data.
                    AppCircularProgressIndicator()
                }
            // Error: vista de error con opción de reintentar.
            error -> ErrorStateView(
                message = "No se pudo cargar. Verifica tu conexión e intenta de nuevo.",
                onReintentar = onReintentar,
                modifier = Modifier.fillMaxSize(),
                containerColor = Color.Transparent,
            )
            // Sin datos y sin error: el mensaje propio.
            todos == 0 ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    AppText(vacio, style = ty.bodySmall, color = cs.onSurfaceVariant)
                }
            // Con datos: la lista por grupos.
            else -> LazyColumn(Modifier.fillMaxSize(), listState) {
                grupos.forEach { g ->
                    g.encabezado?.let { e -> item { EncabezadoGrupo(e) } }
                    if (g.visible) ordenar(g.items).forEach { t ->
                        val i = visibles.indexOf(t)
                        // clave must be unique across all groups, because LazyColumn rejects
                        // duplicate keys.
                        item(key = clave(t)) {
                            // The focus highlight shows only while the table itself has focus.
                            tabla(t, columnas, i == foco && enfocada, seleccionado(t), onClick, { focoClave = clave(t) }, tablaFocus)
                        }
                    }
                }
            }
        }
    }
}


// ════════════════════════════════════════════════════════════════════════════
//  TABLA · Cotizaciones por despachar
// ════════════════════════════════════════════════════════════════════════════

@Composable
private fun TablaCotizaciones(
    cotizaciones: List<CotizacionResumenResponse>,
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    seleccionId: Long?,
) {
    val cs = AppTheme.colorScheme
    val despachandoId = state.cotizacionDespachandoId

    // The whole list goes in one group with key "q", so the table shows a single ungrouped block
    // and sorts within it.
    val grupos = listOf(Grupo("q", cotizaciones))

    val columnas = listOf(
        Columna<CotizacionResumenResponse>(
            etiqueta = "FECHA",
            peso = 0.7f,
            comparador = compareBy { it.fechaCreacion ?: it.fechaEmision },
        ) { c ->
            Column {
                // The date falls back to fechaEmision when fechaCreacion is null, the same
                // fallback the column sorts by.
                Text(formatearFechaNum(c.fechaCreacion ?: c.fechaEmision), style = TxBody10, color = AppTheme.colorScheme.onSurface)
                Text(formatearDescripcion(c.fechaCreacion ?: c.fechaEmision), style = TxCaption, color = AppTheme.colorScheme.onSurfaceVariant)
            }
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "HORA",
            peso = 0.8f,
        ) { c ->
            Text(
                formatearHora(c.horaExacta, c.fechaCreacion, c.horaCreacion),
                style = TxBody11, color = AppTheme.colorScheme.onSurface
            )
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "DOCUMENTO",
            peso = 1.3f,
            comparador = compareBy { it.numeroInterno },
        ) { c ->
            val folio = when {
                // Without a positive internal number the folio falls back to the record id, marked
                // with '#'. For example, numeroInterno 0 and id 57 give "COT-#57". Sorting still
                // uses numeroInterno, so all of these rows sort together.
                c.numeroInterno > 0 -> "COT-${c.numeroInterno}"
                else                -> "COT-#${c.id}"
            }
            Column {
                Text(folio, style = TxBody10.copy(fontWeight = FontWeight.SemiBold), color = cs.onSurface)
                Text("COTIZACIÓN", style = TxCaption, color = cs.onSurfaceVariant)
            }
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "CLIENTE",
            peso = 1.4f,
            comparador = compareBy { c -> (c.nombreCliente ?: c.nombreReferencia ?: "").lowercase(Locale.ROOT) },
        ) { c ->
            val nombre = c.nombreCliente ?: c.nombreReferencia
            // A non-null but blank nombreCliente is not replaced by nombreReferencia, so that row
            // shows "Anónimo".
            if (nombre.isNullOrBlank()) {
                Text("Anónimo", style = TxBody10, color = cs.onSurfaceVariant)
            } else {
                Column {
                    Text(nombre, style = TxBody10, color = cs.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (!c.nit.isNullOrBlank()) {
                        Text(c.nit, style = TxCaption, color = cs.onSurfaceVariant)
                    }
                }
            }
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "CRE\u00d3",
            peso = 1.1f,
            comparador = compareBy { (it.creadoPorNombre ?: "").lowercase(Locale.ROOT) },
        ) { c ->
            Column {
                // The creator name falls back to an em dash, while the sort key uses an empty
                // string, so nameless rows sort first when ascending.
                Text(c.creadoPorNombre ?: "—", style = TxBody10, color = AppTheme.colorScheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (!c.creadoPorRol.isNullOrBlank()) {
                    // The role is shown lower-cased with underscores as spaces. For example,
                    // "CAJERO_PRINCIPAL" becomes "cajero principal".
                    Text(
                        c.creadoPorRol.lowercase().replace('_', ' '),
                        style = TxCaption, color = AppTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "VENCE",
            peso = 1.0f,
            comparador = compareBy { it.fechaVencimiento ?: "9999-99-99" },
        ) { c ->
            val venc = c.fechaVencimiento
            // A blank due date shows a dash. A null due date sorts by the "9999-99-99" value,
            // which places it after any yyyy-MM-dd date when ascending.
            if (venc.isNullOrBlank()) {
                Text("—", style = TxBody11, color = cs.onSurfaceVariant)
            } else {
                Column {
                    Text(formatearFechaNum(venc), style = TxBody10, color = cs.secondary)
                    Text(formatearDescripcion(venc), style = TxCaption, color = cs.onSurfaceVariant)
                }
            }
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "MONTO Q",
            peso = 1.0f,
            alineadoDerecha = true,
            comparador = compareBy { c -> BigDecimal(c.total.toString()) },
        ) { c -> Text(formatQuetzales(c.total), style = TxBody10.copy(fontWeight = FontWeight.Bold), color = AppTheme.colorScheme.onSurface) },
        Columna<CotizacionResumenResponse>(
            etiqueta = "",
            peso = 1.0f,
            alineadoDerecha = true,
        ) { c ->
            val cargando = despachandoId == c.id
            // Only this row's button is disabled while it is dispatching. Buttons on other rows
            // stay enabled, unlike the row click.
            Row(horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick = { acciones.onDespacharCotizacion(c) },
                    enabled = !cargando,
                    colors  = ButtonDefaults.buttonColors(
                        containerColor = AppTheme.colorScheme.primary,
                        contentColor   = AppTheme.colorScheme.onPrimary,
                        disabledContainerColor = AppTheme.colorScheme.primary.copy(alpha = 0.5f),
                    ),
                    shape   = RoundedCornerShape(6.dp),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                    modifier = Modifier.height(28.dp),
                ) {
                    // The spinner and "PROCESANDO" replace the label while cotizacionDespachandoId
                    // equals this row's id.
                    if (cargando) {
                        CircularProgressIndicator(
                            strokeWidth = 2.dp,
                            color = AppTheme.colorScheme.onPrimary,
                            modifier = Modifier.size(14.dp),
                        )
                        Spacer(Modifier.width(4.dp))
                        Text("PROCESANDO", style = TxLabel.copy(fontSize = 9.sp, letterSpacing = 1.sp))
                    } else {
                        Text("VENDER", style = TxLabel.copy(fontSize = 9.sp, letterSpacing = 1.sp))
                    }
                }
            }
        },
    )

    // Arguments are positional. Clicking a row starts a dispatch only while no quote is being
    // dispatched (despachandoId is null). The VENDER button is disabled only on the row whose id
    // matches. The click lambda is keyed on despachandoId and acciones so it never tests a stale
    // id.
    Tabla(
        grupos,
        columnas,
        remember { { c: CotizacionResumenResponse -> c.id } },
        state.isLoadingCotizaciones,
        state.errorCotizaciones,
        "Sin cotizaciones por despachar",
        remember(acciones) { { acciones.onReintentar(TabResumen.COTIZACIONES) } },
        remember(despachandoId, acciones) {
            { c: CotizacionResumenResponse -> if (despachandoId == null) acciones.onDespacharCotizacion(c) }
        },
        remember(seleccionId) { { c: CotizacionResumenResponse -> seleccionId == c.id } },
        0,
    )
}

// Expense table of the shift summary: one group with all expenses and sortable columns.
@Composable
private fun TablaGastos(
    gastos: List<GastoResumenResponse>,
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    seleccionId: Long?,
) {
    // Every expense goes into one group, so the table shows no group headers and sorting applies
    // across the whole list.
    val grupos = listOf(Grupo("g", gastos))
    // Text columns compare lowercased values, so sorting ignores case; HORA has no comparator, so
    // it cannot be sorted. Amounts print with two decimals using the es-GT locale.
    val columnas =
            listOf(
                    Columna<GastoResumenResponse>(titulo = "FECHA", peso = 0.7f, comparar = { a, b -> compareValues(a.fechaRegistro, b.fechaRegistro) }, celda = { gasto -> Text(formatDateSafe(gasto.fechaRegistro)) }),
                    Columna<GastoResumenResponse>(titulo = "HORA", peso = 0.8f, celda = { gasto -> Text(formatTimeSafe(gasto.fechaRegistro)) }),
                    Columna<GastoResumenResponse>(titulo = "DOCUMENTO", peso = 1.3f, comparar = { a, b -> compareValues(a.codigo.lowercase(), b.codigo.lowercase()) }, celda = { gasto -> Text(gasto.codigo) }),
                    Columna<GastoResumenResponse>(titulo = "CONCEPTO", peso = 1.8f, comparar = { a, b -> compareValues(a.descripcion.lowercase(), b.descripcion.lowercase()) }, celda = { gasto -> Text(gasto.descripcion) }),
                    Columna<GastoResumenResponse>(titulo = "CATEGORÍA", peso = 1.3f, comparar = { a, b -> compareValues(a.categoriaNombre.lowercase(), b.categoriaNombre.lowercase()) }, celda = { gasto -> Text(gasto.categoriaNombre) }),
                    Columna<GastoResumenResponse>(titulo = "SUBCUENTA", peso = 1.3f, comparar = { a, b -> compareValues(a.cuentaContableNombre.lowercase(), b.cuentaContableNombre.lowercase()) }, celda = { gasto -> Text(gasto.cuentaContableNombre) }),
                    Columna<GastoResumenResponse>(titulo = "MONTO Q", peso = 1.0f, alinearDer = true, comparar = { a, b -> compareValues(a.montoTotal.toString().toBigDecimal(), b.montoTotal.toString().toBigDecimal()) }, celda = { gasto -> Text("Q ${String.format(Locale.of("es", "GT"), "%.2f", gasto.montoTotal)}") })
            )
    // Rows are keyed and matched for selection by id. A null seleccionId highlights no row, and
    // retry reloads only the expenses tab.
    Tabla(
            grupos = grupos,
            columnas = columnas,
            clave = { it.id },
            isLoading = state.isLoadingGastos,
            error = state.errorGastos,
            emptyMessage = "Sin gastos en este turno",
            onReintentar = { acciones.onReintentar(TabResumen.GASTOS) },
            onClickFila = { acciones.onRegistrarGasto(it) },
            esSeleccionado = { g -> g.id == seleccionId },
            0,
    )
}

// Splits the movements into sales, transfers and other groups, builds the table columns and calls Tabla.
@Composable
private fun TablaMovimientos(
    movimientos : List<MovimientoFuenteResponse>,
    state       : CajaResumenUiState,
    acciones    : CajaResumenAcciones,
    seleccionId : Long?
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Kept in one remembered lambda so both filters below share the same transfer rule: cash-out,
    // cash-in, or a TRANSFERENCIA movement type.
    val esTransferencia = remember {
        { m: MovimientoFuenteResponse ->
            m.origenTipo == "SALIDA_CAJA" || m.origenTipo == "INGRESO_CAJA" ||
                    m.tipoMovimiento == "TRANSFERENCIA"
        }
    }

    val ventas        = movimientos.filter { it.origenTipo == "VENTA" }
    // Holds whatever is neither a sale nor a transfer.
    val otros         = movimientos.filter { it.origenTipo != "VENTA" && !esTransferencia(it) }
    val transferencias = movimientos.filter { esTransferencia(it) }

    // Sales start collapsed, and the state survives recomposition.
    var ventasExpandido by remember { mutableStateOf(false) }

    // Each amount is built from its text form so the sum keeps the printed decimal digits, e.g. a
    // value printed as 0.1 adds exactly 0.1. No sales gives ZERO.
    val totalVentas = ventas.fold(BigDecimal.ZERO) { sum, m ->
        sum.add(BigDecimal(m.monto.toString()))
    }

    val grupos = listOf(
        Grupo(prefijo = "m", elementos = otros),
        Grupo(
            prefijo     = "v",
            elementos   = ventas,
            expandible  = ventasExpandido,
            headerExtra = if (ventas.isEmpty()) null else { {
                Row(
                    modifier              = Modifier.clickable { ventasExpandido = !ventasExpandido },
                    verticalAlignment     = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Box(Modifier.background(cs.appBlue500.copy(alpha = 0.12f), CircleShape)
                        .padding(horizontal = 9.dp, vertical = 3.dp)) {
                        Text("${ventas.size}", style = ty.labelSmall,
                            color = cs.appBlue500, fontWeight = FontWeight.Bold)
                    }
                    Text("SUBTOTAL: ${fmtMonto(totalVentas)}",
                        style = ty.labelSmall, color = cs.appBlue500, fontWeight = FontWeight.Bold)
                }
            } }
        ),
        Grupo(
            prefijo     = "t",
            elementos   = transferencias,
            headerExtra = if (transferencias.isEmpty()) null else { {
                Text("TRANSFERENCIAS", style = ty.labelSmall, color = cs.onSurfaceVariant)
            } }
        )
    )

    val columnas: List<Columna<MovimientoFuenteResponse>> = listOf(
        Columna("FECHA", 0.7f, comparator = compareBy { it.fechaMovimiento ?: it.creadoEn ?: "" }) { m ->
            Text(m.fechaMovimiento ?: m.creadoEn ?: "", style = AppTheme.typography.bodySmall)
        },
        Columna("HORA",  0.8f) { m ->
            Text((m.fechaMovimiento ?: m.creadoEn ?: "").substringAfter('T', ""),
                style = AppTheme.typography.bodySmall)
        },
        Columna("DOCUMENTO", 1.3f, comparator = compareBy { it.numeroMovimiento ?: "" }) { m ->
            Text(m.numeroMovimiento ?: "", style = AppTheme.typography.bodySmall)
        },
        Columna("TIPO",   1.2f, comparator = compareBy { it.tipoMovimiento }) { m ->
            Text("${m.tipoMovimiento}", style = AppTheme.typography.bodySmall)
        },
        Columna("CONCEPTO", 1.7f, comparator = compareBy { (it.descripcion ?: "").lowercase() }) { m ->
            Text(m.descripcion ?: "", style = AppTheme.typography.bodySmall)
        },
        Columna("ORIGEN",  1.1f, comparator = compareBy { it.origenTipo ?: "" }) { m ->
            Text(m.origenTipo ?: "", style = AppTheme.typography.bodySmall)
        },
        Columna("MONTO Q", 1.0f, alignEnd = true, comparator = compareBy { BigDecimal(it.monto.toString()) }) { m ->
            Text(fmtMonto(BigDecimal(m.monto.toString())), style = AppTheme.typography.bodySmall)
        }
    )

    Tabla(
        grupos          = grupos,
        columnas        = columnas,
        itemKey         = { it.id },
        isLoading       = state.isLoadingMovimientos,
        error           = state.errorMovimientos,
        emptyMsg        = "Sin movimientos en este turno",
        onReintentar    = { acciones.onReintentar(TabResumen.MOVIMIENTOS) },
        onClick         = remember(acciones) {{ sel: MovimientoFuenteResponse ->
            acciones.onSeleccionarMovimiento(sel)
        }},
        isSeleccionado  = { it.id == seleccionId },
        0,
    )
}


/**
 * The sample cash balance matches the other figures: 50 + 500 − 30 = 520.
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
    // Read once so both icons tint from the same theme lookup.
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

        // The icon reflects the current state, while the description names the action a tap will
        // perform.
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
 * Header and saldo for the current turno. tieneApertura is passed separately and decides the
 * status text and whether the toggle is shown.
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
            // The weight pushes the spinner or refresh control to the right edge.
            AppText(
                "turno activo",
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
                modifier = Modifier.weight(1f),
            )
            // While refreshing, the spinner takes the place of the refresh control, so a second
            // refresh cannot be started from here until the first ends.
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
            // The weight gives the name column only the width left after the saldo column, so a
            // long caja name ellipsizes instead of pushing the amount aside.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // A null apertura, a null name and a blank name all fall back to "Caja".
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
                    // The show/hide toggle appears only when a turno is open. The saldo label
                    // still shows without one.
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
                // Spinner only on the first load, when there is no saldo yet. On a reload the last
                // known saldo stays on screen instead of flickering to a spinner.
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
    AppButton(
        onClick = onClick,
        modifier = Modifier.weight(1f),
        dense = true,
    ) {
        // The label next to the icon carries the meaning, so the icon gets no content description.
        AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        // One line with ellipsis keeps all buttons the same height when a label is longer than its
        // share.
        AppText(
            text = label,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.labelLarge,
        )
    }
}


// Cuerpo de la tabla: cada grupo con su cabecera opcional y, si está visible, sus filas ordenadas.
private fun <T> LazyListScope.cuerpoTabla(
    visibles: List<T>,
    foco: Int,
    clave: (T) -> Any,
    grupos: List<Grupo<T>>,
    enfocada: MutableState<Boolean>,
    ordenar: (List<T>) -> List<T>,
    columnas: List<Columna<T>>,
    seleccionado: (T) -> Boolean,
    onClick: (T) -> Unit,
    focoClave: MutableState<Any?>,
    tablaFocus: FocusRequester,
) {
    // The cursor is only shown while the table has focus; an out-of-range index gives null, so no
    // row is marked.
    val cursor = if (enfocada.value) visibles.getOrNull(foco)?.let(clave) else null
    grupos.forEach { g ->
        g.encabezado?.let { enc ->
            item(key = "h_${g.clave}") { enc() }
        }
        // A hidden group still shows its header; only its rows are left out.
        if (g.visible) filas(
            lazy = this,
            grupo = g.clave,
            items = ordenar(g.items),
            columnas = columnas,
            clave = clave,
            onClick = { item -> clicFila(clave, onClick, focoClave, tablaFocus, item) },
            seleccionado = seleccionado,
            cursor = cursor,
        )
    }
}


// Columna de cotización: documento en negrita y, debajo, la etiqueta de su estado.
@Composable
private fun RowScope.CeldaCotizacion(cs: ColorScheme, it: CotizacionResumenResponse) {
    Column {
        Celda(documento(it), negrita = true)
        AppText(
            EstadoCotizacion.from(it.estado).etiqueta,
            color = cs.onSurfaceVariant,
            maxLines = 1,
            style = AppTheme.typography.labelSmall,
        )
    }
}

// Cells and row callbacks of the quotation and expense tables.

// Client column: visible name, plus the reference when both client and reference are set.
private fun columnaCliente(cs: ColorScheme): @Composable RowScope.(CotizacionResumenResponse) -> Unit = { it ->
    Column {
        Celda(it.nombreVisible())
        val referencia = it.nombreReferencia
        // The reference line appears only when a client name is also set.
        if (!it.nombreCliente.isNullOrBlank() && !referencia.isNullOrBlank()) {
            AppText(
                referencia,
                color = cs.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.labelSmall,
            )
        }
    }
}

// Due-date column: date (or placeholder), plus a "Vencida" label for overdue quotations.
private fun columnaVencimiento(cs: ColorScheme): @Composable RowScope.(CotizacionResumenResponse) -> Unit = { it ->
    Column {
        // A null due date shows the placeholder text instead of a date.
        Celda(
            texto = it.fechaVencimiento?.let { f -> isoFecha(f) } ?: "Sin vencimiento",
            color = if (it.vencida) cs.error else cs.onSurfaceVariant,
        )
        if (it.vencida) {
            AppText(
                "Vencida",
                color = cs.error,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = AppTheme.typography.labelSmall,
            )
        }
    }
}

// Action column: a spinner on the row being dispatched, otherwise the dispatch button
// (disabled while any dispatch is in progress).
private fun columnaAccion(
    despachandoId: Long?,
    acciones: CajaResumenAcciones,
): @Composable RowScope.(CotizacionResumenResponse) -> Unit = { it ->
    if (despachandoId == null || it.id != despachandoId) {
        // remember keyed on the handler and row keeps one click lambda per row across
        // recompositions, so the button isn't handed a new callback every pass. A new row or
        // handler still gets a fresh lambda with the right id.
        AppButton(
            onClick = remember(acciones, it) { { acciones.onDespacharCotizacion(it.id) } },
            enabled = despachandoId == null,
        ) {
            AppText("Despachar")
        }
    } else {
        AppCircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = Dimens.ProgressStroke,
        )
    }
}


@Composable
private fun RowScope.compraTotalCelda(cs: ColorScheme, c: CompraResumenResponse) = Celda(
    texto   = sinSimbolo(c.total),
    color   = cs.onSurfaceVariant.copy(alpha = 0.6f),
)

@Composable
private fun RowScope.compraImporteCelda(porCompra: Map<Long, BigDecimal>, c: CompraResumenResponse) = Celda(
    texto      = sinSimbolo(porCompra[c.id] ?: BigDecimal.ZERO),
    negrita    = true,
)


// Encabezado plegable de la sección de ventas: al pulsarlo alterna su expansión.
@Composable
private fun VentasEncabezado(
    cs: ColorScheme,
    ventasExpandidoState: MutableState<Boolean>,
    ventas: List<MovimientoFuenteResponse>,
    ty: Typography,
    totalVentas: BigDecimal?,
) {
    // The caller owns this state, so toggling writes back to it and the expansion survives this
    // header leaving composition.
    var ventasExpandido by ventasExpandidoState
    // Remembered so hover and press tracking are not reset on every recomposition.
    val interaction = remember { MutableInteractionSource() }
    // Hover and click share one interaction source, so appHover reacts to the same presses the
    // click handles. The null indication drops the default press effect, and canFocus = false
    // keeps the header out of keyboard focus order.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(cs.surfaceContainerHigh.copy(alpha = 0.6f))
            .appHover(interactionSource = interaction)
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null) {
                ventasExpandido = !ventasExpandido
            }
            .padding(horizontal = Dimens.spaceLarge, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            if (ventasExpandido) AppIcons.ExpandLess else AppIcons.ExpandMore,
            if (ventasExpandido) "Ocultar ventas" else "Ver ventas",
            Modifier.size(16.dp),
            cs.onSurfaceVariant,
        )
        // The count is the number of sale movements, not their amount.
        AppText(
            text       = "Ventas (${ventas.size})",
            modifier   = Modifier.weight(1f),
            fontWeight = FontWeight.SemiBold,
            style      = ty.labelSmall,
        )
        // totalVentas must be non-null here; a null value throws NullPointerException instead of
        // rendering a total.
        AppText(
            text       = "+" + enQ(totalVentas!!),
            color      = cs.successGreen,
            fontWeight = FontWeight.SemiBold,
            style      = ty.labelSmall,
        )
    }
    AppDivider()
}


