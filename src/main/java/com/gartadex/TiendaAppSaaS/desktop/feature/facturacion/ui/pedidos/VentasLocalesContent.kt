/*
 * Renders the sales stored on this device as a table the keyboard can drive, with a confirmation
 * dialog for removing one. VentasLocalesSection collects the view model's uiState, binds its
 * methods into a VentasLocalesAcciones and passes both to VentasLocalesContent.
 * VentasLocalesContent picks a loading shimmer, an error view, an empty view or TablaLocales from
 * the state. TablaLocales owns the highlighted row, identified by uuidSync, and turns arrow, Enter
 * and Delete keys into focus moves or acciones calls. Each FilaLocal reports clicks and button
 * presses through the same callbacks. The removal dialog is shown whenever state.pendienteEliminar
 * is non-null, and it stays locked while state.eliminando is true.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.enQ
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

/**
 * The shimmer columns, the header cell and each row's date column all use this width, so they stay
 * aligned.
 */
private val ANCHO_FECHA = 110.dp

/**
 * Width kept for the action buttons. The header leaves an empty Spacer of this width so that TOTAL
 * sits above the totals.
 */
private val ANCHO_ACCIONES = 250.dp

/**
 * Stateful entry point: it reads the view model and wires it into callbacks, so
 * VentasLocalesContent depends only on plain state and callbacks, which is how the previews below
 * can call it.
 */
@Composable
fun VentasLocalesSection(
    viewModel: VentasLocalesViewModel,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes this function on each new uiState value, and the by delegate reads
    // the current one.
    val state by viewModel.uiState.collectAsState()

    // Keyed on viewModel, so the same callbacks object survives recompositions and is rebuilt only
    // when a different view model is passed. The method references are bound to that instance, and
    // retry is wired to observar.
    val acciones =
        remember(viewModel) {
            VentasLocalesAcciones(
                onEditar = viewModel::editar,
                onPedirEliminar = viewModel::pedirEliminar,
                onCancelarEliminar = viewModel::cancelarEliminar,
                onConfirmarEliminar = viewModel::confirmarEliminar,
                onReintentar = viewModel::observar,
            )
        }

    VentasLocalesContent(state, acciones, modifier)

    // Composed as a sibling of the content. It gets the view model's dialogState and closes
    // through cerrarDialogo.
    DialogResponseBackend(viewModel.dialogState, viewModel::cerrarDialogo)
}

/**
 * Stateless body: it chooses one view from the state and adds the removal dialog when a sale is
 * waiting for confirmation.
 */
@Composable
fun VentasLocalesContent(
    state: VentasLocalesUiState,
    acciones: VentasLocalesAcciones,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        AppElevatedCard(modifier = Modifier.fillMaxSize()) {
            // Order matters: cargando wins over error, and error wins over an empty list. A failed
            // load with no rows therefore shows the error, not the empty message.
            when {
                state.cargando -> {
                    // The shimmer columns copy the real table: the fixed date width, weights 2.5,
                    // 1 and 1, then the fixed actions width.
                    ShimmerTabla(
                        filasMaximas = 10,
                        columnas =
                            listOf(
                                ColumnaShimmer.Ancho(ANCHO_FECHA),
                                ColumnaShimmer.Peso(2.5f),
                                ColumnaShimmer.Peso(1f),
                                ColumnaShimmer.Peso(1f),
                                ColumnaShimmer.Ancho(ANCHO_ACCIONES),
                            ),
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                state.error != null -> {
                    ErrorStateView(
                        title = state.error,
                        onRefresh = acciones.onReintentar,
                        modifier = Modifier.fillMaxSize(),
                        containerColor = Color.Transparent,
                    )
                }

                // This branch runs only with cargando false and no error, so an empty list here
                // means nothing is pending.
                state.ventas.isEmpty() -> {
                    EmptyStateView(
                        icon = AppIcons.inbox,
                        title = "Sin ventas locales pendientes",
                        description = "Lo cobrado ya está en un turno o subido al servidor.",
                        modifier = Modifier.fillMaxSize(),
                        containerColor = Color.Transparent,
                    )
                }

                else -> {
                    // Only reached with a non-empty list, which the arrow-key handling in
                    // TablaLocales depends on.
                    TablaLocales(state, acciones)
                }
            }
        }
    }

    // Composed outside the card whenever pendienteEliminar is set, so the dialog shows over the
    // table and goes away once the state clears that field.
    state.pendienteEliminar?.let { venta ->
        EliminarLocalDialog(
            venta = venta,
            eliminando = state.eliminando,
            onConfirmar = acciones.onConfirmarEliminar,
            onCancelar = acciones.onCancelarEliminar,
        )
    }
}

/**
 * Keeps keyboard focus on the table as a whole, not on rows. The highlighted row is tracked by
 * uuidSync, so the highlight follows the same sale when the list changes. Every key or click
 * becomes either a focus change or an acciones call.
 */
@Composable
private fun TablaLocales(
    state: VentasLocalesUiState,
    acciones: VentasLocalesAcciones,
) {
    val ventas = state.ventas
    val listState = rememberLazyListState()

    // Null until a row is picked. A uuid that is no longer in ventas acts the same as null.
    var focoUuid by remember { mutableStateOf<String?>(null) }
    // Index of the highlighted sale, or -1 when nothing is highlighted or the uuid has left the
    // list. It is recomputed on each recomposition from the current list.
    val foco = ventas.indexOfFirst { it.uuidSync == focoUuid }

    // Attached to the Column below, which is the only focus target here, because the rows opt out
    // of focus.
    val focoTabla = remember { FocusRequester() }

    // Runs again whenever the highlighted index changes and brings that row into view through
    // mostrarItem. A value of -1 does nothing.
    LaunchedEffect(foco) { if (foco >= 0) listState.mostrarItem(foco) }

    // On entering composition, focus goes to the table so the arrow keys work without a click
    // first. runCatching swallows any exception thrown by requestFocus.
    LaunchedEffect(Unit) {
        runCatching { focoTabla.requestFocus() }
    }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                // Flechas mueven el foco; Enter edita (si no está subida); Supr pide eliminar.
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Returning true consumes the key. Returning false lets it reach other
                    // handlers.
                    when (event.key) {
                        Key.DirectionDown -> {
                            // With three rows, foco -1 moves to 0, and foco 2 moves to 3, clamped
                            // back to 2, so Down stops on the last row. coerceIn needs lastIndex
                            // to be at least 0, which holds because the table is only shown for a
                            // non-empty list.
                            focoUuid = ventas[(foco + 1).coerceIn(0, ventas.lastIndex)].uuidSync
                            true
                        }

                        Key.DirectionUp -> {
                            // With nothing highlighted, Up jumps to the first row. Otherwise it
                            // moves one row up, clamped at 0, so Up on row 0 stays there.
                            focoUuid = ventas[if (foco < 0) 0 else (foco - 1).coerceAtLeast(0)].uuidSync
                            true
                        }

                        // With no highlighted row, getOrNull gives null and the key passes on. On
                        // an uploaded sale Enter calls nothing but still returns true, so the key
                        // is consumed.
                        Key.Enter, Key.NumPadEnter ->
                            ventas.getOrNull(foco)?.let {
                                if (!it.yaSubida) acciones.onEditar(it)
                                true
                            } ?: false

                        // Delete asks to remove the highlighted sale whether or not it was
                        // uploaded. The dialog then picks the wording.
                        Key.Delete ->
                            ventas.getOrNull(foco)?.let {
                                acciones.onPedirEliminar(it)
                                true
                            } ?: false

                        else ->
                            false
                    }
                }.focusRequester(focoTabla)
                .focusable(),
    ) {
        // Header cells use the same widths, weights and horizontal spaceLarge padding as
        // FilaLocal, so the labels sit over their columns.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .background(AppTheme.colorScheme.surfaceContainerLow)
                    .padding(horizontal = Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val colorTrack = AppTheme.colorScheme.onSurfaceVariant

            val estiloTrack =
                AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)

            AppText("FECHA", Modifier.width(ANCHO_FECHA), color = colorTrack, style = estiloTrack)
            AppText("CLIENTE", Modifier.weight(2.5f), color = colorTrack, style = estiloTrack)
            AppText("ESTADO", Modifier.weight(1f), color = colorTrack, style = estiloTrack)
            AppText(
                "TOTAL",
                Modifier.weight(1f),
                color = colorTrack,
                style = estiloTrack,
                textAlign = TextAlign.End,
            )
            Spacer(Modifier.width(ANCHO_ACCIONES))
        }

        AppDivider()

        // Shares listState with the scroll effect above, so moving the highlight scrolls this
        // list.
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            // Items are keyed by idLocal, so ids must be unique within ventas. Each row gets the
            // same ocupado flag, which disables every row's buttons during a removal. A click
            // highlights the row and takes focus back to the table, so the keys keep working
            // afterwards.
            itemsIndexed(
                items = ventas,
                key = { _, venta -> venta.idLocal },
            ) { index, venta ->
                FilaLocal(
                    venta = venta,
                    enfocada = index == foco,
                    ocupado = state.eliminando,
                    onEditar = { acciones.onEditar(venta) },
                    onEliminar = { acciones.onPedirEliminar(venta) },
                    onClick = {
                        focoUuid = venta.uuidSync
                        runCatching { focoTabla.requestFocus() }
                    },
                )
            }
        }
    }
}

/**
 * One table row made of date and time, client with an optional reference, the upload chip, the
 * total and the action buttons. It draws a border when enfocada and only reports events through
 * its callbacks.
 */
@Composable
private fun FilaLocal(
    venta: VentaLocalUi,
    enfocada: Boolean,
    ocupado: Boolean,
    onEditar: () -> Unit,
    onEliminar: () -> Unit,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Shared by appHover and clickable so that both react to the same interactions. indication =
    // null below turns off clickable's default indication.
    val interaction = remember { MutableInteractionSource() }

    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .then(
                    if (enfocada) {
                        // Only the highlighted row gets the primary-coloured border. The else
                        // branch passes Modifier unchanged, so the chain continues as before.
                        Modifier.border(
                            width = Dimens.focusBorderWidth,
                            color = cs.primary,
                        )
                    } else {
                        Modifier
                    },
                ).appHover(interactionSource = interaction)
                // La fila no toma el foco: lo conserva la tabla para la navegación con teclado.
                .focusProperties { canFocus = false }
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick,
                ).padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.width(ANCHO_FECHA).padding(end = Dimens.spaceMedium), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            // The tnum font feature asks for tabular figures, so dates and times of the same
            // length line up from row to row.
            val tnum = ty.labelSmall.merge(TextStyle(fontFeatureSettings = "tnum"))
            AppText(text = venta.fecha, color = cs.onSurface, style = tnum, maxLines = 1)
            AppText(text = venta.hora, color = cs.onSurfaceVariant, style = tnum, maxLines = 1)
        }

        Column(Modifier.weight(2.5f).padding(end = Dimens.spaceSmall), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            AppText(
                text = venta.cliente,
                color = cs.onSurface,
                style = ty.bodySmall,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            // The second line is composed only when the sale has a referencia.
            venta.referencia?.let {
                AppText(
                    text = it,
                    color = cs.onSurfaceVariant,
                    style = ty.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            ChipSubida(venta.yaSubida)
        }

        // Shows the text enQ returns for totalCentavos, with tabular figures and end alignment so
        // it lines up under the TOTAL header.
        AppText(
            text = enQ(venta.totalCentavos),
            color = cs.primary,
            style = ty.labelLarge.merge(TextStyle(fontFeatureSettings = "tnum")),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.End,
            maxLines = 1,
            modifier = Modifier.weight(1f),
        )

        Row(
            modifier = Modifier.width(ANCHO_ACCIONES),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Editing is offered only for sales not yet uploaded, the same rule the Enter key
            // follows. Eliminar is shown for every sale.
            if (!venta.yaSubida) {
                // Both buttons are disabled while ocupado is true, so no second action can start
                // during a removal.
                AppOutlinedButton(onClick = onEditar, enabled = !ocupado) {
                    AppText("Editar")
                }
            }

            AppOutlinedButton(onClick = onEliminar, enabled = !ocupado) {
                AppText("Eliminar")
            }
        }
    }

    // The divider is drawn after each row inside the lazy item, so every row, including the last,
    // is followed by one.
    AppDivider()
}

/**
 * Status badge. Uploaded sales get secondary container colours with AppIcons.cloud. Sales not yet
 * uploaded get error container colours with AppIcons.cloudOff.
 */
@Composable
private fun ChipSubida(yaSubida: Boolean) {
    val cs = AppTheme.colorScheme

    val fondo = if (yaSubida) cs.secondaryContainer else cs.errorContainer

    val texto = if (yaSubida) cs.onSecondaryContainer else cs.onErrorContainer
    Row(
        modifier =
            Modifier
                .clip(AppTheme.shapes.small)
                .background(fondo)
                .padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, since the text beside the icon states the same status.
        AppIcon(
            imageVector = if (yaSubida) AppIcons.cloud else AppIcons.cloudOff,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = texto,
        )

        AppText(
            text = if (yaSubida) "Ya subida" else "Sin subir",
            color = texto,
            style = AppTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/**
 * Confirmation for removing a local sale. The message and the confirm label depend on yaSubida.
 * While eliminando is true, neither back, an outside click nor the buttons can close it or trigger
 * it again.
 */
@Composable
private fun EliminarLocalDialog(
    venta: VentaLocalUi,
    eliminando: Boolean,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    // The two texts differ because removing an uploaded sale only drops this device's copy, while
    // removing an unsent one loses it.
    val mensaje =
        if (venta.yaSubida) {
            "Esta venta ya está en el servidor. Se quitará solo la copia de este dispositivo; " +
                "no se pierde nada y dejará de aparecer en el aviso de apertura."
        } else {
            "Esta venta NO se ha subido al servidor. Si la quitas se pierde para siempre. " +
                "¿Seguro que quieres eliminarla?"
        }

    // The dismiss request also checks eliminando, in addition to the two flags, so no dismiss path
    // calls onCancelar during a removal.
    AppDialog(
        onDismissRequest = { if (!eliminando) onCancelar() },
        dismissOnBackPress = !eliminando,
        dismissOnClickOutside = !eliminando,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(
                text = "Quitar venta local",
                style = AppTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )

            AppText(
                text = mensaje,
                color = AppTheme.colorScheme.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            ) {
                AppTextButton(onClick = onCancelar, enabled = !eliminando) {
                    AppText("Cancelar")
                }

                // Destructive styling in both cases. The label is Quitar for uploaded sales and
                // Eliminar for unsent ones.
                AppButton(onClick = onConfirmar, enabled = !eliminando, destructive = true) {
                    AppText(if (venta.yaSubida) "Quitar" else "Eliminar")
                }
            }
        }
    }
}

/**
 * Fixed state for the previews. Its three rows cover both chip states and a referencia that is
 * present and absent. idLocal and uuidSync are distinct per row, as the list keys and focus
 * tracking need. Totals are in centavos, so 12_550 is 125.50.
 */
internal fun localesEjemplo(): VentasLocalesUiState =
    VentasLocalesUiState(
        cargando = false,
        ventas =
            listOf(
                VentaLocalUi(
                    idLocal = 1, uuidSync = "u1", cliente = "Consumidor Final", referencia = null,
                    fecha = "07/11", hora = "09:12", totalCentavos = 12_550, yaSubida = false,
                ),
                VentaLocalUi(
                    idLocal = 2, uuidSync = "u2", cliente = "Distribuidora El Centenario", referencia = "Mesa 4",
                    fecha = "07/11", hora = "10:40", totalCentavos = 235_000, yaSubida = false,
                ),
                VentaLocalUi(
                    idLocal = 3, uuidSync = "u3", cliente = "Panadería San José", referencia = null,
                    fecha = "06/11", hora = "17:05", totalCentavos = 54_000, yaSubida = true,
                ),
            ),
    )

/**
 * The previews pass VentasLocalesAcciones() with no arguments, so they rely on its default
 * callbacks.
 */
@Preview(name = "Ventas locales", widthDp = 1100, heightDp = 480)
@Composable
private fun VentasLocalesPreview() {
    TiendaAppSaaSTheme {
        VentasLocalesContent(
            state = localesEjemplo(),
            acciones = VentasLocalesAcciones(),
        )
    }
}

@Preview(name = "Ventas locales oscuro", widthDp = 1100, heightDp = 480)
@Composable
private fun VentasLocalesOscuroPreview() {
    // Same state rendered with ThemeMode.DARK, to check the colour scheme roles used by the chip
    // and the border.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        VentasLocalesContent(
            state = localesEjemplo(),
            acciones = VentasLocalesAcciones(),
        )
    }
}

/**
 * Sets only cargando and an empty ventas, leaving the other state fields at their defaults.
 */
@Preview(name = "Ventas locales vacío", widthDp = 1100, heightDp = 400)
@Composable
private fun VentasLocalesVacioPreview() {
    TiendaAppSaaSTheme {
        VentasLocalesContent(
            state = VentasLocalesUiState(cargando = false, ventas = emptyList()),
            acciones = VentasLocalesAcciones(),
        )
    }
}
