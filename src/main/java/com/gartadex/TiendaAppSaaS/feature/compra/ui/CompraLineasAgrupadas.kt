/*
 * Builds the Compose pieces for bonus-related purchase lines: capture and summary of a cross
 * bonus's product B, the group-bonus builder, cards for form lines that are crossed or grouped,
 * and the grouped list of a purchase's saved lines. The form pieces read LineaCompraFormState from
 * CompraUiState and report every change through CompraItemsCallbacks. Field edits go through
 * onUpdateLinea with a copy transform that also clears that field's error. Form amounts are
 * computed as Doubles from the text inputs, with unparsable text counted as zero, while saved
 * lines show their stored totals. LineasAgrupadas groups saved lines by bonus group or related
 * line, so a set is deleted as one.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen

// Piezas de las pantallas de compras que ningún otro archivo tiene: las de las bonificaciones del
// formulario, del detalle y de los ajustes de proveedor.
// Se escriben desde sus llamadas, con lo que esas llamadas piden y nada más.

/** Pill con el tipo de la línea (Regular, Bonif. cruzada, …). */
@Composable
fun TipoLineaPill(tipo: String?) {
    // A null tipo is looked up as "REGULAR", so lines without a type show the regular label.
    val cs = AppTheme.colorScheme
    SubtleTag(tipoLineaChipLabel(tipo ?: "REGULAR"), cs.secondaryContainer, cs.onSecondaryContainer)
}

/** Guardar la edición de una línea se desactiva mientras el formulario no pasa su validación. */
internal fun seDesactivaGuardarEdicionLinea(form: EditLineaCompraFormState, pideVencimiento: Boolean): Boolean =
    !form.validar().esValido() || (pideVencimiento && form.fechaVencimientoReferencial.isNotBlank() &&
        runCatching { kotlinx.datetime.LocalDate.parse(form.fechaVencimientoReferencial.take(10)) }.isFailure)

/** Producto B de la bonificación cruzada: producto, presentación, cantidad y costo. */
@Composable
internal fun ProductoBCruzada(state: CompraUiState, bloqueado: Boolean, callbacks: CompraItemsCallbacks) {
    val cs = AppTheme.colorScheme
    // lineaForm is the line currently being captured; every field below reads and edits its B-side
    // values.
    val lf = state.lineaForm
    Column(
        Modifier.fillMaxWidth().clip(AppTheme.shapes.large).background(cs.tertiaryContainer.copy(alpha = 0.45f)).padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AppText("B — Producto bonificado", style = AppTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold, color = cs.onTertiaryContainer)
        // onLimpiar is given only when a product B is set. With no product chosen there is nothing
        // to clear, and CampoLinea receives null.
        CampoLinea(
            label = "Producto B",
            valor = lf.nombreProductoB,
            icono = AppIcons.inventory2,
            error = lf.productoBError,
            enabled = !bloqueado,
            onAbrir = callbacks.onAbrirSelectorProductoB,
            vacio = "Seleccionar producto",
            onLimpiar = if (lf.productoIdB != null) callbacks.onQuitarProductoB else null,
        )
        // The presentation picker appears only after product B is chosen, because its options come
        // from that product's presentations.
        if (lf.productoIdB != null) {
            // The shown value comes from the loaded option whose id matches presentacionIdB. If
            // none matches (for example while the list is still empty), it falls back to the
            // stored nombrePresentacionB. The picker is disabled while blocked or while
            // presentations are loading.
            DesplegableLinea(
                "Presentación B *",
                state.presentacionesDisponiblesB.find { it.id == lf.presentacionIdB }?.etiqueta(lf.unidadBaseAbrevB) ?: lf.nombrePresentacionB,
                AppIcons.straighten,
                lf.presentacionBError,
                !bloqueado && !state.cargandoPresentacionesB,
                state.presentacionesDisponiblesB.map { p ->
                    AppMenuOption(label = p.etiqueta(lf.unidadBaseAbrevB), onClick = { callbacks.onSeleccionarPresentacionB(p) }, selected = p.id == lf.presentacionIdB)
                },
                lf.presentacionIdB == null,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // Input is filtered to at most 4 decimals, and each keystroke clears cantidadBError,
            // so a stale error disappears as soon as the user edits.
            AppTextField(
                value = lf.cantidadB,
                onValueChange = { v -> callbacks.onUpdateLinea { it.copy(cantidadB = v.soloDecimal(4), cantidadBError = null) } },
                label = "Cantidad B *",
                isError = lf.cantidadBError != null,
                errorText = lf.cantidadBError,
                enabled = !bloqueado,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1f),
            )
            // Cost keeps up to 6 decimals, allowing finer unit prices than quantities. Editing
            // clears costoBError in the same copy.
            AppTextField(
                value = lf.costoPresentacionB,
                onValueChange = { v -> callbacks.onUpdateLinea { it.copy(costoPresentacionB = v.soloDecimal(6), costoBError = null) } },
                label = "Costo B x present. *",
                isError = lf.costoBError != null,
                errorText = lf.costoBError,
                enabled = !bloqueado,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/** Resumen de una línea cruzada: lo que cuesta A y lo que cuesta B, con el total de ambas. */
@Composable
internal fun ResumenCruzada(lf: LineaCompraFormState, cant: Double) {
    // Subtotal of A is the given quantity times the presentation cost, with a missing cost counted
    // as 0.
    val subA = cant * (lf.costoPresentacionValue ?: 0.0)
    // Quantity B is parsed from text; an unparsable or empty value counts as 0, so subtotal B
    // becomes 0 rather than failing.
    val subB = (numeroOrNull(lf.cantidadB) ?: 0.0) * (lf.costoPresentacionValueB ?: 0.0)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        FilaKV("A: ${lf.nombreProducto.ifBlank { "—" }}", subA.qMoneda())
        FilaKV("B: ${lf.nombreProductoB.ifBlank { "—" }}", subB.qMoneda())
        // Total is A plus B, minus the discount, plus the tax, with both cents fields divided by
        // 100. For example, A 120.0 and B 30.0 with a discount of 500 cents and no tax give 145.0.
        FilaKV("Total", (subA + subB - (lf.descuentoComercialCents ?: 0L) / 100.0 + (lf.impuestoCents ?: 0L) / 100.0).qMoneda(), primario = true)
    }
}

/**
 * Armado de una bonificación grupal: cada "Agregar" toma el producto, presentación, cantidad y costo
 * capturados arriba como borrador base (comprado) o bonus (regalado); el footer agrega el grupo.
 */
@Composable
internal fun GrupalBuilderSection(lf: LineaCompraFormState, bloqueado: Boolean, callbacks: CompraItemsCallbacks) {
    val cs = AppTheme.colorScheme
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Pairing false with the base drafts and true with the bonus drafts lets the same row code
        // render both sections. esBonus then tells the callbacks which list to add to or remove
        // from.
        listOf(false to lf.grupalBaseDrafts, true to lf.grupalBonusDrafts).forEach { (esBonus, drafts) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(if (esBonus) "Bonificados (${drafts.size})" else "Comprados (${drafts.size})", Modifier.weight(1f), style = AppTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                // Adding a draft needs a product and a presentation already captured above, since
                // the draft is taken from those fields.
                AppOutlinedButton(onClick = { callbacks.onAgregarDraftGrupal(esBonus) }, enabled = !bloqueado && lf.productoId != null && lf.presentacionId != null) {
                    AppText(if (esBonus) "Agregar bonificado" else "Agregar comprado")
                }
            }
            drafts.forEach { d ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppText("${d.nombreProducto} · ${d.cantidad} ${d.nombrePresentacion}", Modifier.weight(1f), style = AppTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Only purchased drafts show a subtotal; bonus drafts are gifts and show none.
                    if (!esBonus) AppText(d.subtotalNeto.formatCurrencyWithSymbol(), style = AppTheme.typography.bodySmall)
                    // Removal is by the draft's uid, so two drafts with the same product and
                    // quantity are still removed separately.
                    AppIconButton(onClick = { callbacks.onEliminarDraftGrupal(d.uid) }, enabled = !bloqueado) {
                        AppIcon(AppIcons.close, "Quitar", Modifier.size(16.dp), cs.error)
                    }
                }
            }
        }
        // A group is added through the regular onAgregarLinea action. It is enabled only with at
        // least one purchased and one bonus draft and while not blocked.
        AppButton(
            onClick = callbacks.onAgregarLinea,
            enabled = !bloqueado && lf.grupalBaseDrafts.isNotEmpty() && lf.grupalBonusDrafts.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
        ) { AppText("Agregar grupo") }
    }
}

/** Tarjeta de un grupo de bonificación: sus líneas compradas y las bonificadas. */
@Composable
internal fun LineaGrupalCard(
    index: Int,
    grupoId: String,
    lineasCompra: List<LineaCompraItemForm>,
    lineasBonif: List<LineaCompraItemForm>,
    bloqueado: Boolean,
    onEliminar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().clip(AppTheme.shapes.medium).background(cs.surface).padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The heading uses the caller's index as given; no offset is added here.
            AppText("$index. Bonificación grupal", Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = AppTheme.typography.bodyMedium)
            AppTooltip("Eliminar grupo") { AppIconButton(onClick = onEliminar, enabled = !bloqueado) { AppIcon(AppIcons.delete, null, Modifier.size(20.dp), cs.error) } }
        }
        (lineasCompra + lineasBonif).forEach { l ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText("${l.nombreProducto} · ${l.cantidad} ${l.nombrePresentacion}", Modifier.weight(1f), style = AppTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                TipoLineaPill(l.tipoLinea)
            }
        }
        // The raw group id is shown as a label under the lines.
        AppText("Grupo $grupoId", style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
    }
}

/** Línea con bonificación cruzada: la del producto comprado (A) y, debajo, la del bonificado (B). */
@Composable
internal fun LineaCruzadaCard(
    index: Int,
    bulkLinea: LineaCompraItemForm,
    unitarioLinea: LineaCompraItemForm,
    bloqueado: Boolean,
    onEliminar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The A line gets the only delete button, and onEliminar is expected to remove the B line
        // with it.
        LineaCompraResumenFila(index.toString(), bulkLinea, bloqueado, onEliminar)
        Row(Modifier.fillMaxWidth().padding(start = 20.dp).clip(AppTheme.shapes.medium).background(cs.tertiaryContainer.copy(alpha = 0.45f)).padding(horizontal = 10.dp, vertical = 6.dp)) {
            AppText("B: ${unitarioLinea.nombreProducto} · ${unitarioLinea.cantidad} ${unitarioLinea.nombrePresentacion}", Modifier.weight(1f), cs.onTertiaryContainer, style = AppTheme.typography.bodySmall)
            // B's subtotal is its parsed quantity times its parsed cost, with unparsable values as
            // 0. For example, "3" and "2.5" give 7.5.
            AppText((((numeroOrNull(unitarioLinea.cantidad) ?: 0.0) * (numeroOrNull(unitarioLinea.costoPresentacion) ?: 0.0))).qMoneda(), color = cs.onTertiaryContainer, style = AppTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun LineaCompraResumenFila(indice: String, linea: LineaCompraItemForm, bloqueado: Boolean, onEliminar: () -> Unit) {
    val cs = AppTheme.colorScheme
    Row(Modifier.fillMaxWidth().clip(AppTheme.shapes.medium).background(cs.surface).padding(horizontal = Dimens.spaceMedium, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        AppText("$indice. ${linea.nombreProducto} · ${linea.cantidad} ${linea.nombrePresentacion}", Modifier.weight(1f), style = AppTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Same parsing as the B row: quantity "4" with cost "10" shows 40.0, and an empty cost
        // shows 0.
        AppText(((numeroOrNull(linea.cantidad) ?: 0.0) * (numeroOrNull(linea.costoPresentacion) ?: 0.0)).qMoneda(), style = AppTheme.typography.bodySmall)
        AppIconButton(onClick = onEliminar, enabled = !bloqueado) { AppIcon(AppIcons.delete, "Eliminar", Modifier.size(20.dp), cs.error) }
    }
}

/**
 * Líneas guardadas de una compra, una tarjeta por línea; las de un mismo grupo de bonificación (o la
 * bonificada de una cruzada con su línea) van juntas y se eliminan juntas. Con [LineasDetalle] el
 * nombre abre la ficha del producto; con [EdicionLineas] habilitada cada tarjeta se edita o elimina.
 */
@Composable
internal fun LineasAgrupadas(
    lineas: List<CompraDetalleLineaResponse>,
    aplicaStockEnCompra: Boolean,
    detalle: LineasDetalle,
    edicion: EdicionLineas?,
    revision: RevisionCuadre?,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val grupos = lineas.filter { it.estadoDetalle != "ANULADO" }
        .groupBy { it.grupoBonifId ?: "l${it.compraDetalleRelacionadoId ?: it.id}" }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        grupos.values.forEach { grupo ->
            val conjunto = grupo.size > 1
            Column(
                Modifier.fillMaxWidth().clip(AppTheme.shapes.medium).background(cs.surface).padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                grupo.forEach { l ->
                    val pista = revision?.pistaDe(listOf(l.id))
                    MarcaPista(pista?.second, revision?.bloqueado ?: false, revision?.onCorregir?.let { cb -> { cb(l.id, pista!!.second) } }) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                            Box(Modifier.size(36.dp).clip(AppTheme.shapes.small).background(cs.surfaceVariant), contentAlignment = Alignment.Center) {
                                // The thumbnail is looked up by productoId in detalle.thumbs; a
                                // product with no entry passes null to the image.
                                AppImagenRemota(detalle.thumbs[l.productoId], l.nombreProducto, Modifier.size(36.dp), VarianteImagen.THUMB)
                            }
                            Column(Modifier.weight(1f)) {
                                // The name becomes a clickable link, in the primary colour, only
                                // when a handler exists and puedeVerProducto allows it.
                                val abrir = detalle.onVerProducto?.takeIf { detalle.puedeVerProducto }
                                AppText(
                                    l.nombreProducto ?: "Producto",
                                    if (abrir != null) Modifier.clickable { abrir(l.productoId) } else Modifier,
                                    color = if (abrir != null) cs.primary else cs.onSurface,
                                    fontWeight = FontWeight.SemiBold,
                                    style = ty.bodyMedium,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                // The base quantity is appended only when stock applies on
                                // purchase and cantidadBase is positive. For example, 2 boxes of
                                // 12 add "· 24" followed by the unit abbreviation.
                                AppText(
                                    "${l.cantidad.sinCeros()} ${l.nombrePresentacion ?: ""} × ${l.costoUnitario.formatoCosto()}" +
                                        if (aplicaStockEnCompra && l.cantidadBase.signum() > 0) " · ${l.cantidadBase.sinCeros()} ${l.abreviaturaUnidadBase ?: ""}" else "",
                                    color = cs.onSurfaceVariant,
                                    style = ty.bodySmall,
                                )
                                l.contextoBonificacion()?.let { AppText(it, color = cs.onSurfaceVariant, style = ty.labelSmall) }
                                // Expiry shows only for products listed in conVencimiento and
                                // having a non-blank date. take(10) keeps the first ten
                                // characters, the date part of a longer date-time string.
                                if (l.productoId in detalle.conVencimiento && !l.fechaVencimientoReferencial.isNullOrBlank()) {
                                    AppText("Vence ${l.fechaVencimientoReferencial.take(10)}", color = cs.onSurfaceVariant, style = ty.labelSmall)
                                }
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                AppText(l.total.formatCurrencyWithSymbol(), fontWeight = FontWeight.Bold, style = ty.bodySmall)
                                TipoLineaPill(l.tipoLinea)
                            }
                            // A line can be edited on its own only when its card holds a single
                            // line; lines in a set have no edit button.
                            if (edicion != null && edicion.enabled && !conjunto) {
                                AppIconButton(onClick = { edicion.onEditar(l) }) { AppIcon(AppIcons.edit, "Editar", Modifier.size(18.dp), cs.onSurfaceVariant) }
                            }
                        }
                    }
                }
                // Delete passes every id in the card plus the set flag. A cross line and its bonus
                // line, or a whole bonus group, are therefore removed in one call.
                if (edicion != null && edicion.enabled) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        AppIconButton(onClick = { edicion.onEliminar(grupo.map { it.id }, conjunto) }) {
                            AppIcon(AppIcons.delete, if (conjunto) "Eliminar conjunto" else "Eliminar", Modifier.size(18.dp), cs.error)
                        }
                    }
                }
            }
        }
    }
}
