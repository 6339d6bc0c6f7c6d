/*
 * Renders the supplier sub-panels that replace the main supplier view: a contact list, a purchase
 * history, and dialogs for creating, editing or deleting a contact. Both panels read
 * ProveedorUiState and use the loaded detail only when its id equals selectedId, so a detail left
 * over from a previously selected supplier counts as not loaded yet. Each panel starts with the
 * shared header, filling its back action and trailing slot from its own callbacks. The dialogs
 * render from their state objects and report edits and actions through callbacks; while
 * isSubmitting is true they disable input and ignore dismissal requests.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.compra.ui.ComprasTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Header row shared by both panels: back button, then a title column, then the caller's actions.
 * The actions lambda runs in RowScope, so callers may use weight or alignment inside it; it
 * defaults to empty for panels without actions.
 */
@Composable
private fun EncabezadoSubpanel(
    titulo: String,
    subtitulo: String?,
    onVolver: () -> Unit,
    acciones: @Composable RowScope.() -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().padding(
            start = Dimens.spaceMedium,
            top = Dimens.spaceLarge,
            end = Dimens.spaceMedium,
            bottom = Dimens.spaceMedium,
        ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppTooltip(text = "Volver (Esc)") {
            AppIconButton(onClick = onVolver) {
                AppIcon(imageVector = AppIcons.arrowBack, contentDescription = "Volver", tint = cs.onSurface)
            }
        }
        // weight(1f) makes the title column take all width left after the back button and actions,
        // so long titles ellipsize instead of pushing the actions off screen.
        Column(modifier = Modifier.weight(1f)) {
            AppText(titulo, color = cs.onSurface, fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
            // A null subtitle renders nothing, leaving the title alone. A long subtitle is cut to
            // one line with an ellipsis.
            subtitulo?.let {
                AppText(
                    it,
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Trailing actions are laid out after the title column, at their natural width.
        acciones()
    }
}

@Composable
fun ProveedorContactosPanel(
    state: ProveedorUiState,
    callbacks: ContactosCallbacks,
    puedeEditar: Boolean,
    mensajeWhatsApp: () -> String,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // Solo se muestra el detalle que corresponde al proveedor seleccionado.
    val detalle = state.detalle?.takeIf { it.id == state.selectedId }
    // Missing detail or a null contact list both become an empty list. The branches below test
    // detalle == null first, so this list only decides between the empty state and the list once a
    // matching detail exists.
    val contactos = detalle?.contactos.orEmpty()

    Column(modifier = modifier) {
        EncabezadoSubpanel(
            titulo = "Contactos del proveedor",
            subtitulo = detalle?.nombre,
            onVolver = callbacks.onVolver,
        ) {
            if (puedeEditar) {
                // Disabled until the selected supplier's detail is present, so onNuevo cannot fire
                // for a supplier whose detail has not loaded yet.
                AppButton(enabled = detalle != null, onClick = callbacks.onNuevo) { AppText("Nuevo contacto") }
            }
        }

        when {
            // The thin progress bar appears only when refreshing a detail that is already shown.
            // The first load uses the shimmer branch below. This block is independent of the next
            // one, so the bar and the list render together.
            detalle != null && state.isDetalleLoading ->
                AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        when {
            // Branch order matters. The error view is checked before the shimmer, so a failed
            // first load does not show placeholders forever. Once a detail is present,
            // detalleError is not shown here and the existing list stays visible.
            detalle == null && state.detalleError != null -> {
                ErrorStateView(
                    description = state.detalleError,
                    modifier = Modifier.fillMaxSize(),
                    onRefresh = callbacks.onRecargar,
                )
            }
            detalle == null -> {
                Column(
                    modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // Three 96 dp placeholder blocks stand in for contact cards while the first
                    // detail load runs.
                    repeat(3) { ShimmerBlock(height = 96.dp) }
                }
            }
            contactos.isEmpty() -> {
                EmptyStateView(
                    icon = AppIcons.contacts,
                    title = "Sin contactos registrados",
                    description = if (puedeEditar) "Usa Nuevo contacto para agregar el primero." else "",
                    modifier = Modifier.fillMaxSize(),
                )
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = Dimens.spaceExtraLarge,
                        end = Dimens.spaceExtraLarge,
                        top = Dimens.spaceSmall,
                        bottom = Dimens.spaceExtraLarge * 2,
                    ),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by contact id keeps each row's composition tied to its contact when
                    // others are added or removed. LazyColumn requires unique keys, so two
                    // contacts with the same id would fail at runtime.
                    items(contactos, key = { it.id }) { c ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(Dimens.appCardRadius))
                                .background(cs.surface)
                                .border(1.dp, cs.outlineVariant.copy(alpha = 0.6f), RoundedCornerShape(Dimens.appCardRadius))
                                .padding(14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            Row(
                                modifier = Modifier.weight(1f),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                AppText(
                                    c.nombreCompleto,
                                    color = cs.onSurface,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.weight(1f, fill = false),
                                )
                                c.cargo?.let { text ->
                                    AppText(text, color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall)
                                }
                            }
                            c.telefono?.let { tel ->
                                AppText(tel, color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
                            }
                            c.correo?.let { mail ->
                                AppText(mail, color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
                            }
                            c.nota?.let { nota ->
                                AppText(
                                    nota,
                                    color = cs.onSurfaceVariant,
                                    style = AppTheme.typography.labelSmall,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                            // Edit and delete controls exist only for editors. Edit passes the
                            // whole contact, so the form can be prefilled; delete passes only the
                            // id.
                            if (puedeEditar) {
                                AppTooltip("Editar contacto") {
                                    AppIconButton(onClick = { callbacks.onEditar(c) }, enabled = true) {
                                        AppIcon(AppIcons.edit, contentDescription = "Editar contacto", tint = cs.onSurface)
                                    }
                                }
                                AppTooltip("Eliminar contacto") {
                                    AppIconButton(onClick = { callbacks.onEliminar(c.id) }, enabled = true) {
                                        // An emoji glyph serves as the delete icon instead of an
                                        // AppIcons vector.
                                        AppText("🗑", color = cs.onSurface)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Create/edit form for a contact; a null contactoId means create, which switches the icon and
 * title. Every field sends a transform to onUpdate instead of a finished form, so the owner
 * applies the copy to its current form. Each input is cut to a maximum length before it reaches
 * state. Examples: 100 pasted characters in the name keep the first 80; "12345678901" in a phone
 * field keeps "12345678".
 */
@Composable
fun ContactoFormDialog(
    state: ContactoDialogState,
    onUpdate: ((ContactoFormState) -> ContactoFormState) -> Unit,
    onGuardar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val form = state.form
    val bloqueado = state.isSubmitting
    val nuevo = state.contactoId == null
    // remember keeps one FocusRequester across recompositions, so the focusRequester modifier and
    // the effect below refer to the same object.
    val focoNombre = remember { FocusRequester() }
    // Foco inicial en el primer campo del formulario.
    LaunchedEffect(Unit) { runCatching { focoNombre.requestFocus() } }

    // Back press never closes this form, which protects typed input. Clicking outside or any other
    // dismiss request closes it only while no save is in progress.
    AppDialog(
        onDismissRequest = { if (!bloqueado) onDismiss() },
        dismissOnBackPress = false,
        dismissOnClickOutside = !bloqueado,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(
                    imageVector = if (nuevo) AppIcons.personAdd else AppIcons.edit,
                    contentDescription = null,
                    tint = cs.primary,
                )
                AppText(
                    if (nuevo) "Nuevo contacto" else "Editar contacto",
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = AppTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
                // The close button calls onDismiss directly, so it is disabled during submission
                // to match the guarded onDismissRequest above.
                AppIconButton(onClick = onDismiss, enabled = !bloqueado) {
                    AppIcon(AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
                }
            }

            AppTextField(
                value = form.nombreCompleto,
                onValueChange = { v -> onUpdate { it.copy(nombreCompleto = v.take(80)) } },
                label = "Nombre completo *",
                isError = form.nombreError != null,
                supporting = form.nombreError,
                enabled = !bloqueado,
                modifier = Modifier.fillMaxWidth().focusRequester(focoNombre),
            )
            AppTextField(
                value = form.cargo,
                onValueChange = { v -> onUpdate { it.copy(cargo = v.take(50)) } },
                label = "Cargo",
                enabled = !bloqueado,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                modifier = Modifier,
            ) {
                AppTextField(
                    value = form.telefono,
                    onValueChange = { v -> onUpdate { it.copy(telefono = v.take(8)) } },
                    label = "Teléfono",
                    enabled = !bloqueado,
                    modifier = Modifier.weight(1f),
                )
                AppTextField(
                    value = form.telefonoSecundario,
                    onValueChange = { v -> onUpdate { it.copy(telefonoSecundario = v.take(8)) } },
                    label = "Tel. secundario",
                    enabled = !bloqueado,
                    modifier = Modifier.weight(1f),
                )
            }
            // nombreError and correoError come from the form state, so validation runs wherever
            // that state is produced. This dialog only displays the messages.
            AppTextField(
                value = form.correo,
                onValueChange = { v -> onUpdate { it.copy(correo = v.take(100)) } },
                label = "Correo electrónico",
                isError = form.correoError != null,
                supporting = form.correoError,
                enabled = !bloqueado,
                modifier = Modifier.fillMaxWidth(),
            )
            AppTextField(
                value = form.nota,
                onValueChange = { v -> onUpdate { it.copy(nota = v.take(200)) } },
                label = "Nota",
                enabled = !bloqueado,
                supporting = "${form.nota.length}/200",
                singleLine = false,
                minLines = 2,
                maxLines = 4,
                modifier = Modifier.fillMaxWidth(),
            )
            // A save-level error from the dialog state appears above the buttons, separate from
            // the per-field errors.
            state.error?.let {
                AppText(it, color = cs.error, style = AppTheme.typography.bodySmall)
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                AppTextButton(onClick = onDismiss, enabled = !bloqueado) { AppText("Cancelar") }
                // During submission both buttons are disabled, and the label is replaced by a
                // small spinner in the onPrimary color so the button keeps roughly its size.
                AppButton(onClick = onGuardar, enabled = !bloqueado) {
                    if (bloqueado) {
                        AppCircularProgressIndicator(Modifier.size(16.dp), cs.onPrimary, Dimens.progressStroke)
                    } else {
                        AppText("Guardar")
                    }
                }
            }
        }
    }
}

/**
 * Confirmation dialog for deleting a contact. Unlike the form, back press, outside click and
 * onDismiss all work whenever no deletion is in progress. The buttons and their submitting state
 * are delegated to BotonesConfirmar.
 */
@Composable
fun EliminarContactoDialog(
    state: ConfirmacionDialogState,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(
                "Eliminar contacto",
                color = cs.onSurface,
                style = AppTheme.typography.titleLarge,
            )
            AppText(
                "\u00bfConfirmas que deseas eliminar este contacto? Esta acci\u00f3n no se puede deshacer.",
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
            // A failed deletion keeps the dialog open with the message, so the user can retry or
            // cancel.
            state.error?.let {
                AppText(it, color = cs.error, style = AppTheme.typography.bodySmall)
            }
            BotonesConfirmar(
                isSubmitting = state.isSubmitting,
                onConfirmar = onConfirmar,
                onDismiss = onDismiss,
            )
        }
    }
}

/**
 * Paged purchase history of the selected supplier. comprasCargadas separates the first load from
 * later refreshes: before the first success, errors and loading take the whole area; afterwards
 * they show as a thin bar or an inline banner above the existing table.
 */
@Composable
fun ProveedorComprasPanel(
    state: ProveedorUiState,
    callbacks: ComprasProveedorCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val page = state.comprasPage
    Column(modifier = modifier) {
        EncabezadoSubpanel(
            titulo = "Compras",
            subtitulo = state.detalle?.takeIf { it.id == state.selectedId }?.nombre ?: "Proveedor",
            onVolver = callbacks.onVolver,
        ) {
            // The total count badge is hidden when it is zero, including before the first page
            // arrives if the page default is empty.
            if (page.totalElements > 0) {
                AppText(
                    page.totalElements.toString(),
                    modifier = Modifier.padding(end = Dimens.spaceSmall),
                    color = cs.onPrimaryContainer,
                    fontWeight = FontWeight.Bold,
                    style = AppTheme.typography.labelSmall,
                )
            }
            // Reload is disabled while a purchases load is in flight.
            AppToolbarButton(
                icon = AppIcons.refresh,
                description = "Recargar",
                enabled = !state.isComprasLoading,
                onClick = callbacks.onRecargar,
            )
        }

        when {
            // Progress bar only for refreshes of data already shown; the first load uses the
            // shimmer rows below.
            state.comprasCargadas && state.isComprasLoading ->
                AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // After data has loaded once, an error shows as a retry banner and the `when` below still
        // renders the table or empty state underneath. reintentando reflects an in-flight reload.
        if (state.comprasCargadas && state.comprasError != null) {
            ErrorSeccionView(
                mensaje = state.comprasError,
                onReintentar = callbacks.onRecargar,
                reintentando = state.isComprasLoading,
                modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
            )
        }

        when {
            // Same ordering as the contacts panel: a first-load error wins over the shimmer, so a
            // failure does not leave placeholders on screen.
            !state.comprasCargadas && state.comprasError != null -> {
                ErrorStateView(
                    description = state.comprasError,
                    modifier = Modifier.fillMaxSize(),
                    onRefresh = callbacks.onRecargar,
                )
            }
            !state.comprasCargadas -> {
                Column(
                    modifier = Modifier.padding(Dimens.spaceLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    // Eight placeholder rows at control height approximate table rows during the
                    // first load.
                    repeat(8) { ShimmerBlock(height = Dimens.controlHeight) }
                }
            }
            page.content.isEmpty() -> {
                EmptyStateView(
                    icon = AppIcons.inbox,
                    title = "Sin compras registradas",
                    description = "",
                    modifier = Modifier.fillMaxSize(),
                )
            }
            else -> {
                // weight(1f) gives the table the remaining height of the Column, so the pagination
                // bar stays visible below it. Clicks forward only the purchase id.
                ComprasTabla(
                    items = page.content,
                    selectedId = state.selectedCompraId,
                    compacta = false,
                    modifier = Modifier.weight(1f),
                    onItemClick = { compra -> callbacks.onVerCompra(compra.id) },
                )
                // Pagination is shown only with more than one page. page.number and onPagina are
                // passed through unchanged, so their numbering is whatever the page object and
                // callback use.
                if (page.totalPages > 1) {
                    AppPagination(
                        page = page.number,
                        totalPages = page.totalPages,
                        isLoading = state.isComprasLoading,
                        modifier = Modifier.padding(
                            horizontal = Dimens.spaceLarge,
                            vertical = Dimens.spaceSmall,
                        ),
                        onPageChange = callbacks.onPagina,
                    )
                }
            }
        }
    }
}

/**
 * Previews render fixed-size content inside the app theme. Each preview delegates to a
 * ...PreviewContent function that builds the sample state.
 */
@Preview(name = "Contactos del proveedor", widthDp = 540, heightDp = 640)
@Composable
private fun ProveedorContactosPreview() {
TiendaAppSaaSTheme { ProveedorContactosPreviewContent() }
}

/**
 * Same preview size as the contacts preview, for comparing both panels.
 */
@Preview(name = "Compras del proveedor", widthDp = 540, heightDp = 640)
@Composable
private fun ProveedorComprasPreview() {
TiendaAppSaaSTheme { ProveedorComprasPreviewContent() }
}

/**
 * Slightly smaller frame for the dialog preview, which shows the form in its new-contact mode.
 */
@Preview(name = "Nuevo contacto", widthDp = 520, heightDp = 620)
@Composable
private fun ContactoFormDialogPreview() {
TiendaAppSaaSTheme { ContactoFormDialogPreviewContent() }
}
