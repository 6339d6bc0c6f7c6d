/*
 * Draws the inventory-count capture dialog in Compose. It shows the product header, warnings, an
 * optional warehouse selector, the quantity field, a scrollable list of presentations with costs,
 * a progress summary and the action buttons. Apart from a focus requester, the dialog holds no
 * state of its own: everything it shows comes from CapturaDialogoState, and every user action goes
 * out through ConteoCapturaDialogCallbacks, so the caller must update the state for anything to
 * change on screen. While isSubmitting is true, dismissal and most controls are locked, and a
 * preview key handler on the content column maps Enter to confirm and Escape to close. Sample
 * state and four previews cover the normal, error, loading and data-error cases.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.Spacing
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal

import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.CampoSelector
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Sample warehouses used only by the previews. Both are active, so the filtered list has two
 * entries and the warehouse selector is drawn in every preview.
 */
private val bodegasCaptura = listOf(
    BodegaResumenResponse(
        id = 1, codigo = "BOD-01", nombre = "Tienda principal",
        tipoBodega = "SALA_VENTAS", esPrincipal = true, activo = true
    ),
    BodegaResumenResponse(
        id = 2, codigo = "BOD-02", nombre = "Almacén central",
        tipoBodega = "ALMACEN", activo = true
    )
)

/**
 * Entry composable for the capture dialog. It reads the whole screen from state, takes the
 * warehouse list and an optional thumbnail URL or path as separate inputs, and reports each
 * interaction through callbacks without changing anything itself.
 */
@Composable
fun ConteoCapturaDialog(
    state: CapturaDialogoState,
    bodegas: List<BodegaResumenResponse>,
    thumb: String?,
    callbacks: ConteoCapturaDialogCallbacks,
) {
    // Submission lock. It disables dismissal, the header buttons, the warehouse selector, the
    // quantity field and the Cancel button, and it re-runs the focus effect when it flips back to
    // false.
    val bloqueado = state.isSubmitting
    // Inactive bodegas are dropped here. The selector below appears only when more than one active
    // bodega remains.
    val activas = remember(bodegas) { bodegas.filter { it.activo } }
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    // Remembered so the same requester survives recompositions. It is attached to the quantity
    // field further down through Modifier.focusRequester.
    val foco = remember { FocusRequester() }

    // El foco se concede solo cuando el campo está interactivo
    // (carga terminada y no bloqueado).
    LaunchedEffect(state.cargandoDatos, bloqueado) {
        // The effect restarts whenever loading or locking changes, so the quantity field gets
        // focus again after data finishes loading or after a submission ends.
        if (!state.cargandoDatos && !bloqueado) {
            // requestFocus throws if the requester is not yet attached to a laid-out node, so the
            // call is wrapped to keep that case from crashing the effect.
            runCatching { foco.requestFocus() }
        }
    }

    // Taps outside the dialog and the back gesture are ignored while submitting, which keeps the
    // dialog open until the request finishes.
    AppDialog(
        onDismissRequest = {
            if (!bloqueado) callbacks.onCerrar()
        },
        maxWidth = 480.dp,
    ) {
        // Referencia estable: solo se renueva si cambian los callbacks.
        val keyHandler = remember(callbacks) { ConteoCapturaDialogKeyHandler(callbacks) }
        // The key handler sits on onPreviewKeyEvent, so it sees Enter and Escape before the
        // focused text field does. When it returns true, the field never receives the key.
        Column(
            modifier = Modifier
                .padding(Dimens.dialogContentPadding)
                .heightIn(max = Dimens.dialogMaxHeight)
                .onPreviewKeyEvent(keyHandler),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // ── Encabezado: producto ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The thumbnail slot receives the product name together with thumb, which may be
                // null.
                ProductoMiniatura(state.productoNombre, thumb)
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        state.productoNombre,
                        color = cs.onSurface, fontWeight = FontWeight.Bold, maxLines = 2,
                        overflow = TextOverflow.Ellipsis, style = ty.titleMedium,
                    )
                    // The product code line is drawn only when the code is neither null nor blank,
                    // so an empty code leaves no gap under the name.
                    state.productoCodigo.takeIf { !it.isNullOrBlank() }?.let {
                        AppText(it, color = cs.onSurfaceVariant, maxLines = 1, style = ty.labelSmall)
                    }
                }
                // Mostrar / ocultar los costos.
                if (state.puedeVerCostos) AppTooltip(if (state.verCostos) "Ocultar costos" else "Ver costos") {
                    // The toggle only asks the caller to flip verCostos. The icon, tint, tooltip
                    // and content description all read the current value, so they switch once the
                    // new state arrives.
                    IconButton(enabled = !bloqueado, onClick = { callbacks.onAlternarCostos() }) {
                        AppIcon(
                            if (state.verCostos) AppIcons.visibility
                            else AppIcons.visibilityOff,
                            contentDescription = if (state.verCostos) "Ocultar costos" else "Ver costos",
                            tint = if (state.verCostos) cs.primary else cs.onSurfaceVariant,
                        )
                    }
                }
                // The close button calls the same onCerrar as Escape and Cancel, and it is
                // disabled while submitting.
                AppTooltip("Cerrar (Esc)") {
                    IconButton(enabled = !bloqueado, onClick = { callbacks.onCerrar() }) {
                        AppIcon(
                            AppIcons.close,
                            contentDescription = "Cerrar",
                            tint = cs.onSurfaceVariant,
                        )
                    }
                }
            }

            // ── Avisos ──
            AvisosCaptura(state)

            // ── Selector de bodega (solo con varias bodegas activas) ──
            if (activas.size > 1) {
                // Looks up the selected warehouse among the active ones only. If bodegaId is null
                // or points to an inactive warehouse, the label falls back to "Bodega principal".
                // With bodegaId = 2 in the sample list, it reads "Almacén central".
                val nombreActual = activas.firstOrNull { it.id == state.bodegaId }?.nombre
                    ?: "Bodega principal"
                // Each option's click lambda is remembered per callbacks-and-warehouse pair, so
                // its identity stays stable across recompositions. The main warehouse gets "
                // (principal)" appended to its label.
                CampoSelector(
                    label = "Capturando en",
                    value = nombreActual,
                    icon = AppIcons.warehouse,
                    options = activas.map { b ->
                        AppMenuOption(
                            label = b.nombre + if (b.esPrincipal) " (principal)" else "",
                            onClick = remember(callbacks, b) { { callbacks.onBodega(b.id) } },
                            selected = b.id == state.bodegaId,
                        )
                    },
                    enabled = !bloqueado,
                )
            }

            // ── Cantidad ──
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Prompt above the quantity input. The field below it works on the raw string
                // state.cantidad, and parsing is left to the caller.
                AppText("¿Cuántos hay?", color = cs.onSurfaceVariant, style = ty.labelMedium)
                // Every edit goes straight to onCantidad. The field shows its error text and error
                // styling only while cantidadError is non-null. The Decimal keyboard is only a
                // hint to the soft keyboard and does not filter what can be typed.
                AppTextField(
                    value = state.cantidad, onValueChange = callbacks.onCantidad,
                    placeholder = "—",
                    errorText = state.cantidadError,
                    isError = state.cantidadError != null,
                    enabled = !bloqueado,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Bold,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.width(200.dp).focusRequester(foco),
                )
                // Equivalente en la unidad base, bajo el campo.
                state.equivalenteBase?.let { eq ->
                    AppText(
                        "= ${eq.textoCantidad()} ${state.abrevBase ?: "base"}",
                        color = cs.primary, style = ty.labelLarge.merge(TNUM),
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // ── Cuerpo con scroll: presentaciones + nota informativa ──
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // The presentations block sits inside the scrollable body. Together with
                // weight(1f, fill = false), this lets long lists scroll instead of pushing the
                // buttons out of the height cap.
                SeccionPresentaciones(state = state, callbacks = callbacks)

                // Nota mínima: solo recuerda que cada captura suma.
                AppText(
                    "Cada captura suma. Si el producto está en varios lugares, captúralo una vez por lugar.",
                    color = cs.onSurfaceVariant, style = ty.labelSmall, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )

                // Avance (si puede ver la ficha y los datos cargaron sin error).
                if (state.puedeVerFicha && !state.cargandoDatos && state.errorDatos == null) {
                    // The progress card gets the whole state and decides for itself between the
                    // empty message and the totals.
                    FichaAvance(state)
                }
            }

            // General error line placed just above the buttons. It is separate from the field
            // error cantidadError and from the data-loading error errorDatos.
            state.error?.let {
                AppText(it, color = cs.error, style = ty.bodySmall)
            }

            // ── Botonera: Cancelar (cierra; ESC también) + Confirmar (principal) ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel calls the same onCerrar as the close icon and Escape.
                AppTextButton(
                    onClick = callbacks.onCerrar, enabled = !bloqueado,
                    text = "Cancelar",
                )
                // Confirm is enabled only while puedeEnviar is true and confirmarAlCargar is
                // false. For example, puedeEnviar = true together with confirmarAlCargar = true
                // still leaves the button disabled.
                AppButton(
                    onClick = callbacks.onConfirmar, enabled = state.puedeEnviar && !state.confirmarAlCargar,
                ) { AppText("Confirmar", color = cs.onPrimary, fontWeight = FontWeight.SemiBold) }
            }
        }
    }
}

/** Avisos que dependen del estado de la captura. */
@Composable
private fun AvisosCaptura(state: CapturaDialogoState) {
    // Each of the three conditions is checked on its own, so zero to three banners can stack in
    // this order: blocked, no stock control, no reference cost.
    val cs = AppTheme.colorScheme
    // When capture is not allowed, the caller's reason is shown, or a generic message if
    // motivoBloqueo is null.
    if (!state.puedeCapturar) {
        Aviso(
            texto = state.motivoBloqueo ?: "No se puede capturar en este conteo",
            fondo = cs.errorContainer,
            contenido = cs.onErrorContainer
        )
    }
    // Warning for products that do not track stock, drawn on the warning container color.
    if (state.noControlaStock) {
        Aviso(
            texto = "Este producto no controla stock: no se puede sembrar",
            fondo = cs.warningContainer,
            contenido = cs.onSurface
        )
    }
    // Warns that seeding without a reference cost leaves the inventory valued at zero.
    if (state.sinCostoReferencia) {
        Aviso(
            texto = "Sin costo de referencia. Si se siembra así, el inventario queda valuado en cero y ese costo se arrastra a las ventas",
            fondo = cs.warningContainer,
            contenido = cs.onSurface
        )
    }
}

/**
 * Full-width banner. Clipping comes before the background so the color follows the rounded shape,
 * and padding comes after so the text sits inside the colored area.
 */
@Composable
private fun Aviso(texto: String, fondo: Color, contenido: Color) {
    AppText(
        text = texto,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(fondo)
            .padding(
                horizontal = Dimens.spaceLarge,
                vertical = Dimens.spaceMedium
            ),
        color = contenido,
        style = AppTheme.typography.labelMedium
    )
}

// Section that lists the presentations of a count item: a loading, an error or a list state,
// with the per-presentation rows and the reference cost.
@Composable
private fun SeccionPresentaciones(
    state: CapturaDialogoState,
    callbacks: ConteoCapturaDialogCallbacks,
) {
    // Color scheme and typography are read once and shared by the branches below.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The branches are checked in order: loading wins over an error, and an error wins over the
    // list. If none matches, for example when data loaded but the list is empty, nothing is drawn.
    when {
        // Loading row with a small spinner and a label, centered across the width.
        state.cargandoDatos -> Row(
            Modifier.fillMaxWidth().padding(vertical = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppCircularProgressIndicator(Modifier.size(18.dp), strokeWidth = Dimens.progressStroke)
            Spacer(Modifier.width(Dimens.spaceMedium))
            AppText("Cargando presentaciones…", color = cs.onSurfaceVariant, style = ty.labelMedium)
        }

        // The data-loading error message takes the remaining width, with a retry button beside it.
        state.errorDatos != null -> Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                text = state.errorDatos,
                modifier = Modifier.weight(1f),
                color = cs.error,
                style = ty.labelMedium,
            )
            // Retry is disabled while a submission is in progress, so a reload cannot start during
            // a send.
            AppTextButton(onClick = callbacks.onReintentar, enabled = !state.isSubmitting) {
                AppText("Reintentar")
            }
        }

        // The heading asks a question only when there is a real choice. With a single presentation
        // it reads "Presentación".
        state.presentaciones.isNotEmpty() -> {
            AppText(
                text = if (state.presentaciones.size > 1) "¿En qué presentación?" else "Presentación",
                color = cs.onSurfaceVariant,
                style = ty.labelMedium,
            )
            // Each row gets its cost only while mostrandoCostos is true, and a presentation
            // missing from costosPresentacion gets null, which hides its cost column. In the
            // sample, presentacionId = 2 marks "Caja" as selected, and all three rows are
            // clickable because there are three of them.
            state.presentaciones.forEach { p ->
                FilaPresentacion(
                    p = p,
                    abrevBase = state.abrevBase,
                    costo = if (state.mostrandoCostos) state.costosPresentacion[p.id] else null,
                    seleccionada = state.presentacionId != null && p.id == state.presentacionId,
                    seleccionable = state.presentaciones.size > 1 && !state.isSubmitting,
                    onClick = remember(callbacks, p) { { callbacks.onPresentacion(p.id) } },
                )
            }
            // The reference-cost box follows the list only when costs are being shown, and it
            // hides itself when the cost is null.
            if (state.mostrandoCostos) {
                CostoReferencia(state.costoReferenciaBase, state.abrevBase)
            }
        }
    }
}

// Selectable presentation row inside the inventory count dialog.
@Composable
private fun FilaPresentacion(
    p: ConteoPresentacionUi,
    abrevBase: String?,
    costo: Decimal?,
    seleccionada: Boolean,
    seleccionable: Boolean,
    onClick: () -> Unit,
) {
    // Theme values are passed down to the row content instead of being read there again.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // When seleccionable is false, for example with a single presentation or during submission,
    // the whole card is disabled and cannot change the selection.
    AppSelectableCard(
        selected = seleccionada,
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = seleccionable
    ) {
        Row(
            Modifier.padding(Spacing.md),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The radio button has no click handler of its own, so clicks go to the card and the
            // button only mirrors seleccionada.
            AppRadioButton(selected = seleccionada, onClick = null)
            Column(Modifier.weight(1f)) {
                // The row content runs in the Column's scope so it can use weight-based layout.
                FilaPresentacionContent(costo, p, ty, cs, abrevBase)
            }
        }
    }
}

// Draws the reference-cost row of the capture dialog: an icon, the cost label, the formatted
// amount with its optional unit, and a note about the cost per presentation.
// Nothing is drawn when there is no cost.
@Composable
private fun CostoReferencia(costo: Decimal?, unidad: String?) {
    // Theme values are read before the null check, so the composable makes the same theme reads
    // whether or not it draws anything.
    val colores = AppTheme.colorScheme
    val tipo = AppTheme.typography
    // A null reference cost draws nothing at all, not even the label.
    if (costo == null) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(colores.secondaryContainer.copy(alpha = 0.5f))
            .padding(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // The icon is decorative, so it has no content description.
        AppIcon(AppIcons.sell, null, tint = colores.onSecondaryContainer)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), horizontalAlignment = Alignment.Start) {
            AppText("Costo de referencia", style = tipo.labelSmall, color = colores.onSecondaryContainer)
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // The amount is rendered with the currency symbol, in the TNUM-merged style.
                AppText(costo.formatCurrencyWithSymbol(), fontWeight = FontWeight.Bold, style = tipo.titleMedium.merge(TNUM), color = colores.onSecondaryContainer)
                // The unit is lowercased and skipped when null or blank. For example, "UND"
                // becomes "por und".
                unidad?.takeIf { it.isNotBlank() }?.let { AppText("por ${it.lowercase()}", style = tipo.labelMedium, color = colores.onSecondaryContainer) }
            }
            // This note matches the sample data: 4.5 per base unit times factor 12 gives 54 for
            // "Caja", and times factor 6 gives 27 for "Paquete".
            AppText("El costo de cada presentación es este por su factor, no el de compra", style = tipo.labelSmall, color = colores.onSecondaryContainer)
        }
    }
}

// Progress section of the count dialog: the counted total, its unit and the
// per-warehouse breakdown.
@Composable
private fun FichaAvance(state: CapturaDialogoState) {
    // Theme lookups shared by the whole progress card.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A null abbreviation becomes an empty string so the text built below never contains the word
    // "null".
    val abrevBase = state.abrevBase.orEmpty()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.primaryContainer.copy(alpha = 0.4f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppText("Avance del conteo", style = ty.labelLarge, fontWeight = FontWeight.SemiBold,
            color = cs.onSurface)

        // When hayAvance is false, only the first-capture message is shown and the totals are
        // skipped.
        if (!state.hayAvance) {
            AppText(
                "Sin capturas todavía. Serás el primero en contar este producto.",
                style = ty.labelMedium,
                color = cs.onSurfaceVariant,
            )
        } else {
            // Total en unidad base, prominente.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Bottom,
            ) {
                // A null total is drawn as zero.
                AppText(
                    text = textoCantidad(state.yaCapturadoBase ?: Decimal.ZERO),
                    style = ty.headlineSmall.merge(TNUM),
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface,
                )
                (state.unidadBaseNombre ?: abrevBase)
                    .takeIf { it.isNotBlank() }
                    ?.let {
                        // The full unit name is preferred, the abbreviation is the fallback, and
                        // both are skipped when blank.
                        AppText(it.lowercase(), style = ty.titleSmall, color = cs.onSurfaceVariant)
                    }
                // The count is a Long, so only exactly 1L gets the singular form. Zero shows "en 0
                // capturas".
                AppText(
                    text = if (state.yaCapturadoCapturas == 1L) "en 1 captura"
                    else "en ${state.yaCapturadoCapturas} capturas",
                    style = ty.labelMedium,
                    color = cs.onSurfaceVariant,
                )
            }

            // The breakdown heading and its rows appear only when at least one per-warehouse entry
            // exists.
            if (state.yaCapturadoPorBodega.isNotEmpty()) {
                AppText(
                    "Dónde está",
                    style = ty.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = cs.onSurfaceVariant,
                )
                // One row per entry, in list order. The sample draws 24 for "Tienda principal"
                // with 2 captures and 12 for "Almacén central" with 1.
                state.yaCapturadoPorBodega.forEach { bodega ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppIcon(
                            AppIcons.warehouse,
                            null,
                            modifier = Modifier.size(16.dp),
                            tint = cs.onSurfaceVariant,
                        )
                        // The name takes the leftover width and is cut with an ellipsis, so the
                        // quantity and count columns stay visible.
                        AppText(
                            text = bodega.nombre,
                            style = ty.bodyMedium,
                            color = cs.onSurface,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Cantidad por bodega en unidad base, etiquetada con su abreviatura.
                        AppText(
                            text = "${textoCantidad(bodega.cantidadBase)} $abrevBase".trim(),
                            style = ty.bodyMedium.merge(TNUM),
                            fontWeight = FontWeight.Bold,
                            color = cs.onSurface,
                            maxLines = 1,
                        )
                        // Same singular rule as the total: only 1L reads "1 captura".
                        AppText(
                            text = if (bodega.capturas == 1L) "1 captura"
                            else "${bodega.capturas} capturas",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

/** Dato de muestra para los previews. */
internal fun dialogoEjemplo() = CapturaDialogoState(
    productoId = 101,
    productoNombre = "Coca-Cola 600ml",
    productoCodigo = "BEB-0012",
    cantidad = "2",
    error = null,
    presentaciones = listOf(
        ConteoPresentacionUi(1, "Unidad", "und", true, Decimal("1")),
        ConteoPresentacionUi(2, "Caja", "cj", false, Decimal("12")),
        ConteoPresentacionUi(3, "Paquete", "paq", false, Decimal("6"), emptyList(), false),
    ),
    presentacionId = 2,
    isSubmitting = false,
    yaCapturadoPorBodega = listOf(
        CapturaBodegaUi(1, "Tienda principal", Decimal("24"), 2),
        CapturaBodegaUi(2, "Almacén central", Decimal("12"), 1),
    ),
    cargandoDatos = false,
    errorDatos = null,
    puedeVerCostos = true,
    costoReferenciaBase = Decimal("4.5"),
    costosPresentacion = mapOf(
        1L to Decimal("4.5"),
        2L to Decimal("54"),
        3L to Decimal("27"),
    ),
    verCostos = true,
    yaCapturadoBase = Decimal("36"),
    yaCapturadoCapturas = 3,
)

/**
 * Normal preview using the sample state, with costs visible and a selected box presentation.
 */
@Preview(name = "Captura del inicial", widthDp = 560, heightDp = 860)
@Composable
private fun ConteoCapturaDialogPreview() {
    TiendaAppSaaSTheme {
        ConteoCapturaDialog(bodegas = bodegasCaptura, thumb = null,
            state = dialogoEjemplo(),
            callbacks = ConteoCapturaDialogCallbacks(
                onCantidad = {},
                onPresentacion = {},
                onAlternarCostos = {},
                onConfirmar = {},
                onCerrar = {},
            ),
        )
    }
}

/**
 * Dark-theme preview that sets a general error and a zero quantity.
 */
@Preview(name = "Captura con error oscuro", widthDp = 560, heightDp = 860)
@Composable
private fun ConteoCapturaDialogErrorOscuroPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ConteoCapturaDialog(bodegas = bodegasCaptura, thumb = null,
            state = dialogoEjemplo().copy(
                error = "Ingresa una cantidad mayor a 0.",
                cantidad = "0",
            ),
            callbacks = ConteoCapturaDialogCallbacks(
                onCantidad = {},
                onPresentacion = {},
                onAlternarCostos = {},
                onConfirmar = {},
                onCerrar = {},
            ),
        )
    }
}

/**
 * Preview that clears the presentations and turns on loading, so the spinner branch is shown.
 */
@Preview(name = "Captura cargando datos", widthDp = 560, heightDp = 520)
@Composable
private fun ConteoCapturaDialogCargandoPreview() {
    TiendaAppSaaSTheme {
        ConteoCapturaDialog(bodegas = bodegasCaptura, thumb = null,
            state = dialogoEjemplo().copy(
                presentaciones = emptyList(),
                cargandoDatos = true,
            ),
            callbacks = ConteoCapturaDialogCallbacks(
                onCantidad = {},
                onPresentacion = {},
                onAlternarCostos = {},
                onConfirmar = {},
                onCerrar = {},
            ),
        )
    }
}

/**
 * Dark-theme preview where loading failed: there are no presentations or costs, and the retry row
 * is shown.
 */
@Preview(name = "Captura sin datos oscuro", widthDp = 560, heightDp = 520)
@Composable
private fun ConteoCapturaDialogSinDatosPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ConteoCapturaDialog(bodegas = bodegasCaptura, thumb = null,
            state = dialogoEjemplo().copy(
                presentaciones = emptyList(),
                costosPresentacion = emptyMap(),
                errorDatos = "No se pudo cargar el stock.",
            ),
            callbacks = ConteoCapturaDialogCallbacks(
                onCantidad = {},
                onPresentacion = {},
                onAlternarCostos = {},
                onConfirmar = {},
                onCerrar = {},
            ),
        )
    }
}

/**
 * Atajos de teclado de la captura: ENTER confirma y ESC cierra.
 */
private class ConteoCapturaDialogKeyHandler(
    private val callbacks: ConteoCapturaDialogCallbacks,
) : (KeyEvent) -> Boolean {
    /**
     * Returning true consumes the event, so Enter and Escape do not reach the text field or the
     * dialog. Any other key returns false and passes through.
     */
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down is handled, so one press fires a single callback and the matching key-up
        // is not treated as a second press.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            // Both the main Enter key and the numpad Enter trigger confirm.
            Key.Enter, Key.NumPadEnter -> { callbacks.onConfirmar(); true }
            // Escape goes to onCerrar through this handler, not through the dialog's dismiss
            // request.
            Key.Escape -> { callbacks.onCerrar(); true }
            else -> false
        }
    }
}

// Content of one presentation row: its name, base and stock tags,
// the conversion factor and the unit cost.
@Composable
private fun ColumnScope.FilaPresentacionContent(
    costo: Decimal?,
    p: ConteoPresentacionUi,
    ty: androidx.compose.material3.Typography,
    cs: androidx.compose.material3.ColorScheme,
    abrevBase: String?,
) {
    // The left column holds the name, tags and factor. The cost column is added on the right only
    // when a cost is given.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceLarge, vertical = Dimens.SpaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Takes the remaining width, leaving the cost column at its natural size.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        ) {
            // The name and its tags share one line.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight with fill = false lets a long name shrink and ellipsize so the tags stay
                // visible, while a short name keeps only its own width.
                AppText(
                    text = p.nombre,
                    style = ty.bodyMedium,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // Base tag shown for the presentation marked as base.
                if (p.esBase) {
                    SubtleTag(
                        text = "Base",
                        bg = cs.primaryContainer,
                        fg = cs.onPrimaryContainer,
                    )
                }
                // Tag shown for presentations marked as not visible in inventory.
                if (!p.visibleEnInventario) {
                    SubtleTag(
                        text = "Fuera de inventario",
                        bg = cs.surfaceVariant,
                        fg = cs.onSurfaceVariant,
                    )
                }
            }
            // The factor line is hidden for the base presentation and when factor is null.
            // Otherwise it shows the formatted factor followed by abrevBase, or "base" when
            // abrevBase is null.
            if (!p.esBase) {
                p.factor?.let { factor ->
                    val etiqueta = abrevBase ?: "base"
                    AppText(
                        text = "×${textoCantidad(factor)} $etiqueta",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
        }
        // The cost column appears only when the caller passed a cost, that is, when costs are
        // being shown and this presentation has an entry in costosPresentacion.
        costo?.let {
            Column(horizontalAlignment = Alignment.End) {
                AppText(
                    text = formatCurrencyWithSymbol(it),
                    style = ty.bodyMedium.merge(TNUM),
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                // The unit abbreviation labels the cost, with "unidad" used when it is null or
                // blank. For example, a box priced at 54 with abbreviation "cj" reads as the
                // formatted 54 followed by "por cj".
                val sufijo = p.unidadAbrev.takeIf { s -> !s.isNullOrBlank() } ?: "unidad"
                AppText(
                    text = "por $sufijo",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }
    }
}
