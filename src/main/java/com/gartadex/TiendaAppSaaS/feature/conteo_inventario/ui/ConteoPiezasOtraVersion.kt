/*
 * Jetpack Compose pieces for inventory counts: a product search field with a menu to pick which
 * fields it searches, a toolbar for registered products, the detail sheet of a count, dialogs to
 * confirm, seed, void, capture and create counts, and sample data with previews. Data comes in as
 * state objects and user actions go out through lambdas or callback holders. Most composables keep
 * no state of their own; the search menu holds an open flag and the capture dialog a focus
 * requester. Each dialog reads a busy flag from its state and uses it to lock back press, outside
 * or scrim taps and its dismiss lambda. Previews build sample states and wrap screens in the app
 * theme, in light and dark.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

// Piezas de ConteoProductosPanel.kt y ConteoCrearPanel.kt escritas contra otra versión del estado y de
// los callbacks (campos de búsqueda, "Contar con drawer", carrito de ConteoCrearState con Producto) que
// nada llama. Se guardan aquí, fuera del build, para que esos archivos compilen; ver README.

// ── De ConteoProductosPanel.kt ──

@Composable
private fun SearchWithFields(
    query: String,
    camposBusqueda: Set<String>,
    error: String?,
    enabled: Boolean,
    onQuery: (String) -> Unit,
    onCampos: (Set<String>) -> Unit
) {
    val campos = remember(onCampos) { onCampos }
    // The open flag is keyed on campos, which is the remembered onCampos itself, so a caller that
    // passes a new onCampos instance recreates the flag as closed.
    var menu by remember(campos) { mutableStateOf(false) }
    // Both lambdas are rebuilt only when the flag flips and each just writes the flag, so clicking
    // the filter icon while the menu is open leaves it open.
    val menuAbierto = remember(menu) { { menu = true } }
    val cerrarMenu = remember(menu) { { menu = false } }

    // The field is controlled: typing goes straight to onQuery and nothing is kept here, so the
    // caller must feed the new query back for edits to show.
    AppTextField(
        value = query,
        onValueChange = onQuery,
        modifier = Modifier.fillMaxWidth(),
        label = "Buscar producto",
        leadingIcon = Icons.Outlined.Search,
        enabled = enabled,
        errorText = error,
        rightSlot = {
            Box {
                // The tooltip wraps only the icon button, and the dropdown is its sibling inside
                // the same Box.
                AppTooltip("Seleccionar campos a buscar") {
                    IconButton(onClick = menuAbierto) {
                        AppIcon(Icons.Outlined.FilterList, contentDescription = "Filtros de búsqueda")
                    }
                }
                // There is one option per entry of CAMPOS_BUSQUEDA, in that order, and an option
                // shows as selected while its key is in camposBusqueda. A click never writes the
                // open flag here.
                AppDropdownMenu(
                    expanded = menu,
                    onDismissRequest = cerrarMenu,
                    options = CAMPOS_BUSQUEDA.map { c ->
                        AppMenuOption(
                            label = c.etiqueta,
                            onClick = remember(c, camposBusqueda, onCampos) {
                                {
                                    // This is a toggle: a key already in the set is removed,
                                    // otherwise it is added. With {a, b}, choosing b sends {a} and
                                    // choosing c sends {a, b, c}. Removing the last key sends an
                                    // empty set.
                                    val nuevo =
                                        if (c.key in camposBusqueda) camposBusqueda - c.key else camposBusqueda + c.key
                                    onCampos(nuevo)
                                    Unit
                                }
                            },
                            selected = c.key in camposBusqueda
                        )
                    }
                )
            }
        }
    )
}

/**
 * Header row of the registered products list. The title takes all spare width through weight(1f),
 * which pushes the optional count button, the drawer switch, help and refresh to the end. Every
 * control writes through the matching member of callbacks.
 */
@Composable
private fun ActionToolbarPanel(
    st: ProductosRegistradosState,
    selCount: Int,
    drawerVisible: Boolean,
    callbacks: ConteoProductosCallbacks
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText(
            text = "Productos registrados",
            style = AppTheme.typography.titleMedium,
            color = AppTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f)
        )

        // The count button shows the selection size, so selCount 3 reads "Contar (3)". With 0,
        // both the button and its trailing spacer are skipped, so no gap is left.
        if (selCount > 0) {
            AppTonalButton(
                text = "Contar ($selCount)",
                onClick = callbacks.onContar,
                leadingIcon = Icons.Outlined.AddShoppingCart
            )
            Spacer(Modifier.width(Dimens.SpaceSmall))
        }

        // The label and switch appear only when drawerVisible is set. The switch shows
        // st.contarConDrawer and sends changes to onToggleDrawer, so it moves only once that state
        // is updated upstream.
        if (drawerVisible) {
            AppText(
                text = "Contar con drawer",
                style = AppTheme.typography.labelMedium,
                color = AppTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.width(Dimens.SpaceSmall))
            AppSwitch(checked = st.contarConDrawer, onCheckedChange = callbacks.onToggleDrawer)
            Spacer(Modifier.width(Dimens.SpaceSmall))
        }

        AppIconButton(
            icon = Icons.Outlined.Info,
            contentDescription = "Ayuda",
            onClick = callbacks.onInfo
        )
        // Refresh is disabled while st.cargando is true, so another reload cannot be requested
        // during a load.
        AppIconButton(
            icon = Icons.Outlined.Refresh,
            contentDescription = "Actualizar",
            onClick = callbacks.onRefrescar,
            enabled = !st.cargando
        )
    }
}

// ── De ConteoCrearPanel.kt ──

@Preview(name = "Nueva revisión puntual", widthDp = 1200, heightDp = 760)
@Composable
private fun ConteoCrearPreview() {
    // The creation panel is previewed with a search term, a synced catalog of five products and a
    // cart of three lines. The cart is a linkedMapOf keyed by product id, so its lines keep
    // insertion order. Quantities 18, -2 and 0 put a positive, a negative and a zero count on
    // screen together.
    TiendaAppSaaSTheme {
        ConteoCrearPanel(
            state =
                ConteoCrearState(
                    busqueda = "coca",
                    catalogo = listOf(cerveza, bebida, leche, champu, esponja),
                    catalogoSincronizado = true,
                    carrito =
                        linkedMapOf(
                            cerveza.id to ConteoLocalLinea(cerveza, 18f),
                            leche.id to ConteoLocalLinea(leche, -2f),
                            esponja.id to ConteoLocalLinea(esponja, 0f),
                        ),
                ),
        )
    }
}

/**
 * Ids come from UUID.randomUUID when these top-level values are first initialised. They therefore
 * differ between runs but stay fixed within one process, so the cart keys in the preview match the
 * products.
 */
private val cerveza =
    Producto(
        id =
            UUID.randomUUID().toString(),
        nombre = "Cerveza Pilsen Lata 355ml",
        codigoBarras = "7750000000017",
        precioVenta = 1.60,
        categoria = "Bebidas",
        controlaStock = true,
        stockActual = 120.0,
        stockMinimo = 24.0,
    )

private val bebida =
    Producto(
        id =
            UUID.randomUUID().toString(),
        nombre = "Gaseosa Cola 1.5L",
        codigoBarras = "7750000000024",
        precioVenta = 1.45,
        categoria = "Bebidas",
        controlaStock = true,
        stockActual = 42.0,
        stockMinimo = 12.0,
    )

/**
 * This product has 18 in stock against a minimum of 12, and it carries the -2 line in the preview
 * cart.
 */
private val leche =
    Producto(
        id =
            UUID.randomUUID().toString(),
        nombre = "Leche Entera UHT 200ml",
        codigoBarras = "7750000000031",
        precioVenta = 0.95,
        categoria = "Lácteos",
        controlaStock = true,
        stockActual = 18.0,
        stockMinimo = 12.0,
    )

/**
 * Stock equals the minimum here, 8 and 8, so the catalog holds a product sitting exactly on its
 * threshold.
 */
private val champu =
    Producto(
        id =
            UUID.randomUUID().toString(),
        nombre = "Champú Nutritivo 400ml",
        codigoBarras = "7750000000048",
        precioVenta = 5.50,
        categoria = "Cuidado personal",
        controlaStock = true,
        stockActual = 8.0,
        stockMinimo = 8.0,
    )

/**
 * This is the only sample with stockMinimo 0.0, set beside 60 in stock.
 */
private val esponja =
    Producto(
        id =
            UUID.randomUUID().toString(),
        nombre = "Esponja de Cocina Multiuso",
        codigoBarras = "7750000000055",
        precioVenta = 0.60,
        categoria = "Hogar",
        controlaStock = true,
        stockActual = 60.0,
        stockMinimo = 0.0,
    )

// ── Cuerpos de otra versión; los archivos de origen llevan los que encajan con el estado (ver README) ──

// De ConteoDetallePanel.kt
/**
 * Ficha viva del conteo: muestra el registro del servidor en secciones con icono + título +
 * tarjeta, junto con los avisos que correspondan a su estado.
 * Sólo presentación: datos y acciones llegan del contenedor.
 */
@Composable
private fun FichaConteo(
    data: ConteoDetalleResponse,
    state: ConteosUiState,
    callbacks: ConteoDetalleCallbacks,
    permisos: ConteoDetallePermisos,
) {
    val cs = AppTheme.colorScheme
    // Both flags compare raw server strings exactly. Any other value, including one in different
    // case, counts as neither draft nor initial.
    val esBorrador = data.estado == "BORRADOR"
    val esInicial = data.tipo == "INICIAL"
    // A null item list becomes empty, so the checks below on items need no null handling.
    val items = data.items.orEmpty()

    // The verification banner shows only when the count being verified in siembra state is this
    // one. It is hidden in any other count's detail.
    if (state.siembra.verificandoId == data.id) VerificandoSiembraBanner(state.siembra.enviadaEn)
    // The warehouse block appears only for non-initial counts. It gets esBorrador as well.
    if (!esInicial) BodegaDelConteo(data, esBorrador)

    // The lock warning needs both a draft and at least one item. An empty draft or a count in any
    // other state shows none.
    if (esBorrador && items.isNotEmpty()) {
        AvisoBanner(
            icono = AppIcons.lock,
            tinte = cs.error,
            fondo = cs.errorContainer.copy(alpha = 0.4f),
            texto = "Los productos en revisión no admiten movimientos de stock hasta que cuadren o se confirme la revisión.",
        )
    }

    // Only items with state RECHAZADO_CON_STOCK are collected. The banner also requires a draft
    // initial count, so a regular count never shows it, even with such items.
    val rechazados = items.filter { it.estado == "RECHAZADO_CON_STOCK" }
    if (esBorrador && esInicial && rechazados.isNotEmpty()) {
        RechazadosBanner(
            rechazados = rechazados,
            itemEnAccion = state.itemEnAccion,
            puedeQuitar = permisos.puedeQuitarItem,
            onQuitar = callbacks.onQuitarRechazado,
        )
    }

    // The four known states get fixed texts. Any other state shows its raw value in lower case, so
    // "PAUSADO" reads "pausado".
    SeccionCliente(icono = AppIcons.inventory2, titulo = "Revisión", subtitulo = "Alcance y responsable") {
        when (data.estado) {
            "BORRADOR" -> Text("En curso · sin cambios todavía.", color = AppTheme.colorScheme.onSurfaceVariant)
            "CONFIRMADO" -> Text("Revisión confirmada · ajustes aplicados.", color = AppTheme.colorScheme.onSurfaceVariant)
            "DESCARTADO" -> Text("Revisión descartada · sin cambios de stock.", color = AppTheme.colorScheme.onSurfaceVariant)
            "ANULADO" -> Text("Revisión anulada · los ajustes fueron revertidos.", color = AppTheme.colorScheme.onSurfaceVariant)
            else -> Text(data.estado.lowercase(), color = AppTheme.colorScheme.onSurfaceVariant)
        }
        Text("Tipo: ${if (esInicial) "Inicial (stock nuevo)" else "Regular (conteo de bodega)"}", color = AppTheme.colorScheme.onSurfaceVariant)
        // The responsible and approver lines are omitted when the server leaves them null.
        data.realizadoPor?.let { Text("Responsable: $it", color = AppTheme.colorScheme.onSurfaceVariant) }
        data.aprobadoPor?.let { Text("Aprobado por: $it", color = AppTheme.colorScheme.onSurfaceVariant) }
    }

    // Results need a confirmed count and the summary permission. A missing resumen or a null
    // counter shows 0, so a confirmed count without a summary lists four zeros.
    if (data.estado == "CONFIRMADO" && permisos.puedeVerResumen) {
        SeccionCliente(icono = AppIcons.barChart, titulo = "Resultado", subtitulo = "Ajustes aplicados") {
            val r = data.resumen
            KvResultado("Entradas", r?.entradas ?: 0, "Salidas", r?.salidas ?: 0)
            Spacer(Modifier.height(8.dp))
            KvResultado("Con cambio", r?.productosConCambio ?: 0, "Sin cambio", r?.productosSinCambio ?: 0)
        }
    }

    SeccionCliente(icono = AppIcons.calendarToday, titulo = "Auditoría", subtitulo = "Responsable y fechas") {
        val r = data.resumen
        // The evaluated count prefers the server summary and falls back to the item list size.
        // With resumen null and 7 items it shows 7.
        Text("Productos evaluados: ${r?.productosEvaluados ?: data.items.orEmpty().size}", color = cs.onSurfaceVariant)
        Text("Inicio: ${formatFechaIso(data.iniciadoEn)}", color = cs.onSurfaceVariant)
        // The start date is always formatted, while the confirmation line appears only when
        // confirmadoEn is set.
        data.confirmadoEn?.let { Text("Confirmado: ${formatFechaIso(it)}", color = cs.onSurfaceVariant) }
    }

    // Initial counts list their items in a table with delta and state columns. Other counts get an
    // uncarded section built on ProductosContados, plus closing controls while in draft.
    if (esInicial) {
        SeccionCliente(
            icono = AppIcons.inventory2,
            titulo = "Productos",
            subtitulo = "${items.size} producto(s) registrado(s)",
        ) {
            TablaItems(items, deltaVisible = true, estadoVisible = true)
        }
    } else {
        // conteoGeneral == true treats null as false, so a missing flag gives the single-warehouse
        // subtitle. A null warehouse name falls back to the principal warehouse text.
        SeccionSinTarjeta(
            icono = AppIcons.inventory2,
            titulo = "Productos a contar",
            subtitulo = if (data.conteoGeneral == true) "En todas las bodegas, indicando dónde se contó"
                else "Solo lo que está en ${data.bodegaNombre ?: "la bodega principal"}",
        ) {
            // Borrador = atención: editores, ayudas, acciones. Confirmado = referencia pura.
            val atencion = if (esBorrador) data.items.orEmpty().filter { it.requiereAtencion } else emptyList()
            // Editing controls and the attention list depend on the draft flag. The search box
            // appears only in a draft with more than five items, so 6 items show it and 5 do not.
            ProductosContados(
                items = items,
                atencion = atencion,
                enSuperado = esBorrador,
                puedeEditarItems = permisos.puedeEditarItems,
                puedeQuitarItem = permisos.puedeQuitarItem,
                itemEnAccion = state.itemEnAccion,
                mostrarBuscador = esBorrador && items.size > 5,
                // Sin bodega en el conteo se toma como la principal.
                conteoEnBodegaPrincipal = data.bodegaId == null || data.bodegaPrincipal,
            )
            // The revision can be confirmed only when there is at least one item. A null
            // conteoGeneral is passed to the draft context as false.
            if (esBorrador) {
                // En borrador conviven armar la revisión (sumar productos) y cerrarla.
                ZonaCerrarRevision(
                    confirmable = items.isNotEmpty(),
                    descartable = true,
                    contextoBorrador = ConteoContextoBorrador(
                        conteoGeneral = data.conteoGeneral == true,
                        aperturaParcial = data.aperturaParcial,
                    ),
                    onConfirmarRevision = callbacks.onConfirmarRevision,
                    onDescartar = null,
                )
                // The semantics block sets the description that accessibility services read for
                // the whole add button.
                OutlinedButton(
                    onClick = callbacks.onAnadirProductos,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = cs.primary),
                    border = BorderStroke(AppTheme.borders.side, cs.primary),
                    modifier = Modifier.semantics { contentDescription = "Añadir productos al conteo" },
                ) {
                    IconoUi(AppIcons.add, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Añadir productos")
                }
            }
        }
    }
}

// De ConteoDetallePanel.kt
@Composable
private fun ConfirmarConteoDialog(
    state: ConfirmarConteoState,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // While isConfirmando is true, scrim taps, back press and the dismiss lambda are all locked.
    // The lambda is remembered on state and onDismiss, so each new state gives it the current
    // flag.
    AppDialog(
        onDismiss = remember(state, onDismiss) { { if (!state.isConfirmando) onDismiss() } },
        dismissOnScrimClick = !state.isConfirmando,
        dismissOnBackPress = !state.isConfirmando,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Text("Confirmar conteo", style = MaterialTheme.typography.titleMedium)
            // With zero changes the text says no stock will move. Otherwise it names the change
            // count and the split, so cambios 5 with 2, 1 and 2 reads "Se generarán 5 movimientos
            // de stock: 2 ajuste(s), 1 merma(s) por faltantes y 2 entrada(s) por sobrantes."
            val texto = if (state.cambios == 0) {
                "No habrá movimientos de stock: las cantidades contadas coinciden " +
                    "con el sistema en todos los productos. El documento queda conciliado."
            } else {
                "Se generarán ${state.cambios} movimientos de stock: " +
                    "${state.nAjustes} ajuste(s), ${state.nFaltantes} merma(s) por faltantes y " +
                    "${state.nSobrantes} entrada(s) por sobrantes. ¿Confirmar?"
            }
            Text(texto, style = MaterialTheme.typography.bodyMedium)
            // The shortage note is added below whichever main text is shown, and only when
            // nFaltantes is above zero.
            if (state.nFaltantes > 0) {
                Text(
                    "${state.nFaltantes} producto(s) con unidades faltantes se registrarán " +
                        "como movimiento de merma y restarán al valor de inventario.",
                    style = MaterialTheme.typography.labelMedium,
                    color = cs.onSurfaceVariant,
                )
            }
            // The footer gets the busy flag and shows "Confirmando…" while it is set. The action
            // is not marked destructive.
            PieDialogo(
                textoAccion = "Confirmar conteo",
                textoOcupado = "Confirmando…",
                ocupado = state.isConfirmando,
                destructive = false,
                onCancelar = onDismiss,
                onAccion = onConfirmar,
            )
        }
    }
}

// De ConteoDetallePanel.kt
@Composable
private fun SembrarDialog(
    state: SiembraState,
    productos: Int,
    onSembrar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // This is the same dismissal lock as the confirmation dialog, keyed here on isSembrando.
    AppDialog(
        onDismiss = remember(state, onDismiss) { { if (!state.isSembrando) onDismiss() } },
        dismissOnScrimClick = !state.isSembrando,
        dismissOnBackPress = !state.isSembrando,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Text("Sembrar desde inventario", style = MaterialTheme.typography.titleMedium)
            // productos is only interpolated into the text and the action label, so 12 gives
            // "Sembrar 12 producto(s)".
            Text(
                "Se copiarán las cantidades actuales del sistema como cantidades " +
                    "iniciales de $productos producto(s). Solo se pueden sembrar " +
                    "productos controlados con stock registrado, y nadie debe haber " +
                    "contado ya ninguno de esos productos en este documento.",
                style = MaterialTheme.typography.bodyMedium,
            )
            // A seeding error from state is shown in the error colour above the footer. It goes
            // away once state.error becomes null again.
            state.error?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelMedium,
                    color = cs.error,
                )
            }
            PieDialogo(
                textoAccion = "Sembrar $productos producto(s)",
                textoOcupado = "Sembrando…",
                ocupado = state.isSembrando,
                destructive = false,
                onCancelar = onDismiss,
                onAccion = onSembrar,
            )
        }
    }
}

// De ConteoDetallePanel.kt
@Composable
private fun AnularConteoDialog(
    state: AnularConteoState,
    esConfirmado: Boolean,
    esInicial: Boolean,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Dismissal is locked on isSubmitting, the same way as the other dialogs.
    AppDialog(
        onDismiss = remember(state, onDismiss) { { if (!state.isSubmitting) onDismiss() } },
        dismissOnScrimClick = !state.isSubmitting,
        dismissOnBackPress = !state.isSubmitting,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Text("Anular conteo", style = MaterialTheme.typography.titleMedium)
            // The opening clause depends on esInicial and the tail on esConfirmado. A confirmed
            // regular count with movimientosRevertir 3 reads "El documento quedará anulado. Los 3
            // movimiento(s) de stock … No se puede deshacer."
            val inicial = if (esInicial) {
                "El stock sembrado se eliminará y el documento quedará anulado"
            } else {
                "El documento quedará anulado"
            }
            Text(
                if (esConfirmado) {
                    "$inicial. Los ${state.movimientosRevertir} movimiento(s) de stock " +
                        "generados al confirmarlo se revertirán como entradas/salidas " +
                        "compensatorias. No se puede deshacer."
                } else {
                    "$inicial. No se puede deshacer."
                },
                style = MaterialTheme.typography.bodyMedium,
            )

            // The reason field is controlled: its text comes from state.motivo and edits go to
            // onMotivoChange. It is disabled during submit and shows errorMotivo as its error.
            AppTextField(
                value = state.motivo,
                onValueChange = onMotivoChange,
                label = "Motivo de la anulación",
                placeholder = "Ej: Conteo registrado sobre el depósito equivocado",
                enabled = !state.isSubmitting,
                error = state.errorMotivo,
                modifier = Modifier.fillMaxWidth(),
            )

            // A general error is shown apart from the field error, with a small top padding.
            state.error?.let {
                Text(
                    it,
                    modifier = Modifier.padding(top = Dimens.spaceXs),
                    style = MaterialTheme.typography.labelMedium,
                    color = cs.error,
                )
            }

            // Unlike the confirmation and seeding footers, this action is marked destructive.
            PieDialogo(
                textoAccion = "Anular conteo",
                textoOcupado = "Anulando…",
                ocupado = state.isSubmitting,
                destructive = true,
                onCancelar = onDismiss,
                onAccion = onConfirmar,
            )
        }
    }
}

// De ConteoCapturaDialog.kt
@Composable
fun ConteoCapturaDialog(
    state: CapturaDialogoState,
    bodegas: List<BodegaResumenResponse>,
    thumb: String?,
    callbacks: ConteoCapturaDialogCallbacks
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // El campo recibe el foco al abrirse y cada vez que cambia el producto.
    val foco = remember { FocusRequester() }
    // The effect is keyed on productoId, so it runs on first composition and again for each new
    // product. requestFocus throws IllegalStateException when the requester is not attached to a
    // node, and runCatching absorbs it so composition carries on.
    LaunchedEffect(state.productoId) {
        runCatching { foco.requestFocus() }
    }

    // Solo se ofrecen las bodegas activas.
    val activas = bodegas.filter { it.activo }

    // Mientras se envía la captura el diálogo no se puede cerrar.
    val bloqueado = state.isSubmitting
    // The lambda is remembered on bloqueado and callbacks, so it sees the current submit flag.
    // While bloqueado is true it does nothing.
    val onDismiss: () -> Unit = remember(bloqueado, callbacks) { { if (!bloqueado) callbacks.onCerrar() } }

    AppDialog(
        onDismiss = onDismiss,
        dismissOnBackPress = !bloqueado,
        dismissOnClickOutside = !bloqueado
    ) {
        Column(
            modifier = Modifier.padding(Dimens.spaceLarge)
        ) {
            // The dialog body renders AvisosCaptura from the whole capture state.
            AvisosCaptura(state)
        }
    }

}

// De ConteoCrearPanel.kt
/**
 * Confirmación para crear un levantamiento inicial. Mientras se envía, el diálogo no se puede cerrar.
 */
@Composable
fun ConteoInicialCrearDialog(
    state: ConteoInicialCrearState,
    onObservacion: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Dismiss requests, back press and outside taps are all ignored while isSubmitting is true.
    AppDialog(
        onDismissRequest = {
            if (!state.isSubmitting) onCerrar()
        },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Text(
                text = "Confirmar levantamiento inicial",
                style = AppTheme.typography.titleMedium,
                color = cs.onSurface,
            )
            // The main message comes ready-made in state.texto.
            Text(
                text = state.texto,
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
            )
            Text(
                text = "El inventario teórico y el stock mínimo se mostrarán usando la última sincronización disponible en este dispositivo.",
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant,
            )
            // The observation field is multi-line and controlled by state.observacion. It is
            // disabled during submit.
            AppTextField(
                value = state.observacion,
                onValueChange = onObservacion,
                label = "Observación (opcional)",
                isDisabled = state.isSubmitting,
                singleLine = false,
            )
            // Both buttons sit at the end with medium spacing. They are disabled together while
            // submitting, so neither cancel nor a second create can be triggered.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            ) {
                AppButton(
                    onClick = onCerrar,
                    text = "Cancelar",
                    enabled = !state.isSubmitting,
                )
                AppButton(
                    onClick = onConfirmar,
                    text = "Crear levantamiento",
                    enabled = !state.isSubmitting,
                )
            }
        }
    }
}

// De ConteosScreen.kt: vistas previas escritas contra otra firma de ConteosScreen (onMenuClick,
// viewModelOverride = conteosViewModelVistaPrevia(...)) y otros campos de ConteosUiState.
// Sample state with one page of counts, the first one selected and its detail panel open.
private fun conteosEstadoEjemplo(): ConteosUiState = ConteosUiState(
    conteos = PageResponse(
        content = conteosEjemplo(),
        totalElements = 4,
        totalPages = 1,
        size = 20,
        empty = false,
    ),
    cargado = true,
    conteoSeleccionadoId = 1L,
    panelModos = listOf(ConteoPanelMode.DETALLE),
    conteoSeleccionado = conteoDetalleEjemplo(),
)

/**
 * This builds on the base sample, then clears the selection, panel modes and detail so the list
 * shows with filters open. It adds a date range, a pending-only flag and a warehouse filter on id
 * 1, which matches the single active default warehouse supplied.
 */
private fun conteosConFiltrosEjemplo(): ConteosUiState = conteosEstadoEjemplo().copy(
    bodegaId = 1L,
    soloPendientes = true,
    fechaDesde = "2026-11-01",
    fechaHasta = "2026-11-07",
    panelEditarCreando = LocalDate(2026, 11, 7),
    bodegas = listOf(
        BodegaResumenResponse(
            id = 1,
            nombre = "Tienda principal",
            predeterminada = true,
            activo = true,
        ),
    ),
    conteoSeleccionadoId = null,
    panelModos = emptyList(),
    filtrosVisibles = true,
    conteoSeleccionado = null,
)

/**
 * Base sample in light theme, with the detail panel open on count 1.
 */
@Preview(name = "Conteo físico", widthDp = 1280, heightDp = 800)
@Composable
private fun ConteosPreview() {
    TiendaAppSaaSTheme {
        ConteosScreen(
            onMenuClick = {},
            viewModelOverride = conteosViewModelVistaPrevia(conteosEstadoEjemplo()),
        )
    }
}

/**
 * Dark theme with panelModos emptied, so no side panel shows even though selection id 1 and its
 * detail are kept.
 */
@Preview(name = "Conteo físico sin panel oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun ConteosSinPanelPreview() {
    TiendaAppSaaSTheme(darkMode = ThemeMode.DARK) {
        ConteosScreen(
            onMenuClick = {},
            viewModelOverride = conteosViewModelVistaPrevia(
                conteosEstadoEjemplo().copy(panelModos = emptyList()),
            ),
        )
    }
}

/**
 * The page content is emptied, totals are set to 0, the page is marked last and the selected
 * detail is removed. conteos is nullable, so a null page would stay null through ?.copy.
 */
@Preview(name = "Conteo físico vacío", widthDp = 1280, heightDp = 600)
@Composable
private fun ConteosVaciosPreview() {
    TiendaAppSaaSTheme {
        ConteosScreen(
            onMenuClick = {},
            viewModelOverride = conteosViewModelVistaPrevia(
                conteosEstadoEjemplo().let { base ->
                    base.copy(
                        conteos = base.conteos?.copy(
                            content = emptyList(),
                            totalElements = 0,
                            totalPages = 1,
                            last = true,
                        ),
                        conteoSeleccionado = null,
                    )
                },
            ),
        )
    }
}

/**
 * Filter sample in light theme.
 */
@Preview(name = "Conteo físico con filtros", widthDp = 1280, heightDp = 800)
@Composable
private fun ConteosFiltrosPreview() {
    TiendaAppSaaSTheme {
        ConteosScreen(
            onMenuClick = {},
            viewModelOverride = conteosViewModelVistaPrevia(conteosConFiltrosEjemplo()),
        )
    }
}

/**
 * The same filter sample in dark theme.
 */
@Preview(name = "Conteo físico con filtros oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun ConteosFiltrosOscuroPreview() {
    TiendaAppSaaSTheme(darkMode = ThemeMode.DARK) {
        ConteosScreen(
            onMenuClick = {},
            viewModelOverride = conteosViewModelVistaPrevia(conteosConFiltrosEjemplo()),
        )
    }
}

// De ConteoProductosPanel.kt: datos de ejemplo y vistas previas de otra versión (SheetChrome,
// ProductosRegistradosCuerpo, otros campos de las respuestas).
// -----------------------------------------------------------------------------
// Datos de ejemplo (Previews)
// -----------------------------------------------------------------------------

private fun itemsEjemplo(): List<ConteoItemResumenResponse> = listOf(
    ConteoItemResumenResponse(
        id = 11, productoId = 101, productoNombre = "Coca-Cola 600ml",
        productoCodigo = "BEB-0012", unidadAbreviatura = "UND",
        estado = "EN_CONTEO",
        totalContado = Decimal("52"), cantidadRegistros = 3
    ),
    ConteoItemResumenResponse(
        id = 12, productoId = 102, productoNombre = "Agua pura 500ml",
        productoCodigo = "BEB-0020", unidadAbreviatura = "UND",
        estado = "RECHAZADO_CON_STOCK",
        totalContado = Decimal("12"), cantidadRegistros = 1
    ),
    ConteoItemResumenResponse(
        id = 13, productoId = 103, productoNombre = "Galletas surtidas",
        productoCodigo = null, unidadAbreviatura = "UND",
        estado = "EN_CONTEO",
        totalContado = Decimal("0"), cantidadRegistros = 0
    ),
)

/**
 * Detalle de un item con registros multi‑ubicación del operador.
 */
private fun itemEjemploDetalle(): ConteoItemResponse = ConteoItemResponse(
    id = 11, productoId = 101, productoNombre = "Coca-Cola 600ml",
    productoCodigo = "BEB-0012", unidadAbreviatura = "UND",
    estado = "EN_CONTEO",
    stockSistema = Decimal("5.00"), admiteLote = true,
    registros = listOf(
        ConteoRegistroResponse(
            id = 1, conteoItemId = 101, ubicacionId = 1,
            ubicacionNombre = "Tienda principal",
            presentacionId = 2, presentacionAlias = "Caja",
            unidadBase = "und",
            cantidadInput = Decimal("1"), cantidadBase = Decimal("24"),
            operadorNombre = "Ana Ruiz",
            fechaCreacion = "2026-11-05T08:14:00"
        ),
        ConteoRegistroResponse(
            id = 2, conteoItemId = 101, ubicacionId = 2,
            ubicacionNombre = "Almacén central",
            unidadBase = "und",
            cantidadBase = Decimal("28"),
            operadorNombre = "Luis Gómez",
            fechaCreacion = "2026-11-05T09:30:00"
        ),
    ),
)

/**
 * Sheet preview with a title, a subtitle, filters shown and four action slots. The body uses
 * PreviewContenido state with no-op callbacks.
 */
@Preview(name = "Productos registrados", widthDp = 520, heightDp = 760)
@Composable
private fun ProductosRegistradosPreview() {
    TiendaAppSaaSTheme {
        SheetChrome(
            titulo = "Productos",
            subtitulo = "Tienda Demo · 3 ubicaciones · 3 contados hoy",
            mostrarFiltros = true,
            acciones = {
                NvoItemBoton(habilitado = true) {}
                BuscarProyectosBoton { }
                Icon(Icons.Outlined.Search, contentDescription = null, tint = modoUi().textoTer)
                FiltrosSheetBoton { }
            },
            contenido = {
                ProductosRegistradosCuerpo(
                    st = ProductosRegistradosState.PreviewContenido(),
                    onReintentar = {},
                    onAbrirProducto = {},
                )
            },
        )
    }
}

@Preview(name = "Registros del conteo con filtros", widthDp = 520, heightDp = 760)
@Composable
private fun RegistrosConteoPreview() {
    TiendaAppSaaSTheme {
        SheetChrome(
            titulo = "Registros del conteo",
            subtitulo = "10 registros · Conteo vigente",
            acciones = {
                Icon(Icons.Outlined.Search, null, tint = modoUi().textoTer)
                FiltrosSheetBoton { }
            },
            contenido = {
                // Vista real con al menos un filtro activo → tira de chips +
                // campos operativos (Estado / Ubicación) bajo el buscador.
                val st = ProductosRegistradosState.PreviewContenido()
                Column(modifier = Modifier.fillMaxSize()) {
                    // weight(1f) gives the body all the height left above the pagination footer.
                    // The overlay row below is drawn on top of the body inside the same Box.
                    Box(modifier = Modifier.weight(1f)) {
                        ProductosRegistradosCuerpo(st, {}, {})
                        // Selector de tema abierto sobre el campo "Estado"; la
                        // sombra y los ítems van dentro de la caja flotante.
                        val m = modoUi()
                        // When panelFiltrosBuscanEnTodo is set, the row is aligned to the box's
                        // centre end with 48dp of end padding. Otherwise it runs full width from
                        // the start, with 6dp of start padding for serif fields and 2dp for
                        // others. In both cases it is pushed 73dp down.
                        val y = m.panelFiltrosBuscanEnTodo
                        // The panel height works out to 38 × 6 + 4 = 232dp.
                        val alturaPanel = 38.dp * 6 + 4.dp
                        // The serif start padding applies only when the mode is serif and the
                        // filters do not search everything.
                        val campoSerif = m.serif && !m.panelFiltrosBuscanEnTodo
                        Row(
                            modifier = Modifier.fillMaxWidth().let {
                                if (y) it.align(Alignment.CenterEnd).padding(end = 48.dp)
                                else it.padding(start = if (campoSerif) 6.dp else 2.dp, end = 48.dp)
                            }.padding(top = 73.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The icon is tinted primary when textoIcono is set, otherwise
                            // textoTer.
                            Icon(
                                Icons.Outlined.StackedBarChart, contentDescription = null,
                                tint = if (m.textoIcono) MaterialTheme.colorScheme.primary else m.textoTer,
                                modifier = Modifier.size(12.dp),
                            )
                            Spacer(Modifier.width(5.dp))
                            Box(
                                modifier = Modifier
                                    .height(alturaPanel)
                                    .shadow(
                                        elevation = 10.dp,
                                        shape = RoundedCornerShape(14.dp),
                                        ambientColor = Color(0x594A4650),
                                        spotColor = Color(0x4D4A4650),
                                    ),
                            ) {
                                // Three fixed options, with a selection callback that does
                                // nothing.
                                CampoMenuItems(
                                    opciones = listOf(
                                        CampoOpcion("",    "Todos"),
                                        CampoOpcion("nue", "Con registros"),
                                        CampoOpcion("val", "Validado"),
                                    ),
                                    seleccionado = "",
                                    onSeleccionar = {},
                                )
                            }
                        }
                    }
                    // The footer shows 10 records under a limit of 80, starting from offset 0.
                    SheetPiePaginacion(
                        total = 10, limite = 80, offset = 0,
                        onLimiteChange = {}, onPaginaChange = {},
                    )
                }
            },
        )
    }
}

@Preview(name = "Registros del conteo vacío oscuro", widthDp = 520, heightDp = 560)
@Composable
private fun RegistrosConteoVacioOscuroPreview() {
    // The records view is empty, yet two locations and one operator are still supplied, so the
    // filter options have values to list.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        SheetChrome(
            titulo = "Registros del conteo",
            subtitulo = "0 registros · Conteo vigente",
            acciones = {
                Icon(Icons.Outlined.Search, null, tint = modoUi().textoTer)
                FiltrosSheetBoton { }
            },
            contenido = {
                Box(modifier = Modifier.fillMaxSize()) {
                    ProductosRegistradosCuerpo(
                        st = ProductosRegistradosState(
                            esVistaRegistros = true,
                            registros = persistentListOf(),
                            ubicaciones = listOf("Bodega 2", "Tienda principal"),
                            operadores = listOf("Admin Demo"),
                        ),
                        onReintentar = {}, onAbrirProducto = {},
                    )
                    // The overlay geometry and the 232dp panel height repeat the records preview.
                    // Here the icon is a place marker and the option list has two entries.
                    val m = modoUi()
                    val y = m.panelFiltrosBuscanEnTodo
                    val alturaPanel = 38.dp * 6 + 4.dp
                    val campoSerif = m.serif && !m.panelFiltrosBuscanEnTodo
                    Row(
                        modifier = Modifier.fillMaxWidth().let {
                            if (y) it.align(Alignment.CenterEnd).padding(end = 48.dp)
                            else it.padding(start = if (campoSerif) 6.dp else 2.dp, end = 48.dp)
                        }.padding(top = 73.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Outlined.Place, contentDescription = null,
                            tint = if (m.textoIcono) MaterialTheme.colorScheme.primary else m.textoTer,
                            modifier = Modifier.size(12.dp),
                        )
                        Spacer(Modifier.width(5.dp))
                        Box(
                            modifier = Modifier
                                .height(alturaPanel)
                                .shadow(
                                    elevation = 10.dp,
                                    shape = RoundedCornerShape(14.dp),
                                    ambientColor = Color(0x59463456),
                                    spotColor = Color(0x4D463456),
                                ),
                        ) {
                            CampoMenuItems(
                                opciones = listOf(
                                    CampoOpcion("",         "Todos"),
                                    CampoOpcion("Bodega 2", "Bodega 2"),
                                ),
                                seleccionado = "",
                                onSeleccionar = {},
                            )
                        }
                    }
                }
            },
        )
    }
}

/**
 * Error state with content already loaded: cargando is false, the three sample items are present
 * and errorCarga is set, so the body shows an error on top of an existing list.
 */
@Preview(name = "Productos registrados con error oscuro", widthDp = 520, heightDp = 560)
@Composable
private fun ProductosRegistradosErrorOscuroPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        SheetChrome(
            titulo = "Productos",
            subtitulo = "3 cargados",
            acciones = {
                NvoItemBoton(habilitado = true) {}
                Icon(Icons.Outlined.Search, contentDescription = null, tint = modoUi().textoTer)
                FiltrosSheetBoton { }
            },
            contenido = {
                ProductosRegistradosCuerpo(
                    st = ProductosRegistradosState(
                        cargando = false,
                        items = itemsEjemplo().toPersistentList(),
                        errorCarga = "No se pudo cargar la lista",
                    ),
                    onReintentar = {},
                    onAbrirProducto = {},
                )
            },
        )
    }
}

@Preview(name = "Producto del conteo", widthDp = 520, heightDp = 860)
@Composable
private fun ProductoDelConteoPreview() {
    // The product body sits in a 300dp column with 24dp of start padding, centred vertically at
    // the start of the space below the back-only bar. The sample item has two registros from two
    // locations.
    TiendaAppSaaSTheme {
        Column(modifier = Modifier.fillMaxSize().background(modoUi().fondoHoja)) {
            BarraSoloVuelta(
                titulo   = "Productos",
                subtitulo = "Coca-Cola 600ml · BEB-0012",
                onBack   = {},
            )
            Box(
                modifier         = Modifier.fillMaxSize().weight(1f),
                contentAlignment = Alignment.CenterStart,
            ) {
                Box(modifier = Modifier.width(300.dp).padding(start = 24.dp)) {
                    // onAjustar takes three arguments, which this preview ignores, and every other
                    // callback is a no-op.
                    ProductoDelConteoCuerpo(
                        st = ProductoDelConteoState(
                            item = itemEjemploDetalle(),
                            operadores = listOf("Operador Demo", "Ana Ruiz", "Luis Gómez"),
                        ),
                        onOperadorChange = {}, onAjustar = {_, _, _->}, onSiguiente = {},
                        onRechazar = {}, onAprobar = {},
                    )
                }
            }
        }
    }
}

@Preview(name = "Producto del conteo oscuro", widthDp = 520, heightDp = 860)
@Composable
private fun ProductoDelConteoOscuroPreview() {
    // Dark theme variant of the product preview, with the same item, operators and layout.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        Column(modifier = Modifier.fillMaxSize().background(modoUi().fondoHoja)) {
            BarraSoloVuelta(
                titulo   = "Productos",
                subtitulo = "Coca-Cola 600ml · BEB-0012",
                onBack   = {},
            )
            Box(
                modifier         = Modifier.fillMaxSize().weight(1f),
                contentAlignment = Alignment.CenterStart,
            ) {
                Box(modifier = Modifier.width(300.dp).padding(start = 24.dp)) {
                    ProductoDelConteoCuerpo(
                        st = ProductoDelConteoState(
                            item = itemEjemploDetalle(),
                            operadores = listOf("Operador Demo", "Ana Ruiz", "Luis Gómez"),
                        ),
                        onOperadorChange = {}, onAjustar = {_, _, _->}, onSiguiente = {},
                        onRechazar = {}, onAprobar = {},
                    )
                }
            }
        }
    }
}
