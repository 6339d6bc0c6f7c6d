/*
 * Renders the product detail screen: a header bar with breadcrumb, title and action icons, and a
 * body laid out in two or three columns depending on the width available. It also renders the
 * modal dialogs that edit the product. ProductoDetalleContent reads everything from
 * ProductoUiState, NivelInventario and PermisosDetalleProducto, and user actions leave through
 * ProductoDetalleCallbacks. Local state here is limited to things like an open menu or a revealed
 * cost. The body flows from productoDetalleContent to FichaProducto and Centro for product data,
 * and to TerceraColumna for the panel chosen by vistaTerceraColumna. Dialogs are driven by
 * state.dialogoProducto and share DialogoRapido, which locks dismissal and buttons while
 * state.guardandoDialogo is set. Properties, photos and cost history carry the id of the product
 * they belong to and are drawn only when that id matches the product on screen.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.StickyNote2
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRedContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.imagen.soltarImagen
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.ui.contextoBonificacion
import com.gartadex.TiendaAppSaaS.feature.compra.ui.esTotalReferencial
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.compra.ui.unidadBaseLabel
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.HistorialCostoProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ValorPropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAccionesPortapapeles
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.limpiarNumeroPegado
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppDashedDivider

/**
 * Root of the detail screen. data is null until the detail loads: the header still renders with
 * the selected row's name, the body shows a shimmer or an error view, and every product dialog
 * below is skipped. The outer Column takes keyboard focus so Escape and F5 work without a prior
 * click.
 */
@Composable
fun ProductoDetalleContent(
    state: ProductoUiState,
    nivel: NivelInventario,
    permisos: PermisosDetalleProducto,
    callbacks: ProductoDetalleCallbacks,
    modifier: Modifier = Modifier,
    rendimiento: @Composable (Modifier) -> Unit = {},
) {
    // detalleActual may be null while loading or after a failed first load; each consumer below
    // handles the null case itself.
    val data = state.detalleActual
    val cs = AppTheme.colorScheme
    // Foco para recibir eventos de teclado (ESC vuelve, F5 recarga).
    val focusRequester = remember { FocusRequester() }
    // requestFocus throws when the requester is not yet attached to a focusable node; runCatching
    // keeps that from crashing the effect. Keyed on Unit, so it runs once per entry into
    // composition, not on every reload.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    // Audit dialog visibility is local UI state, not part of ProductoUiState, so it resets to
    // closed whenever this composable leaves composition.
    var mostrarAuditoria by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(cs.background)
            .onPreviewKeyEvent { e ->
                when (e.key) {
                    // Escape leaves the performance panel through the screen-level onVolver. From
                    // any other panel it goes through presentaciones.onVolver, the same callback
                    // handed to the photo panel and the presentation form panel.
                    Key.Escape -> {
                        if (e.type == KeyEventType.KeyDown) {
                            if (state.panelDetalle == ProductoDetallePanel.RENDIMIENTO) {
                                callbacks.onVolver()
                            } else {
                                callbacks.presentaciones.onVolver()
                            }
                        }
                        // Both key-down and key-up of Escape are consumed, so neither phase
                        // reaches parent handlers, even though only key-down triggers the action.
                        true
                    }
                    Key.F5 -> {
                        // F5 reloads on key-down only. Returning true for both phases keeps the
                        // key from propagating, while every other key returns false and continues
                        // to children such as text fields.
                        if (e.type == KeyEventType.KeyDown) callbacks.onRecargar()
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focusRequester)
            .focusable(),
    ) {
        // ── Hero ───────────────────────────────────────────────────────────
        BarraDetalle(state, data, permisos, callbacks) { mostrarAuditoria = true }

        // ── Contenido ──────────────────────────────────────────────────────
        BoxWithConstraints(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceMedium,
                    end = Dimens.spaceLarge,
                    bottom = Dimens.spaceLarge,
                ),
        ) { productoDetalleContent(data, state, callbacks, nivel, permisos, rendimiento) }
    }

    // ── Diálogo de auditoría ───────────────────────────────────────────────
    if (mostrarAuditoria && data != null) {
        // Needs loaded data because the dialog reads creation and modification fields from
        // data.producto; its close lambda clears the local flag.
        AuditoriaDialog(data.producto) { mostrarAuditoria = false }
    }
    // ── Vista previa de la foto pendiente ──────────────────────────────────
    state.fotoPendiente?.let {
        // Shown whenever state.fotoPendiente is set, independent of whether the detail has loaded,
        // and handed the photo callbacks for its actions.
        FotoVistaPreviaDialog(it, state, callbacks.fotos)
    }
    // Product dialogs need the loaded product for its name and current values; while data is null
    // a set dialogoProducto draws nothing.
    if (data != null) {
        // At most one product dialog is open at a time because dialogoProducto holds a single
        // value; null means no dialog.
        when (state.dialogoProducto) {
            DialogoProducto.NOTA_INTERNA -> NotaInternaDialog(data.producto, state, callbacks)
            DialogoProducto.BLOQUEO_VENTA -> BloqueoVentaDialog(data.producto, state, callbacks)
            DialogoProducto.COSTO_REFERENCIA -> CostoReferenciaDialog(data.producto, state, callbacks)
            DialogoProducto.EXISTENCIA -> ExistenciaDialog(data.producto, state, permisos.verCostos, callbacks)
            // Soft removal passes false to onEliminar, while the permanent delete below passes
            // true. The trailing empty lambda is the extra content slot, so this dialog shows only
            // the title, the name, the explanation and the buttons.
            DialogoProducto.DAR_DE_BAJA -> DialogoRapido(
                titulo = "Dar de baja producto",
                producto = data.producto.nombre,
                explicacion = "El producto quedará inactivo. Podrás reactivarlo más adelante.",
                confirmar = "Dar de baja",
                destructivo = true,
                state = state,
                callbacks = callbacks,
                onConfirmar = { callbacks.onEliminar(false) },
            ) {}
            // Same layout as the soft removal, but onEliminar(true) requests the permanent delete;
            // the explanation tells the user it only succeeds for a product without inventory or
            // history.
            DialogoProducto.ELIMINAR_FISICO -> DialogoRapido(
                titulo = "Eliminar permanentemente",
                producto = data.producto.nombre,
                explicacion = "Esta acción borra el producto de forma definitiva y no se puede " +
                    "deshacer. Solo es posible si no tiene inventario ni historial (ventas, " +
                    "compras, presentaciones, etc.).",
                confirmar = "Eliminar",
                destructivo = true,
                state = state,
                callbacks = callbacks,
                onConfirmar = { callbacks.onEliminar(true) },
            ) {}
            // The three presentation actions share one branch. They look up their target by
            // presentacionAccionId, not by presentacionId (the presentation selected in the third
            // column), and all confirm through onConfirmarAccionPresentacion, which takes no
            // argument.
            DialogoProducto.DESACTIVAR_PRESENTACION,
            DialogoProducto.REACTIVAR_PRESENTACION,
            DialogoProducto.ELIMINAR_PRESENTACION,
            -> {
                val pres = data.presentaciones.firstOrNull { it.id == state.presentacionAccionId }
                // If no presentation matches, or presentaciones is null, the dialog still opens
                // and its name line is an empty string.
                val nombre = pres?.nombrePresentacion.orEmpty()
                // The nested if/else only picks texts and the destructive flag; reactivating is
                // the one non-destructive action of the three.
                if (state.dialogoProducto == DialogoProducto.DESACTIVAR_PRESENTACION) {
                    DialogoRapido(
                        titulo = "Desactivar presentación",
                        producto = nombre,
                        explicacion = "Dejará de mostrarse en ventas e inventario. Podrás reactivarla más adelante.",
                        confirmar = "Desactivar",
                        destructivo = true,
                        state = state,
                        callbacks = callbacks,
                        onConfirmar = callbacks.onConfirmarAccionPresentacion,
                    ) {}
                } else if (state.dialogoProducto == DialogoProducto.REACTIVAR_PRESENTACION) {
                    DialogoRapido(
                        titulo = "Reactivar presentación",
                        producto = nombre,
                        explicacion = "Volverá a mostrarse en las pantallas de venta.",
                        confirmar = "Reactivar",
                        destructivo = false,
                        state = state,
                        callbacks = callbacks,
                        onConfirmar = callbacks.onConfirmarAccionPresentacion,
                    ) {}
                } else {
                    DialogoRapido(
                        titulo = "Eliminar presentación",
                        producto = nombre,
                        explicacion = "Esta acción es irreversible y no podrá deshacerse.",
                        confirmar = "Eliminar",
                        destructivo = true,
                        state = state,
                        callbacks = callbacks,
                        onConfirmar = callbacks.onConfirmarAccionPresentacion,
                    ) {}
                }
            }
            // No dialog requested: nothing is drawn.
            null -> Unit
        }
    }
}

/**
 * Maximum length of the optional block reason; bloqueoVentaDialogContent truncates input to it and
 * shows it in the character counter.
 */
private const val MAX_MOTIVO_BLOQUEO = 150

/** Límite del campo libre "Observación": 255 caracteres. */
private const val MAX_OBSERVACION_EXISTENCIA = 255

/**
 * Maximum length that notaInternaDialogOnValueChange applies to the internal note.
 */
private const val MAX_NOTA = 500

/**
 * Header of the screen: breadcrumb, title and action icons in one row, then a fixed 2dp strip for
 * the reload progress bar. Actions that change the product appear only once data has loaded.
 * onAuditoria comes from the caller because the audit dialog flag lives in ProductoDetalleContent.
 */
@Composable
private fun BarraDetalle(
    state: ProductoUiState,
    data: ProductoDetailCompleteFull?,
    permisos: PermisosDetalleProducto,
    callbacks: ProductoDetalleCallbacks,
    onAuditoria: () -> Unit,
) {
    val cs = AppTheme.colorScheme

    // ── Fila superior: migas + acciones ───────────────────────────────────────
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start  = Dimens.spaceExtraLarge,
                top    = Dimens.spaceMedium,
                end    = Dimens.spaceLarge,
                bottom = Dimens.spaceSmall,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        // Migas de navegación
        MigaProductos(callbacks.migaVolver, callbacks.onVolver)

        // Título: nombre del detalle o, si aún no cargó, el de la fila seleccionada
        AppText(
            text       = data?.producto?.nombre ?: state.filaSeleccionada?.nombre ?: "",
            modifier   = Modifier.weight(1f),
            color      = cs.onSurface,
            fontWeight = FontWeight.ExtraBold,
            overflow   = TextOverflow.Ellipsis,
            maxLines   = 1,
            style      = AppTheme.typography.headlineSmall,
        )

        // ── Indicador en vivo ─────────────────────────────────────────────────
        if (state.enVivo) {
            // Shown only while state.enVivo is true; the icon has no content description and the
            // tooltip carries its meaning.
            AppTooltip(text = "Los cambios de este producto se actualizan solos") {
                Icon(
                    imageVector        = AppIcons.sync,
                    contentDescription = null,
                    tint               = cs.primary,
                )
            }
        }

        // Editing needs both the permission and loaded data, since the action targets the loaded
        // product.
        if (permisos.editarProducto && data != null) {
            AppTooltip(text = "Editar producto") {
                IconButton(onClick = callbacks.onEditarProducto) {
                    Icon(
                        imageVector        = AppIcons.edit,
                        contentDescription = null,
                        tint               = cs.primary,
                    )
                }
            }
        }

        if (permisos.editarProducto && data != null) {
            // The lock button opens the same BLOQUEO_VENTA dialog in both states;
            // BloqueoVentaDialog decides between block and unblock from ventaBloqueada, and the
            // icon and tooltip here show the opposite of the current state.
            val bloqueada = data.producto.ventaBloqueada
            AppTooltip(text = if (bloqueada) "Desbloquear venta" else "Bloquear venta") {
                IconButton(onClick = { callbacks.onAbrirDialogo(DialogoProducto.BLOQUEO_VENTA) }) {
                    Icon(
                        imageVector        = if (bloqueada) AppIcons.lockOpen else AppIcons.lock,
                        contentDescription = null,
                        tint               = cs.onSurfaceVariant,
                    )
                }
            }
        }

        // ── Menú de anular ────────────────────────────────────────────────────
        if (data != null && (
                (permisos.darDeBaja && data.producto.estado) ||
                permisos.eliminarFisico)) {
            // The menu flag is remembered inside the conditional block. It is therefore forgotten
            // when the delete button disappears, for example after the product is deactivated and
            // the user lacks eliminarFisico.
            var menuAnularAbierto by remember { mutableStateOf(false) }
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip(text = "Eliminar") {
                    IconButton(onClick = { menuAnularAbierto = true }) {
                        Icon(
                            imageVector        = AppIcons.delete,
                            contentDescription = null,
                            tint               = cs.error,
                        )
                    }
                }
                // Options mirror the outer condition: "Dar de baja" only for an active product
                // (estado true) with darDeBaja, and permanent delete only with eliminarFisico.
                // listOfNotNull drops the absent one, so the menu holds one or two entries. The
                // onClick lambdas are remembered per callbacks instance.
                AppDropdownMenu(
                    expanded         = menuAnularAbierto,
                    onDismiss = remember { { menuAnularAbierto = false } },
                    options = listOfNotNull(
                        if (permisos.darDeBaja && data.producto.estado) AppMenuOption(
                            label   = "Dar de baja",
                            icon    = AppIcons.block,
                            onClick = remember(callbacks) {
                                { callbacks.onAbrirDialogo(DialogoProducto.DAR_DE_BAJA) }
                            },
                        ) else null,
                        if (permisos.eliminarFisico) AppMenuOption(
                            label        = "Eliminar permanentemente",
                            icon         = AppIcons.deleteForever,
                            onClick      = remember(callbacks) {
                                { callbacks.onAbrirDialogo(DialogoProducto.ELIMINAR_FISICO) }
                            },
                        ) else null,
                    )
                )
            }
        }

        // Audit stays visible but disabled until data loads, because its dialog reads from the
        // loaded product.
        AppTooltip(text = "Auditoría") {
            IconButton(onClick = onAuditoria, enabled = data != null) {
                Icon(
                    imageVector        = AppIcons.history,
                    contentDescription = null,
                    tint               = cs.onSurfaceVariant,
                )
            }
        }

        AppTooltip(text = "Recargar (F5)") {
            // Disabled while the detail is loading, so clicks are ignored during a load in
            // progress.
            IconButton(onClick = callbacks.onRecargar, enabled = !state.isDetalleLoading) {
                Icon(
                    imageVector        = AppIcons.refresh,
                    contentDescription = null,
                    tint               = cs.onSurfaceVariant,
                )
            }
        }
    }

    // ── Progress en la parte inferior ────────────────────────────────────────
    Box(modifier = Modifier
        .fillMaxWidth()
        .height(2.dp)) {
        // The strip's height is fixed, so the header does not shift when the bar appears. The bar
        // shows only when data is already loaded, i.e. for a reload; the first load has no data
        // and is covered by the body shimmer instead.
        if (data != null && state.isDetalleLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }

}

/**
 * Middle column: a vertically scrolling stack of sections for the loaded product. conFicha is true
 * only when the layout is too narrow for three columns; the photo sheet is then drawn here instead
 * of in its own column. Sections are gated by permisos or nivel. Edit actions are passed as
 * nullable lambdas, so a child draws a pencil only when it receives one.
 */
@Composable
private fun Centro(
    data: ProductoDetailCompleteFull,
    state: ProductoUiState,
    nivel: NivelInventario,
    permisos: PermisosDetalleProducto,
    callbacks: ProductoDetalleCallbacks,
    conFicha: Boolean,
    modifier: Modifier,
) {
    val p = data.producto
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // Error with data present: the previous detail stays visible and the error shows as a
        // section with retry, unlike the full error view used when data is null.
        state.detalleError?.let {
            ErrorSeccionView(it, callbacks.onRecargar, state.isDetalleLoading)
        }

        // Ficha del producto; la gestión de fotos solo se ofrece con permiso.
        if (conFicha) {
            // fotos is null without editarFotos, which turns off the drop target and the photo
            // actions inside the sheet.
            FichaProducto(
                data = data,
                state = state,
                compacta = false,
                fotos = callbacks.fotos.takeIf { permisos.editarFotos },
            )
        }

        // Aviso de venta bloqueada
        if (p.ventaBloqueada) {
            // The card's unlock button opens the same block dialog as the header lock icon; the
            // card appears only while the sale is blocked.
            VentaBloqueadaCard(
                motivo = p.ventaBloqueadaMotivo,
                puedeEditar = permisos.editarProducto,
                onDesbloquear = {
                    callbacks.onAbrirDialogo(DialogoProducto.BLOQUEO_VENTA)
                },
            )
        }

        // The nested BoxWithConstraints measures this column, not the whole screen, so
        // CentroContenido picks a row or a stacked layout from the middle column's own width.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            CentroContenido(p, this)
        }

        // Nota interna: tarjeta si hay texto; si no, botón para agregarla cuando se puede editar.
        val nota = p.notaInterna?.takeIf { it.isNotBlank() }
        // Shared by the note card's pencil and the add button; both open the NOTA_INTERNA dialog.
        val editarNota = { callbacks.onAbrirDialogo(DialogoProducto.NOTA_INTERNA) }
        // Blank or null notes count as no note; without edit permission nothing is drawn in that
        // case.
        if (nota != null) {
            NotaInternaCard(
                nota = nota,
                onEditar = if (permisos.editarProducto) editarNota else null,
            )
        } else if (permisos.editarProducto) {
            AgregarNotaInternaBoton(onClick = editarNota)
        }

        // The description is shown as-is whenever it is non-null, including an empty string.
        p.descripcion?.let {
            CampoLectura(valor = it, label = "Descripción", icono = AppIcons.description, modifier = Modifier.fillMaxWidth(), multiLinea = true)
        }

        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // The whole inventory block is hidden when the inventory level does not show stock.
            if (nivel.muestraExistencia) {
                val editarExistencia =
                    if (permisos.editarExistencia) {
                        { callbacks.onAbrirDialogo(DialogoProducto.EXISTENCIA) }
                    } else {
                        null
                    }
                Inventario(p = p, nivel = nivel, onEditarExistencia = editarExistencia)
            }
            // The reference cost needs verCostos to be seen and editarProducto to be edited;
            // verCostos alone shows it read-only with the reveal toggle.
            if (permisos.verCostos) {
                val editarCosto =
                    if (permisos.editarProducto) {
                        { callbacks.onAbrirDialogo(DialogoProducto.COSTO_REFERENCIA) }
                    } else {
                        null
                    }
                CostoReferencia(costo = p.precioCosto, onEditar = editarCosto)
            }
        }

        // costoReferencia is null without verCostos, so the presentation section receives no cost
        // to show or compare against.
        SeccionPresentaciones(
            state = state,
            costoReferencia = p.precioCosto.takeIf { permisos.verCostos },
            permisos = permisos,
            callbacks = callbacks.presentaciones,
        )

        // Cost history is gated by the same verCostos permission as the reference cost.
        if (permisos.verCostos) HistorialCostos(state, onReintentar = callbacks.onRecargar)
    }
}

// Elige qué se muestra en la tercera columna según el panel pedido, la presentación
// seleccionada y los permisos.
private fun vistaTerceraColumna(
    state: ProductoUiState,
    data: ProductoDetailCompleteFull?,
    permisos: PermisosDetalleProducto,
): VistaTerceraColumna {
    // The selected presentation must exist in the loaded list; a stale presentacionId, or data
    // still null, gives null here and falls through to performance or the empty view.
    val presentacion = data?.presentaciones?.firstOrNull { it.id == state.presentacionId }
    // Cases are checked top to bottom, so order is priority. Example: panel FOTOS without
    // editarFotos skips the first case; with a matching presentacionId it shows PRESENTACION,
    // otherwise RENDIMIENTO when verRendimiento, else VACIA. An explicit RENDIMIENTO panel
    // overrides a selected presentation. The function runs twice per frame with the same inputs
    // (container and content), so both calls agree.
    return when {
        state.panelDetalle == ProductoDetallePanel.FOTOS && data != null && permisos.editarFotos ->
            VistaTerceraColumna.FOTOS
        // A new-presentation panel also needs a form object; without one the request is ignored
        // and the later cases decide.
        state.panelDetalle == ProductoDetallePanel.NUEVA_PRESENTACION &&
            state.presentacionForm != null && data != null ->
            VistaTerceraColumna.NUEVA_PRESENTACION
        presentacion != null && data != null && state.panelDetalle != ProductoDetallePanel.RENDIMIENTO ->
            VistaTerceraColumna.PRESENTACION
        permisos.verRendimiento -> VistaTerceraColumna.RENDIMIENTO
        else -> VistaTerceraColumna.VACIA
    }
}

// Third column: shows the panel that matches the current view (photos, presentation form,
// selected presentation, performance or an empty placeholder).
@Composable
private fun TerceraColumna(
    state: ProductoUiState,
    data: ProductoDetailCompleteFull?,
    permisos: PermisosDetalleProducto,
    callbacks: ProductoDetalleCallbacks,
    rendimiento: @Composable (Modifier) -> Unit
) {
    val cs = AppTheme.colorScheme
    val form = state.presentacionForm
    // The non-null assertions below rely on vistaTerceraColumna: FOTOS and NUEVA_PRESENTACION are
    // returned only with data present, NUEVA_PRESENTACION only with a form, and PRESENTACION only
    // when a presentation with presentacionId exists, so first { } finds it. Loosening those
    // conditions without updating these branches would throw.
    when (vistaTerceraColumna(state, data, permisos)) {
        VistaTerceraColumna.FOTOS -> FotosPanel(data!!, state, callbacks.fotos, callbacks.presentaciones.onVolver)
        VistaTerceraColumna.NUEVA_PRESENTACION -> {
            val formulario = form!!
            val precioCosto = data!!.producto.precioCosto
            // The reference cost is withheld unless verCostos; closing goes through
            // presentaciones.onVolver, the same callback Escape uses outside the performance
            // panel.
            PresentacionFormPanel(
                null,
                formulario,
                state,
                permisos,
                if (permisos.verCostos) precioCosto else null,
                callbacks.presentaciones.onVolver,
                callbacks.presentaciones.edicion
            )
        }
        VistaTerceraColumna.PRESENTACION -> {
            val presentacion = data!!.presentaciones!!.first { it.id == state.presentacionId }
            val precioCosto = data.producto.precioCosto
            PanelPresentacion(
                p = presentacion,
                state = state,
                costoReferencia = if (permisos.verCostos) precioCosto else null,
                permisos = permisos,
                callbacks = callbacks.presentaciones
            )
        }
        VistaTerceraColumna.RENDIMIENTO -> Column(modifier = Modifier.fillMaxSize()) {
            // The title falls back to the list row's name because this view can be chosen while
            // data is still null.
            EncabezadoPanel("Rendimiento", data?.producto?.nombre ?: state.filaSeleccionada?.nombre ?: "", null, 0.dp)
            // The caller-supplied rendimiento content takes all remaining height below the header.
            rendimiento(Modifier.weight(1f).fillMaxWidth().padding(top = Dimens.spaceMedium))
        }
        // Placeholder when no other view applies, for example with no presentation selected and no
        // verRendimiento.
        VistaTerceraColumna.VACIA -> Column(
            modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppIcon(AppIcons.Inventory2, null, Modifier.size(40.dp), cs.onSurfaceVariant)
            Spacer(Modifier.height(Dimens.spaceMedium))
            AppText(
                "Elige una presentación para ver su información",
                color = cs.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Product sheet: photo card, classification, properties and tags. In compact mode the photo and
 * classification share a row; otherwise the photo is a full-width square followed by the
 * classification. fotos null means the photo card offers no drop target and no photo actions.
 */
@Composable
private fun ColumnScope.FichaProducto(
    data: ProductoDetailCompleteFull,
    state: ProductoUiState,
    compacta: Boolean,
    fotos: FotosCallbacks?,
) {
    val cs = AppTheme.colorScheme
    val p = data.producto

    // Anti-flasheo: las propiedades se guardan etiquetadas por producto
    // (`propiedadesProductoId`). Solo las pintamos si pertenecen al producto
    // mostrado AHORA; así, al saltar de A a B, las de A nunca se ven un frame
    // y el bloque se muestra únicamente cuando llegan las de B.
    val propiedadesVisibles =
        if (state.propiedadesProductoId == p.id) state.propiedades else emptyList()

    // Etiquetas del producto (campo etiquetas separado por comas).
    val tags = remember(p.etiquetas) {
        // Example: etiquetas " Bebida, ,Gaseosa " gives ["Bebida", "Gaseosa"], and null gives an
        // empty list, which hides the tags block. The list is recomputed only when the string
        // changes.
        p.etiquetas.orEmpty()
            .split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }

    // Wrapped in a lambda so each layout branch can pass its own size modifier to the same photo
    // card.
    val foto: @Composable (Modifier) -> Unit = { modifier ->
        fichaProductoContenido(
            cs = cs,
            fotos = fotos,
            state = state,
            p = p,
            data = data,
            modifier = modifier,
        )
    }

    // Bloque de clasificación del producto. En modo compacto vive a la
    // derecha de la foto.
    val datos: @Composable () -> Unit = {
        FichaProductoClasificacion(p)
    }

    if (compacta) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // The compact photo keeps a fixed size from Dimens, and the classification column
            // takes the remaining width.
            foto(Modifier.size(Dimens.productoFichaFotoCompacta))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                datos()
            }
        }
    } else {
        // aspectRatio(1f) makes the full-width photo square, so its height follows the column
        // width.
        foto(Modifier.fillMaxWidth().aspectRatio(1f))
        datos()
    }

    // Especificaciones / propiedades: solo las del producto visible.
    if (propiedadesVisibles.isNotEmpty()) {
        BloqueFicha(titulo = "Especificaciones") {
            FichaProductoPropiedades(
                propiedades = propiedadesVisibles,
            )
        }
    }

    // Etiquetas del producto, con su título.
    if (tags.isNotEmpty()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            TituloBloque(
                titulo = "Etiquetas",
            )
            Etiquetas(tags)
        }
    }
}

// Titled card that holds caller-supplied content.
@Composable
private fun BloqueFicha(
    titulo: String,
    content: @Composable ColumnScope.() -> Unit
) {
    // The title sits outside the rounded surface; only the content is clipped and filled.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        TituloBloque(titulo)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(AppTheme.colorScheme.surface)
                .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
            content = content
        )
    }
}

// Draws one labelled detail row with an icon, a label and a value.
@Composable
private fun FilaFicha(
    label: String,
    valor: String,
    icono: androidx.compose.ui.graphics.vector.ImageVector,
) {
    val cs = AppTheme.colorScheme

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),

        horizontalArrangement = Arrangement.spacedBy(
            Dimens.spaceMedium
        ),

        verticalAlignment = Alignment.CenterVertically,

        ) {

        /*
        * =====================================================
        * ICONO
        * =====================================================
        */

        Box(

            modifier = Modifier

                .size(32.dp)

                .clip(
                    AppTheme.shapes.large
                )

                .background(
                    cs.primary.copy(
                        alpha = 0.08f
                    )
                ),

            contentAlignment = Alignment.Center,
        ) {

            // The icon sits on an 8% primary tint inside a fixed 32dp box, so rows line up
            // whatever the icon's shape.
            AppIcon(

                imageVector = icono,

                contentDescription = null,

                modifier = Modifier.size(
                    Dimens.smallIconSize
                ),

                tint = cs.primary,
            )

        }

        /*
        * =====================================================
        * TEXTOS
        * =====================================================
        */

        Column(

            modifier = Modifier.weight(
                weight = 1f,
            ),

            verticalArrangement = Arrangement.Top,

            horizontalAlignment = Alignment.Start,
        ) {

            AppText(

                text = label,

                style = AppTheme.typography.labelSmall,

                color = cs.onSurfaceVariant,
            )


            // The value is capped at two lines with an ellipsis; longer values are cut off.
            AppText(

                text = valor,

                style = AppTheme.typography.bodyMedium,

                color = cs.onSurface,

                fontWeight = FontWeight.SemiBold,

                maxLines = 2,

                overflow = TextOverflow.Ellipsis,
            )

        }

    }
}

// Section title with optional trailing content placed in the same row.
@Composable
private fun TituloBloque(
    titulo: String,
    extra: (@Composable RowScope.() -> Unit)? = null
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
    ) {
        AppText(
            text = titulo,
            color = AppTheme.colorScheme.onSurface,
            style = AppTheme.typography.titleMedium
        )
        // extra runs inside the same Row, so it can use RowScope modifiers; nothing extra is drawn
        // when it is null.
        extra?.invoke(this)
    }
}

/* ============================== Detalles-Breadcrumb ============================== */

@Composable
fun MigaProductos(
    texto: String? = "Productos",
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val interaction = remember { MutableInteractionSource() }

    AppTooltip(text = "Volver (Esc)") {
        // indication = null removes the press ripple but keeps the row clickable. A null texto
        // draws an empty label, leaving only the tooltip target.
        Row(
            modifier = Modifier.clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                text = texto ?: "",
                color = cs.primary
            )
        }
    }
}

@Composable
private fun Etiquetas(tags: List<String>) {
    val cs = AppTheme.colorScheme
    // FlowRow moves tags onto a new line once they exceed the available width.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        tags.forEach { tag ->
            AppText(
                text = tag,
                color = cs.onSurfaceVariant
            )
        }
    }
}

// Inventory section: stock, display, minimum, replenishment and expiry fields.
@Composable
private fun Inventario(
    p: ProductoDetalleBasicoResponse,
    nivel: NivelInventario,
    onEditarExistencia: (() -> Unit)?
) {
    val cs = AppTheme.colorScheme
    // aMano switches the wording from "Inventario/Stock actual" to "Existencia" and changes the
    // no-control tag text.
    val aMano = nivel.permiteExistenciaAMano
    // Without stock control the value is an em dash. With control, a null stockActual is shown as
    // zero, so null becomes "0" after sinCeros.
    val existencia = if (p.controlaStock) (p.stockActual ?: Decimal.ZERO).sinCeros() else "\u2014"

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        TituloBloque(if (aMano) "Existencia" else "Inventario") {
            inventarioEtiqueta(p, aMano, cs)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            // A pencil appears only when onEditarExistencia is given, and it opens the existence
            // dialog.
            CampoLectura(
                existencia,
                if (aMano) "Existencia" else "Stock actual",
                AppIcons.warehouse,
                Modifier.weight(1f),
                alFinal = true,
                accion = onEditarExistencia?.let { { inventarioEditarExistencia(it) } }
            )
            // Advanced levels add the display-stock field, making the first row three fields wide.
            if (nivel.muestraModulosAvanzados) {
                CampoLectura(
                    p.stockExhibicion?.sinCeros() ?: "N/D",
                    "Exhibición",
                    AppIcons.store,
                    Modifier.weight(1f),
                    alFinal = true
                )
            }
            // Null minimum, display and reorder values all read "N/D".
            CampoLectura(
                p.stockMinimo?.sinCeros() ?: "N/D",
                "Mínimo",
                AppIcons.warning,
                Modifier.weight(1f),
                alFinal = true
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            CampoLectura(
                p.nivelReposicion?.sinCeros() ?: "N/D",
                "Reposición",
                AppIcons.shoppingCart,
                Modifier.weight(1f),
                alFinal = true
            )
            CampoLectura(
                if (p.requiereVencimiento) "Sí" else "No",
                "Vencimiento",
                AppIcons.dateRange,
                Modifier.weight(1f)
            )
            // Keeps the columns aligned with the three-field row above.
            if (nivel.muestraModulosAvanzados) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun CostoReferencia(costo: Decimal?, onEditar: (() -> Unit)?) {
    // CAMPO DE SOLO LECTURA CON DISEÑO CONSISTENTE + ÍCONO PARA LEER / LAPIZ PARA EDITAR
    var revelado by remember { mutableStateOf(false) }
    // revelado is local and starts false every time this composable enters composition, so the
    // cost is masked again after leaving the screen. The mask is the same six asterisks whether or
    // not a cost exists; revealed with a null cost shows "N/D".
    CampoLectura(
        icono = AppIcons.payments,
        label = "Precio costo referencia",
        valor = if (revelado) costo?.formatCurrencyWithSymbol() ?: "N/D" else "******",
        modifier = Modifier.fillMaxWidth(),
        alFinal = true,
        accion = {
            IconButton(onClick = { revelado = !revelado }) {
                Icon(
                    if (revelado) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff,
                    if (revelado) "Ocultar precio" else "Mostrar precio",
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            // The edit pencil appears only when onEditar is non-null.
            onEditar?.let {
                LapizCampo(
                    descripcion = "Editar precio costo referencia",
                    onClick = it
                )
            }
        }
    )
}

@Composable
private fun LapizCampo(descripcion: String, onClick: () -> Unit) {
    // The tooltip and the icon's content description use the same text.
    AppTooltip(descripcion) {
        IconButton(onClick = onClick) {
            Icon(Icons.Outlined.Edit, descripcion, tint = MaterialTheme.colorScheme.primary)
        }
    }
}

// Purchase-cost history section of the product detail screen, with its title,
// loading, error, empty and list states.
@Composable
private fun HistorialCostos(state: ProductoUiState, onReintentar: () -> Unit) {

    val cs = AppTheme.colorScheme
    // Only show the history when it belongs to the currently selected product.
    val historial = if (state.historialProductoId == state.selectedId) state.historialCostos else emptyList()

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        TituloBloque("Historial de costos") {
            if (state.isHistorialLoading) {
                AppCircularProgressIndicator(modifier = Modifier.size(14.dp), color = cs.primary)
            }
        }
        // Branch order matters. An error is shown only when there is nothing to list, so a failed
        // refresh keeps the previous entries, and the centered spinner likewise only replaces an
        // empty list, while the title spinner signals loading over existing entries. Example:
        // history tagged for a previous product becomes an empty list, showing the spinner if
        // loading, the error if it failed, otherwise "Sin registros de compra".
        if (state.historialError != null && historial.isEmpty()) {
            ErrorSeccionView(
                mensaje = state.historialError,
                onReintentar = onReintentar,
                isLoading = state.isHistorialLoading,
            )
        } else if (state.isHistorialLoading && historial.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceMedium),
                contentAlignment = Alignment.Center
            ) {
                AppCircularProgressIndicator(modifier = Modifier.size(20.dp))
            }
        } else if (historial.isEmpty()) {
            AppText(
                text = "Sin registros de compra",
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
                modifier = Modifier.padding(vertical = 4.dp),
            )
        } else {
            // Entries are drawn in the order they arrive in the state.
            historial.forEach { HistorialCostoCard(it) }
        }
    }
}

@Composable
fun HistorialCostoCard(item: HistorialCostoProductoResponse) {

    val cs = AppTheme.colorScheme

    AppCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusSmall),
        containerColor = cs.surface,
        border = BorderStroke(0.5.dp, cs.outlineVariant),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // A null or blank provider both read "Sin proveedor".
                AppText(
                    text = item.nombreProveedor?.ifBlank { "Sin proveedor" } ?: "Sin proveedor",
                    style = AppTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
                )
                AppText(
                    text = fechaSoloDia(item.fechaDocumento),
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.labelSmall
                )
            }
            Spacer(Modifier.width(Dimens.spaceSmall))
            Column(horizontalAlignment = Alignment.End) {
                // Example: cantidad 3 and presentation "Fardo" give "3 × Fardo"; a null
                // presentation name leaves "3 × ".
                AppText(
                    text = "${item.linea.cantidad.sinCeros()} × ${item.linea.nombrePresentacion.orEmpty()}",
                    style = AppTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                )
                AppText(
                    text = item.linea.costoUnitario.formatCurrencyWithSymbol(),
                    color = cs.primary,
                    style = AppTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
                )
            }
        }
    }
}

// A read-only labelled field: an icon, a small label and a value,
// with an optional trailing action.
@Composable
private fun CampoLectura(
    valor: String,
    label: String,
    icono: ImageVector,
    modifier: Modifier = Modifier,
    alFinal: Boolean = false,
    multiLinea: Boolean = false,
    accion: (@Composable () -> Unit)? = null
) {
    val colors = AppTheme.colorScheme
    // multiLinea aligns the icon to the top and lifts the two-line cap on the value; alFinal
    // right-aligns the label and value, as used for the numeric fields.
    Row(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(colors.surface)
            .padding(Dimens.spaceMedium),
        verticalAlignment = if (multiLinea) Alignment.Top else Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        AppIcon(
            imageVector = icono, contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize), tint = colors.onSurfaceVariant
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (alFinal) Alignment.End else Alignment.Start,
        ) {
            AppText(
                text = label,
                color = colors.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.labelSmall
            )
            // merge keeps bodyMedium and overrides only the attributes that TNUM sets.
            AppText(
                text = valor,
                fontWeight = FontWeight.SemiBold,
                color = colors.onSurface,
                maxLines = if (multiLinea) Int.MAX_VALUE else 2,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyMedium.merge(TNUM)
            )
        }
        // The optional action goes after the text column, which has already taken the remaining
        // width through weight.
        accion?.invoke()
    }
}

@Composable
private fun VentaBloqueadaCard(
    motivo: String?,
    puedeEditar: Boolean,
    onDesbloquear: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.errorContainer)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppIcon(
            icon = AppIcons.lock,
            contentDescription = null,
            tint = cs.onErrorContainer,
            modifier = Modifier.size(22.dp),
        )
        Column(
            modifier = Modifier.weight(1f),
        ) {
            AppText(
                text = "Venta bloqueada",
                style = AppTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = cs.onErrorContainer,
            )
            // A null reason falls back to a generic message; an empty string is shown as empty.
            AppText(
                text = motivo ?: "No se puede agregar en el punto de venta.",
                style = AppTheme.typography.bodySmall,
                color = cs.onErrorContainer,
            )
        }
        // Without edit permission the card is only informational, with no unlock button.
        if (puedeEditar) {
            AppTextButton(onClick = onDesbloquear) {
                AppText(
                    text = "Desbloquear",
                    style = AppTheme.typography.labelLarge,
                    fontWeight = FontWeight.Medium,
                    color = cs.onErrorContainer,
                )
            }
        }
    }
}

@Composable
private fun NotaInternaCard(nota: String, onEditar: (() -> Unit)?) {
    val c = AppTheme.colorScheme
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(c.warningContainer),
    ) {
        // End padding grows from 18dp to 52dp when the edit icon is present, reserving space so
        // the text never runs under the icon in the top-end corner.
        AppText(
            text = nota,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 18.dp, top = Dimens.spaceLarge,
                    end = if (onEditar != null) 52.dp else 18.dp, bottom = Dimens.spaceLarge,
                ),
            color = c.onSurface,
            style = AppTheme.typography.bodyLarge,
        )
        if (onEditar != null) {
            AppTooltip("Editar nota interna") {
                // Aligned to the top end of the outer Box; desktopPointer and clickable make this
                // small box act as the edit button.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(Dimens.spaceSmall)
                        .clip(AppTheme.shapes.small)
                        .desktopPointer()
                        .clickable(onClick = onEditar),
                ) {
                    AppIcon(AppIcons.edit, "Editar", Modifier.size(Dimens.smallIconSize), c.onSurface)
                }
            }
        }
    }
}

@Composable
private fun AgregarNotaInternaBoton(onClick: () -> Unit) {
    // Borde punteado
    val c = AppTheme.colorScheme
    val borderColor = c.outlineVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .drawBehind {
                // The border is drawn behind the content in raw pixels (1px stroke, 8px dashes
                // with 6px gaps, 12px corners), so it looks thinner on denser screens. The clip
                // keeps the hover background inside the rounded shape.
                drawRoundRect(
                    color = borderColor,
                    cornerRadius = CornerRadius(12f),
                    style = Stroke(
                        width = 1f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f), 0f),
                    ),
                )
            }
            .appHover().desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(AppIcons.add, null, Modifier.size(Dimens.smallIconSize), c.onSurfaceVariant)
        AppText("Agregar nota interna", color = c.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
    }
}

/**
 * Filter for typed or pasted numbers: returns the accepted text, or null, in which case callers
 * keep the previous value.
 */
private fun decimalHasta(v: String, decimales: Int): String? {
    // Devuelve el texto si es un número con como mucho `decimales` cifras decimales
    fun valida(t: String): String? {
        // With decimales = 2 the pattern accepts "", "12", "12." and "12.34" but rejects "12.345"
        // and "-1"; with 0 only digits pass, so "12.5" fails. Regex.matches requires the whole
        // string to match.
        val patron = if (decimales > 0) Regex("\\d*(\\.\\d{0,$decimales})?") else Regex("\\d*")
        return t.takeIf { patron.matches(it) }
    }
    // The trimmed input is tried first; only if it fails is the text cleaned by
    // limpiarNumeroPegado and tried again, so already valid input is not altered beyond trimming.
    return valida(v.trim())
        ?: valida(limpiarNumeroPegado(v))
}

@Composable
private fun CostoReferenciaDialog(
    p: ProductoDetalleBasicoResponse,
    state: ProductoUiState,
    callbacks: ProductoDetalleCallbacks
) {
    // The initial text comes from precioCosto once. remember has no key, so later product updates
    // while the dialog is open do not overwrite what the user is typing.
    val texto = remember { mutableStateOf(p.precioCosto?.let { (it).sinCeros() } ?: "") }
    // Recomputed from the current text on every recomposition; it gates the confirm button and
    // Enter, and marks the field as an error.
    val valido = cantidadONull(texto.value) != null
    DialogoRapido(
        titulo = "Editar costo de referencia",
        producto = p.nombre,
        explicacion = "Costo actual: ${p.precioCosto?.let { formatCurrencyWithSymbol(it) } ?: "N/D"}",
        confirmar = "Guardar",
        destructivo = false,
        state = state,
        callbacks = callbacks,
        habilitado = valido,
        onConfirmar = { callbacks.onGuardarCosto(texto.value) }
    ) {
        // The callback receives the raw string, not a parsed number.
        OutlinedTextField(
            value = texto.value,
            onValueChange = { texto.value = it },
            label = { Text("Costo de referencia") },
            singleLine = true,
            isError = !valido,
            supportingText = { Text("Uso interno · puede ser distinto al costo del dashboard. Dejar vacío para quitarlo.") },
            leadingIcon = { Icon(Icons.Default.AttachMoney, null) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun ExistenciaDialog(
    p: ProductoDetalleBasicoResponse,
    state: ProductoUiState,
    verCostos: Boolean,
    callbacks: ProductoDetalleCallbacks
) {
    val existencia = remember { mutableStateOf(p.stockActual?.let { (it).sinCeros() } ?: "") }
    // The cost field starts empty when the user cannot see costs, and since the field is not shown
    // its blank value is what onGuardarExistencia receives.
    val costo = remember { mutableStateOf(if (verCostos) p.precioCosto?.let { (it).sinCeros() } ?: "" else "") }
    val nota = remember { mutableStateOf("") }
    val existenciaValida = cantidadONull(existencia.value) != null
    // Cost is optional, so blank passes and any other text must parse; the existence value has no
    // blank exception.
    val costoValido = costo.value.isBlank() || cantidadONull(costo.value) != null
    // The current existence text follows the same rules as Inventario: em dash without stock
    // control, zero for a null stock.
    DialogoRapido(
        titulo = "Actualizar existencia",
        producto = p.nombre,
        explicacion = "Existencia actual: ${if (p.controlaStock) (p.stockActual ?: Decimal.ZERO).sinCeros() else "—"}",
        confirmar = "Guardar",
        destructivo = false,
        state = state,
        callbacks = callbacks,
        habilitado = existenciaValida && costoValido,
        onConfirmar = {
            callbacks.onGuardarExistencia(existencia.value, costo.value, nota.value)
        }
    ) {
        // All three values go to onGuardarExistencia as strings; the note is free text with no
        // length limit in this dialog.
        OutlinedTextField(
            value = existencia.value,
            onValueChange = { existencia.value = it },
            label = { Text("Nueva existencia") },
            singleLine = true,
            isError = !existenciaValida,
            supportingText = {
                Text(if (existenciaValida) "Debe ser 0 o mayor." else "Escribe un número válido.")
            },
            leadingIcon = { Icon(Icons.Default.Inventory2, null) },
            modifier = Modifier.fillMaxWidth()
        )
        // The cost field is omitted without verCostos, so costo keeps its blank starting value.
        if (verCostos) {
            OutlinedTextField(
                value = costo.value,
                onValueChange = { costo.value = it },
                label = { Text("Costo de referencia") },
                singleLine = true,
                isError = !costoValido,
                supportingText = { Text("Opcional. Duplicado interno; puede diferir del costo del dashboard.") },
                leadingIcon = { Icon(Icons.Default.AttachMoney, null) },
                modifier = Modifier.fillMaxWidth()
            )
        }
        OutlinedTextField(
            value = nota.value,
            onValueChange = { nota.value = it },
            label = { Text("Motivo / nota") },
            minLines = 2,
            maxLines = 4,
            supportingText = { Text("Opcional. Va al historial del ajuste.") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun NotaInternaDialog(
    p: ProductoDetalleBasicoResponse,
    state: ProductoUiState,
    callbacks: ProductoDetalleCallbacks
) {
    // Starts from the current note or an empty string. No habilitado is passed, so saving is
    // always possible, including saving an empty note.
    val texto = remember { mutableStateOf(p.notaInterna ?: "") }
    DialogoRapido(
        titulo = "Editar nota interna",
        producto = p.nombre,
        explicacion = "Recordatorio interno del vendedor. No se muestra al cliente ni sale en el ticket.",
        confirmar = "Guardar",
        destructivo = false,
        state = state,
        callbacks = callbacks,
        onConfirmar = { callbacks.onGuardarNota(texto.value) }
    ) {
        OutlinedTextField(
            value = texto.value,
            onValueChange = { texto.value = it },
            label = { Text("Nota interna") },
            minLines = 2,
            maxLines = 4,
            supportingText = { Text("Vacío para quitar la nota.") },
            leadingIcon = { Icon(Icons.Default.StickyNote2, null) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun BloqueoVentaDialog(p: ProductoDetalleBasicoResponse, state: ProductoUiState, callbacks: ProductoDetalleCallbacks,) {
    // One dialog handles both directions, chosen from the product's current ventaBloqueada.
    val bloqueada = p.ventaBloqueada
    // The reason starts empty and is editable only when blocking, so unblocking confirms with an
    // empty string.
    val motivo = remember { mutableStateOf("") }

    // Blocking is styled destructive, unblocking is not. The confirm lambda is remembered per
    // callbacks and reads motivo.value at click time, so it sends the latest typed reason.
    DialogoRapido(
        titulo = if (bloqueada) "Desbloquear venta" else "Bloquear venta",
        producto = p.nombre,
        explicacion = if (bloqueada)
            "El producto vuelve a estar disponible en el punto de venta y se borra el motivo del bloqueo."
        else
            "El punto de venta mostrará el producto sellado y no dejará agregarlo. Sigue visible en el catálogo, el inventario y los reportes.",
        confirmar = if (bloqueada) "Desbloquear" else "Bloquear",
        destructivo = !bloqueada,
        state = state,
        callbacks = callbacks,
        onConfirmar = remember(callbacks) { { callbacks.onConfirmarBloqueo(motivo.value) } },
    ) {
        // this is the dialog's ColumnScope, passed so the helper can add children as column items.
        bloqueoVentaDialogContent(bloqueada, state, p, motivo, this)
    }
}

/**
 * Esqueleto de los diálogos rápidos del detalle: título, producto,
 * explicación y botones. No se puede cerrar mientras
 * [ProductoUiState.guardandoDialogo]. Cada diálogo aporta su [contenido]
 * propio y el texto del botón de confirmar.
 */
@Composable
private fun DialogoRapido(
    titulo: String,
    producto: String,
    explicacion: String,
    confirmar: String,
    destructivo: Boolean,
    state: ProductoUiState,
    callbacks: ProductoDetalleCallbacks,
    habilitado: Boolean = true,
    onConfirmar: () -> Unit,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme
    // guardando turns off back-press and outside-click dismissal; the dismiss request itself is
    // still wired to onCerrarDialogo.
    val guardando = state.guardandoDialogo
    AppDialog(
        onDismissRequest = callbacks.onCerrarDialogo,
        maxWidth = Dimens.dialogWidth,
        dismissOnBackPress = !guardando,
        dismissOnClickOutside = !guardando,
    ) {
        // The named guardando argument makes this call resolve to the private body overload below,
        // not recursively to this one.
        DialogoRapido(titulo = titulo, explicacion = explicacion, confirmar = confirmar, guardando = guardando, onConfirmar = onConfirmar, habilitado = habilitado, destructivo = destructivo, state = state, producto = producto, callbacks = callbacks, contenido = contenido)
    }
}

// Pide el foco una sola vez al entrar en composición; los fallos se ignoran.
@Composable
internal fun Modifier.autoFoco(): Modifier {
    // Used on the first field of a dialog so typing starts there without a click.
    val requester = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
    return focusRequester(requester)
}

@Composable
private fun AuditoriaDialog(p: ProductoDetalleBasicoResponse, onDismiss: () -> Unit) {
    val cs = AppTheme.colorScheme
    // Capped at 380dp wide; it closes only through onDismiss, which clears the local flag in
    // ProductoDetalleContent.
    AppDialog(onDismissRequest = onDismiss, maxWidth = 380.dp) {
        auditoriaDialogContent(p, cs, onDismiss)
    }
}

// Audit row: an icon, a title and a value, with an optional "por" line beneath.
@Composable
fun AuditoriaFila(
    icono: ImageVector,
    titulo: String,
    valor: String,
    porQuien: String?
) {
    val cs = AppTheme.colorScheme
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // Icono sobre fondo redondeado.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceVariant.copy(alpha = 0.5f)),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(icono, null, Modifier.size(18.dp), cs.primary)
        }

        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = titulo, color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelMedium
            )
            AppText(
                text = valor, color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.bodyMedium
            )
            // A null or blank author hides the "por" line.
            if (!porQuien.isNullOrBlank()) {
                AppText(
                    text = "por $porQuien",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * Renders the screen with sample state, the advanced inventory level and most permissions enabled
 * on a 1440×900 canvas.
 */
@Preview(name = "Detalle: tres columnas", widthDp = 1440, heightDp = 900)
@Composable
private fun ProductoDetallePreview() {
    TiendaAppSaaSTheme {
        ProductoDetalleContent(
            state = estadoDetalleEjemplo(),
            nivel = NivelInventario.AVANZADO,
            permisos = PermisosDetalleProducto(
                verCostos = true,
                verRendimiento = true,
                verHistorialPrecios = true,
                editarProducto = true,
                darDeBaja = true
            ),
            callbacks = ProductoDetalleCallbacks(),
        )
    }
}


private fun estadoDetalleEjemplo(): ProductoUiState {
        val data = productoDetalleEjemplo()
        // Properties are tagged with product id 1, the same as selectedId; FichaProducto shows
        // them only when that tag equals the displayed product's id.
        return ProductoUiState(
            selectedId = 1L,
            detalle = data,
            propiedadesProductoId = 1L,
            propiedades = listOf(
                ValorPropiedadProductoResponse(
                    id = 1L,
                    propiedadId = 1L,
                    valorTexto = "Original",
                    propiedadNombre = "Sabor"
                ),
                ValorPropiedadProductoResponse(
                    id = 2L,
                    propiedadId = 2L,
                    valorTexto = "600",
                    propiedadNombre = "Volumen",
                    unidadMedida = "ml"
                )
            ),
            detalleCompletoId = 1L
        )
}

private fun productoDetalleContentGetMostrarAuditoria(mostrarAuditoria: MutableState<Boolean>): Boolean = mostrarAuditoria.value

private fun productoDetalleContentSetMostrarAuditoria(mostrarAuditoria: MutableState<Boolean>, value: Boolean) { mostrarAuditoria.value = value }

private fun barraDetalleGetMenu(menu: MutableState<Boolean>): Boolean = menu.value

private fun barraDetalleSetMenu(menu: MutableState<Boolean>, value: Boolean) { menu.value = value }

@Composable
private fun ColumnScope.TerceraCard(state: ProductoUiState, data: ProductoDetailCompleteFull, permisos: PermisosDetalleProducto, callbacks: ProductoDetalleCallbacks, rendimiento: @Composable (Modifier) -> Unit): Unit = TerceraColumna(
    state = state,
    data = data,
    permisos = permisos,
    callbacks = callbacks,
    rendimiento = rendimiento,
)

private fun fichaProductoGetEnHover(enHover: State<Boolean>): Boolean = enHover.value

private fun fichaProductoGetArrastrando(arrastrando: MutableState<Boolean>): Boolean = arrastrando.value

private fun fichaProductoSetArrastrando(arrastrando: MutableState<Boolean>, value: Boolean) { arrastrando.value = value }

private fun costoReferenciaGetRevelado(revelado: MutableState<Boolean>): Boolean = revelado.value

private fun costoReferenciaSetRevelado(revelado: MutableState<Boolean>, value: Boolean) { revelado.value = value }

/** Filtra mientras se escribe: acepta solo digitos con a lo sumo un "." y hasta
 *  `decimales` digitos tras el, con no mas de 15 caracteres; si no, devuelve null. */
private fun decimalHastaValida(decimales: Int, v: String): String? {
    // Example with decimales = 2: "1.234" fails because the text after the dot has 3 digits; "12"
    // passes because substringAfter returns the "" default when there is no dot; "" passes every
    // check; any 16-character string fails the length check.
    val ok = v.all { it.isDigit() || it == '.' } &&
            v.count { it == '.' } <= 1 &&
            v.substringAfter('.', "").length <= decimales &&
            v.length <= 15
    return if (ok) v else null
}

private fun costoReferenciaDialogGetTexto(texto: MutableState<String>): String = texto.value

private fun costoReferenciaDialogSetTexto(texto: MutableState<String>, value: String) { texto.value = value }

private fun existenciaDialogGetExistencia(existencia: MutableState<String>): String = existencia.value

private fun existenciaDialogSetExistencia(existencia: MutableState<String>, value: String) { existencia.value = value }

private fun existenciaDialogGetCosto(costo: MutableState<String>): String = costo.value

private fun existenciaDialogSetCosto(costo: MutableState<String>, value: String) { costo.value = value }

private fun existenciaDialogGetNota(nota: MutableState<String>): String = nota.value

private fun existenciaDialogSetNota(nota: MutableState<String>, value: String) { nota.value = value }

private fun notaInternaDialogGetTexto(texto: MutableState<String>): String = texto.value

private fun notaInternaDialogSetTexto(texto: MutableState<String>, value: String) { texto.value = value }

private fun bloqueoVentaDialogGetMotivo(motivo: MutableState<String>): String = motivo.value

private fun bloqueoVentaDialogSetMotivo(motivo: MutableState<String>, value: String) { motivo.value = value }

// Contenido del diálogo de bloqueo: al bloquear pide el motivo (hasta 150 caracteres); al
// desbloquear muestra el motivo guardado.
@Composable
private fun bloqueoVentaDialogContent(
    bloqueada: Boolean,
    state: ProductoUiState,
    p: ProductoDetalleBasicoResponse,
    motivo: MutableState<String>,
    scope: ColumnScope,
) = with(scope) {
    // When unblocking, the stored reason is shown only if it is non-blank; when blocking, the
    // input field is shown instead.
    if (bloqueada) {
        p.ventaBloqueadaMotivo?.takeIf { it.isNotBlank() }?.let {
            AppText("Motivo del bloqueo: $it", color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodySmall)
        }
    } else {
        // take truncates both typing and pastes to 150 characters, so the counter reads at most
        // "150/150". The field is disabled while saving.
        AppTextField(
            value = bloqueoVentaDialogGetMotivo(motivo),
            onValueChange = { bloqueoVentaDialogSetMotivo(motivo, it.take(MAX_MOTIVO_BLOQUEO)) },
            label = "Motivo (opcional)",
            modifier = Modifier.fillMaxWidth().autoFoco(),
            enabled = !state.guardandoDialogo,
            supportingText = "${motivo.value.length}/$MAX_MOTIVO_BLOQUEO",
        )
    }
}

// Contenido del diálogo de auditoría: quién creó y quién modificó el producto, y su último cambio.
@Composable
private fun auditoriaDialogContent(p: ProductoDetalleBasicoResponse, cs: ColorScheme, onDismiss: () -> Unit) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText("Auditoría", color = cs.onSurface, style = AppTheme.typography.titleLarge)
        // fechaSoloDia formats the timestamps; the author names come from creadoPorNombre and
        // modificadoPorNombre and are hidden by AuditoriaFila when blank.
        AuditoriaFila(AppIcons.history, "Creado", fechaSoloDia(p.fechaRegistro), p.creadoPorNombre)
        AuditoriaFila(AppIcons.edit, "Última modificación", fechaSoloDia(p.fechaUltimaModificacion), p.modificadoPorNombre)
        // The last-change row is added only for non-blank text and never has an author line.
        p.ultimoCambio?.takeIf { it.isNotBlank() }?.let { AuditoriaFila(AppIcons.sync, "Último cambio", it, null) }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            AppTextButton(onClick = onDismiss) { AppText("Cerrar") }
        }
    }
}

// Contenido de la caja del detalle: error o shimmer mientras carga, la ficha
// con el centro, y la tercera columna elegida por vistaTerceraColumna.
@Composable
private fun BoxWithConstraintsScope.productoDetalleContent(
    data: ProductoDetailCompleteFull?,
    state: ProductoUiState,
    callbacks: ProductoDetalleCallbacks,
    nivel: NivelInventario,
    permisos: PermisosDetalleProducto,
    rendimiento: @Composable (Modifier) -> Unit
) {
    // Three columns only when this box is at least the Dimens threshold wide; below it, the sheet
    // moves into the middle column.
    val tresColumnas = maxWidth >= Dimens.productoDetalleTresColumnas

    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        // Built in the Row's scope so weight applies. It is shared by the error view, the middle
        // column and the third column, so these split the width equally.
        val modifierColumna = Modifier.weight(1f).fillMaxHeight()
        when {
            // No data and an error: a full error view replaces the body. With data and an error,
            // Centro shows a section error instead.
            data == null && state.detalleError != null -> {
                ErrorStateView(
                    description = state.detalleError,
                    onRefresh = callbacks.onRecargar,
                    modifier = modifierColumna
                )
            }
            // The loading skeleton mirrors the final layout: a 0.8-weight sheet column only in
            // three-column mode, then the middle column. With the third column this gives weights
            // 0.8:1:1, so the sheet gets about 29% of the width before spacing.
            data == null -> {
                if (tresColumnas) {
                    Column(
                        modifier = Modifier.weight(0.8f),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        horizontalAlignment = Alignment.Start
                    ) {
                        ShimmerBlock(height = Dimens.productoFichaFotoCompacta * 2)
                        ShimmerBlock(height = 200.dp)
                    }
                }
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.Start
                ) {
                    ShimmerBlock(height = 56.dp)
                    ShimmerBlock(height = 140.dp)
                    ShimmerBlock(height = 220.dp)
                }
            }
            else -> {
                // The sheet column scrolls on its own, independently of the middle column's
                // scroll.
                if (tresColumnas) {
                    Column(
                        modifier = Modifier
                            .weight(0.8f)
                            .fillMaxHeight()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Si el usuario no puede editar fotos, se pasa fotos = null.
                        FichaProducto(
                            data = data,
                            state = state,
                            compacta = false,
                            fotos = callbacks.fotos.takeIf { permisos.editarFotos }
                        )
                    }
                }
                // conFicha = !tresColumnas makes sure the sheet appears exactly once, either here
                // or in its own column.
                Centro(
                    data = data,
                    state = state,
                    nivel = nivel,
                    permisos = permisos,
                    callbacks = callbacks,
                    conFicha = !tresColumnas,
                    modifier = modifierColumna
                )
            }
        }
        // Tercera columna: con rendimiento va en su propia columna; si no, dentro de una carta.
        if (vistaTerceraColumna(state, data, permisos) == VistaTerceraColumna.RENDIMIENTO) {
            // The third column is drawn in all three body states. With data null it can still show
            // performance, or the empty view, while loading or after an error.
            Column(
                modifier = modifierColumna,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TerceraColumna(
                    state = state,
                    data = data,
                    permisos = permisos,
                    callbacks = callbacks,
                    rendimiento = rendimiento
                )
            }
        } else {
            // Every view other than performance gets an elevated card as its container.
            AppElevatedCard(modifier = modifierColumna) {
                TerceraColumna(
                    state = state,
                    data = data,
                    permisos = permisos,
                    callbacks = callbacks,
                    rendimiento = rendimiento
                )
            }
        }
    }
}


// Icon buttons of the detail bar: audit and reload.
@Composable
private fun AuditoriaButton(
    onAuditoria: () -> Unit,
    data:        ProductoDetailCompleteFull?,
    cs:          ColorScheme,
) {
    // Disabled until data loads, like the audit icon in the header bar.
    AppIconButton(onClick = onAuditoria, enabled = data != null) {
        AppIcon(AppIcons.history, "Auditoría", tint = cs.onSurfaceVariant)
    }
}

/**
 * Botón de recarga, deshabilitado mientras el detalle está cargando.
 */
@Composable
private fun RecargarButton(
    callbacks: ProductoDetalleCallbacks,
    state:     ProductoUiState,
    cs:        ColorScheme,
) {
    AppIconButton(
        onClick = callbacks.onRecargar,
        enabled = !state.isDetalleLoading,
    ) {
        AppIcon(AppIcons.refresh, "Recargar", tint = cs.onSurfaceVariant)
    }
}

// BoxWithConstraints content that lays out the product identity fields in a row
// when there is enough width, and in a column otherwise.
@Composable
private fun CentroContenido(
    producto: ProductoDetalleBasicoResponse,
    scope: androidx.compose.foundation.layout.BoxWithConstraintsScope
) {
    // Wide: one row with weights 1:2:1, giving the billing name half the width. Narrow: code and
    // location share a row, and the billing name gets its own full-width line.
    if (scope.maxWidth >= Dimens.productoIdentidadFilaMinWidth) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top
        ) {
            CampoLectura(
                valor = producto.codigoInterno,
                label = "Código interno",
                icono = AppIcons.qrCode2,
                modifier = Modifier.weight(1f)
            )
            // A missing billing name reads "No especificado", and a missing location reads "N/D".
            CampoLectura(
                valor = producto.nombreFacturacion ?: "No especificado",
                label = "Nombre facturación",
                icono = AppIcons.receipt,
                modifier = Modifier.weight(2f)
            )
            CampoLectura(
                valor = producto.ubicacion ?: "N/D",
                label = "Ubicación",
                icono = AppIcons.place,
                modifier = Modifier.weight(1f)
            )
        }
    } else {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top
            ) {
                CampoLectura(
                    valor = producto.codigoInterno,
                    label = "Código interno",
                    icono = AppIcons.qrCode2,
                    modifier = Modifier.weight(1f)
                )
                CampoLectura(
                    valor = producto.ubicacion ?: "N/D",
                    label = "Ubicación",
                    icono = AppIcons.place,
                    modifier = Modifier.weight(1f)
                )
            }
            CampoLectura(
                valor = producto.nombreFacturacion ?: "No especificado",
                label = "Nombre facturación",
                icono = AppIcons.receipt,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

// Actualiza el estado de arrastre de la ficha del producto.
private fun alCambiarArrastre(arrastrando: MutableState<Boolean>): (Boolean) -> Unit =
    { arrastrando.value = it }

// Prepara la foto recibida como imagen principal del producto.
private fun alPrepararFotoPrincipal(fotos: FotosCallbacks): (ByteArray) -> Unit =
    { fotos.onPreparar(it, DestinoFoto.Principal) }

// Etiquetas de estado del producto en la cabecera de la ficha.
@Composable
private fun FlowRowScope.EtiquetasProducto(
    p: ProductoDetalleBasicoResponse,
    cs: ColorScheme,
) {
    // Exactly one of Activo or Inactivo is always shown; the other tags are added after it in this
    // order.
    if (p.estado) {
        SubtleTag("Activo", cs.successGreenContainer, cs.successGreen)
    } else {
        SubtleTag("Inactivo", cs.dangerRedContainer, cs.dangerRed)
    }
    if (p.requiereVencimiento) {
        SubtleTag("Vencimiento", cs.warningContainer, cs.warningAccent)
    }
    if (p.esServicio) {
        SubtleTag("Servicio", cs.secondaryContainer, cs.onSecondaryContainer)
    }
    if (p.precioAbierto) {
        SubtleTag("Precio abierto", cs.secondaryContainer, cs.onSecondaryContainer)
    }
}

// Contenido de la tarjeta principal de la ficha del producto: carrusel de fotos,
// fila de la esquina superior izquierda, acciones de foto y botón de descarga.
@Composable
private fun fichaProductoContenido(
    p: ProductoDetalleBasicoResponse,
    data: ProductoDetailCompleteFull,
    state: ProductoUiState,
    cs: ColorScheme,
    fotos: FotosCallbacks?,
    modifier: Modifier,
) {
    // Hover sobre la tarjeta y estado de arrastre de una imagen encima de ella.
    val interaccion = remember { MutableInteractionSource() }
    // enHover comes from the hoverable modifier below, which feeds the same interaction source.
    val enHover by interaccion.collectIsHoveredAsState()
    // arrastrando is set by the drop target's enSobre callback and passed to the photo actions
    // overlay.
    var arrastrando by remember { mutableStateOf(false) }

    // Destino para soltar imágenes (solo con callbacks de fotos; deshabilitado mientras se sube una).
    Box(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .hoverable(interactionSource = interaccion)
            .then(
                if (fotos != null) {
                    // Drops are disabled while a photo is uploading; a dropped image's bytes are
                    // prepared as the main photo.
                    Modifier.soltarImagen(
                        habilitado = !state.subiendoFoto,
                        enSobre = { valor -> arrastrando = valor },
                        onImagen = { bytes -> fotos.onPreparar(bytes, DestinoFoto.Principal) },
                    )
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Carrusel de imágenes del producto; las fotos solo cuentan si son de este producto.
        ProductoFotosCarrusel(
            productoId = p.id,
            nombre = p.nombre,
            principalUrl = data.urlImagenFull,
            fotos = state.fotos.takeIf { state.fotosProductoId == p.id }.orEmpty(),
            modifier = Modifier.fillMaxSize(),
            principalCaption = "Principal",
        )

        // Fila envolvente en la esquina superior izquierda.
        FlowRow(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            EtiquetasProducto(p, cs)
        }

        // Acciones sobre la foto, visibles con hover y sin subida en curso.
        if (fotos != null) {
            // A blank URL counts the same as a missing one.
            val tieneFoto = !data.urlImagenFull.isNullOrBlank()
            // The overlay appears on hover, but never while an upload is in progress.
            val mostrarOverlay = enHover && !state.subiendoFoto
            FotoFichaAcciones(
                tieneFoto = tieneFoto,
                visibles = mostrarOverlay,
                arrastrando = arrastrando,
                callbacks = fotos,
                nombreProducto = p.nombre,
            )
        }

        // URLs no vacías de la imagen principal, su miniatura y las fotos del producto.
        val fotosDescargables = remember(data.urlImagenFull, data.urlImagenThumb, state.fotos, state.fotosProductoId) {
            // Example: full "a", thumb "" and photos with URLs "b" and null give ["a", "b"].
            // Photos tagged for another product are left out, as in the carousel.
            listOfNotNull(data.urlImagenFull, data.urlImagenThumb).filter { it.isNotBlank() } +
                state.fotos.takeIf { state.fotosProductoId == p.id }.orEmpty()
                    .mapNotNull { f -> f.url?.takeIf { it.isNotBlank() } }
        }
        // Botón de descarga en la esquina superior derecha.
        DescargarFotosBoton(
            fotosDescargables,
            Modifier
                .align(Alignment.TopEnd)
                .padding(Dimens.spaceSmall),
        )
    }
}

// Classification block of the product sheet.
@Composable
private fun FichaProductoClasificacion(p: ProductoDetalleBasicoResponse) {
    BloqueFicha("Clasificación") {
        // Department, category and unit are shown without fallback; brand and main supplier have
        // text fallbacks when null.
        FilaFicha("Departamento", p.departamentoNombre, AppIcons.business)
        FilaFicha("Categoría", p.categoriaNombre, AppIcons.folder)
        FilaFicha("Medida", p.unidadMedidaNombre, AppIcons.straighten)
        FilaFicha("Marca", p.marcaNombre ?: "N/D", AppIcons.star)
        FilaFicha("Proveedor principal", p.proveedorPrincipalNombre ?: "Sin proveedor habitual", AppIcons.store)
    }
}

// One row per property value; the unit is appended only when it is not blank.
@Composable
private fun ColumnScope.FichaProductoPropiedades(propiedades: List<ValorPropiedadProductoResponse>) {
    // Example: value "600" with unit "ml" gives "600 ml", a blank unit gives "600", and a null
    // value gives "—". A null property name gives an empty label.
    propiedades.forEach { v ->
        FilaFicha(
            label = v.propiedadNombre ?: "",
            valor = listOfNotNull(v.valor ?: "—", v.unidadMedida?.takeIf { it.isNotBlank() }).joinToString(" "),
            icono = AppIcons.label,
        )
    }
}

// Private composables of the product detail screen: the stock tag and edit control, the
// reference cost block with its reveal toggle, the pencil button, and the cost history cards.
@Composable
private fun RowScope.inventarioEtiqueta(
    p: ProductoDetalleBasicoResponse,
    aMano: Boolean,
    cs: androidx.compose.material3.ColorScheme,
) {
    // The tag appears only for products without stock control, worded according to aMano.
    if (!p.controlaStock) {
        SubtleTag(
            if (aMano) "No la llevás" else "Sin control",
            cs.surfaceContainerHigh,
            cs.onSurfaceVariant,
        )
    }
}

@Composable
private fun inventarioEditarExistencia(onClick: () -> Unit) {
    LapizCampo("Actualizar existencia", onClick)
}

@Composable
private fun costoReferenciaAcciones(
    onEditar: (() -> Unit)?,
    revelado: MutableState<Boolean>,
) {
    // Toggles the caller-owned revelado state; the tooltip and description name the action that a
    // click performs.
    AppTooltip(if (revelado.value) "Ocultar costo" else "Mostrar costo") {
        AppIconButton(onClick = { revelado.value = !revelado.value }) {
            AppIcon(
                icon = if (revelado.value) AppIcons.Visibility else AppIcons.VisibilityOff,
                contentDescription = if (revelado.value) "Ocultar costo" else "Mostrar costo",
                modifier = Modifier.size(18.dp),
                tint = AppTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    // The pencil appears only when onEditar is given.
    onEditar?.let { LapizCampo("Editar costo de referencia", it) }
}

@Composable
private fun lapizCampoBoton(onClick: () -> Unit, descripcion: String) {
    // Same pencil as LapizCampo, but with an 18dp icon, onSurfaceVariant tint and no tooltip.
    AppIconButton(onClick = onClick) {
        AppIcon(
            icon = AppIcons.Edit,
            contentDescription = descripcion,
            modifier = Modifier.size(18.dp),
            tint = AppTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun RowScope.historialCostosUltimos(cs: androidx.compose.material3.ColorScheme) {
    AppText(
        "últimos 5",
        style = AppTheme.typography.labelSmall,
        color = cs.onSurfaceVariant,
    )
}

/**
 * Items go into the caller's FlowRow, so they wrap to new lines on narrow widths, and each is
 * capped at one line.
 */
@Composable
private fun FlowRowScope.historialCostoCardLinea(
    linea: CompraDetalleLineaResponse,
    ty: Typography,
    cs: androidx.compose.material3.ColorScheme,
) {
    // The line type pill comes first, then the quantity in the chosen presentation, then the same
    // quantity in base units.
    // "3 × Fardo"
    AppText(
        "${linea.cantidad.sinCeros()} × ${linea.nombrePresentacion.orEmpty()}",
        style = ty.bodySmall,
        color = cs.onSurface,
        maxLines = 1,
    )
    // "72 Paquete" — cantidad en unidad base
    AppText(
        "${linea.cantidadBase.sinCeros()} ${linea.unidadBaseLabel()}",
        style = ty.labelSmall,
        color = cs.onSurfaceVariant,
        maxLines = 1,
    )
    // "SKU PRD-001" — solo si el código interno no está vacío
    linea.codigoInternoProducto?.takeIf { it.isNotBlank() }?.let { sku ->
        AppText(
            "SKU $sku",
            style = ty.labelSmall.copy(fontFamily = FontFamily.Monospace),
            color = cs.onSurfaceVariant,
            maxLines = 1,
        )
    }
}

// Secondary details of a cost history entry: context, discount, reason and expiry date.
@Composable
private fun FlowRowScope.HistorialCostoFlowContent(
   contexto: String?,
   descuento: Decimal?,
   motivo: String?,
   vence: String?,
   ty: Typography,
   cs: ColorScheme,
   linea: CompraDetalleLineaResponse,
) {
   // Each part is drawn only when its value is non-null; with all four null nothing is drawn.
   if (contexto != null) {
      AppText(
         contexto,
         style = ty.labelSmall,
         color = cs.onSurfaceVariant,
         maxLines = 2,
         overflow = TextOverflow.Ellipsis,
      )
   }
   if (descuento != null) {
      // The percentage wording needs both the PORCENTAJE type and a percentage. Example: 10 with
      // an amount of 5 gives "Descuento 10% (" plus the formatted 5 plus ")". Otherwise only the
      // amount is shown.
      val descuentoTexto =
         if (linea.descuentoTipo == "PORCENTAJE" && linea.descuentoPorcentaje != null) {
            "Descuento ${linea.descuentoPorcentaje.sinCeros()}% (${descuento.formatCurrencyWithSymbol()})"
         } else {
            "Descuento ${descuento.formatCurrencyWithSymbol()}"
         }
      AppText(descuentoTexto, style = ty.labelSmall, color = cs.onSurfaceVariant)
   }
   if (motivo != null) {
      // The reason is quoted, italic and cut to one line.
      AppText(
         "\"$motivo\"",
         style = ty.labelSmall.copy(fontStyle = FontStyle.Italic),
         color = cs.onSurfaceVariant,
         maxLines = 1,
         overflow = TextOverflow.Ellipsis,
      )
   }
   if (vence != null) {
      Row(
         horizontalArrangement = Arrangement.spacedBy(3.dp),
         verticalAlignment = Alignment.CenterVertically,
      ) {
         AppIcon(
            AppIcons.eventAvailable,
            null,
            tint = cs.onSurfaceVariant,
            modifier = Modifier.size(13.dp),
         )
         // vence is a date string, formatted like the other dates with fechaSoloDia.
         AppText(
            "Vence: ${fechaSoloDia(vence)}",
            style = ty.labelSmall,
            color = cs.onSurfaceVariant,
         )
      }
   }
}

// Content of the unlock text button in the blocked sale card.
@Composable
private fun RowScope.VentaBloqueadaDesbloquearContent(cs: ColorScheme) {
   AppText("Desbloquear", color = cs.onErrorContainer)
}

// Edit button placed at the top end corner of the internal note card.
@Composable
private fun BoxScope.NotaInternaEditarButton(
   onEditar: () -> Unit,
   cs: ColorScheme,
) {
   // Placed in the top-end corner of the caller's Box with a 4dp inset.
   AppIconButton(
      onClick = onEditar,
      modifier = Modifier.align(Alignment.TopEnd).padding(top = 4.dp, end = 4.dp),
   ) {
      AppIcon(
         AppIcons.edit,
         "Editar nota interna",
         tint = cs.onSurfaceVariant,
         modifier = Modifier.size(Dimens.smallIconSize),
      )
   }
}

// Borde punteado redondeado, desplazado medio trazo para que no se recorte.
private fun DrawScope.drawNotaInternaBorde(borde: Color) {
    // Example at density 2: the stroke is 2px, inset 1px on each side and the size reduced by 2px,
    // so the stroke's outer edge lands exactly on the bounds. Dashes of 6dp with 4dp gaps scale
    // with density.
    val grosor = 1.dp.toPx()
    val cornerRadius = 12.dp.toPx()
    drawRoundRect(
        color = borde,
        topLeft = Offset(grosor / 2, grosor / 2),
        size = Size(size.width - grosor, size.height - grosor),
        cornerRadius = CornerRadius(cornerRadius),
        style = Stroke(
            width = grosor,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()), 0f),
        ),
    )
}

@Composable
private fun ColumnScope.costoReferenciaDialogContent(
    state: ProductoUiState,
    valido: Boolean,
    texto: MutableState<String>,
) {
    // Rejected input leaves the text unchanged, so the field never holds more than six decimals.
    // The error shows only for non-blank text, so an empty field looks normal even when valido is
    // false.
    AppTextField(
        value = texto.value,
        onValueChange = { v -> decimalHasta(v, 6)?.let { texto.value = it } },
        label = "Nuevo precio costo",
        modifier = Modifier.fillMaxWidth().autoFoco(),
        leadingIcon = { Icon(Icons.Outlined.ShoppingCart, contentDescription = null) },
        enabled = !state.guardandoDialogo,
        isError = texto.value.isNotBlank() && !valido,
        supportingText = if (texto.value.isNotBlank() && !valido) "Ingresa un valor numérico válido" else null,
        textAlign = TextAlign.End,
    )
    // Pasting goes through the same six-decimal filter as typing.
    AppAccionesPortapapeles(
        texto = texto.value,
        onPegar = { v -> decimalHasta(v, 6)?.let { texto.value = it } },
        enabled = !state.guardandoDialogo,
    )
}

@Composable
private fun ColumnScope.existenciaDialogContent(
    state: ProductoUiState,
    existenciaValida: Boolean,
    verCostos: Boolean,
    costoValido: Boolean,
    existencia: MutableState<String>,
    costo: MutableState<String>,
    nota: MutableState<String>,
) {
    // Quantities accept up to four decimals; the supporting text makes clear that the value
    // replaces the stock rather than adjusting it.
    AppTextField(
        value = existencia.value,
        onValueChange = { v -> decimalHasta(v, 4)?.let { existencia.value = it } },
        label = "Contá lo que tenés y escribí el total",
        modifier = Modifier.fillMaxWidth().autoFoco(),
        leadingIcon = { Icon(Icons.Outlined.List, contentDescription = null) },
        enabled = !state.guardandoDialogo,
        isError = existencia.value.isNotBlank() && !existenciaValida,
        supportingText = if (existencia.value.isNotBlank() && !existenciaValida) {
            "Escribí un número mayor o igual a cero"
        } else {
            "No es una suma ni una resta: es lo que hay ahora"
        },
        textAlign = TextAlign.End,
    )
    if (verCostos) {
        // The cost field appears only with verCostos and accepts six decimals, like the cost
        // dialog.
        AppTextField(
            value = costo.value,
            onValueChange = { v -> decimalHasta(v, 6)?.let { costo.value = it } },
            label = "Costo (opcional)",
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = { Icon(Icons.Outlined.ShoppingCart, contentDescription = null) },
            enabled = !state.guardandoDialogo,
            isError = !costoValido,
            supportingText = if (!costoValido) "Ingresa un valor numérico válido" else null,
            textAlign = TextAlign.End,
        )
    }
    // The note is capped at 255 characters by truncation.
    AppTextField(
        value = nota.value,
        onValueChange = { nota.value = it.take(255) },
        label = "Nota (opcional)",
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = { Icon(Icons.Outlined.Edit, contentDescription = null) },
        enabled = !state.guardandoDialogo,
    )
}

internal fun notaInternaDialogOnValueChange(texto: MutableState<String>, valor: String) {
    // Example: a 600-character paste keeps the first 500 characters.
    texto.value = valor.take(MAX_NOTA)
}

// Body of the quick dialog: title, product details, extra content, error message and
// the row of close and confirm buttons.
@Composable
private fun DialogoRapido(
    titulo: String,
    explicacion: String,
    confirmar: String,
    guardando: Boolean,
    onConfirmar: () -> Unit,
    habilitado: Boolean = true,
    destructivo: Boolean = false,
    state: ProductoUiState,
    producto: String,
    callbacks: ProductoDetalleCallbacks,
    contenido: @Composable ColumnScope.() -> Unit
) {
    val cs = AppTheme.colorScheme
    // Enter confirms the dialog while it can be confirmed.
    val onKeyEvent = remember(guardando, habilitado, onConfirmar) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown && event.key == Key.Enter && !guardando && habilitado) {
                onConfirmar()
                true
            } else {
                false
            }
        }
    }
    // onPreviewKeyEvent on the outer column catches Enter before focused children, so Enter in a
    // single-line field confirms. It is consumed only when it confirms; while saving or with
    // invalid input it passes through, for example to add a line in a multi-line field. The
    // handler is remembered per guardando, habilitado and onConfirmar.
    Column(
        modifier = Modifier
            .padding(Dimens.dialogContentPadding)
            .onPreviewKeyEvent(onKeyEvent),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            text = titulo,
            color = cs.onSurface,
            style = AppTheme.typography.titleLarge,
        )
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            AppText(
                text = producto,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.bodyMedium,
            )
            AppText(
                text = explicacion,
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
        }
        // Dialog-specific fields go between the explanation and the error line.
        contenido()
        // The error from the last save attempt, shown just above the buttons.
        state.dialogoError?.let { error ->
            AppText(
                text = error,
                color = cs.error,
                style = AppTheme.typography.bodySmall,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel is disabled while saving, matching the disabled back-press and outside-click
            // dismissal of the outer overload.
            AppTextButton(
                onClick = callbacks.onCerrarDialogo,
                enabled = !guardando,
            ) {
                AppText(text = "Cancelar")
            }
            // Confirm needs both no save in progress and valid input, the same condition the Enter
            // handler checks.
            AppButton(
                onClick = onConfirmar,
                enabled = !guardando && habilitado,
                destructive = destructivo,
            ) {
                // While saving, a spinner replaces the label; its color follows the destructive or
                // normal button style.
                if (guardando) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = if (destructivo) cs.onError else cs.onTertiary,
                    )
                } else {
                    AppText(text = confirmar)
                }
            }
        }
    }
}
