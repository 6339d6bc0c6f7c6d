package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlin.jvm.internal.Ref

/**
 * Etiqueta "Costo x presentación" con el costo de la presentación y, si la
 * presentación se descompone, también el costo por unidad. Sin [siempre] solo
 * se dibuja cuando se descompone y hay un costo positivo; con [siempre] se
 * dibuja aun sin costo cargado, con guión.
 */
@Composable
private fun costoPresentacionLabel(
    lf: LineaCompraFormState,
    descompone: Boolean,
    ty: Typography,
    cs: ColorScheme,
    sufijo: String,
    factor: Double,
    unidad: String,
    siempre: Boolean,
) {
    val costo = lf.costoPresentacionValue
    // A zero cost stays hidden unless siempre is set, because the check needs a strictly positive
    // cost.
    val mostrar = siempre || (descompone && costo != null && costo > 0.0)
    if (!mostrar) return

    // The per-unit part is the presentation cost divided by factor. For example, a cost of 120
    // with factor 12 adds 10 per unidad after the presentation cost.
    val texto = if (costo != null) {
        "${qCosto(costo)}$sufijo" +
            if (descompone) "   ${qCosto(costo / factor)} /$unidad" else ""
    } else "—"

    AppText(
        text = "Costo x presentación: $texto",
        style = ty.labelSmall,
        color = cs.onSurfaceVariant
    )
}

/**
 * Editing the cost clears errorCosto, so an earlier validation message goes away as soon as the
 * value changes.
 */
private fun LineaCompraFormState.withCostoCents(c: Long?) =
    copy(costoPresentacionCentsText = c, errorCosto = null)

/**
 * The receiver takes a transform of the current line state, so this changes only the cost field of
 * that line.
 */
private fun (((LineaCompraFormState) -> LineaCompraFormState) -> Unit).updateCostoCents(c: Long?) =
    this { it.withCostoCents(c) }

private fun LineaCompraFormState.withCostoDecimal(v: String) =
    copy(costoPresentacionDecimalText = soloDecimal(v, maxDecimales = 6), errorCosto = null)

private fun (((LineaCompraFormState) -> LineaCompraFormState) -> Unit).updateCostoDecimal(v: String) =
    this { it.withCostoDecimal(v) }

@Composable
private fun RowScope.impuestoLineaLabel(label: String) {
    AppIcon(AppIcons.add, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    AppText(label, style = AppTheme.typography.labelMedium)
}

private fun LineaCompraFormState.withDescuentoBoolean(v: Boolean) =
    copy(tieneDescuento = v)

private fun (((LineaCompraFormState) -> LineaCompraFormState) -> Unit).updateDescuentoBoolean(v: Boolean) =
    this { it.withDescuentoBoolean(v) }

private fun LineaCompraFormState.withDescuentoText(v: String) =
    copy(descuentoText = v)

private fun (((LineaCompraFormState) -> LineaCompraFormState) -> Unit).updateDescuentoText(v: String) =
    this { it.withDescuentoText(v) }

private fun LineaCompraFormState.withDescuentoCents(c: Long?) =
    copy(descuentoCentsText = c)

private fun (((LineaCompraFormState) -> LineaCompraFormState) -> Unit).updateDescuentoCents(c: Long?) =
    this { it.withDescuentoCents(c) }

/**
 * The filtered text goes to the callback and is not written into the line state here.
 */
private fun ((String) -> Unit).emitDescuentoPct(v: String) =
    this(soloDecimal(v, maxDecimales = 4))

/**
 * As with the cost, editing the bonus clears its error.
 */
private fun LineaCompraFormState.withBonificacionDecimal(v: String) =
    copy(bonificacionText = soloDecimal(v, maxDecimales = 4), errorBonificacion = null)

private fun CompraItemsCallbacks.updateBonificacionDecimal(v: String) =
    onUpdateLinea { it.withBonificacionDecimal(v) }

@Composable
private fun bonificacionTagIcon(cs: ColorScheme) {
    AppIcon(AppIcons.tag, null, tint = cs.onSurfaceVariant)
}

@Composable
private fun RowScope.footerAgregarContent(esCruzada: Boolean) {
    AppIcon(AppIcons.add, null, modifier = Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    // A crossed line adds a bulk line and a unit line, hence "2 líneas".
    AppText(
        text = if (esCruzada) "Agregar 2 líneas" else "Agregar ítem"
    )
}

/**
 * A crossed pair is drawn as one card, with linea as the bulk side. Removal always passes
 * linea.uid.
 */
@Composable
private fun lineaListItem(
    lineaCruzada: LineaCompraItemForm?,
    indice: Ref.IntRef,
    linea: LineaCompraItemForm,
    bloqueado: Boolean,
    onEliminarLinea: (String) -> Unit,
    formState: CompraFormState,
): Unit = if (lineaCruzada != null) LineaCruzadaCard(
    index = indice.element,
    bulkLinea = linea,
    unitarioLinea = lineaCruzada,
    bloqueado = bloqueado,
    onEliminar = { onEliminarLinea(linea.uid) },
) else LineaFormCard(
    index = indice.element,
    linea = linea,
    bloqueado = bloqueado,
    etiquetaAjuste = etiquetaAjusteDeLinea(formState, linea.uid),
    onEliminar = { onEliminarLinea(linea.uid) },
)
