/*
 * Renders the desktop panel for a draft sale (borrador). VentaBorradorPanel collects the view
 * model's uiState and one-shot events, keeps local UI state for edit mode, the line being edited
 * and the product picked in the search, and wires the user actions into one VentaBorradorAcciones
 * bundle. That bundle and the state flow down through VentaBorradorContent and
 * VentaBorradorContentBody into section composables (header, client, sale type, notes, payment
 * method, credit and due date, address, article ticket, bottom bar), which read state and call
 * actions. Edit mode decides whether those sections show inputs or read-only views. The discard,
 * line-edit and product dialogs are shown from the panel, driven by flags in the state, and a
 * notice that the sale was already processed covers the panel until it closes itself.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.Spacing
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ProductSelectorDialog
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.DescuentoSelector
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ProductoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.AvisoBox
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClientePago
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteSeleccionadoCard
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.DateField
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.InfoCreditoPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.MetodoCard
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.MetodoPago
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.SectionLabel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.TipoVentaChips
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.enQ
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.fechaVisible
import com.gartadex.TiendaAppSaaS.feature.compra.ui.ProductoSelectorCompra
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadgeChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppHorizontalDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSugerenciasPopup
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSugerenciasVacio
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.PrimaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.SecondaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppTicketPaper
import java.math.BigDecimal
import kotlinx.coroutines.delay

/**
 * Entry point of the draft panel: it loads the sale for ventaId, turns view-model events into
 * local edit-mode changes and the caller's callbacks, and stacks the dialogs after the main
 * content. The state it owns is UI-only (edit mode and the two dialog selections); everything else
 * is read from ui.
 */
@Composable
fun VentaBorradorPanel(
    viewModel: VentaBorradorViewModel,
    ventaId: Long,
    onCerrar: () -> Unit,
    onIniciarConfirmacion: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each emission of uiState recomposes the panel. The sections read only from ui plus the three
    // local states below.
    val ui by viewModel.uiState.collectAsState()
    // Keyed on ventaId, so opening a different sale always starts in read-only mode. The two
    // states below are not keyed, so their values stay when ventaId changes.
    var modoEdicion by remember(ventaId) { mutableStateOf(false) }
    // Non-null means EditarArticuloDialog is open for this line. Saving or closing the dialog sets
    // it back to null.
    var lineaEnEdicion by remember { mutableStateOf<LineaBorradorUiModel?>(null) }
    // Set when an item is chosen in the product search. It opens ProductSelectorDialog and is
    // cleared on cancel or after the product is added.
    var productoElegido by remember { mutableStateOf<ProductoUiModel?>(null) }

    // Runs again whenever ventaId changes. onCancelarEdicion also calls cargar to reload the same
    // sale.
    LaunchedEffect(ventaId) { viewModel.cargar(ventaId) }
    // rememberUpdatedState lets the long-running effects and the remembered acciones call the
    // newest callbacks. Without it they would keep the lambdas from the first composition, and
    // changing them would need restarting the effects.
    val cerrar      by rememberUpdatedState(onCerrar)
    val iniciarConf by rememberUpdatedState(onIniciarConfirmacion)

    // Keyed on the view model, so collection lasts as long as the panel and restarts only with a
    // new view model. Events are handled one at a time, in emission order.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { e ->
            when (e) {
                is VentaBorradorEvent.VentaYaProcesada         -> cerrar()
                // The save itself starts from acciones.onGuardar. Only its success event returns
                // the sections to read-only mode, so a failed save keeps the user in edit mode.
                VentaBorradorEvent.GuardadoExitoso             -> modoEdicion = false
                is VentaBorradorEvent.IniciarConfirmacion      -> {
                    // Edit mode is turned off before the id is handed to the caller, so the panel
                    // is read-only by the time confirmation begins.
                    modoEdicion = false
                    iniciarConf(e.ventaId)
                }
            }
        }
    }

    // Si la venta ya fue procesada por otro, cerrar tras 2 s.
    LaunchedEffect(ui.avisoProcesadaPorOtro) {
        // The effect restarts whenever the message changes, which restarts the 2-second wait. If
        // the message turns null first, the pending delay is cancelled and the panel stays open.
        // Meanwhile VentaBorradorContentBody shows the message over a blocking scrim.
        if (ui.avisoProcesadaPorOtro != null) {
            delay(2000L)
            cerrar()
        }
    }

    // Remembered per viewModel and ventaId, so children get the same instance across
    // recompositions and can key their own remember calls on it (BorradorHeader's menu actions,
    // the key handler in VentaBorradorContentBody). The lambdas write to the MutableState behind
    // modoEdicion and lineaEnEdicion, so they stay valid. onEditar switches the mode before
    // notifying the view model. onCancelarEdicion reloads through cargar before leaving edit mode.
    // onEliminarLinea sends lines with a comboUid to eliminarCombo; lines without one fall through
    // the elvis to eliminarLinea with the line id.
    val acciones = remember(viewModel, ventaId) { VentaBorradorAcciones(
        onEditar          = { modoEdicion = true; viewModel.onEntrarEdicion() },
        onCancelarEdicion = { viewModel.cargar(ventaId); modoEdicion = false },
        onGuardar         = viewModel::guardarEncabezado,

        onConfirmar       = viewModel::iniciarConfirmacion,
        onCerrar          = { cerrar() },
        onDescartar       = viewModel::abrirDialogDescartar,

        onBusquedaCliente        = viewModel::updateClienteBusqueda,
        onSeleccionarCliente     = viewModel::seleccionarCliente,
        onLimpiarCliente         = viewModel::limpiarCliente,
        onRefrescarContactos     = viewModel::refrescarContactos,
        onReferencia             = viewModel::updateNombreReferencia,
        onTipoVenta              = viewModel::updateTipoVenta,
        onObservacion            = viewModel::updateObservacion,
        onComentario             = viewModel::updateComentario,
        onMetodo                 = viewModel::updateMetodoPago,
        onFecha                  = viewModel::updateFechaVencimiento,
        onDireccion              = viewModel::updateDireccionEntrega,

        onEditarLinea  = { lineaEnEdicion = it },
        onEliminarLinea = { l -> l.comboUid?.let(viewModel::eliminarCombo) ?: viewModel.eliminarLinea(l.id) },
        onAgregarProducto = viewModel::abrirBuscador
    ) }

    // The named puedeDescartar argument selects the public overload of VentaBorradorContent. The
    // private overload further down has no such parameter.
    VentaBorradorContent(
        st              = ui,
        modoEdicion     = modoEdicion,
        puedeDescartar  = viewModel.puedeDescartar,
        puedeAgregar    = viewModel.puedeAgregarProductos,
        acciones        = acciones,
        modifier        = modifier
    )

    // Shows the view model's backend response dialog state; cerrarDialogo dismisses it.
    DialogResponseBackend(viewModel.dialogState, viewModel::cerrarDialogo)

    // The discard dialog is fully driven by state: the flag, the reason text and the in-progress
    // flag all come from the view model, and its callbacks only report to it.
    if (ui.mostrarDialogDescartar) {
        DescartarPedidoDialog(
            motivo        = ui.motivoDescarte,
            isDescartando = ui.isDescartando,
            onMotivo      = viewModel::updateMotivoDescarte,
            onConfirmar   = viewModel::confirmarDescarte,
            onCerrar      = viewModel::cerrarDialogDescartar
        )
    }

    // The dialog receives the captured line. comentario.orEmpty() turns the dialog's nullable
    // comment into the non-null value editarLinea takes. The dialog is closed right after the edit
    // is sent, without waiting for a result.
    lineaEnEdicion?.let { linea ->
        EditarArticuloDialog(
            linea     = linea,
            onGuardar = { cantidad, comentario ->
                viewModel.editarLinea(linea, cantidad, comentario.orEmpty())
                lineaEnEdicion = null
            },
            onCerrar  = { lineaEnEdicion = null }
        )
    }

    // The product search is open while mostrarBuscador is set. Its query, results and loading flag
    // live in the state and change only through setBusquedaBuscador and cerrarBuscador.
    if (ui.mostrarBuscador) {
        // Choosing an item does not add it yet. onSelect only maps it through productoUi into
        // productoElegido, which opens ProductSelectorDialog below. That dialog gets a
        // DescuentoSelector with discounting, exceeding the cap and showing costs all off. Its
        // third onAgregar argument is ignored, so only the id and quantity reach
        // agregarProductoSeleccionado.
        ProductoSelectorCompra(
            items         = ui.productosBuscador,
            query         = ui.busquedaBuscador,
            isLoading     = ui.cargandoBuscador,
            onQueryChange = viewModel::setBusquedaBuscador,
            onSelect      = { productoElegido = viewModel.productoUi(it) },
            onDismiss     = viewModel::cerrarBuscador
        )
    }

    // Delegar presentación + precio al flujo desktop (ProductSelectorDialog).
    productoElegido?.let { producto ->
        ProductSelectorDialog(
            producto  = producto,
            onCancelar = { productoElegido = null },
            descuento = DescuentoSelector(puedeDescontar = false, puedeExcederTope = false, mostrarCostos = false),
            onAgregar = { id, cantidad, _ ->
                viewModel.agregarProductoSeleccionado(producto, id, cantidad)
                productoElegido = null
            }
        )
    }
}


// Draws the draft sale panel inside an elevated card.
@Composable
fun VentaBorradorContent(
    st: VentaBorradorUiState,
    modoEdicion: Boolean,
    puedeDescartar: Boolean,
    puedeAgregar: Boolean,
    acciones: VentaBorradorAcciones,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(modifier) {
        // The colour scheme is read once here and passed down, where the body uses it for the
        // scrim. The argument order differs from this function's own (edit mode comes first).
        VentaBorradorContentBody(modoEdicion, st, acciones, puedeDescartar, puedeAgregar, cs)
    }
}

/**
 * Header row: the title with an "Editando" badge in edit mode, the sale number and seller when
 * present, an optional options menu, and a close button. The menu items close the menu before
 * running their action.
 */
@Composable
private fun BorradorHeader(
    st: VentaBorradorUiState, modoEdicion: Boolean,
    puedeDescartar: Boolean, acciones: VentaBorradorAcciones,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Dropdown open flag; local to the header and not kept in the view model.
    val menu = remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(
            start = Dimens.spaceLarge,
            top = Dimens.spaceMedium,
            end = Dimens.spaceSmall,
            bottom = Dimens.spaceSmall,
        ),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title column takes the remaining width, which pushes the menu and close buttons to
        // the end of the row.
        Column(Modifier.weight(1f)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    "Datos del pedido",
                    style = ty.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // The badge is the only sign of edit mode in the header; the rest of the panel
                // shows it through enabled inputs.
                if (modoEdicion) {
                    AppText(
                        "Editando", Modifier.clip(AppTheme.shapes.small)
                            .background(cs.primaryContainer)
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = cs.onPrimaryContainer, fontWeight = FontWeight.SemiBold,
                        style = ty.labelSmall,
                    )
                }
            }
            val numero = st.numeroVenta
            // A blank sale number is hidden rather than shown as an empty line.
            if (numero.isNotBlank()) {
                AppText(numero, color = cs.onSurfaceVariant, style = ty.bodySmall)
            }
            // The seller row, with its icon and caption, appears only when a seller name is
            // present.
            if (st.vendedorNombre.isNotBlank()) {
                Row(
                    Modifier.padding(top = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppIcon(AppIcons.person, null, modifier = Modifier.size(14.dp), tint = cs.onSurfaceVariant)
                    AppText("Vendedor", color = cs.onSurfaceVariant, style = ty.bodySmall)
                    AppText(st.vendedorNombre, fontWeight = FontWeight.SemiBold, style = ty.bodySmall)
                }
            }
        }
        // The menu is hidden when editing without the option to discard.
        if (!(modoEdicion && !puedeDescartar)) {
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip("Más opciones") {
                    IconButton(onClick = { menu.value = true }) {
                        AppIcon(AppIcons.moreVert, null, tint = cs.onSurfaceVariant)
                    }
                }
                val expanded = menu.value
                val onDismiss = remember { { menu.value = false } }
                // Built on each recomposition from the two flags. Outside edit mode the list
                // always has "Editar pedido", plus "Descartar pedido" when discarding is allowed.
                // In edit mode only the discard entry can appear. Given the condition around this
                // Box, the list is never empty while the menu button is shown.
                val items = buildList<AppMenuOption> {
                    if (!modoEdicion) {
                        // Closing the menu first keeps the dropdown from staying open over edit
                        // mode or the discard dialog that the action opens. Keyed on acciones so
                        // the lambda follows a new action bundle.
                        val onEdit = remember(acciones) {
                            {
                                menu.value = false
                                acciones.onEditar()
                            }
                        }
                        add(AppMenuOption("Editar pedido", onEdit, icon = AppIcons.edit))
                    }
                    if (puedeDescartar) {
                        val onDiscard = remember(acciones) {
                            {
                                menu.value = false
                                acciones.onDescartar()
                            }
                        }
                        add(AppMenuOption("Descartar pedido", onDiscard, icon = AppIcons.deleteOutline))
                    }
                }
                // The menu is shown through the shared dropdown, with the expanded flag and the
                // dismiss lambda that resets it.
                AppDropdownMenu(expanded, onDismiss, items)
            }
        }
        AppTooltip("Cerrar (Esc)") {
            // Close is enabled in every mode. acciones.onCerrar calls the newest onCerrar through
            // the rememberUpdatedState wrapper in the panel.
            IconButton(onClick = acciones.onCerrar) {
                AppIcon(AppIcons.close, null, tint = cs.onSurfaceVariant)
            }
        }
    }
}

/**
 * Client section. A selected client shows as a card; with no client it shows the search in edit
 * mode, or a Consumidor Final text in read-only mode. A refresh button, an offline notice and a
 * warning appear only when editing.
 */
@Composable
private fun SeccionCliente(
    st: VentaBorradorUiState,
    habilitado: Boolean,
    acciones: VentaBorradorAcciones,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // El botón de refrescar contactos solo aparece en estado editable.
            SectionLabel("Cliente", AppIcons.Person)
            Spacer(Modifier.weight(1f))
            // While the contact list is loading, the button is disabled and its label switches to
            // "Actualizando…", which blocks repeated refreshes.
            if (habilitado) {
                AppTextButton(
                    onClick  = acciones.onRefrescarContactos,
                    enabled  = !st.posListaCargando,
                ) {
                    AppText(
                        if (st.posListaCargando) "Actualizando…" else "Actualizar",
                        style = ty.labelSmall,
                    )
                }
            }
        }

        // Aviso de lista offline mientras el cajero puede buscar.
        if (habilitado && st.posListaOffline) {
            AvisoBox(
                "Sin conexión — no se pudo cargar la lista de clientes.",
                cs.warningContainer,
                cs.warningAccent,
                AppIcons.CloudOff,
            )
        }

        when {
            // 1) Cliente seleccionado → se muestra la tarjeta del cliente.
            st.clienteId != null -> {
                // El identificador usa el NIT, luego el CUI y, sin documento, la cadena vacía.
                ClienteSeleccionadoCard(
                    ClientePago(
                        st.clienteNombre,
                        st.clienteNit ?: st.clienteCui ?: "",
                        st.clienteSegmento,
                    ),
                    if (habilitado) acciones.onLimpiarCliente else remember { {} },
                )
            }
            // 2) Sin cliente y editable → buscador.
            habilitado -> {
                // The search is shown only when no client is selected. The hint tells the cashier
                // that an empty selection is billed as CF.
                BuscadorCliente(st, acciones)
                AppText(
                    "Sin cliente seleccionado se factura como Consumidor Final (CF)",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            // 3) Sin cliente y no editable → Consumidor Final (CF).
            else -> {
                // Read-only mode with no client: no input, only the CF label.
                AppText(
                    "Consumidor Final (CF)",
                    style = ty.bodyMedium,
                    color = cs.onSurfaceVariant,
                )
            }
        }

        // Advertencia sobre el cliente, solo en estado editable.
        AnimatedVisibility(visible = st.advertenciaCliente && habilitado) {
            // Tied to habilitado as well, so leaving edit mode hides the warning with the exit
            // animation even if advertenciaCliente is still set.
            AppText(
                "Seleccione un cliente o continúe como Consumidor Final (CF)",
                color = cs.error,
            )
        }
    }
}

/**
 * Campo de búsqueda de cliente con su popup de sugerencias y navegación por teclado
 * sobre las sugerencias.
 */
@Composable
private fun BuscadorCliente(
    st: VentaBorradorUiState,
    acciones: VentaBorradorAcciones,
) {
    // Reads the suggestions from state. Selecting a suggestion only calls onSeleccionarCliente;
    // clearing the query and closing are handled by the view model and the state below.
    val cs = AppTheme.colorScheme
    val density = LocalDensity.current
    val sugerencias = st.sugerencias
    // Índice marcado con el teclado; se reinicia cuando cambian las sugerencias
    var marcada by remember(sugerencias) { mutableStateOf(-1) }
    // Popup cerrado por el usuario; se reabre al cambiar el texto buscado
    var descartada by remember(st.clienteBusqueda) { mutableStateOf(false) }
    // Measured width of the field in dp. It stays 0.dp until the first layout pass, so the popup
    // is not shown on the first frame.
    var ancho by remember { mutableStateOf(0.dp) }
    // Shared by the suggestion list and the effect below, so keyboard moves can bring the marked
    // row into view.
    val listState = rememberLazyListState()
    val icono = Dimens.iconSmall
    val espaciado2xs = Dimens.spaceXSmall
    val espaciadoSm = Dimens.spaceMedium

    // Restarts on each change of marcada. The value -1 (nothing marked) does nothing; any other
    // index is passed to mostrarItem on the list state.
    LaunchedEffect(marcada) {
        if (marcada >= 0) listState.mostrarItem(marcada)
    }

    // The popup opens only for a non-blank query that the user has not dismissed. A non-blank
    // query with no results still opens it to show the "no clients" message.
    val abierta = st.clienteBusqueda.isNotBlank() && !descartada

    // The Box measures its own width, so the popup matches the text field's width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { ancho = with(density) { it.size.width.toDp() } },
        contentAlignment = androidx.compose.ui.Alignment.TopStart,
    ) {
        AppTextField(
            value = st.clienteBusqueda,
            onValueChange = acciones.onBusquedaCliente,
            modifier = Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent { e ->
                    if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // The branches are checked in order. Escape comes before the empty-suggestions
                    // test, so it works even with no results. With no suggestions, arrows and
                    // Enter are left unconsumed for outer key handlers.
                    when {
                        // Escape: cierra las sugerencias o, si ya están cerradas, limpia la búsqueda
                        e.key == Key.Escape && st.clienteBusqueda.isNotEmpty() -> {
                            // The first Escape closes an open popup. A second Escape, with the
                            // popup already closed, clears the query, which also resets descartada
                            // through its remember key. Escape on an empty query matches no branch
                            // and is not consumed.
                            if (abierta) descartada = true else acciones.onBusquedaCliente("")
                            true
                        }
                        sugerencias.isEmpty() -> false
                        e.key == Key.DirectionDown -> {
                            descartada = false
                            // Down also clears descartada, so it reopens a dismissed popup. With 3
                            // suggestions, marcada goes -1 → 0 → 1 → 2 and then stays at 2
                            // (lastIndex).
                            marcada = (marcada + 1).coerceAtMost(sugerencias.lastIndex)
                            true
                        }
                        e.key == Key.DirectionUp -> {
                            // Up stops at 0. From -1 it jumps to 0, so Up and Down both mark the
                            // first row when nothing is marked. Up does not reopen a dismissed
                            // popup.
                            marcada = (marcada - 1).coerceAtLeast(0)
                            true
                        }
                        (e.key == Key.Enter || e.key == Key.NumPadEnter) -> {
                            // With nothing marked (-1) the index is clamped to 0, so Enter picks
                            // the first suggestion. This also works while the popup is dismissed,
                            // because only the empty-list case was filtered out above.
                            sugerencias.getOrNull(marcada.coerceAtLeast(0))
                                ?.let(acciones.onSeleccionarCliente)
                            true
                        }
                        else -> false
                    }
                },
            placeholder = "Buscar por nombre, NIT o teléfono…",
            enabled = !st.posListaCargando,
            leadingIcon = {
                Icon(
                    imageVector = AppIcons.search,
                    contentDescription = null,
                    tint = AppTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(icono),
                )
            },
        )

        // Waits for a measured width, because the popup is sized from ancho.
        if (abierta && ancho > 0.dp) {
            AppSugerenciasPopup(ancho) {
                if (sugerencias.isEmpty()) {
                    AppSugerenciasVacio(mensaje = "No se encontraron clientes")
                } else {
                    androidx.compose.foundation.lazy.LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp),
                    ) {
                        // Rows are keyed by suggestion id. Lazy lists reject duplicate keys, so
                        // ids must be unique within one result list.
                        itemsIndexed(sugerencias, key = { _, s -> s.id }) { idx, sugerencia ->
                            val activa = idx == marcada
                            // The keyboard-marked row gets a light primary background (14% alpha)
                            // and primary-coloured icon and name. Other rows stay transparent.
                            val bg = if (activa) cs.primary.copy(alpha = 0.14f) else Color.Transparent
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(bg)
                                    .clickable {
                                        // A mouse pick also resets the keyboard mark, so a later
                                        // arrow press starts again from the top.
                                        acciones.onSeleccionarCliente(sugerencia)
                                        marcada = -1
                                    }
                                    .padding(horizontal = espaciado2xs, vertical = espaciadoSm),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(espaciadoSm),
                            ) {
                                Icon(
                                    imageVector = AppIcons.person,
                                    contentDescription = null,
                                    tint = if (activa) cs.primary else cs.onSurfaceVariant,
                                    modifier = Modifier.size(icono),
                                )
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        text = sugerencia.nombreCompleto,
                                        style = MaterialTheme.typography.bodyMedium.copy(
                                            fontWeight = FontWeight.SemiBold,
                                        ),
                                        color = if (activa) cs.primary else cs.onSurface,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(espaciado2xs)
                                    ) {
                                        // NIT and phone are shown only when present. A suggestion
                                        // with neither shows just its name.
                                        sugerencia.nit?.let {
                                            Text(
                                                "NIT: $it",
                                                style = MaterialTheme.typography.bodySmall,
                                                color = cs.onSurfaceVariant,
                                            )
                                        }
                                        sugerencia.telefono?.let {
                                            Text(
                                                "Tel: $it",
                                                style = MaterialTheme.typography.bodySmall,
                                                color = cs.onSurfaceVariant,
                                            )
                                        }
                                    }
                                }
                            }
                            HorizontalDivider(color = cs.outlineVariant.copy(alpha = 0.22f))
                        }
                    }
                }
            }
        }
    }
}

// Read-only view of the sale type: shows its icon and label as a selected badge
// under a "Tipo de venta" caption.
@Composable
private fun TipoVentaLectura(tipo: TipoVenta) {
    // The when is exhaustive over TipoVenta, so adding a sale type will not compile until it gets
    // an icon and label here.
    val (icono, label) = when (tipo) {
        TipoVenta.DIRECTA -> AppIcons.Storefront to "Directa"
        TipoVenta.CON_PREPARACION -> AppIcons.AccessTime to "Con prep."
        TipoVenta.CON_PREP_Y_ENTREGA -> AppIcons.LocalShipping to "Con entrega"
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        AppText(
            text = "Tipo de venta",
            color = AppTheme.colorScheme.onSurface.copy(alpha = 0.55f),
            style = AppTheme.typography.labelSmall,
        )
        // The chip reuses the selectable badge with selected fixed to true and a no-op click, so
        // it looks like the chosen chip but does nothing.
        AppBadgeChip(
            label = label,
            selected = true,
            onClick = {},
            leadingIcon = icono,
        )
    }
}

// Seccion plegable con los campos de observacion y comentario.
@Composable
private fun SeccionNotas(
    observacion: String,
    onObservacion: (String) -> Unit,
    comentario: String,
    onComentario: (String) -> Unit,
    habilitado: Boolean
) {
    val cs = AppTheme.colorScheme
    // Blank text counts as no content, so notes made only of spaces do not force the section open.
    val tieneContenido = observacion.isNotBlank() || comentario.isNotBlank()
    // Empieza abierta si ya hay texto y se abre sola en cuanto lo tenga.
    var expandido by remember { mutableStateOf(tieneContenido) }
    // The effect only ever opens the section. When content disappears, the section stays as the
    // user left it.
    LaunchedEffect(tieneContenido) { if (tieneContenido) expandido = true }

    Column {
        val interaction = remember { MutableInteractionSource() }
        // The header row toggles expandido. The same interaction source drives both the hover
        // effect and the click, and indication = null removes the ripple.
        Row(
            Modifier.fillMaxWidth()
                .clip(AppTheme.shapes.small)
                .appHover(interactionSource = interaction)
                .clickable(
                    interactionSource = interaction,
                    indication = null
                ) { expandido = !expandido }
                .padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                "Observaciones / notas (opcional)",
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant
            )
            AppIcon(
                if (expandido) AppIcons.expandLess else AppIcons.expandMore,
                contentDescription = null,
                tint = cs.onSurfaceVariant,
                modifier = Modifier.size(18.dp)
            )
        }
        // Expanding works in read-only mode too, so notes can be read; the fields themselves
        // follow habilitado.
        AnimatedVisibility(expandido) {
            Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Observation text, 2 to 3 lines. It is disabled rather than hidden when the panel
                // is not in edit mode.
                AppTextField(
                    value = observacion,
                    onValueChange = onObservacion,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Ej. Pago pendiente, entrega el lunes",
                    enabled = habilitado,
                    singleLine = false,
                    minLines = 2,
                    maxLines = 3
                )
                AppTextField(
                    value = comentario,
                    onValueChange = onComentario,
                    modifier = Modifier.fillMaxWidth(),
                    label = "Comentario caja / soporte interno",
                    placeholder = "Solo para el equipo; no se imprime en el ticket ni en la factura",
                    enabled = habilitado,
                    singleLine = false,
                    minLines = 2,
                    maxLines = 3
                )
            }
        }
    }
}

// Payment-method section of the draft sale panel: a label followed by the method
// cards, which are split into two columns when the section is enabled and shown
// as a single selected card when it is not.
@Composable
private fun SeccionMetodoPago(
    seleccionado: MetodoPago,
    habilitado: Boolean,
    onSelect: (MetodoPago) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
        SectionLabel("Método de pago", AppIcons.Payments)
        // In edit mode all five methods are listed as cards in two fixed columns. Otherwise only
        // the current method is shown.
        if (habilitado) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
                    // Fixed order: CONTADO, TARJETA and TRANSFERENCIA on the left, ABONADO and
                    // CREDITO on the right. A new MetodoPago value must be added to one of these
                    // lists by hand to show up.
                    listOf(MetodoPago.CONTADO, MetodoPago.TARJETA, MetodoPago.TRANSFERENCIA).forEach { m ->
                        MetodoCard(m, seleccionado == m, false) { onSelect(m) }
                    }
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
                    listOf(MetodoPago.ABONADO, MetodoPago.CREDITO).forEach { m ->
                        MetodoCard(m, seleccionado == m, false) { onSelect(m) }
                    }
                }
            }
        } else {
            // Read-only mode: the selected method is drawn as selected, and its click does
            // nothing.
            MetodoCard(seleccionado, true, false) { }
        }
    }
}

// Draws the credit and due-date notices of the draft sale panel for the selected
// payment method (only for ABONADO and CREDITO).

@Composable
private fun CfgPanelBorrador(
    st: VentaBorradorUiState,
    habilitado: Boolean,
    onFecha: (String) -> Unit
) {
    val cs = AppTheme.colorScheme
    // Any other payment method returns early, so this panel adds nothing to the layout for
    // CONTADO, TARJETA or TRANSFERENCIA.
    if (st.tipoPagoSeleccionado != MetodoPago.ABONADO && st.tipoPagoSeleccionado != MetodoPago.CREDITO)
        return
    val info = st.clienteInfoPago
    // Converts the BigDecimal total to whole cents for comparison with saldoDisponible: 1250.75
    // becomes 125075. toLong drops any fraction below a cent, so 12.345 becomes 1234.
    val totalCents = st.total.movePointRight(2).toLong()
    // Formatted available credit for the notices. It is empty when no client info is loaded.
    val disponible = info?.saldoDisponible?.let { enQ(it) } ?: ""

    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start
    ) {

        if (st.tipoPagoSeleccionado == MetodoPago.ABONADO) {
            // For ABONADO the only notice is a warning that the total exceeds the available
            // credit. It is shown only when the client has an active, unblocked credit line. With
            // no info, or with credit unavailable, nothing is shown here.
            if (info != null && info.permiteCredito && !info.bloqueado && !info.sinLineaCredito) {
                if (totalCents > info.saldoDisponible)
                    AvisoBox(
                        "El total supera el crédito disponible del cliente ($disponible). Si el abono no cubre lo suficiente, no podrás cobrar a crédito.",
                        getWarningContainer(cs), getWarningAccent(cs), AppIcons.warning
                    )
            }
        } else {

            // For CREDITO the checks are ordered and only the first match is shown: credit not
            // enabled, then no credit line, then blocked, then total over the available amount. A
            // client both blocked and without credit enabled sees only the first notice. Null info
            // shows none.
            if (info != null && !info.permiteCredito)
                AvisoBox(
                    "Este cliente no tiene crédito habilitado. Selecciona otro método.",
                    cs.errorContainer, cs.error, AppIcons.info
                )
            else if (info != null && info.sinLineaCredito)
                AvisoBox(
                    "Sin límite de crédito configurado. Selecciona otro método.",
                    cs.errorContainer, cs.error, AppIcons.info
                )
            else if (info != null && info.bloqueado)
                AvisoBox(
                    "El crédito de este cliente está bloqueado.",
                    cs.errorContainer, cs.error, AppIcons.info
                )
            else if (info != null && totalCents > info.saldoDisponible)
                AvisoBox(
                    "El total supera el crédito disponible del cliente ($disponible). Puedes continuar; se validará al cobrar.",
                    getWarningContainer(cs), getWarningAccent(cs), AppIcons.warning
                )
        }

        // The credit detail panel appears for any selected client, even while its info is still
        // loading (cargando), and is not shown for Consumidor Final.
        if (st.clienteId != null)
            InfoCreditoPanel(info = info, cargando = st.cargandoClienteInfo)

        // Editable mode uses the date picker with the state's error flag. Read-only mode prints
        // the formatted date, or a placeholder when fechaVisible gives a blank string.
        if (habilitado) {
            DateField(
                value        = st.fechaVencimiento,
                label        = "Vencimiento",
                onValueChange = onFecha,
                isError      = st.errorFechaVencimiento
            )
        } else {
            AppText(
                text = "Vencimiento: ${fechaVisible(st.fechaVencimiento).ifBlank { "Sin fecha seleccionada" }}",
                style = AppTheme.typography.bodyMedium
            )
        }
    }
}

// Article section of the draft sale: a label with the line count, the
// list of lines or an empty notice, and the add-product button in edit mode.
@Composable
private fun SeccionArticulos(
    st: VentaBorradorUiState,
    modoEdicion: Boolean,
    puedeAgregar: Boolean,
    acciones: VentaBorradorAcciones,
) {
    val cs = AppTheme.colorScheme

    Column(modifier = Modifier) {
        // The count in the label is the number of lines, so a combo counts as one entry.
        SectionLabel(text = "Artículos (${st.lineas.size})", icon = AppIcons.receipt)
        Spacer(Modifier.height(Dimens.spaceSmall))

        if (st.lineas.isEmpty()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
                contentAlignment = Alignment.Center,
            ) {
                AppText(
                    text  = "Sin artículos",
                    style = AppTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant,
                )
            }
        } else {
            // A line shows a spinner instead of its buttons while its id is in lineasEnOperacion.
            // The puedeEliminar flag is shared by all lines.
            st.lineas.forEach { linea ->
                LineaArticulo(
                    linea         = linea,
                    enOperacion   = linea.id in st.lineasEnOperacion,
                    modoEdicion   = modoEdicion,
                    puedeEliminar = st.puedeEliminarLineas,
                    acciones      = acciones,
                )
                // A divider follows every line, including the last.
                AppDivider()
            }
        }

        // Adding products needs both edit mode and the permission flag. The button is disabled
        // while a line is being added, which prevents double adds.
        if (modoEdicion && puedeAgregar) {
            Spacer(Modifier.height(4.dp))
            AppTextButton(
                onClick  = acciones.onAgregarProducto,
                modifier = Modifier.fillMaxWidth(),
                enabled  = !st.isAgregandoLinea,
            ) {
                // The spinner takes the icon's place. The spacer belongs to the icon branch only,
                // so the label sits closer to the spinner.
                if (st.isAgregandoLinea) {
                    CircularProgressIndicator(
                        Modifier.size(14.dp),
                        strokeWidth = 2.dp,
                        color       = MaterialTheme.colorScheme.primary,
                    )
                } else {
                    Icon(
                        AppIcons.add,
                        contentDescription = null,
                        modifier           = Modifier.size(Dimens.iconSmall),
                        tint               = MaterialTheme.colorScheme.primary,
                    )
                    Spacer(Modifier.width(6.dp))
                }
                AppText(
                    "Agregar producto",
                    style = AppTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}

/**
 * One row of the ticket: the thumbnail, the name with combo or presentation details, an optional
 * comment, the subtotal, and an action area that depends on the line's state and the mode.
 */
@Composable
private fun LineaArticulo(
    linea: LineaBorradorUiModel,
    enOperacion: Boolean,
    modoEdicion: Boolean,
    puedeEliminar: Boolean,
    acciones: VentaBorradorAcciones,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // White 44 dp box so that product images with transparency look the same on any theme.
        Box(
            modifier = Modifier.size(44.dp).clip(AppTheme.shapes.large).background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            AppImagenRemota(url = linea.imagenUrl, contentDescription = linea.nombreProducto, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit) {
                // Shown while the image is missing or fails to load
                AppIcon(Icons.Default.ShoppingCart, contentDescription = null, tint = cs.onSurfaceVariant)
            }
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(linea.nombreProducto, style = ty.bodyMedium, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (linea.esCombo) {
                // Combos show their own count, falling back to the line quantity.
                // stripTrailingZeros followed by toPlainString gives "2" for 2.000 and "10" for
                // 10.00, where stripping alone would print 1E+1.
                val cantCombo = (linea.cantidadCombo ?: linea.cantidad).stripTrailingZeros().toPlainString()
                val tipoCombo = if (linea.esSurtido) "Surtido" else "Combo"
                AppText("$tipoCombo × $cantCombo", style = ty.labelSmall, color = cs.onSurfaceVariant)
                linea.desglose.forEach { desc ->
                    AppText(
                        text = "• $desc",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            } else {
                // Joins only the non-null parts: "Caja - UND" with both, "UND" with only the unit,
                // and an empty, hidden label with neither.
                val presLabel = listOfNotNull(linea.presentacionNombre, linea.unidadMedida).joinToString(" - ")
                if (presLabel.isNotBlank()) {
                    AppText(presLabel, style = ty.labelSmall, color = cs.onSurfaceVariant)
                }
                // The quantity is shown in the active presentation when there is one, otherwise in
                // base units. The edit dialog uses the same fallback to fill its field.
                val cantDisp = (linea.cantidadPresentacion ?: linea.cantidad).stripTrailingZeros().toPlainString()
                AppText("$cantDisp × ${linea.precioUnitario.enQ()}", style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
            // Only a non-blank comment is shown, cut to one line.
            linea.comentario?.takeIf { it.isNotBlank() }?.let {
                AppText(it, style = ty.labelSmall, color = cs.onSurfaceVariant.copy(alpha = 0.7f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The subtotal is shown in every mode.
        AppText(linea.subtotal.enQ(), style = ty.bodyMedium, fontWeight = FontWeight.SemiBold)
        when {
            // An operation in progress on the line takes precedence over the edit buttons. Outside
            // edit mode, with nothing in progress, the action area stays empty.
            enOperacion -> AppCircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = Dimens.progressStroke)
            modoEdicion -> {
                // Combos cannot be edited line by line, only deleted. Deleting goes through
                // acciones.onEliminarLinea, which removes a combo by its uid.
                if (!linea.esCombo) {
                    AppTooltip(text = "Editar línea") {
                        IconButton(onClick = { acciones.onEditarLinea(linea) }, modifier = Modifier.size(36.dp)) {
                            AppIcon(Icons.Default.Edit, contentDescription = null, tint = cs.primary)
                        }
                    }
                }
                // When deletion is not allowed, the button stays visible but disabled and grey,
                // and the tooltip explains that the order must keep at least one article.
                AppTooltip(text = if (puedeEliminar) "Eliminar línea" else "El pedido debe tener al menos un artículo") {
                    IconButton(onClick = { acciones.onEliminarLinea(linea) }, enabled = puedeEliminar, modifier = Modifier.size(36.dp)) {
                        AppIcon(Icons.Default.Delete, contentDescription = null, tint = if (puedeEliminar) cs.error else Color.Gray)
                    }
                }
            }
        }
    }
}

/**
 * Subtotal and total always appear, total in bold. Discount and tax rows depend on their sign.
 */
@Composable
private fun ResumenTotales(st: VentaBorradorUiState) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        FilaTotal("Subtotal", st.subtotal)
        // Discount and tax rows only appear when they carry a positive amount
        if (st.totalDescuento.signum() > 0) {
            FilaTotal("Descuento", st.totalDescuento, tachado = true, color = AppTheme.colorScheme.error)
        }
        if (st.totalImpuesto.signum() > 0) FilaTotal("Impuesto", st.totalImpuesto)
        AppDivider(modifier = Modifier.padding(vertical = 4.dp))
        // The third positional argument is negrita, which makes the total bold.
        FilaTotal("Total", st.total, true)
    }
}

/**
 * The amounts are the seller's tentative entry and are shown for information only.
 */
@Composable
private fun EfectivoTentativo(efectivo: java.math.BigDecimal, cambio: java.math.BigDecimal) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        FilaTotal("Efectivo recibido", efectivo)
        // Change is shown only when it is positive, so an exact payment shows only the cash
        // received.
        if (cambio.signum() > 0) FilaTotal("Cambio", cambio)
        AppText("Tentativo — capturado por el vendedor, verifícalo al cobrar",
            Modifier.padding(top = 2.dp), AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.labelSmall)
    }
}

// Fila "etiqueta ... importe" de la sección de totales.
@Composable
private fun FilaTotal(label: String, valor: BigDecimal, negrita: Boolean = false, tachado: Boolean = false, color: Color? = null) {
    // negrita sets both the font weight and the label colour. tachado strikes through only the
    // amount. A non-null color overrides only the amount colour.
    val cs = AppTheme.colorScheme
    val estilo = AppTheme.typography.bodySmall.copy(fontWeight = if (negrita) FontWeight.Bold else FontWeight.Normal)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        AppText(label, color = if (negrita) cs.onSurface else cs.onSurfaceVariant, style = estilo)
        // Amounts are formatted with enQ. The discount row, for example, is drawn struck through
        // in the error colour.
        AppText(valor.enQ(), color = color ?: cs.onSurface, style = estilo.copy(
            textDecoration = if (tachado) TextDecoration.LineThrough else TextDecoration.None
        ))
    }
}

// ── Barra inferior CON CONFIRMAR (con botón Guardar en modo edición) ───────────
@Composable
private fun BarraInferior(st: VentaBorradorUiState, modoEdicion: Boolean, acciones: VentaBorradorAcciones) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Three layouts. Edit mode with unsaved changes shows Cancel and Save. Edit mode with no
        // changes shows only a full-width Cancel. Read-only mode shows Confirm.
        if (modoEdicion && st.hayCambiosSinGuardar) {
            // Cancel is disabled while the header is being sent, so cargar cannot reload in the
            // middle of a save.
            AppOutlinedButton(onClick = acciones.onCancelarEdicion, enabled = !st.isSubmittingEncabezado) {
                AppText("Cancelar cambios")
            }
            // puedeGuardar alone decides whether Save is enabled. During submission the label is
            // replaced by a spinner in the primary-content colour.
            AppButton(onClick = acciones.onGuardar, modifier = Modifier.weight(1f), enabled = st.puedeGuardar) {
                if (st.isSubmittingEncabezado) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = cs.onPrimary, strokeWidth = 2.dp)
                } else {
                    AppText("Guardar cambios")
                }
            }
        } else if (modoEdicion) {
            // With nothing changed, Cancel is the main button and simply leaves edit mode (after
            // the reload done by onCancelarEdicion).
            AppButton(onClick = acciones.onCancelarEdicion, modifier = Modifier.fillMaxWidth()) {
                AppText("Cancelar cambios")
            }
        } else {
            // Confirm needs the sale loaded and at least one line. While loading, the button is
            // disabled and shows a spinner instead of its label.
            AppButton(onClick = acciones.onConfirmar, modifier = Modifier.fillMaxWidth(), enabled = !st.cargando && st.lineas.isNotEmpty()) {
                if (st.cargando) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    AppText("Confirmar venta")
                }
            }
        }
    }
}

// ---------- Diálogo "Descartar pedido" ----------

/**
 * Diálogo para descartar un borrador. Acepta motivo opcional.
 */
@Composable
private fun DescartarPedidoDialog(
    motivo: String,
    isDescartando: Boolean,
    onMotivo: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
) {
    // All inputs are disabled while isDescartando is true, so the reason cannot change and the
    // discard cannot be sent twice. The dialog's dismiss request goes straight to onCerrar.
    AppDialog(
        onDismissRequest = onCerrar,
        content = {
            Column(
                modifier = Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    "Descartar pedido",
                    fontWeight = FontWeight.Bold,
                    style = AppTheme.typography.titleLarge,
                )
                AppText(
                    "El pedido saldrá del sistema y no se puede recuperar desde la app.",
                    style = AppTheme.typography.bodyMedium,
                )
                // The reason is optional, so the confirm button does not depend on it being
                // filled.
                AppTextField(
                    value = motivo,
                    onValueChange = onMotivo,
                    label = "Motivo (opcional)",
                    singleLine = false,
                    minLines = 2,
                    maxLines = 4,
                    enabled = !isDescartando,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                ) {
                    AppTextButton(
                        onClick = onCerrar,
                        enabled = !isDescartando,
                    ) {
                        AppText("Cancelar")
                    }
                    // Drawn as a destructive action. Its label changes to "Descartando…" while the
                    // request runs.
                    AppButton(
                        onClick = onConfirmar,
                        enabled = !isDescartando,
                        destructive = true,
                    ) {
                        AppText(if (isDescartando) "Descartando…" else "Descartar")
                    }
                }
            }
        },
    )
}

// Diálogo de edición de una línea del borrador: cantidad + comentario.
// La cantidad se ingresa y muestra en la presentación activa (caja, display).
@Composable
private fun EditarArticuloDialog(
    linea: LineaBorradorUiModel,
    onGuardar: (cantidad: BigDecimal, comentario: String?) -> Unit,
    onCerrar: () -> Unit
) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography

    // Cantidad en la presentación activa (lo que el usuario conoce); sin presentación,
    // la línea vive en unidades base y eso se ingresa directamente.
    val inicial = (linea.cantidadPresentacion ?: linea.cantidad).stripTrailingZeros().toPlainString()

    // Text is remembered once for this dialog and starts from the quantity shown on the ticket.
    var cantidadTexto by remember { mutableStateOf(inicial) }
    var comentario by remember { mutableStateOf(linea.comentario ?: "") }

    // Accepts a comma as the decimal separator: " 1,5 " becomes 1.5. Text that does not parse
    // becomes null.
    val cantidad = cantidadTexto.trim().replace(",", ".").toBigDecimalOrNull()
    // Only positive quantities are valid. "0", "-2" and "abc" all mark the field as an error and
    // disable Save.
    val valido = cantidad != null && cantidad.signum() > 0

    // Etiqueta de unidad: la presentación si la hay, si no la unidad base.
    val unidad = linea.presentacionNombre ?: linea.unidadMedida

    val foco = remember { FocusRequester() }
    // Focus is requested once when the dialog opens. runCatching avoids a crash when the requester
    // is not yet attached to the field.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    AppDialog(onDismissRequest = onCerrar, maxWidth = 440.dp) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.md)
        ) {
            // Título del diálogo.
            Text(
                text = "Editar artículo",
                style = typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
                color = colorScheme.onSurface
            )

            // Cantidad: campo + unidad en sufijo, etiquetado como los presets.
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.xxs)) {
                Text(
                    text = "CANTIDAD",
                    style = typography.labelSmall,
                    color = colorScheme.onSurfaceVariant
                )
                // The unit is shown as a suffix inside the field. It is empty when the line has
                // neither a presentation nor a base unit.
                OutlinedTextField(
                    value = cantidadTexto,
                    onValueChange = { cantidadTexto = it },
                    singleLine = true,
                    isError = !valido,
                    textStyle = typography.titleLarge.copy(fontSize = 24.sp),
                    suffix = { Text(unidad.orEmpty(), color = colorScheme.onSurfaceVariant) },
                    modifier = Modifier.fillMaxWidth().focusRequester(foco)
                )
            }

            // Comentario: opcional.
            OutlinedTextField(
                value = comentario,
                onValueChange = { comentario = it },
                label = { Text("Comentario (opcional)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.sm, Alignment.End)
            ) {
                SecondaryButton(
                    text = "Cancelar",
                    onClick = onCerrar,
                    modifier = Modifier.widthIn(min = 92.dp)
                )
                // Save passes the comment as typed, without trimming. The null check on cantidad
                // matches the enabled flag, so a click never sends an invalid value.
                PrimaryButton(
                    text = "Guardar",
                    onClick = { cantidad?.let { onGuardar(it, comentario) } },
                    enabled = valido,
                    modifier = Modifier.widthIn(min = 108.dp)
                )
            }
        }
    }
}

/**
 * Preview shows only the discard dialog in its idle state, with no-op callbacks.
 */
@Preview
@Composable
private fun VentaBorradorPreview() {
    TiendaAppSaaSTheme {
        DescartarPedidoDialog(
            motivo = "",
            isDescartando = false,
            onMotivo = {},
            onConfirmar = {},
            onCerrar = {}
        )
    }
}

/**
 * Full-screen variant that shows only the ticket (articles, totals and tentative cash). It takes
 * system-bar and keyboard insets and scrolls the whole surface. It has no puedeDescartar
 * parameter, unlike the public overload.
 */
@Composable
private fun VentaBorradorContent(
    st: VentaBorradorUiState,
    modoEdicion: Boolean,
    puedeAgregar: Boolean,
    acciones: VentaBorradorAcciones,
    modifier: Modifier = Modifier
) {
    // Fills its parent on the theme background and pads for system bars and the on-screen
    // keyboard.
    Surface(
        modifier = modifier.fillMaxSize().systemBarsPadding().imePadding(),
        color = MaterialTheme.colorScheme.background
    ) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                // Cuerpo del ticket: artículos, totales y, si aplica, el efectivo tentativo
                AppTicketPaper {
                    Column(
                        modifier = Modifier.padding(
                            start = Dimens.spaceLarge, top = Dimens.spaceLarge,
                            end = Dimens.spaceLarge, bottom = 24.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                        horizontalAlignment = Alignment.Start
                    ) {
                        SeccionArticulos(st, modoEdicion, puedeAgregar, acciones)
                        AppDivider()
                        ResumenTotales(st)
                        // Relies on efectivoTentativo being non-null whenever
                        // mostrarEfectivoTentativo is true, because of the !! on the next line.
                        if (st.mostrarEfectivoTentativo) {
                            AppDivider()
                            EfectivoTentativo(efectivo = st.efectivoTentativo!!, cambio = st.cambioTentativo)
                        }
                    }
                }
        }
    }
}

/**
 * The panel layout: a fixed header, an optional progress bar, a scrolling body of numbered
 * sections or a loading spinner, and a fixed footer. A blocking overlay is added when the sale was
 * processed by someone else.
 */
@Composable
private fun VentaBorradorContentBody(
    esModoEdicion: Boolean,
    state: VentaBorradorUiState,
    actions: VentaBorradorAcciones,
    puedeDescartar: Boolean,
    puedeAgregar: Boolean,
    cs: ColorScheme,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The handler is rebuilt whenever the mode, the state or the actions change, so it always
        // works on current values. Without these keys it would keep acting on the first state.
        val keyHandler = remember(esModoEdicion, state, actions) {
            VentaBorradorKeyHandler(esModoEdicion, state, actions)
        }
        // onKeyEvent on the outer column receives key events from focused children that those
        // children did not consume, such as keys the client search leaves unhandled.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .onKeyEvent(keyHandler),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // HEADER
            BorradorHeader(state, esModoEdicion, puedeDescartar, actions)

            // PROGRESS DE ENVÍO (ENCABEZADO)
            if (state.isSubmittingEncabezado) {
                // The thin bar spans the width under the header while the header is being saved.
                // The Save button shows its own spinner at the same time.
                AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // While loading, the spinner takes the body's weighted space, so the footer stays at
            // the bottom.
            if (state.cargando) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) { AppCircularProgressIndicator() }
            } else {
                // CUERPO (con scroll)
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // 1. Cliente
                    SeccionCliente(state, esModoEdicion, actions)

                    // 2. Alias para Consumidor Final (nombre de referencia del documento)
                    if (state.esClienteCF) {
                        // The alias is asked for only when billing as Consumidor Final. It is
                        // read-only outside edit mode.
                        AppTextField(
                            value = state.nombreReferencia,
                            onValueChange = actions.onReferencia,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = "Alias / Nombre para este documento",
                            label = "Alias",
                            enabled = esModoEdicion,
                        )
                    }

                    // 3. Tipo venta. Editar → selector (chips); si no, solo lectura.
                    if (esModoEdicion) {
                        // Edit mode shows the selectable chips; read-only mode uses
                        // TipoVentaLectura.
                        TipoVentaChips(
                            tipoSeleccionado = state.tipoVenta,
                            onSelectTipo = actions.onTipoVenta,
                        )
                    } else {
                        TipoVentaLectura(state.tipoVenta)
                    }

                    // 4. Notas
                    SeccionNotas(
                        observacion = state.observacion,
                        onObservacion = actions.onObservacion,
                        comentario = state.comentario,
                        onComentario = actions.onComentario,
                        habilitado = esModoEdicion,
                    )

                    // 5. Método de pago
                    SeccionMetodoPago(
                        seleccionado = state.tipoPagoSeleccionado,
                        habilitado = esModoEdicion,
                        onSelect = actions.onMetodo,
                    )

                    // 6. Configuración del borrador (fecha)
                    CfgPanelBorrador(state, esModoEdicion, actions.onFecha)

                    // 7. Dirección de entrega (si aplica)
                    if (state.mostrarDireccion) {
                        // The delivery address appears only when the state asks for it, and is
                        // editable only in edit mode.
                        AppTextField(
                            value = state.direccionEntrega,
                            onValueChange = actions.onDireccion,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = "Dirección de entrega",
                            label = "Dirección",
                            enabled = esModoEdicion,
                        )
                    }

                    // 8. Ticket de productos
                    AppTicketPaper {
                        // Same ticket body as the private full-screen variant, but reached through
                        // VentaBorradorTicketContent.
                        VentaBorradorTicketContent(
                            state,
                            esModoEdicion,
                            puedeAgregar,
                            actions,
                        )
                    }
                }
            }

            // FOOTER
            BarraInferior(state, esModoEdicion, actions)
        }

        // Aviso: la venta ya fue procesada por otro usuario. El scrim tapa el panel
        // y consume los clics para bloquearlo.
        state.avisoProcesadaPorOtro?.let { mensaje ->
            val bloqueo = remember { MutableInteractionSource() }
            // matchParentSize covers the whole Box, header and footer included. The click handler
            // has no indication and does nothing, which swallows clicks so nothing under the scrim
            // can be pressed. The panel closes itself 2 seconds later through the effect in
            // VentaBorradorPanel.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(cs.scrim.copy(alpha = 0.45f))
                    .clickable(
                        interactionSource = bloqueo,
                        indication = null,
                        onClick = remember { {} },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Centred card, at most 320 dp wide, with the message and a "Cerrando…" hint.
                Column(
                    modifier = Modifier
                        .padding(32.dp)
                        .widthIn(max = 320.dp)
                        .clip(AppTheme.shapes.large)
                        .background(cs.surface)
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AppIcon(
                        icon = AppIcons.info,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = cs.primary,
                    )
                    Spacer(Modifier.height(12.dp))
                    AppText(
                        text = mensaje,
                        style = AppTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(6.dp))
                    AppText(
                        text = "Cerrando…",
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

// Menu, close, refresh, client-warning and client-suggestion pieces of the sale draft panel.

@Composable
private fun BorradorMenuButton(
    st: VentaBorradorUiState,
    menuAbierto: MutableState<Boolean>,
    cs: androidx.compose.material3.ColorScheme,
) {
    // Remembered without keys, so the lambda keeps the menuAbierto object from the first
    // composition. Opening is disabled while the sale is loading.
    val onClick = remember { { menuAbierto.setMenuAbierto(true) } }
    AppIconButton(
        onClick = onClick,
        enabled = !st.cargando,
    ) {
        AppIcon(AppIcons.moreVert, "Más opciones", tint = cs.onSurfaceVariant)
    }
}

/**
 * Writes the menu flag through the state, so readers of the same MutableState see the change.
 */
private fun MutableState<Boolean>.setMenuAbierto(abierto: Boolean) {
    value = abierto
}

/**
 * Closes the menu before starting edit mode, the same order the header's inline edit action uses.
 */
private fun editarDesdeMenu(
    acciones: VentaBorradorAcciones,
    menuAbierto: MutableState<Boolean>,
) {
    menuAbierto.setMenuAbierto(false)
    acciones.onEditar()
}

/**
 * Closes the menu before asking to open the discard dialog, so the two are never shown together.
 */
private fun descartarDesdeMenu(
    acciones: VentaBorradorAcciones,
    menuAbierto: MutableState<Boolean>,
) {
    menuAbierto.setMenuAbierto(false)
    acciones.onDescartar()
}

@Composable
private fun BorradorCloseButton(
    acciones: VentaBorradorAcciones,
    st: VentaBorradorUiState,
    cs: androidx.compose.material3.ColorScheme,
) {
    // Unlike the header's inline close button, this one is disabled while the header is being
    // saved.
    AppIconButton(
        onClick = acciones.onCerrar,
        enabled = !st.isSubmittingEncabezado,
    ) {
        AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
    }
}

@Composable
private fun RowScope.RefrescarContent(
    st: VentaBorradorUiState,
    ty: androidx.compose.material3.Typography,
) {
    // A small spinner replaces the refresh icon while the contact list loads. The uppercase label
    // stays the same.
    when {
        st.posListaCargando -> AppCircularProgressIndicator(
            modifier = Modifier.size(14.dp),
        )

        else -> AppIcon(AppIcons.refresh, null, modifier = Modifier.size(14.dp))
    }
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("REFRESCAR", style = ty.labelSmall, fontWeight = FontWeight.Bold)
}

@Composable
private fun AnimatedVisibilityScope.AvisoClienteRequerido(
    cs: androidx.compose.material3.ColorScheme,
) {
    // The AnimatedVisibilityScope receiver means it can only be called from inside
    // AnimatedVisibility content. It shows an error-coloured notice that a client is required.
    AvisoBox(
        texto = "Esta modalidad requiere seleccionar un cliente.",
        fondo = cs.errorContainer,
        acento = cs.error,
    )
}

/**
 * Stores the element's measured width, converted to dp, in the given state after every layout, as
 * BuscadorCliente does inline to size its popup.
 */
private fun Modifier.actualizarAncho(
    density: Density,
    ancho: MutableState<Dp>,
): Modifier =
    onGloballyPositioned { coordenadas ->
        with(density) { ancho.setAncho(coordenadas.size.width.toDp()) }
    }

/**
 * Writes the width through the state so composables reading it recompose.
 */
private fun MutableState<Dp>.setAncho(valor: Dp) {
    value = valor
}

// Expanded notes section: customer-facing observation and internal comment.
@Composable
private fun AnimatedVisibilityScope.contenidoNotas(
    observacion: String,
    onObservacion: (String) -> Unit,
    habilitado: Boolean,
    comentario: String,
    onComentario: (String) -> Unit,
) {
    // Laid out like the notes in SeccionNotas, but with a description icon for the order notes and
    // a lock icon for the internal note, and up to 4 lines each.
    Column(
        modifier = Modifier.padding(top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppTextField(
            value = observacion,
            onValueChange = onObservacion,
            label = "Instrucciones de entrega / notas del pedido",
            leadingIcon = { AppIcon(imageVector = AppIcons.description, contentDescription = null) },
            enabled = habilitado,
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            modifier = Modifier.fillMaxWidth(),
        )
        AppTextField(
            value = comentario,
            onValueChange = onComentario,
            label = "Nota interna del equipo",
            leadingIcon = { AppIcon(imageVector = AppIcons.lock, contentDescription = null) },
            enabled = habilitado,
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

// Add-product button content; shows a spinner while a line is being added.
@Composable
private fun RowScope.contenidoBotonAgregar(st: VentaBorradorUiState) {
    // The spacer follows the spinner as well as the icon, so the label keeps the same position in
    // both states.
    if (st.isAgregandoLinea) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
        )
    } else {
        AppIcon(imageVector = AppIcons.add, contentDescription = null, modifier = Modifier.size(18.dp))
    }
    Spacer(Modifier.width(6.dp))
    AppText(text = "Agregar producto")
}

@Composable
private fun lineaArticuloInventoryIcon(cs: ColorScheme) {
    // Placeholder icon drawn at 55% of its container and 30% opacity, so it reads as a faint
    // background mark.
    val inventoryIconAlpha = 0.3f
    AppIcon(
        icon = AppIcons.inventory2,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(0.55f),
        tint = cs.onSurfaceVariant.copy(alpha = inventoryIconAlpha)
    )
}

@Composable
private fun lineaArticuloEditButton(
    acciones: VentaBorradorAcciones,
    linea: LineaBorradorUiModel,
    cs: ColorScheme
) {
    // Keyed on acciones and the line, so a button reused for another line calls the edit action
    // with the new line.
    val onEdit = remember(acciones, linea) { { acciones.onEditarLinea(linea) } }
    AppIconButton(
        onClick = onEdit
    ) {
        AppIcon(
            icon        = AppIcons.edit,
            contentDescription = "Editar línea",
            modifier    = Modifier.size(18.dp),
            tint        = cs.onSurfaceVariant
        )
    }
}

@Composable
private fun lineaArticuloDeleteButton(
    acciones: VentaBorradorAcciones,
    linea: LineaBorradorUiModel,
    puedeEliminar: Boolean,
    cs: ColorScheme
) {
    val onDelete = remember(acciones, linea) { { acciones.onEliminarLinea(linea) } }
    // Disabled when the line may not be deleted. The tint rule below keeps the icon visible but
    // faded.
    AppIconButton(
        onClick = onDelete,
        enabled = puedeEliminar
    ) {
        AppIcon(
            icon        = AppIcons.deleteOutline,
            contentDescription = "Eliminar línea",
            modifier    = Modifier.size(18.dp),
            // Alpha reducido al 25% cuando no se puede eliminar
            tint        = if (puedeEliminar) cs.error else cs.onSurface.copy(alpha = 0.25f)
        )
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.barraInferiorSubmitLabel(
    st: VentaBorradorUiState,
    cs: ColorScheme
) {
    // While the header is being sent, shows a spinner in the primary-content colour with
    // "Guardando…"; otherwise shows the plain Save label.
    if (st.isSubmittingEncabezado) {
        AppCircularProgressIndicator(
            modifier    = Modifier.size(16.dp),
            color       = cs.onPrimary,
            strokeWidth = Dimens.progressStroke
        )
        Spacer(modifier = Modifier.width(Dimens.spaceMedium))
        AppText(
            text  = "Guardando…"
        )
    } else {
        AppText(
            text  = "Guardar cambios"
        )
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.barraInferiorConfirmLabel(
    st: VentaBorradorUiState
) {
    AppIcon(
        icon               = AppIcons.shoppingCart,
        contentDescription = null,
        modifier           = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(Dimens.spaceMedium))
    // The confirm label includes the sale total formatted with enQ, so the amount is shown on the
    // button itself.
    AppText(
        text       = "Confirmar venta   ${st.total.enQ()}",
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.descartarPedidoProgress(
    isDescartando: Boolean
) {
    // The spinner and its spacer appear only during the discard. The label stays "Descartar" in
    // both states.
    if (isDescartando) {
        AppCircularProgressIndicator(
            modifier    = Modifier.size(14.dp),
            color       = AppTheme.colorScheme.onError,
            strokeWidth = Dimens.progressStroke
        )
        Spacer(modifier = Modifier.width(6.dp))
    }
    AppText("Descartar")
}

@Composable
private fun EditarArticuloDialogContent(
	linea: LineaBorradorUiModel,
	cantidadTextoState: MutableState<String>,
	comentarioState: MutableState<String>,
	foco: FocusRequester,
	cantidad: BigDecimal?,
	valido: Boolean,
	unidad: String?,
	cs: ColorScheme,
	ty: Typography,
	onCerrar: () -> Unit,
	onGuardar: (BigDecimal, String?) -> Unit,
) {
	// Variant of the edit dialog's body that receives its text state from the caller as
	// MutableState objects. That lets the text survive as long as the caller keeps those states,
	// and both Enter and the Save button read the same values.
	Column(
		modifier = Modifier.padding(Dimens.dialogContentPadding),
		verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
	) {
		Row(
			horizontalArrangement = Arrangement.spacedBy(10.dp),
			verticalAlignment = Alignment.CenterVertically
		) {
			AppIcon(
				AppIcons.edit, null, Modifier.size(22.dp), cs.primary
			)
			Column(
				modifier = Modifier.Companion.weight(1f),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Companion.Start
			) {
				AppText(
					"Editar artículo",
					fontWeight = FontWeight.SemiBold,
					style = ty.titleMedium
				)
				AppText(
					linea.nombreProducto,
					color = cs.onSurfaceVariant,
					overflow = TextOverflow.Ellipsis,
					maxLines = 1,
					style = ty.bodySmall
				)
			}
		}
		// The label includes the unit when there is one, for example "Cantidad (Caja)". The
		// quantity is right-aligned, and the change callback is remembered once because it only
		// writes to the state object.
		AppTextField(
			value = cantidadTexto(cantidadTextoState),
			onValueChange = remember {
				{ v: String -> onCantidadChange(cantidadTextoState, v) }
			},
			label = if (unidad.isNullOrBlank()) "Cantidad" else "Cantidad ($unidad)",
			isError = !valido,
			modifier = Modifier.Companion
				.fillMaxWidth()
				.focusRequester(foco)
				.onPreviewKeyEvent(
					remember(valido, onGuardar, cantidad) {
						// Enter saves the edit when the quantity is valid
						{ event ->
							if (event.type == KeyEventType.KeyDown && event.key == Key.Enter && valido && cantidad != null) {
								// Enter (not NumPadEnter) saves only when valido is true and
								// cantidad parsed, and then consumes the key. The remember keys
								// valido, onGuardar and cantidad keep this handler in step with
								// the latest parse.
								onGuardar(cantidad, comentario(comentarioState).trim())
								true
							} else {
								false
							}
						}
					}),
			textAlign = TextAlign.Companion.End
		)
		// Multi-line comment field. It is saved trimmed by both Enter and the Save button.
		AppTextField(
			value = comentario(comentarioState),
			onValueChange = remember {
				{ v: String -> onComentarioChange(comentarioState, v) }
			},
			label = "Comentario (opcional)",
			modifier = Modifier.Companion.fillMaxWidth(),
			singleLine = false,
			minLines = 2,
			maxLines = 4
		)
		Row(
			horizontalArrangement = Arrangement.spacedBy(
				space = Dimens.spaceMedium,
				alignment = Alignment.Companion.End
			),
			verticalAlignment = Alignment.Companion.Top,
			modifier = Modifier.Companion.fillMaxWidth()
		) {
			AppTextButton(
				onClick = onCerrar
			) {
				AppText("Cancelar")
			}
			AppButton(
				onClick = remember(cantidad, onGuardar) {
					{
						// Mirrors the Enter path: nothing is sent when cantidad is null. The
						// button's enabled flag follows valido.
						if (cantidad != null) {
							onGuardar(
								cantidad, comentario(comentarioState).trim()
							)
						}
					}
				},
				enabled = valido
			) {
				AppText("Guardar")
			}
		}
	}
}

// Cuerpo del ticket del borrador: artículos, totales y, si aplica, el efectivo tentativo.
@Composable
private fun VentaBorradorTicketContent(
    st: VentaBorradorUiState,
    modoEdicion: Boolean,
    puedeAgregar: Boolean,
    acciones: VentaBorradorAcciones,
) {
    // Same padding and layout as the ticket in the full-screen variant.
    Column(
        modifier = Modifier.padding(start = Dimens.spaceLarge, top = Dimens.spaceLarge, end = Dimens.spaceLarge, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        SeccionArticulos(st, modoEdicion, puedeAgregar, acciones)
        AppDivider()
        ResumenTotales(st)
        // The tentative cash block appears only when the flag is set and the amount is present. A
        // missing amount hides the block instead of failing.
        st.efectivoTentativo?.takeIf { st.mostrarEfectivoTentativo }?.let { EfectivoTentativo(efectivo = it, cambio = st.cambioTentativo) }
    }
}

/**
 * Small accessors that read and write the edit dialog's hoisted MutableState, used by the field
 * value and change callbacks in EditarArticuloDialogContent.
 */
private fun cantidadTexto(state: MutableState<String>): String = state.value
private fun onCantidadChange(state: MutableState<String>, v: String) { state.value = v }
private fun comentario(state: MutableState<String>): String = state.value
private fun onComentarioChange(state: MutableState<String>, v: String) { state.value = v }
