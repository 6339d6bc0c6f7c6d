/*
 * Compose previews and small state helpers for the item lines of the purchase form. The previews
 * build sample LineaCompraItemForm, LineaCompraFormState and CompraFormState values and render
 * them through CompraItemsTab, CompraLineasListPanel, LineaCompraFormCard and
 * CompraLineaRegistrador inside fixed layouts, with no real view model behind them. Each helper
 * receives an update function that accepts a LineaCompraFormState transform. It only builds a copy
 * with one or two fields changed and passes that to update, so the holder of the state decides
 * when to apply it. Typed numbers pass through soloDecimal and notes are cut to a maximum length
 * before they are stored, and most helpers also clear the matching error field, so an old
 * validation message goes away on the next edit.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.LocalTiendaAppSaaSColors
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.campoFondo
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToLong

// Piezas de CompraFormItems.kt escritas contra otra versión del estado del formulario (LineaCompraItemForm con
// id/presentacionNombre/costoUnitarioInput, LineaCompraFormCard, CompraLineaRegistrador, campos errorCosto,
// tieneDescuento, descuentoText, bonificacionText, nota, activado… que no existen): nada las llama. Este
// archivo queda fuera del build (README).

@Preview
@Composable
private fun CompraFormItemsPreview() {
    // First sample line: a Fardo presentation with factor 24 and a bonus quantity of 5, so the
    // preview draws the bonus path. Quantity and cost stay as raw input text, as a user would type
    // them, and the subtotal is given directly.
    val item = LineaCompraItemForm(
        id = 1L,
        productoId = 1L,
        nombreProducto = "Agua Pura Salvavidas 600 ml",
        presentacionId = 2L,
        presentacionNombre = "Fardo",
        factorPresentacion = Decimal("24"),
        cantidadBonificacion = "5",
        cantidadIngresadaInput = "10",
        costoUnitarioInput = "62.5",
        subtotalTotal = 3125L,
        unidadBaseLabel = "UND",
    )

    // Second sample: it sets no cantidadBonificacion but sets modoEspecialId to
    // BONIFICACION_MISMO_PRODUCTO, with a pick of one Caja at factor 12. The pick presentation
    // matches the line's own Caja presentation, so the preview covers a special mode that picks
    // within the same product.
    val sinBonificacion = LineaCompraItemForm(
        id = 2L,
        productoId = 3L,
        nombreProducto = "Galleta María",
        presentacionId = 4L,
        presentacionNombre = "Caja",
        factorPresentacion = Decimal("12"),
        cantidadIngresadaInput = "5",
        costoUnitarioInput = "48",
        unidadBaseLabel = "PAQ",
        modoEspecialId = "BONIFICACION_MISMO_PRODUCTO",
        presentacionPickInput = "1",
        pickPresentacionNombre = "Caja",
        pickFactorPresentacion = Decimal("12"),
    )

    // Both sample lines go into one form state, so the items tab and the list panel show the same
    // two rows.
    val formState = CompraFormState(
        lineasCompra = listOf(item, sinBonificacion)
    )
    // Capture state for the principal presentation. It holds both the entered fields (quantity,
    // cost, suggested bonus, total) and the pick fields costoUnitarioPick and subtotalPick, so the
    // preview shows both sets of amounts in one card.
    val lineaFormBonMismoProducto = LineaCompraFormState(
        productoId = 1L,
        nombreProducto = "Agua Pura Salvavidas 600 ml",
        unidadBaseLabel = "UND",
        presentacionId = 2L,
        presentacionNombre = "Fardo",
        factorPresentacion = Decimal("24"),
        cantidadIngresadaInput = "10",
        costoUnitarioInput = "62.5",
        cantidadBonificacionSugerida = "5",
        subtotalTotal = 3125L,
        costoUnitarioPick = 2.5,
        subtotalPick = 9600L,
    )
    // The only presentation offered. Its id 2 and factor 24 match the presentacionId and
    // factorPresentacion of the capture state above, so the selection resolves to this entry.
    val prods = listOf(
        PresentacionProductoResponse(
            id = 2L,
            nombre = "Fardo",
            factor = Decimal("24"),
        )
    )

    // Sixty/forty split across the width: the capture column scrolls by itself, and the line list
    // fills the other 40 percent at full height.
    Row(Modifier.fillMaxSize().background(AppTheme.colorScheme.background)) {
        Column(
            modifier = Modifier.weight(0.6f).verticalScroll(rememberScrollState()).padding(Dimens.spaceExtraLarge)
        ) {
            // The UI state ties together the sample form, the principal capture form and its list
            // of presentations. isDesktop false selects the non-desktop layout, and the callbacks
            // come from the default constructor.
            CompraItemsTab(
                state = CompraUiState(
                    formState = formState,
                    presentacionPrincipalFormCompra = lineaFormBonMismoProducto,
                    presentacionesPrincipalFormCompra = prods,
                ),
                isDesktop = false,
                callbacks = CompraItemsCallbacks()
            )
        }
        // The list panel reads the same form state. Its delete callback is empty, so removing a
        // line in the preview does nothing.
        CompraLineasListPanel(
            formState = formState,
            isDesktop = false,
            onEliminarItem = {},
            modifier = Modifier.weight(0.4f).fillMaxHeight()
        )
    }
}


/**
 * Stores the cost in cents exactly as given. A null c leaves the cost null rather than turning it
 * into zero.
 */
private fun costoChanged(update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit, c: Long?) = update { s -> s.copy(costoUnitario = c) }

/**
 * Keeps at most the first 300 characters, so a 310-character paste stores only 300. It also clears
 * errorNota, so any earlier note error disappears once the text changes.
 */
private fun textoChanged(update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit, v: String) = update { s -> s.copy(nota = v.take(300), errorNota = null) }

/**
 * Filters the typed quantity through soloDecimal with a limit of 4. It clears errorCantidad in the
 * same copy, so the last validation error is dropped as soon as the user types.
 */
private fun updateSoloDecimal(update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit, v: String) {
    update { s -> s.copy(
        cantidad = soloDecimal(v, 4),
        errorCantidad = null
    )}
}


/**
 * A fixed 1100×900 canvas, so the capture card and the registrant rows lay out as on a wide
 * screen.
 */
@Preview(name = "Ítems: captura y lista", widthDp = 1100, heightDp = 900)
@Composable
private fun CompraItemsPreview() {
    // Wrapped in TiendaAppSaaSTheme so the themed components inside read the app's colors and
    // typography.
    TiendaAppSaaSTheme {
        // The card is shown with bloqueado true, for a fractional presentation of 1000 g per Kilo.
        // Below it, three registrant rows cover a name with a 2×12 breakdown, a name alone, and a
        // null registrant, so each case of CompraLineaRegistrador can be compared side by side.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Captura de una línea (bloqueado)
            LineaCompraFormCard(
                index = 0,
                lf = LineaCompraFormState(
                    id = 1L, tipoLinea = "GENERAL", itemTipo = "PRODUCTO",
                    itemNombre = "Harina PAN 1kg", presentacionId = 7L,
                    presentacionNombre = "Kilo (1000g)", presentacionCantidadBase = 1000.0,
                    presentacionIsFraccion = true, presentacionUnidadQty = 1000.0,
                    presentacionUnidadAbbr = "g", presentacionTextoAuto = false,
                    cantidad = "2", costoUnitario = 1850L, costoPresentacion = "1,85"
                ),
                bloqueado = true, esGranel = false, canManageCatalog = true,
                update = {}, onCostoTextoActualizado = {}, onRemove = {}
            )
            // Lista de quienes registraron
            CompraLineaRegistrador(registeredBy = "Usuario Ejemplo", linea2xN = "2×12")
            CompraLineaRegistrador(registeredBy = "Otra Persona")
            CompraLineaRegistrador(registeredBy = null)
        }
    }
}


/**
 * Turning it off only flips the flag. The subtotals computed when it was turned on stay in the
 * state and are recomputed the next time it is turned on.
 */
private fun activadoChanged(update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit, activado: Boolean) {
    update { s ->
        if (activado) s.copy(
            activado = true,
            // Al activar, los subtotales se recalculan desde cantidad y costo de cada segmento.
            subtotal = subtotalDesdeCosto(s.cantidad, s.costoPresentacion),
            costoUnitarioB = subtotalDesdeCosto(s.cantidadB, s.costoPresentacionB)
        )
        else s.copy(activado = false)
    }
}


/**
 * Sets the cost in cents and clears errorCosto. The with/update pairs below share one shape: the
 * with function is a plain copy that can be used outside any update, and the matching update
 * extension applies that copy through the update function.
 */
private fun LineaCompraFormState.withCostoCents(c: Long?) =
    copy(costoPresentacionCentsText = c, errorCosto = null)

/**
 * An extension on the update function type itself, so a caller can write
 * update.updateCostoCents(c) without writing the lambda.
 */
private fun (((LineaCompraFormState) -> LineaCompraFormState) -> Unit).updateCostoCents(c: Long?) =
    this { it.withCostoCents(c) }

/**
 * Cost text keeps up to 6 decimals through soloDecimal (maxDecimales = 6). Quantities and bonuses
 * in this file use 4.
 */
private fun LineaCompraFormState.withCostoDecimal(v: String) =
    copy(costoPresentacionDecimalText = soloDecimal(v, maxDecimales = 6), errorCosto = null)

private fun (((LineaCompraFormState) -> LineaCompraFormState) -> Unit).updateCostoDecimal(v: String) =
    this { it.withCostoDecimal(v) }


/**
 * Changes only the flag. descuentoText and descuentoCentsText stay as they are, so turning the
 * discount off and on again brings back the last amount.
 */
private fun LineaCompraFormState.withDescuentoBoolean(v: Boolean) =
    copy(tieneDescuento = v)

private fun (((LineaCompraFormState) -> LineaCompraFormState) -> Unit).updateDescuentoBoolean(v: Boolean) =
    this { it.withDescuentoBoolean(v) }

/**
 * Discount text is stored without filtering, unlike the cost and bonus text, which go through
 * soloDecimal.
 */
private fun LineaCompraFormState.withDescuentoText(v: String) =
    copy(descuentoText = v)

private fun (((LineaCompraFormState) -> LineaCompraFormState) -> Unit).updateDescuentoText(v: String) =
    this { it.withDescuentoText(v) }

/**
 * Discount in cents; null is stored as given.
 */
private fun LineaCompraFormState.withDescuentoCents(c: Long?) =
    copy(descuentoCentsText = c)

private fun (((LineaCompraFormState) -> LineaCompraFormState) -> Unit).updateDescuentoCents(c: Long?) =
    this { it.withDescuentoCents(c) }


/**
 * Bonus text is filtered to 4 decimals and errorBonificacion is cleared in the same copy.
 */
private fun LineaCompraFormState.withBonificacionDecimal(v: String) =
    copy(bonificacionText = soloDecimal(v, maxDecimales = 4), errorBonificacion = null)

/**
 * Unlike the pairs above, this goes through CompraItemsCallbacks.onUpdateLinea rather than a bare
 * update function, so any code that holds the callbacks object can call it.
 */
private fun CompraItemsCallbacks.updateBonificacionDecimal(v: String) =
    onUpdateLinea { it.withBonificacionDecimal(v) }

