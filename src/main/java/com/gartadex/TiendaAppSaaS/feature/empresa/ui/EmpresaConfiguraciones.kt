/*
 * Wraps the inventory, sales and ticket configuration features, plus the electronic-invoicing
 * status, in panels for the company screen's right pane. Each config panel asks its view model to
 * load on entry and cancels any open edit when it leaves composition. It then maps the view
 * model's flags and actions onto PanelConfiguracion, which chooses between a loading view, an
 * error view or the feature's own content. While editing, that container turns the header's back
 * arrow into cancel, accepts Ctrl/Cmd+S as save and adds a footer with cancel and save buttons.
 * The invoicing panel uses a plain header with a refresh button driven by its view model's
 * refreshing flow.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioContent
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioUiState
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketContent
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketUiState
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasContent
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasUiState
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasViewModel
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui.FelActivacionViewModel
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui.MiActivacionFelContent
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView

private val editConfigButtonContent: @Composable RowScope.() -> Unit = {
    AppIcon(
        imageVector = AppIcons.edit,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Editar configuración")
}

private val cancelButtonContent: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
}

/**
 * Inventory config panel. The title switches to its edit wording while state.editando is true, and
 * the loading, error and saving flags map one to one onto PanelConfiguracion. sinDatos is derived
 * as config == null, so the edit button and the full-screen loading and error views depend on
 * whether a config has been received.
 */
@Composable
fun ConfigInventarioPanel(
    state: ConfiguracionInventarioUiState,
    vm: ConfiguracionInventarioViewModel,
    onVolver: () -> Unit,
) {
    // The effect is keyed on the view model, so the load request runs once per view model instance
    // rather than on every recomposition; whether a fetch actually happens is left to
    // cargarSiEsNecesario.
    LaunchedEffect(vm) { vm.cargarSiEsNecesario() }
    // cancelarEdicion runs when the panel leaves composition, for example when another section is
    // picked in the left list, so leaving the panel ends any edit the view model still has open.
    DisposableEffect(vm) { onDispose(vm::cancelarEdicion) }
    PanelConfiguracion(
        titulo = if (state.editando) "Editar inventario" else "Configuración de inventario",
        subtitulo = "Costeo, stock y alertas",
        icono = AppIcons.inventory2,
        cargando = state.isLoading,
        sinDatos = state.config == null,
        error = state.error,
        editando = state.editando,
        guardando = state.isSubmitting,
        puedeEditar = vm.puedeEditar,
        onVolver = onVolver,
        onRecargar = vm::cargar,
        onEditar = vm::editar,
        onCancelar = vm::cancelarEdicion,
        onGuardar = vm::guardar,
    ) { mod ->
        ConfiguracionInventarioContent(state, vm, mod)
    }
}

/**
 * Same wiring as the inventory panel, applied to the sales configuration view model and state,
 * with the same once-per-view-model load and the same cancel on dispose.
 */
@Composable
fun ConfigVentasPanel(
    state: ConfiguracionVentasUiState,
    vm: ConfiguracionVentasViewModel,
    onVolver: () -> Unit,
) {
    LaunchedEffect(vm) { vm.cargarSiEsNecesario() }
    DisposableEffect(vm) { onDispose(vm::cancelarEdicion) }
    PanelConfiguracion(
        titulo = if (state.editando) "Editar configuración de ventas" else "Configuración de ventas",
        subtitulo = "Carrito, cobro, precios y sincronización",
        icono = AppIcons.shoppingCart,
        cargando = state.isLoading,
        sinDatos = state.config == null,
        error = state.error,
        editando = state.editando,
        guardando = state.isSubmitting,
        puedeEditar = vm.puedeEditar,
        onVolver = onVolver,
        onRecargar = vm::cargar,
        onEditar = vm::editar,
        onCancelar = vm::cancelarEdicion,
        onGuardar = vm::guardar,
    ) { mod ->
        ConfiguracionVentasContent(state, vm, mod)
    }
}

/**
 * Ticket variant of the panel. Its only extra input is vistaPrevia, an optional composable that
 * receives the loaded ticket config and a modifier. It is passed unchanged to
 * ConfiguracionTicketContent, which receives null when no preview is supplied.
 */
@Composable
fun ConfigTicketPanel(
    state: ConfiguracionTicketUiState,
    vm: ConfiguracionTicketViewModel,
    vistaPrevia: (@Composable (ConfiguracionTicketResponse, Modifier) -> Unit)?,
    onVolver: () -> Unit,
) {
    LaunchedEffect(vm) { vm.cargarSiEsNecesario() }
    DisposableEffect(vm) { onDispose(vm::cancelarEdicion) }
    PanelConfiguracion(
        titulo = if (state.editando) "Editar configuración de ticket" else "Configuración de ticket",
        subtitulo = "Formato e impresión del ticket",
        icono = AppIcons.receiptLong,
        cargando = state.isLoading,
        sinDatos = state.config == null,
        error = state.error,
        editando = state.editando,
        guardando = state.isSubmitting,
        puedeEditar = vm.puedeEditar,
        onVolver = onVolver,
        onRecargar = vm::cargar,
        onEditar = vm::editar,
        onCancelar = vm::cancelarEdicion,
        onGuardar = vm::guardar,
    ) { mod ->
        ConfiguracionTicketContent(state, vm, mod, vistaPrevia)
    }
}

/**
 * Electronic-invoicing status panel. Unlike the config panels it has no edit mode and does not use
 * PanelConfiguracion: it composes the header, a progress bar while refreshing, and
 * MiActivacionFelContent below them.
 */
@Composable
fun FacturacionElectronicaPanel(
    vm: FelActivacionViewModel,
    onVolver: () -> Unit,
) {
    // isRefreshing is collected here so that, for as long as a refresh is running, the toolbar
    // refresh button is disabled and the progress bar is shown; a second click cannot start
    // another refresh through this button meanwhile.
    val recargando by vm.isRefreshing.collectAsState()
    Column(Modifier.fillMaxSize()) {
        EncabezadoDetalle(
            icono = AppIcons.description,
            titulo = "Facturación electrónica",
            subtitulo = "Estado de tu activación FEL",
            onVolver = onVolver,
            acciones = {
                AppToolbarButton(
                    onClick = vm::refrescar,
                    description = "Recargar",
                    icon = AppIcons.refresh,
                    enabled = !recargando,
                )
            },
        )
        // The bar sits between the header and the content and uses the same doubled horizontal
        // inset as the content below it, so the two line up.
        if (recargando) {
            AppLinearProgressIndicator(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge * 2),
            )
        }
        // weight(1f) gives the content all the height left under the header and the optional bar;
        // the padding matches the inset PanelConfiguracion gives its own content, so every
        // section's body starts at the same place.
        MiActivacionFelContent(
            vm = vm,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge * 2,
                    end = Dimens.spaceExtraLarge * 2,
                    top = Dimens.spaceSmall,
                    bottom = Dimens.spaceExtraLarge,
                ),
        )
    }
}

// ─── Contenedor compartido del panel de configuración ───────────────────────

@Composable
private fun PanelConfiguracion(
    titulo: String,
    subtitulo: String,
    icono: ImageVector,
    cargando: Boolean,
    sinDatos: Boolean,
    error: String?,
    editando: Boolean,
    guardando: Boolean,
    puedeEditar: Boolean,
    onVolver: () -> Unit,
    onRecargar: () -> Unit,
    onEditar: () -> Unit,
    onCancelar: () -> Unit,
    onGuardar: () -> Unit,
    contenido: @Composable (Modifier) -> Unit,
) {
    // Shared container for the config panels: a full-size column with a header, a body chosen from
    // the loading, data and error flags, and a footer shown only while editing. The key handler
    // sits on this outer column through onPreviewKeyEvent, so it sees the shortcut before the
    // focused child inside it does.
    val cs = AppTheme.colorScheme
    Column(
        Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (editando && event.type == KeyEventType.KeyDown && event.key == Key.S && (event.isCtrlPressed || event.isMetaPressed)) {
                    // Ctrl+S or Cmd+S on key-down saves and consumes the event only while
                    // editando. In read mode, or for any other key, false is returned and the
                    // event goes on to the focused child.
                    onGuardar(); true
                } else false
            },
    ) {
        // While editing, the back arrow runs onCancelar instead of onVolver. The first press
        // leaves edit mode and only a second press leaves the panel.
        EncabezadoDetalle(
            icono = icono,
            titulo = titulo,
            subtitulo = subtitulo,
            onVolver = if (editando) onCancelar else onVolver,
            acciones = {
                if (!editando) {
                    // Reload and edit actions appear only in read mode. Reload is disabled while a
                    // load is running, so it cannot be triggered again mid-load.
                    AppToolbarButton(
                        onClick = onRecargar,
                        description = "Recargar",
                        icon = AppIcons.refresh,
                        enabled = !cargando,
                    )
                    // Edit is offered only when the user has permission and a config has loaded;
                    // with sinDatos true there is nothing to put in the edit form.
                    if (puedeEditar && !sinDatos) {
                        AppButton(onClick = onEditar) {
                            Icon(AppIcons.edit, contentDescription = null)
                            Spacer(Modifier.width(Dimens.spaceMedium))
                            AppText(text = "Editar")
                        }
                    }
                }
            },
        )
        // The full-screen loading or error view replaces the body only while no config exists, so
        // a reload or a failed reload over loaded data keeps the content visible. Example:
        // cargando = true with a config present falls to else and shows contenido. With no data,
        // no load running and no error, contenido is still composed, so the feature content
        // receives a state whose config is null.
        when {
            cargando && sinDatos -> LoadingStateView(modifier = Modifier.weight(1f).fillMaxWidth())
            error != null && sinDatos -> ErrorStateView(
                description = error,
                onRefresh = onRecargar,
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
            else -> contenido(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.spaceExtraLarge * 2,
                        end = Dimens.spaceExtraLarge * 2,
                        top = Dimens.spaceSmall,
                        bottom = Dimens.spaceExtraLarge,
                    ),
            )
        }
        // The footer is composed only in edit mode. The hint text takes the free width through
        // weight(1f), which pushes the two buttons to the trailing end.
        if (editando) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(cs.surface)
                    .padding(horizontal = Dimens.spaceExtraLarge * 2, vertical = Dimens.spaceLarge),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = "Ctrl+S para guardar, Esc para cancelar",
                    modifier = Modifier.weight(1f),
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.labelSmall,
                )
                // Both footer buttons are disabled while guardando, so a save in flight can be
                // neither cancelled nor submitted again from this footer.
                AppOutlinedButton(onClick = onCancelar, enabled = !guardando) {
                    AppText(text = "Cancelar")
                }
                AppButton(onClick = onGuardar, enabled = !guardando) {
                    // During a save the button shows a 16 dp spinner ahead of its label, tinted
                    // onPrimary so it contrasts with the filled button.
                    if (guardando) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = cs.onPrimary,
                            strokeWidth = Dimens.progressStroke,
                        )
                        Spacer(Modifier.width(Dimens.spaceMedium))
                    }
                    AppText("Guardar cambios")
                }
            }
        }
    }
}
