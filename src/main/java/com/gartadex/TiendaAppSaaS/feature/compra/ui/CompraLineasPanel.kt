package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.rememberCoroutineScope

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.LocalFondoCampo

import kotlinx.coroutines.launch

@Composable
fun CompraLineasPanel(
    state: CompraUiState,
    nivel: NivelInventario,
    puedeEditar: Boolean,
    callbacks: CompraLineasCallbacks,
    items: CompraItemsCallbacks,
    modifier: Modifier = Modifier,
    selectorProducto: (@Composable (Modifier) -> Unit)? = null,
    revisionCallbacks: CompraRevisionCallbacks = CompraRevisionCallbacks(),
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val detalle = state.detalle ?: return
    // Both checks run before any remember, so the open row and scroll position are dropped
    // whenever the loaded detail is missing or belongs to a purchase other than the selected one.
    if (state.selectedId == null || detalle.id != state.selectedId) return

    val lineas = detalle.lineas
    val bloqueado = state.isSubmittingLinea
    // The document difference only applies to drafts. Any other state yields 0, which hides the
    // difference row and leaves revision null.
    val difItems = if (detalle.estadoCompra == "BORRADOR")
        diferenciaItemsCents(detalle) else 0L
    val revision = if (difItems != 0L)
        revision(detalle, state.revisandoItems, revisionCallbacks, puedeEditar, false, bloqueado) else null
    // Alta/edición de líneas sólo en borrador y con permiso de edición.
    val editable = detalle.estadoCompra == "BORRADOR" && puedeEditar

    var mostrarFila by remember { mutableStateOf(false) }
    // Keyed on the line count, so it runs when a line is added or removed, and once on entry while
    // the row is still closed. It reads lineaForm and bloqueado as they were in the composition
    // that launched it.
    LaunchedEffect(lineas.size) {
        // Colapsa la fila vacía SÓLO si es segura de descartar: produjoCampos=true indica que ya hay
        // datos tecleados.
        val produjoCampos = state.lineaForm.productoId != null || state.lineaForm.cantidad.isNotBlank() ||
                state.lineaForm.grupalBaseDrafts.isNotEmpty()
        // The row stays open while a submit is in progress or the form holds data, so typed input
        // is not lost.
        if (mostrarFila && !bloqueado && !produjoCampos) {
            mostrarFila = false
        }
    }

    val columnScroll = rememberScrollState()
    val scope = rememberCoroutineScope()

    // The selector replaces the whole panel. mostrarFila and the scroll state are remembered above
    // this return, so they are kept while the selector is shown.
    if (state.mostrarSelectorProducto && selectorProducto != null) {
        selectorProducto(modifier)
        return
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    Dimens.spaceExtraLarge, top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium, bottom = Dimens.spaceMedium,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) makes the titles take the free width and pushes the buttons to the end of
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Líneas de compra",
                    style = ty.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    verticalAlignment = Alignment.Top,
                ) {
                    AppText(
                        text = "${lineas.size} producto(s)",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                    EtiquetaValor("Total", formatCurrencyWithSymbol(detalle.total))
                }
            }
            if (editable) {
                // Enabled only while the row is closed and nothing is submitting, so at most one
                // new-line row exists at a time.
                AppOutlinedButton(
                    onClick = {
                        // Abre la fila nueva y lleva el scroll al inicio, donde aparece.
                        mostrarFila = true
                        scope.launch { columnScroll.animateScrollTo(0) }
                    },
                    enabled = !mostrarFila && !bloqueado,
                ) {
                    AppText(text = "Agregar producto")
                }
                Spacer(Modifier.width(Dimens.spaceSmall))
            }
            AppTooltip("Volver al detalle (Esc)") {
                // Leaving the panel is blocked during a line submit.
                TextButton(onClick = callbacks.onCerrarLineas, enabled = !bloqueado) {
                    AppText(text = "Volver", color = cs.primary)
                }
            }
        }

        // One bar covers both detail loading and line submission.
        if (state.isDetalleLoading || bloqueado) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }

        // weight(1f) gives the scroll area the height left under the header, so the header stays
        // fixed and only the lines scroll.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(columnScroll)
                .padding(
                    start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge,
                    top = Dimens.spaceMedium, bottom = Dimens.spaceExtraLarge * 2,
                ),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Only reached in drafts with a nonzero difference, the same condition that builds
            // revision.
            if (difItems != 0L) {
                DiferenciaDocumentoFila(
                    difCents = difItems,
                    modifier = Modifier.padding(bottom = Dimens.spaceSmall),
                    revision = revision,
                )
            }
            // Fila de alta de una línea nueva; sus campos usan el fondo surfaceContainerLow.
            if (editable && mostrarFila) {
                CompositionLocalProvider(LocalFondoCampo provides cs.surfaceContainerLow) {
                    // The row gets a getter and a setter for mostrarFila instead of a plain value,
                    // so it reads the current state and can close itself.
                    filaNueva(cs, ty, state, bloqueado, items, callbacks, { mostrarFila }, { mostrarFila = it })
                }
                Spacer(Modifier.height(Dimens.spaceMedium))
            }
            // With no lines, a hint is shown instead of the grouped list, and nothing can be
            // edited or removed.
            if (lineas.isEmpty()) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = Dimens.spaceExtraLarge),
                    contentAlignment = Alignment.Center,
                ) {
                    AppText(
                        text = "Sin líneas registradas. Agrega al menos una para poder aplicar la compra.",
                        color = cs.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = ty.bodyMedium,
                    )
                }
            } else {
                // Las líneas se ven, pero sólo se editan/eliminan si son editables y no hay un envío en curso.
                LineasAgrupadas(
                    lineas = lineas,
                    aplicaStockEnCompra = nivel.aplicaStockEnCompra,
                    detalle = LineasDetalle(state.thumbsProducto, null, false, state.productosConVencimiento),
                    edicion = EdicionLineas(editable && !bloqueado, callbacks.onEditar, callbacks.onEliminar),
                    revision = revision,
                )
            }
        }
    }

    // Diálogo de edición de la línea seleccionada.
    state.lineaEnEdicion?.let { linea ->
        EditarLineaDialog(
            linea = linea,
            form = state.editLineaForm,
            isSubmitting = state.isSubmittingEditLinea,
            error = state.editLineaError,
            compraEditable = state.form.tipoDocumento != "FACTURA_CONSUMIDOR_FINAL",
            hoy = state.hoy,
            callbacks = callbacks,
            productoAceptaLote = linea.productoId in state.productosConVencimiento ||
                !linea.fechaVencimientoReferencial.isNullOrBlank(),
        )
    }

    // Confirmación de eliminación de línea o conjunto.
    state.eliminarLinea?.let { it ->
        AccionCompraDialog(
            titulo = if (it.conjunto) "Eliminar conjunto" else "Eliminar línea",
            botonTexto = "Eliminar",
            isSubmitting = it.isSubmitting,
            error = it.error,
            onConfirmar = callbacks.onConfirmarEliminar,
            onCerrar = callbacks.onCerrarEliminar,
            destructive = true,
        ) {
            AppText(
                text = if (it.conjunto) "Se quitarán todas las líneas del conjunto. No se puede deshacer."
                else "Se quitará la línea. No se puede deshacer.",
                style = ty.bodyMedium,
                color = cs.onSurfaceVariant,
            )
        }
    }
}
