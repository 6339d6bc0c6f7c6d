/*
 * Builds the item-entry part of a purchase form in Compose: an editor for the line being built,
 * the list of lines already added, and money summaries for one line and for the whole purchase.
 * CompraItemsTab reads the line being edited from CompraUiState and sends each edit through
 * callbacks.onUpdateLinea as a copy transform over LineaCompraFormState. Only the dropdown and
 * tax-visibility flags keep local state. The value of tipoLinea decides which blocks appear: types
 * in TIPOS_SIN_COSTO lock the cost at zero, bonus types add their own sections, and the lower area
 * is a group builder, a summary card or a preview. CompraLineasListPanel walks lineasForm, puts
 * cross-bonus lines inside their parent's card and each bonus group into one card, then closes
 * with the purchase totals.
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
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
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

/**
 * Formats a finite Double as "Q " followed by Decimal.formatoCosto of its toString. NaN and the
 * infinities print a dash instead, so a division by zero further up shows "—" rather than
 * "Infinity".
 */
fun Double.qCosto(): String = if (isFinite()) "Q " + Decimal(toString()).formatoCosto() else "—"

/**
 * Uses the same finite guard as qCosto but formats through formatCurrencyWithSymbol, which
 * supplies its own symbol. That is why no "Q " is added here.
 */
fun Double.qMoneda(): String = if (isFinite()) Decimal(toString()).formatCurrencyWithSymbol() else "—"

/**
 * Formats a whole number of cents with formatoCentavos behind a "Q " prefix. A negative amount
 * goes in unchanged, so any minus sign lands after the prefix; qConSigno is the variant that puts
 * the sign first.
 */
fun Long.qCentavos(): String = "Q " + formatoCentavos(this)

/** Igual que [qCentavos] pero con signo menos delante para montos negativos. */
fun Long.qConSigno(): String = if (this < 0L) "−" + (-this).qCentavos() else qCentavos()

/**
 * Quantity text uses Decimal.textoCorto. Non-finite values, such as the result of 0.0 / 0.0, print
 * a dash.
 */
fun Double.textoCantidad(): String =
    if (isFinite()) Decimal(toString()).textoCorto() else "—"

/** Etiqueta de la presentación, p. ej. "Caja (24 UND)". */
fun PresentacionProductoResponse.etiqueta(unidadBase: String): String {
    // A blank or whitespace-only base unit falls back to "UND", so the label never ends in an
    // empty unit.
    val unidad = unidadBase.ifBlank { "UND" }
    // The conversion factor is printed with textoCorto, the same short form this file uses for
    // quantities.
    return "$nombrePresentacion (${factorConversion.textoCorto()} $unidad)"
}

// ─── Items ────────────────────────────────────────────────────────────────────
@Composable
fun CompraItemsTab(
    state: CompraUiState,
    bloqueado: Boolean,
    callbacks: CompraItemsCallbacks,
) {
    // The colour scheme and typography are read once and reused by every child in the tab.
    val cs = AppTheme.colorScheme; val ty = AppTheme.typography
    // lf is the line currently being edited. Every field below reads from it and writes back only
    // through upd.
    val lf = state.lineaForm
    // upd takes a transform from the old line state to the new one. Each edit passes a copy(...)
    // lambda, so the whole state value is replaced instead of being mutated in place.
    val upd = callbacks.onUpdateLinea
    // Tax entry is offered for every document type except FACTURA_CONSUMIDOR_FINAL. For that type
    // the right half of the cost row stays empty, but its Box still takes weight 1f, so the cost
    // field keeps its half width.
    val admiteImpuesto = state.form.tipoDocumento != "FACTURA_CONSUMIDOR_FINAL"
    // Types listed in TIPOS_SIN_COSTO carry a fixed zero cost. For those types the subtotal switch
    // and the previous-cost comparison card are not shown.
    val costoBloqueado = lf.tipoLinea in TIPOS_SIN_COSTO
    // For a cross bonus, the cost, tax and discount labels switch to their "A" wording and a
    // second product section for B appears below.
    val esCruzada = lf.tipoLinea == "BONIFICACION_CRUZADA"

    // The sections are stacked in a fixed order: type, product, quantity and presentation,
    // subtotal switch, cost and tax, discount, bonus sections, reason, then comparison and
    // summary.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        AppText("Tipo de línea", style = ty.titleSmall, fontWeight = FontWeight.SemiBold, color = cs.onSurface)

        // FlowRow wraps the type chips onto more rows when the width runs out. It needs the
        // ExperimentalLayoutApi opt-in, which is applied right at this call.
        @OptIn(ExperimentalLayoutApi::class)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // TipoLineaChips emits one chip per entry of TIPOS_LINEA_FORM straight into this
            // FlowRow, so the chips are siblings and can wrap.
            TipoLineaChips(lf, bloqueado, upd, ty)
        }

        // Etiqueta A de la bonificación cruzada.
        if (esCruzada) {
            // This header only labels the fields that follow as product A. It appears for
            // BONIFICACION_CRUZADA and nothing else.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                AppIcon(AppIcons.shoppingBasket, null, Modifier.size(15.dp), cs.primary)
                AppText(
                    "A — Producto comprado",
                    style = ty.labelMedium, fontWeight = FontWeight.SemiBold, color = cs.primary,
                )
            }
        }

        // Tapping the field opens the product picker. The clear X replaces the chevron only once
        // productoId is set, so an empty product cannot be cleared.
        CampoLinea(
            label = "Producto",
            valor = lf.nombreProducto,
            icono = AppIcons.inventory2,
            error = lf.productoError,
            enabled = !bloqueado,
            onAbrir = callbacks.onAbrirSelectorProducto,
            vacio = "Seleccionar producto",
            onLimpiar = if (lf.productoId != null) callbacks.onQuitarProducto else null,
        )

        // Cantidad + presentación.
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top) {

            // The typed text is stored raw and parsed later with numeroOrNull. Each keystroke also
            // clears cantidadError, so an old validation message goes away as soon as the user
            // edits the value.
            AppTextField(
                value = lf.cantidad,
                onValueChange = { raw ->
                    upd { l -> l.copy(cantidad = raw, cantidadError = null) }
                },
                label = "Cantidad",
                leadingIcon = {
                    AppIcon(AppIcons.inventory2, null, Modifier.size(18.dp), cs.onSurfaceVariant)
                },
                enabled = !bloqueado, isError = lf.cantidadError != null, errorText = lf.cantidadError,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(0.9f),
            )
            // The weights 0.9 and 1.1 split the row minus the spacing 45% to 55%, which gives the
            // presentation dropdown a little more room than the quantity.
            Box(modifier = Modifier.weight(1.1f)) {
                // CampoPresentacion chooses one of its four states (no product, loading, list, no
                // presentations) by itself from state.
                CampoPresentacion(state, bloqueado, callbacks)
            }
        }

        // Switch para ingresar por subtotal; solo cuando el tipo de línea tiene costo.
        if (!costoBloqueado) {
            // The subtotal toggle row: the text column takes the remaining width through
            // weight(1f) and pushes the switch to the end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppText(
                        "Ingresar por subtotal",
                        style = ty.labelLarge,
                        color = cs.onSurface,
                    )
                    AppText(
                        "Escribe el subtotal del item y se calcula el costo x presentación.",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // Toggling only flips ingresarPorSubtotal. CampoCosto reads that flag to switch
                // between typing the subtotal and typing the cost per presentation. The value
                // entered in the other mode stays in the state untouched.
                AppSwitch(
                    checked = lf.ingresarPorSubtotal,
                    onCheckedChange = { on -> upd { it.copy(ingresarPorSubtotal = on) } },
                    enabled = !bloqueado,
                )
            }
        }

        // Costo + impuesto o cargo (no aplica en factura de consumidor final).
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top) {
            Box(modifier = Modifier.weight(1f)) {
                // CampoCosto decides by itself whether to show a locked zero, a subtotal field or
                // a cost-per-presentation field.
                CampoCosto(lf, bloqueado, upd)
            }
            Box(modifier = Modifier.weight(1f)) {
                if (admiteImpuesto) {
                    // The tax amount is kept in cents. Clearing the field sends null, because
                    // ImpuestoLineaField uses ClearBehavior.SET_NULL. For a cross bonus the label
                    // reads "Impuesto A", since this tax belongs to product A.
                    ImpuestoLineaField(
                        cents = lf.impuestoCents,
                        onChange = { c -> upd { it.copy(impuestoCents = c) } },
                        enabled = !bloqueado,
                        label = if (esCruzada) "Impuesto A" else "Impuesto o cargo",
                    )
                }
            }
        }

        // The commercial discount applies to every line type. Its mode (percent or amount) and
        // both of its values live in lf.
        DescuentoLinea(lf, bloqueado, upd)

        if (lf.tipoLinea == "BONIFICACION_MISMO_PRODUCTO") {
            // Adds the bonus presentation dropdown and the bonus quantity field. These appear only
            // for BONIFICACION_MISMO_PRODUCTO.
            BonificacionMismoProducto(state, bloqueado, callbacks)
        }

        // Producto B de la bonificación cruzada.
        if (esCruzada) {
            // Shows the fields for product B of the cross bonus. They are drawn after the product
            // A fields, so A and B read top to bottom.
            ProductoBCruzada(state, bloqueado, callbacks)
        }

        // Motivo de la línea: obligatorio para OTRO; se muestra también si ya tiene texto.
        if (lf.tipoLinea == "OTRO" || lf.motivoLinea.isNotBlank()) {
            // The reason field's supporting line shows the error when there is one. Otherwise it
            // shows a length counter, for example "12/300" for a 12-character text. The "*" in the
            // label is shown only for OTRO.
            AppTextField(
                value = lf.motivoLinea,
                onValueChange = { raw -> upd { it.copy(motivoLinea = raw, motivoLineaError = null) } },
                label = if (lf.tipoLinea == "OTRO") "Motivo *" else "Motivo",
                leadingIcon = {
                    AppIcon(AppIcons.inventory2, null, Modifier.size(18.dp), cs.onSurfaceVariant)
                },
                enabled = !bloqueado, isError = lf.motivoLineaError != null,
                errorText = lf.motivoLineaError ?: "${lf.motivoLinea.length}/300",
                singleLine = false,
                minLines = 2,
                maxLines = 4,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Resumen unificado para REGULAR/OFERTA/CANJE/OTRO.
        val unificada = lf.tipoLinea in listOf("REGULAR", "OFERTA", "CANJE", "OTRO")
        // A blank or unparseable quantity counts as 0 here. The summary card therefore stays
        // hidden until a quantity or a cost is entered.
        val cant  = numeroOrNull(lf.cantidad) ?: 0.0
        // Costo por presentación en centavos.
        val costoUnitCents = (lf.costoPresentacionValue?.times(100))?.roundToLong() ?: 0L

        // Comparación contra el costo anterior de la presentación, solo en tipos con costo.
        if (!unificada && !costoBloqueado) {
            // The comparison card appears only for types that are neither in the unified list nor
            // in TIPOS_SIN_COSTO. It also needs a previous cost above zero and a parsed new cost.
            // Unified types show the same comparison inside ResumenLineaCard, so the two cards
            // never both appear.
            val costoAnt = lf.costoAnteriorPresentacionCents
            // The new cost passed in is costoUnitCents, the presentation cost times 100 rounded to
            // a Long; for example 12.34 gives 1234.
            if (costoAnt != null && costoAnt > 0 && lf.costoPresentacionValue != null) {
                CostoComparacionCard(
                    anteriorCents = costoAnt,
                    nuevoCents = costoUnitCents,
                    pvCents = lf.precioVentaCents,
                )
            }
        }

        when {
            // The checks run in order. BONIFICACION_GRUPAL is tested first, then the unified
            // types, and every other type falls through to LineaPreviewResumen.
            lf.tipoLinea == "BONIFICACION_GRUPAL" -> {
                GrupalBuilderSection(lf, bloqueado, callbacks)
            }
            unificada -> {
                // For the unified types the card waits until there is something to show: a
                // positive quantity or a positive cost.
                if (cant > 0 || costoUnitCents > 0L) {
                    // Worked values: cost 12.50 and quantity 2 give subtotalCents 2500. With
                    // factor 12 and unit "und", stockBase becomes 24 followed by "UND".
                    // descuentoPct is passed only in percent mode with non-blank text, so in
                    // amount mode the label shows no percentage.
                    ResumenLineaCard(
                        costoAnteriorCents = lf.costoAnteriorPresentacionCents,
                        costoNuevoCents = costoUnitCents,
                        stockBase = "${(cant * lf.factorValue).textoCantidad()} ${lf.unidadBaseAbrev.ifBlank { "UND" }.uppercase()}",
                        subtotalCents = ((lf.costoPresentacionValue ?: 0.0) * cant * 100).roundToLong(),
                        descuentoCents = lf.descuentoComercialCents ?: 0L,
                        impuestoCents = lf.impuestoCents ?: 0L,
                        precioVentaCents = lf.precioVentaCents,
                        descuentoPct = if (!lf.descuentoComercialEsMonto) lf.descuentoComercialPct.ifBlank { null } else null,
                    )
                }
            }
            else               -> LineaPreviewResumen(lf)
        }

    }
}

/** Subtotal en centavos: costo de la presentación × cantidad. */
private fun subtotalDesdeCosto(cantidad: String, costoPresentacion: String): Long? {
    // Returns null when the cost does not parse, so callers can tell "no subtotal" apart from a
    // real zero.
    val costo = numeroOrNull(costoPresentacion) ?: return null
    // A quantity that does not parse also gives null.
    val cant  = numeroOrNull(cantidad) ?: return null
    // Only a positive quantity produces a value; zero or a negative gives null. For example,
    // quantity "3" and cost "10.50" give 3150 cents.
    return if (cant > 0) (costo * cant * 100).roundToLong() else null
}

// Campo contextual de presentación de la línea de compra.
@Composable
private fun CampoPresentacion(
    state: CompraUiState,
    bloqueado: Boolean,
    callbacks: CompraItemsCallbacks,
) {
    // colors is read once and shared by the loading row and the no-presentations row below.
    val colors = AppTheme.colorScheme
    // form is the line being edited; its productoId and presentacionId pick the branch below.
    val form = state.lineaForm

    // Sin producto → campo deshabilitado y vacío
    if (form.productoId == null) {
        // With no product chosen, the field is drawn disabled, with no placeholder and a no-op
        // tap. It keeps the same shape as the real dropdown, so the row layout does not shift.
        CampoLinea(
            label = "Presentación",
            valor = "",
            icono = AppIcons.straighten,
            error = null,
            enabled = false,
            onAbrir = {},
            vacio = "",
        )
        // The early returns make the four states mutually exclusive. Without them, a later branch
        // would draw a second field under this one.
        return
    }

    // Cargando presentaciones
    if (state.cargandoPresentaciones) {
        // The loading placeholder uses Dimens.controlHeight, the same height as the dropdown that
        // replaces it, so the form does not jump when loading ends.
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("Presentación", style = AppTheme.typography.labelLarge, color = colors.onSurface)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(colors.surfaceContainer),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.CenterHorizontally),
            ) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    strokeWidth = Dimens.progressStroke,
                )
                AppText(
                    text = "Cargando...",
                    style = AppTheme.typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
            }
        }
        return
    }

    // Dropdown con presentaciones disponibles
    val presentaciones = state.presentacionesDisponibles
    // A non-empty list means the product has presentations to pick from, so a dropdown is built.
    if (presentaciones.isNotEmpty()) {
        // The selection is matched by id against form.presentacionId.
        val seleccionada = presentaciones.firstOrNull { it.id == form.presentacionId }
        // If the selected id is not in the current list, the text falls back to the stored
        // nombrePresentacion, so a previously chosen name still shows.
        val valorMostrado = seleccionada?.let {
            it.etiqueta(
                form.unidadBaseAbrev
            )
        } ?: form.nombrePresentacion  // cae a nombrePresentacion si la seleccionada no está en la lista
        // Each option's click hands the whole PresentacionProductoResponse to the callback, not
        // just its id. selected marks the option whose id matches the form.
        val opciones = presentaciones.map { p ->
            AppMenuOption(
                label = p.etiqueta(form.unidadBaseAbrev),
                onClick = { callbacks.onSeleccionarPresentacion(p) },
                selected = p.id == form.presentacionId,
            )
        }
        // vacio is true while no id is chosen, which greys the text. The clear action is offered
        // only once an id exists.
        DesplegableLinea(
            label = "Presentación *",
            valor = valorMostrado,
            icono = AppIcons.straighten,
            error = form.presentacionError,
            enabled = !bloqueado,
            opciones = opciones,
            vacio = form.presentacionId == null,
            onLimpiar = if (form.presentacionId != null) callbacks.onQuitarPresentacion else null,
        )
        // This return stops the no-presentations message from being drawn under the dropdown.
        return
    }

    // Sin presentaciones configuradas para este producto
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText("Presentación", style = AppTheme.typography.labelLarge, color = colors.onSurface)
        // With a product chosen, loading finished and an empty list, this warning row takes the
        // place of the dropdown. The line then has no way to pick a presentation from this field.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(colors.errorContainer.copy(alpha = 0.45f))
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            AppIcon(AppIcons.warning, null, Modifier.size(15.dp), colors.onErrorContainer)
            AppText(
                text = "Sin presentaciones de compra.",
                style = AppTheme.typography.labelSmall,
                color = colors.onErrorContainer,
                maxLines = 2,
            )
        }
    }
}

// Bloque de costo de una línea de compra: costo fijo en cero, subtotal del
// producto o costo por presentación, seguido de las ayudas de conversión.
@Composable
private fun CampoCosto(
    lf: LineaCompraFormState,
    bloqueado: Boolean,
    update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit,
) {
    // cs is shared by the helper lambdas defined below and by each branch of the cost field.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // factor converts one presentation into base units; every per-unit figure below divides by it.
    val factor    = lf.factorValue
    // descompone is true only when a presentation is chosen and the factor is positive and not 1.
    // Requiring factor > 0 keeps the "÷ factor" explanation from dividing by zero.
    val descompone = lf.presentacionId != null && factor > 0.0 && factor != 1.0

    // La unidad nunca se muestra vacía: sin abreviatura se usa "UD".
    val unidad  = lf.unidadBaseAbrev.ifBlank { "UD" }.uppercase()
    // The suffix reads " /" plus the presentation name, for example " /Caja", or is empty when
    // there is no name, so texts never end in a bare slash.
    val sufijo  = if (lf.nombrePresentacion.isNotBlank()) " /${lf.nombrePresentacion}" else ""

    // Ayuda de referencia que se muestra por debajo del campo.
    val referencia: @Composable () -> Unit = {
        AppText(
            text = if (descompone) {
                "Se guarda como ${lf.cantidad}$sufijo " +
                "→ ${((numeroOrNull(lf.cantidad) ?: 0.0) * factor).textoCantidad()} $unidad en inventario"
            } else {
                "El costo es por $unidad."
            },
            contentColor = cs.onSurfaceVariant,
            style        = ty.bodySmall,
        )
    }

    // Costo equivalente por unidad base; `siempre` lo muestra aunque no haya descomposición.
    val costoPresentacion: @Composable (Boolean) -> Unit = { siempre ->
        if (descompone || siempre) {
            // The per-unit cost is formatted with two decimals in Locale.ROOT, so the separator is
            // a dot on every device. For example, 120.0 / 24 gives "5.00". A missing cost counts
            // as 0.0. The reference text above prints lf.cantidad raw: quantity "3" with factor 24
            // and unit "UND" reads "Se guarda como 3 /Caja → 72 UND en inventario".
            val costoBase = String.format(Locale.ROOT, "%.2f", (lf.costoPresentacionValue ?: 0.0) / factor)
            // With descompone it also shows the division, for example "Costo /Caja ÷ 24.0 = Q 5.00
            // por UND". factor is a Double, so it prints with its decimal.
            AppText(
                text = if (descompone) "Costo$sufijo ÷ $factor = Q $costoBase por $unidad" else "Q $costoBase por $unidad",
                contentColor = cs.onSurfaceVariant,
                style        = ty.bodySmall,
            )
        }
    }

    // The 4 dp spacing keeps the help lines close to the field they explain.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {

        when {
            // Types in TIPOS_SIN_COSTO get a read-only box that says "Q 0.00" and offer no input.
            // The chips set costoPresentacion to "0" when one of these types is picked.
            lf.tipoLinea in TIPOS_SIN_COSTO -> {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppText("Costo", contentColor = cs.onSurface, style = ty.labelLarge)
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier          = Modifier
                            .fillMaxWidth()
                            .height(Dimens.controlHeight)
                            .clip(AppTheme.shapes.small)
                            .background(cs.surfaceContainer)
                            .padding(horizontal = Dimens.spaceMedium),
                    ) {
                        AppText("Q 0.00", contentColor = cs.onSurfaceVariant, style = ty.bodySmall)
                    }
                }
            }
            // In subtotal mode the user types the line's subtotal in cents. Clearing the field
            // stores null, because of SET_NULL.
            lf.ingresarPorSubtotal -> {
                val subtotalValue = lf.subtotalManualCents
                // remember(update) keeps the same lambda instance for as long as update is
                // unchanged, so AppMoneyField receives a stable callback. Each change also clears
                // costoUnitarioError.
                val onSubtotalChange = remember(update) { { c: Long? -> update { state -> state.copy(subtotalManualCents = c, costoUnitarioError = null) } } }
                AppMoneyField(
                    cents    = subtotalValue,
                    onCentsChange = onSubtotalChange,
                    label        = if (lf.tipoLinea == "BONIFICACION_CRUZADA") "Subtotal del producto A *" else "Subtotal del producto *",
                    modifier     = Modifier.fillMaxWidth(),
                    enabled      = !bloqueado,
                    isError      = lf.costoUnitarioError != null,
                    supportingText = lf.costoUnitarioError,
                    clearBehavior = ClearBehavior.SET_NULL,
                    textAlign    = TextAlign.End,
                )
                // siempre is true here, so the per-unit cost line appears even when the factor is
                // 1. It reads lf.costoPresentacionValue, whatever the state holds for that value.
                costoPresentacion(true)
                referencia()
            }
            else -> {
                // In the default mode the cost per presentation is typed as text. The text is
                // stored raw and not parsed here.
                val costoPresentacionText = lf.costoPresentacion
                val costoLabel = if (lf.tipoLinea == "BONIFICACION_CRUZADA") "Costo A x present. *" else "Costo x presentación *"
                // Follows the same stable-callback pattern as the subtotal field and also clears
                // the cost error on each edit.
                val onCostoPresentacionChange = remember(update) { { v: String -> update { state -> state.copy(costoPresentacion = v, costoUnitarioError = null) } } }
                // The "A" label is used for cross bonuses, because this cost belongs to product A.
                AppTextField(
                    value      = costoPresentacionText,
                    onValueChange = onCostoPresentacionChange,
                    label        = costoLabel,
                    errorMessage = lf.costoUnitarioError,
                    isError      = lf.costoUnitarioError != null,
                    enabled      = !bloqueado,
                    textAlign    = TextAlign.End,
                    modifier     = Modifier.fillMaxWidth(),
                )
                // siempre is false, so the per-unit line appears only when the presentation
                // decomposes.
                costoPresentacion(false)
                referencia()
            }
        }
    }
}

/**
 * Campo de impuesto a nivel de línea. Arranca oculto salvo que ya tenga
 * valor; un botón con la etiqueta muestra el MoneyField vacío. Si luego
 * llega un valor positivo, el campo se muestra solo.
 */
@Composable
fun ImpuestoLineaField(
    cents: Long?,
    onChange: (Long?) -> Unit,
    enabled: Boolean,
    label: String,
) {
    // The initial visibility is computed once, because remember has no key: the field starts open
    // only if a positive amount already exists.
    var visible by remember { mutableStateOf(cents != null && cents > 0L) }
    // Keyed on cents, this effect opens the field when a positive value arrives later, for example
    // when an existing line is loaded. Nothing in this function sets visible back to false, so
    // clearing the value leaves an empty field on screen.
    LaunchedEffect(cents) { if (cents != null && cents > 0L) visible = true }
    if (visible) {
        AppMoneyField(
            cents = cents,
            onCentsChange = onChange,
            label = label,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            clearBehavior = ClearBehavior.SET_NULL,
            textAlign = TextAlign.End,
        )
    } else {
        // The collapsed state is a text button showing the label.
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The 20 dp spacer moves the button down inside its half-width slot, so it sits lower
            // than the top of the cost field beside it.
            Spacer(Modifier.height(20.dp))
            // Tapping only sets the local flag. onChange is not called, so the value stays null
            // until the user types.
            AppTextButton(
                onClick = { visible = true },
                enabled = enabled,
            ) { Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
    }
}

/**
 * Descuento COMERCIAL de una línea, como porcentaje o como monto, junto al
 * % calculado. La etiqueta cambia para las líneas de bonificación cruzada.
 */
@Composable
private fun DescuentoLinea(
    lf: LineaCompraFormState,
    bloqueado: Boolean,
    update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit,
) {
    // For cross bonuses the label is "Desc. A", because the discount applies to product A.
    val label = if (lf.tipoLinea == "BONIFICACION_CRUZADA") "Desc. A" else "Desc."
    // The three remember(update) lambdas keep stable callbacks for DescuentoCampo. Each one
    // changes only its own field, so the percent text and the amount in cents are both kept when
    // the mode switches.
    val onEsMontoChange = remember(update) {
        { v: Boolean -> update { x -> x.copy(descuentoComercialEsMonto = v) } }
    }
    val onPctChange = remember(update) {
        { v: String -> update { x -> x.copy(descuentoComercialPct = v) } }
    }
    val onMontoChange = remember(update) {
        { c: Long? -> update { x -> x.copy(descuentoComercialMontoCents = c) } }
    }
    // calculadoCents is the amount already worked out from the percentage; DescuentoCampo shows it
    // under the percent field.
    DescuentoCampo(
        label = label,
        esMonto = lf.descuentoComercialEsMonto,
        pct = lf.descuentoComercialPct,
        montoCents = lf.descuentoComercialMontoCents,
        calculadoCents = lf.descuentoPctCalculadoCents,
        enabled = !bloqueado,
        onModo = onEsMontoChange,
        onPct = onPctChange,
        onMonto = onMontoChange,
    )
}

// A discount field that switches between a money amount and a percentage.
@Composable
fun DescuentoCampo(
    label: String, esMonto: Boolean, pct: String, montoCents: Long?,
    calculadoCents: Long?, enabled: Boolean, onModo: (Boolean) -> Unit,
    onPct: (String) -> Unit, onMonto: (Long?) -> Unit,
) {
    // Bottom alignment lines the mode toggle up with the bottom edge of the field beside it, below
    // the field's label.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Bottom) {
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // Amount mode uses a money field that stores null when cleared. Percent mode keeps
            // only digits and dots. An edit that would leave more than one dot is dropped without
            // calling onPct, so "12.5a" becomes "12.5" while "1.2.3" is ignored. The calculated
            // amount appears underneath only when it is above zero.
            if (esMonto) AppMoneyField(montoCents, onMonto, "$label (Q)", Modifier.fillMaxWidth(), enabled = enabled, clearBehavior = ClearBehavior.SET_NULL, textAlign = TextAlign.End)
            else AppTextField(value = pct, onValueChange = { v -> val f = v.filter { it.isDigit() || it == '.' }; if (f.count { it == '.' } <= 1) onPct(f) }, modifier = Modifier.fillMaxWidth(), label = "$label (%)", supportingText = calculadoCents?.takeIf { it > 0 }?.let { "Descuento ${it.qCentavos()}" }, enabled = enabled, textAlign = TextAlign.End)
        }
        // The two segments share one rounded border with the standard control height, forming a
        // two-way toggle.
        Row(modifier = Modifier.height(Dimens.controlHeight).clip(AppTheme.shapes.small).border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small), verticalAlignment = Alignment.Top) {
            // "%" is marked while in percent mode, and picking it sends false to onModo. "Q" does
            // the opposite.
            ModoLinea("%", !esMonto, enabled) { onModo(false) }
            ModoLinea("Q", esMonto, enabled) { onModo(true) }
        }
    }
}

// --- Chips auxiliares ---

@Composable
private fun ModoLinea(
    texto: String,
    elegido: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // cs supplies the selected and unselected colours for this segment.
    val cs = AppTheme.colorScheme
    // Each segment is 40 dp wide and fills the toggle's height. The selected one gets the
    // secondaryContainer background. Hover and pointer effects are applied only while enabled.
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(40.dp)
            .background(
                if (elegido) cs.secondaryContainer else Color.Transparent
            )
            .appHover(enabled)
            .desktopPointer(enabled)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        AppText(
            texto,
            style = AppTheme.typography.labelLarge,
            color = if (elegido) cs.onSecondaryContainer else cs.onSurfaceVariant,
            fontWeight = if (elegido) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}

/** Sección para indicar la bonificación con el mismo producto: presentación y cantidad bonificada. */
@Composable
private fun BonificacionMismoProducto(
    state: CompraUiState,
    bloqueado: Boolean,
    callbacks: CompraItemsCallbacks,
) {
    // The section reads the available presentations from state and the bonus fields from the line
    // form.
    val cs = AppTheme.colorScheme
    val lf = state.lineaForm
    // A tinted tertiary container visually groups the bonus fields apart from the fields of the
    // purchased item.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.tertiaryContainer.copy(alpha = 0.45f))
            .padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                AppIcons.sell,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = cs.onTertiaryContainer,
            )
            AppText(
                "Bonificación del mismo producto",
                style = AppTheme.typography.labelMedium,
                color = cs.onTertiaryContainer,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                // The arguments are positional, in the order label, value, icon, error, enabled,
                // options, empty flag, clear action. The shown value comes from the matching
                // available presentation, or from nombrePresentacionBonif when the id is not in
                // the list. Clearing calls the same selection callback with null.
                DesplegableLinea(
                    "Presentación bonificada *",
                    state.presentacionesDisponibles
                        .find { it.id == lf.presentacionBonifId }
                        ?.let { it.etiqueta(lf.unidadBaseAbrev) } ?: lf.nombrePresentacionBonif,
                    AppIcons.straighten,
                    lf.presentacionBonifError,
                    !bloqueado,
                    state.presentacionesDisponibles.map { p ->
                        AppMenuOption(
                            label      = p.etiqueta(lf.unidadBaseAbrev),
                            onClick    = { callbacks.onSeleccionarPresentacionBonif(p) },
                            selected = p.id == lf.presentacionBonifId,
                        )
                    },
                    lf.presentacionBonifId == null,
                    if (lf.presentacionBonifId != null) {
                        { callbacks.onSeleccionarPresentacionBonif(null) }
                    } else {
                        // With no bonus presentation chosen, no clear action is passed, so the
                        // dropdown shows its expand arrow.
                        null
                    },
                )
            }
            // Only digits are kept, so the bonus quantity is a whole number: typing "2.5" stores
            // "25". Each edit also clears cantidadBonifError.
            AppTextField(
                value         = lf.cantidadBonificada,
                onValueChange = { v -> callbacks.onUpdateLinea { it.copy(cantidadBonificada = v.filter(Char::isDigit), cantidadBonifError = null) } },
                label         = "Cantidad bonificada",
                leadingIcon   = {
                    AppIcon(AppIcons.add, contentDescription = null, tint = cs.onTertiaryContainer)
                },
                supportingText = lf.cantidadBonifError,
                isError       = lf.cantidadBonifError != null,
                enabled       = !bloqueado,
                textAlign     = TextAlign.End,
                modifier      = Modifier.weight(1f),
            )
        }
    }
}

// Footer that places the add button in a row aligned to the end.
@Composable
fun CompraItemsFooter(onAgregar: () -> Unit, bloqueado: Boolean, esCruzada: Boolean) {
    // The button is aligned to the end of a full-width row with outer padding.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        AppButton(
            onClick = onAgregar,
            enabled = !bloqueado
        ) {
            // Cross bonuses get a different label because adding one produces a product pair
            // rather than a single item.
            Text(text = if (esCruzada) "Agregar producto del catálogo" else "Agregar Ítem del Catálogo")
        }
    }
}

// Tappable card that shows how many items were added.
@Composable
fun CompraIrAItemsCard(
    lineasCount: Int,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // cs and ty are shared by the icon badge, the texts and the counter in this card.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The whole row is one click target. Hover, pointer and click all follow enabled.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHigh)
            .appHover(enabled)
            .desktopPointer(enabled)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(36.dp).clip(CircleShape).background(cs.secondaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                AppIcons.inventory2,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = cs.onSecondaryContainer,
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            AppText("Registrar ítems", style = ty.titleMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
            // The subtitle shows the count once lines exist; before that it describes what can be
            // added.
            AppText(
                if (lineasCount > 0) "$lineasCount ítem(s) agregado(s)"
                else "Productos, presentaciones y bonificaciones",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )
        }
        // The counter badge appears only when at least one line exists.
        if (lineasCount > 0) {
            AppText(
                "$lineasCount",
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.primaryContainer)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                style = ty.labelMedium,
                fontWeight = FontWeight.Bold,
                color = cs.onPrimaryContainer,
            )
        }
        AppIcon(AppIcons.chevronRight, "Ir a ítems", modifier = Modifier.size(20.dp), tint = cs.onSurfaceVariant)
    }
}

// Panel that lists the purchase lines, grouping the bonus lines under their group
// and marking the lines that have a trace.
@Composable
fun CompraLineasListPanel(
    form: CompraFormState,
    bloqueado: Boolean,
    onEliminarLinea: (Long) -> Unit,
    modifier: Modifier = Modifier,
    revision: RevisionCuadre? = null
) {
    // cs is shared by the header, the empty message and the line cards.
    val cs = AppTheme.colorScheme
    // The panel scrolls on its own through verticalScroll. Placing it inside another vertical
    // scroll with unbounded height would fail Compose's constraint check.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                text = "Productos agregados",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.labelLarge
            )
            if (form.lineasForm.isNotEmpty()) {
                // The count is pluralised by hand: 1 gives "1 línea" and 3 gives "3 líneas".
                AppText(
                    text = "${form.lineasForm.size} línea${if (form.lineasForm.size != 1) "s" else ""}",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.labelSmall
                )
            }
        }

        // With no lines, only a centred hint is shown, and the totals block is skipped.
        if (form.lineasForm.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = Dimens.spaceExtraLarge),
                contentAlignment = Alignment.Center
            ) {
                AppText(
                    text = "Aún no hay ítems. Agrega el primero.",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall
                )
            }
        } else {
            // Index BONIFICACION_CRUZADA lines by their parent relacionadoUid so they render
            // inline under the parent card instead of as standalone numbered cards.
            val bonifPorPadre = form.lineasForm
                .filter { it.tipoLinea == "BONIFICACION_CRUZADA" && it.relacionadoUid != null }
                .associateBy { it.relacionadoUid }
            // Only lines found in bonifPorPadre are skipped in the loop below. associateBy keeps
            // the last cross-bonus line for each parent, so if two share one relacionadoUid, the
            // earlier one is drawn as its own numbered card.
            val bonifUids = bonifPorPadre.values.map { it.uid }.toSet()
            // Each group card is drawn once, at the position where the group's first line appears
            // in the list.
            val gruposRenderizados = mutableSetOf<String>()
            // The counter numbers cards, not lines. For lines [A, G1a, G1b, B] with B being A's
            // cross bonus and G1 a group, the cards are 1 (A with B) and 2 (group G1).
            var contadorNumerado = 0

            form.lineasForm.forEach { linea ->
                // Cross-bonus lines render inline — skip them in the main loop
                if (linea.uid in bonifUids) return@forEach

                // A line with grupoBonifId belongs to a group and is drawn only through that
                // group's card.
                val grupoId = linea.grupoBonifId
                if (grupoId != null) {
                    if (grupoId !in gruposRenderizados) {
                        gruposRenderizados.add(grupoId)
                        // The number goes up only on the first line of each group, so later lines
                        // of the same group add nothing.
                        contadorNumerado++
                        val lineasDelGrupo = form.lineasForm.filter { it.grupoBonifId == grupoId }
                        // The group's lines are split into purchase lines and BONIFICACION_GRUPAL
                        // bonus lines, in their order in lineasForm.
                        val comprasDeGrupo = lineasDelGrupo.filter { it.tipoLinea != "BONIFICACION_GRUPAL" }
                        val bonifsDeGrupo = lineasDelGrupo.filter { it.tipoLinea == "BONIFICACION_GRUPAL" }
                        // Copying the loop variable gives the remembered lambda a fixed line to
                        // capture.
                        val snapLinea = linea
                        // The delete callback receives the uid of the first line met in the group.
                        // The remember is keyed on both that line and onEliminarLinea.
                        LineaGrupalCard(
                            index = contadorNumerado,
                            grupoId = grupoId,
                            lineasCompra = comprasDeGrupo,
                            lineasBonif = bonifsDeGrupo,
                            bloqueado = bloqueado,
                            onEliminar = remember(onEliminarLinea, snapLinea) { { onEliminarLinea(snapLinea.uid) } }
                        )
                    }
                } else {
                    // A line without a group gets its own number, whether or not it carries a
                    // cross bonus.
                    contadorNumerado++
                    val snapLinea = linea
                    // parB is the cross-bonus line whose relacionadoUid equals this line's uid.
                    // When present, the pair is drawn as one card.
                    val parB           = bonifPorPadre[linea.uid]
                    // The hint is looked up with a one-element uid list. Its second component is
                    // what MarcaPista and the correction callback use.
                    val pista          = revision?.pistaDe(listOf(linea.uid))
                    val pistaLinea     = pista?.second
                    // The correction callback exists only when revision has onCorregir. It reads
                    // pista!!.second, so it relies on pistaDe having returned a value whenever the
                    // user triggers a correction.
                    val onCorregirPista = revision?.onCorregir?.let { cb ->
                        remember(cb, linea, pista) { { cb(snapLinea.uid, pista!!.second) } }
                    }
                    // MarcaPista wraps the card and receives the hint, the lock state and the
                    // correction action.
                    MarcaPista(pistaLinea, bloqueado, onCorregirPista) {
                        // lineaListItem picks the paired card or the single card, depending on
                        // parB.
                        lineaListItem(parB, contadorNumerado, linea, bloqueado, onEliminarLinea, form)
                    }
                }
            }

            // The divider and totals appear only when there is at least one line.
            AppDivider()
            CompraItemsResumen(form = form, revision = revision)
        }
    }
}

/**
 * Worked total for a saved line: quantity 3 at cost 10.00 with a discount of 500 cents and tax of
 * 120 cents gives 30.00 − 5.00 + 1.20 = 26.20. Values that do not parse count as 0; the factor
 * defaults to 1.
 */
@Composable
private fun LineaFormCard(
    index: Int, linea: LineaCompraItemForm, bloqueado: Boolean,
    etiquetaAjuste: String? = null, onEliminar: () -> Unit,
) {
    val cs = AppTheme.colorScheme; val ty = AppTheme.typography
    val esGratis = linea.tipoLinea in TIPOS_SIN_COSTO
    val cant = numeroOrNull(linea.cantidad) ?: 0.0
    val costo = numeroOrNull(linea.costoPresentacion) ?: 0.0
    // factorConversion is turned into a string and parsed back. Anything that does not parse
    // becomes 1.0, which hides the conversion line.
    val factor = linea.factorConversion.toString().toDoubleOrNull() ?: 1.0
    // The discount and tax are stored in cents and converted to units by dividing by 100.0.
    val desc = (linea.descuentoComercialCents ?: 0L) / 100.0
    val imp = (linea.impuestoCents ?: 0L) / 100.0
    // The total uses the typed cost for every type, including cost-free ones; those carry "0" when
    // picked through the chips.
    val total = (cant * costo) - desc + imp
    // Locale.ROOT keeps uppercasing independent of the device language; in Turkish, for example,
    // "i" would otherwise map to a dotted capital.
    val unidadBase = linea.unidadBaseAbrev.ifBlank { "UD" }.uppercase(Locale.ROOT)
    Column(Modifier.fillMaxWidth().clip(AppTheme.shapes.medium).background(cs.surface).padding(horizontal = Dimens.spaceMedium, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // The badge shows the card number from the list panel, not the line's position in
            // lineasForm.
            AppText(index.toString(), Modifier.clip(AppTheme.shapes.small).background(cs.primaryContainer).padding(horizontal = 6.dp, vertical = 2.dp), cs.onPrimaryContainer, FontWeight.Bold, style = ty.labelSmall)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                AppText(linea.nombreProducto, color = cs.onSurface, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 2, style = ty.bodyMedium)
                // An adjustment label, when present, appears as a warning-coloured tag next to the
                // line type.
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) { TipoLineaPill(linea.tipoLinea); if (etiquetaAjuste != null) SubtleTag(etiquetaAjuste, cs.warningContainer, cs.warningAccent) }
            }
            // The delete icon is tinted as an error while enabled and greyed while locked.
            AppTooltip("Eliminar") { AppIconButton(onClick = onEliminar, enabled = !bloqueado) { AppIcon(AppIcons.delete, null, Modifier.size(20.dp), if (bloqueado) cs.onSurfaceVariant else cs.error) } }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The trailing lambda is the fallback shown when the thumbnail cannot be displayed: a
            // product icon centred in the 40 dp box.
            AppImagenRemota(linea.urlImagenThumb, linea.nombreProducto, Modifier.size(40.dp).clip(AppTheme.shapes.large).background(cs.surfaceVariant), VarianteImagen.THUMB) { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AppIcon(AppIcons.products, null, Modifier.size(22.dp), cs.onSurfaceVariant) } }
            Column(Modifier.weight(1f)) {
                AppText(linea.nombrePresentacion.ifBlank { "—" }, color = cs.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = ty.bodySmall)
                // With factor 12 and quantity 3, this reads "× 12 = 36 UND".
                if (factor != 1.0) AppText("× ${linea.factorConversion.textoCorto()} = ${(cant * factor).textoCantidad()} $unidadBase", color = cs.onSurfaceVariant.copy(alpha = 0.7f), style = ty.labelSmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Cost-free types show a unit cost of 0 in the "quantity × cost" text.
                AppText("${linea.cantidad} × ${(if (esGratis) 0.0 else costo).qCosto()}", color = cs.onSurfaceVariant, style = ty.bodySmall)
                AppText(total.qMoneda(), color = if (esGratis) cs.onSurfaceVariant else cs.onSurface, fontWeight = FontWeight.Bold, style = ty.bodySmall.merge(TNUM))
            }
        }
        // The final-cost line appears only for paid lines with a positive quantity and factor, so
        // the division below has a non-zero divisor.
        if (!esGratis && cant > 0 && factor > 0) {
            // The bonus factor is used only for BONIFICACION_MISMO_PRODUCTO; for other types it is
            // 0, so a bonus quantity adds no units.
            val factorBonifInfo = if (linea.tipoLinea == "BONIFICACION_MISMO_PRODUCTO") linea.factorConversionBonif.toString().toDoubleOrNull() ?: 1.0 else 0.0
            // Total base units are purchased units plus bonus units, each multiplied by its own
            // factor.
            val totalUnidadesInfo = (cant * factor) + ((numeroOrNull(linea.cantidadBonificada) ?: 0.0) * factorBonifInfo)
            // Costo neto repartido entre las unidades compradas y las bonificadas, llevado a la presentación.
            val finalPres = (((cant * costo) - desc).coerceAtLeast(0.0) / totalUnidadesInfo) * factor
            // Worked example: 2 boxes at 100.00 with a 20.00 discount, factor 12, plus 1 bonus box
            // of 12 units gives 24 + 12 = 36 units. The net 180.00 / 36 is 5.00 per unit, which is
            // 60.00 per box. The line appears when that differs from the cost or when the factor
            // is not 1.
            if (kotlin.math.abs(finalPres - costo) >= 1e-6 || factor != 1.0) {
                CostoFinalLinea(compraPres = costo, finalPres = finalPres, factor = factor, presentacion = linea.nombrePresentacion, unidad = unidadBase)
            }
        }
        // The discount text appears only for paid lines; lineaDescuentoTexto returns null when
        // there is no positive discount.
        if (!esGratis) lineaDescuentoTexto(linea)?.let { AppText(it, color = cs.onSurfaceVariant, style = ty.labelSmall) }
        // Tax appears only when it is above zero.
        if (imp > 0) AppText("Impuesto +${imp.qMoneda()}", color = cs.onSurfaceVariant, style = ty.labelSmall)
        // The bonus row appears only for BONIFICACION_MISMO_PRODUCTO with a positive bonus
        // quantity.
        if (linea.tipoLinea == "BONIFICACION_MISMO_PRODUCTO") {
            (numeroOrNull(linea.cantidadBonificada) ?: 0.0).takeIf { it > 0 }?.let { cantBonif ->
                val factorBonif = linea.factorConversionBonif.toString().toDoubleOrNull() ?: 1.0
                // With no bonus presentation name, the main presentation name is used, uppercased
                // with Locale.ROOT.
                val presBonif = linea.nombrePresentacionBonif.ifBlank { linea.nombrePresentacion }.uppercase(Locale.ROOT)
                Row(Modifier.fillMaxWidth().padding(start = 20.dp).clip(AppTheme.shapes.medium).background(cs.tertiaryContainer.copy(alpha = 0.45f)).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    AppIcon(AppIcons.sell, null, Modifier.size(13.dp), cs.onTertiaryContainer); Spacer(Modifier.width(4.dp))
                    AppText("Bonificado", Modifier.weight(1f), cs.onTertiaryContainer, style = ty.bodySmall)
                    // With factor 24 and quantity 2 this reads, for example, "2 CAJA = 48 UND".
                    // With factor 1 only the quantity and presentation are shown.
                    AppText(if (factorBonif != 1.0) "${cantBonif.textoCantidad()} $presBonif = ${(cantBonif * factorBonif).textoCantidad()} $unidadBase" else "${cantBonif.textoCantidad()} $presBonif", color = cs.onTertiaryContainer, fontWeight = FontWeight.SemiBold, style = ty.labelSmall)
                }
            }
        }
        // The reason appears as a single indented line with a notes icon, cut with an ellipsis.
        if (linea.motivoLinea.isNotBlank()) Row(Modifier.padding(start = 28.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) { AppIcon(AppIcons.notes, null, Modifier.size(12.dp), cs.onSurfaceVariant); AppText(linea.motivoLinea, color = cs.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = ty.labelSmall) }
    }
}

/**
 * Builds the discount text for a saved line.
 */
fun lineaDescuentoTexto(linea: LineaCompraItemForm): String? {
    // A missing discount counts as zero.
    val cents = linea.descuentoComercialCents ?: 0L
    // With no positive discount there is no text, and callers skip the row.
    if (cents <= 0L) return null
    // The percentage is parsed from text; it decides whether the percent form below is used.
    val pct = decimalOrNull(linea.descuentoComercialPct)
    // The percent form, such as "Descuento 10% (…)", is used only in percent mode with a parsed
    // percentage above zero. Otherwise only the amount is shown.
    return if (!linea.descuentoComercialEsMonto && pct != null && pct.signum() > 0) {
        "Descuento ${pct.textoCorto()}% (${cents.qCentavos()})"
    } else {
        "Descuento ${cents.qCentavos()}"
    }
}

// Shows the final cost per presentation and, when the factor splits it, per unit;
// the purchase cost is struck through when it differs from the final one.
@Composable
fun CostoFinalLinea(
    compraPres: Double?,
    finalPres: Double,
    factor: Double,
    presentacion: String,
    unidad: String,
    etiqueta: String? = null,
) {
    // cs supplies the struck-through and emphasised colours of the two span styles.
    val cs = AppTheme.colorScheme
    // Per-unit figures are added only for a positive factor other than 1, which also keeps the
    // divisions below away from zero.
    val descompone = factor > 0 && factor != 1.0
    // The purchase cost is struck through only when it exists and differs from the final cost by
    // at least 0.000001, which ignores floating-point noise.
    val conTachado = compraPres != null && abs(compraPres - finalPres) >= 0.000_001
    val tachado = SpanStyle(color = cs.onSurfaceVariant, textDecoration = TextDecoration.LineThrough)
    // The final cost is drawn in primary when there is a purchase cost to compare with, and in
    // onSurface when there is none.
    val fuerte = SpanStyle(color = if (compraPres != null) cs.primary else cs.onSurface, fontWeight = FontWeight.SemiBold)
    // The text is built as one annotated string, so the struck-through and bold parts can sit in a
    // single Text.
    val texto = buildAnnotatedString {
        // An optional label comes first, followed by a colon.
        etiqueta?.let { append("$it: ") }
        // The struck-through purchase cost comes before the final cost.
        if (conTachado) {
            withStyle(tachado) { append(compraPres!!.qCosto()) }
            append(" ")
        }
        withStyle(fuerte) { append(finalPres.qCosto()) }
        // A blank presentation name is shown as "presentación".
        append(" /${presentacion.ifBlank { "presentación" }}")
        // The per-unit part repeats the same pair divided by the factor. For example, 120 and 96
        // per box with factor 24 become 5 and 4 per unit.
        if (descompone) {
            append("   ")
            if (conTachado) {
                withStyle(tachado) { append((compraPres!! / factor).qCosto()) }
                append(" ")
            }
            withStyle(fuerte) { append((finalPres / factor).qCosto()) }
            append(" /$unidad")
        }
    }
    // Material Text is used because this text carries spans.
    Text(texto, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
}

// Resumen de la compra: subtotal, descuento, impuesto, total estimado y,
// si existe, la diferencia contra el documento.
@Composable
private fun CompraItemsResumen(
    form: CompraFormState,
    revision: RevisionCuadre? = null,
) {
    val colors = AppTheme.colorScheme

    // Totals are taken over lineasFinancieras, not over every line in lineasForm.
    val lineas = form.lineasFinancieras
    // The subtotal is the sum of quantity × cost per presentation, in units. Text that does not
    // parse counts as 0.
    val subtotal = lineas.sumOf { (numeroOrNull(it.cantidad) ?: 0.0) * (numeroOrNull(it.costoPresentacion) ?: 0.0) }
    // Discounts and taxes are summed as cents divided by 100.0.
    val descuento = lineas.sumOf { (it.descuentoComercialCents ?: 0L) / 100.0 }
    val impuesto = lineas.sumOf { (it.impuestoCents ?: 0L) / 100.0 }
    // Example: a subtotal of 150.00, a discount of 10.00 and a tax of 5.00 give an estimated total
    // of 145.00.
    val totalEstimado = subtotal - descuento + impuesto

    // Bloque plano de totales.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // The subtotal row always appears.
        FilaKV("Subtotal", subtotal.qMoneda())
        // The discount and tax rows appear only when above zero. The discount carries a leading
        // "-" and the error colour.
        if (descuento > 0) FilaKV("Descuento", "-${descuento.qMoneda()}", color = colors.error)
        if (impuesto > 0) FilaKV("Impuesto", impuesto.qMoneda())

        AppDivider()
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                text = "Total estimado",
                style = AppTheme.typography.labelMedium,
                color = colors.onSurface,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // The estimated total uses the tabular number style, so its digits line up.
            AppText(
                text = totalEstimado.qMoneda(),
                style = AppTheme.typography.titleSmall.merge(TNUM),
                color = colors.primary,
                fontWeight = FontWeight.Bold,
            )
        }

        // Diferencia documento vs total calculado, solo cuando el formulario la trae.
        form.diferenciaDocumentoCents?.let { DiferenciaDocumentoFila(it, revision = revision) }
    }
}

// Key-value row: the label takes the remaining width, the value sits at the end.
@Composable
fun FilaKV(label: String, valor: String, color: Color? = null, primario: Boolean = false) {
    // cs supplies the label and value colours.
    val cs = AppTheme.colorScheme
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // The label takes the remaining width, with a small end gap, which pushes the value to the
        // end of the row.
        AppText(label, Modifier.weight(1f).padding(end = Dimens.spaceSmall),
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.labelSmall)
        // An explicit color wins. Otherwise primario chooses primary and bold, and the default is
        // onSurface with medium weight.
        AppText(valor,
            color = color ?: if (primario) cs.primary else cs.onSurface,
            fontWeight = if (primario) FontWeight.Bold else FontWeight.Medium,
            style = AppTheme.typography.bodySmall.merge(TNUM))
    }
}

/**
 * Resumen aritmético de UNA línea, con la diferencia vs el costo anterior.
 * Muestra el desglose +impuesto/−descuento y, si el
 * ítem tiene precio de venta, una sección de rentabilidad con un indicador
 * (color + flecha + etiqueta) de qué le pasó a la ganancia.
 *
 * @param descuentoPct % de descuento de la línea (p. ej. `"10"`), solo
 *   informativo para la etiqueta. null si no aplica.
 */
@Composable
internal fun ResumenLineaCard(
    costoAnteriorCents: Long?,
    costoNuevoCents: Long,
    stockBase: String,
    subtotalCents: Long,
    descuentoCents: Long,
    impuestoCents: Long,
    precioVentaCents: Long?,
    descuentoPct: String? = null
) {
    // cs supplies the cost, margin and card colours.
    val cs = AppTheme.colorScheme
    // A previous cost of 0 counts as no previous cost, so there is no difference and no "before"
    // margin.
    val hayAnterior = costoAnteriorCents != null && costoAnteriorCents > 0
    // diff is in cents; positive means the cost went up. It is 0 when there is no previous cost.
    val diff = if (hayAnterior) costoNuevoCents - costoAnteriorCents!! else 0L
    // A higher cost is shown in the error colour, a lower one in green, and an equal cost in the
    // neutral colour.
    val costoColor = when {
        diff > 0 -> cs.error
        diff < 0 -> cs.getSuccessGreen()
        else -> cs.onSurface
    }

    // Rentabilidad (solo si el ítem tiene precio de venta). La comparación
    // "antes vs ahora" se marca a color, no solo por el signo.
    val pv = precioVentaCents
    // Profit is shown only when the sale price is above zero.
    val hayPv = pv != null && pv > 0
    // The "before" margin needs both a sale price and a previous cost. Example: sale price 1500
    // and previous cost 1000 give 500.
    val margenAntes = if (hayPv && hayAnterior) pv!! - costoAnteriorCents!! else null
    // The current margin is sale price minus new cost; a cost of 1100 leaves 400.
    val margenAhora = if (hayPv) pv!! - costoNuevoCents else null
    // The margin is coloured only when both margins exist: green when it grew, error when it
    // shrank, neutral otherwise.
    val margenColor = when {
        margenAntes == null || margenAhora == null -> cs.onSurface
        margenAhora > margenAntes -> cs.getSuccessGreen()   // desvio que mejoró la ganancia
        margenAhora < margenAntes -> cs.error               // desvio que la achicó
        else -> cs.onSurface
    }

    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .border(Dimens.borderWidth, cs.outlineVariant, AppTheme.shapes.medium)
            .background(cs.surface)
            .padding(horizontal = 14.dp, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // ── Costos ──
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The section headings are uppercased by TituloResumen.
            TituloResumen("Costo del proveedor")
            if (hayAnterior) {
                // The previous cost appears only when it is above zero.
                FilaKV("Costo anterior", costoAnteriorCents!!.qCentavos())
            }
            FilaKV("Costo nuevo", costoNuevoCents.qCentavos())
            // Si la línea tiene descuento, se muestra el costo neto efectivo
            // (costo × fracción restante del subtotal).
            if (descuentoCents > 0 && subtotalCents > 0) {
                // Example: cost 1000 cents, subtotal 5000 and discount 500 give 1000 × 4500 / 5000
                // = 900. Requiring a positive subtotal avoids dividing by zero.
                FilaKV(
                    "Costo con descuento",
                    (costoNuevoCents.toDouble() * (subtotalCents - descuentoCents) / subtotalCents)
                        .roundToLong().qCentavos()
                )
            }
            if (hayAnterior) {
                // A positive difference gets an explicit "+". A negative one relies on the sign
                // that qCentavos prints.
                FilaConFlecha(
                    "Diferencia",
                    (if (diff > 0) "+" else "") + diff.qCentavos(),
                    costoColor,
                    flecha(diff)
                )
            }
        }

        AppDivider()

        // ── Cuenta de la línea ──
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            TituloResumen("Dinero de la línea")
            // stockBase arrives already formatted, with quantity and unit.
            FilaKV("Entra al stock", stockBase)
            FilaKV("Subtotal", subtotalCents.qCentavos())
            if (descuentoCents > 0) {
                // The percentage is put into the label only when the caller passed a non-blank
                // value.
                val etiquetaDescuento = if (!descuentoPct.isNullOrBlank())
                    "Descuento ($descuentoPct%)" else "Descuento"
                FilaKV(etiquetaDescuento, "− " + descuentoCents.qCentavos())
            }
            if (impuestoCents > 0) {
                FilaKV("Impuesto", "+ " + impuestoCents.qCentavos())
            }
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    texto = "Total",
                    modifier = Modifier.weight(1f),
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.bodyMedium
                )
                // The line total in cents is subtotal − discount + tax, for example 5000 − 500 +
                // 120 = 4620.
                AppText(
                    texto = (subtotalCents - descuentoCents + impuestoCents).qCentavos(),
                    color = cs.primary,
                    fontWeight = FontWeight.Bold,
                    style = AppTheme.typography.titleSmall.merge(TNUM)
                )
            }
        }

        // ── Rentabilidad ──
        if (hayPv && margenAhora != null) {
            // The profit section appears only with a positive sale price.
            AppDivider()
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                TituloResumen("Rentabilidad")
                if (margenAntes != null) {
                    FilaKV("Ganancia antes", margenAntes.qCentavos())
                }
                // Without a "before" margin the row is just "Ganancia", with no arrow. Otherwise
                // the arrow follows the change in margin.
                FilaConFlecha(
                    if (margenAntes != null) "Ganancia ahora" else "Ganancia",
                    margenAhora.qCentavos(),
                    margenColor,
                    if (margenAntes != null) flecha(margenAhora - margenAntes) else null
                )
            }
        }
    }
}

/**
 * An up arrow for a positive difference, a down arrow for a negative one, and no icon for zero.
 */
private fun flecha(diff: Long): ImageVector? =
    when { diff > 0 -> AppIcons.trendingUp; diff < 0 -> AppIcons.trendingDown; else -> null }

@Composable
private fun TituloResumen(texto: String) {
    // Kotlin's argument-less uppercase() does not depend on locale, so headings read the same on
    // every device.
    AppText(
        text = texto.uppercase(),
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
private fun FilaConFlecha(label: String, valor: String, color: Color, icono: ImageVector?) {
    // The label takes the remaining width; the optional arrow and the value sit at the end.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        AppText(label, Modifier.weight(1f).padding(end = Dimens.spaceSmall), style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
        // When there is no icon, only the 2 dp spacer sits between label and value.
        if (icono != null) {
            AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(16.dp), tint = color)
        }
        Spacer(Modifier.width(2.dp))
        AppText(valor, style = AppTheme.typography.bodySmall.merge(TNUM), fontWeight = FontWeight.Bold, color = color)
    }
}

// Tarjeta que compara el costo anterior con el nuevo y, si hay precio de venta,
// la ganancia resultante en cada caso.
@Composable
private fun CostoComparacionCard(
    anteriorCents: Long,
    nuevoCents   : Long,
    pvCents      : Long?   // precio de venta actual del producto (para calcular ganancia)
) {
    // cs supplies all three colour choices that depend on diff.
    val cs       = AppTheme.colorScheme
    // diff in cents; positive means the new cost is higher.
    val diff     = nuevoCents - anteriorCents

    // ── Ganancias calculadas ──────────────────────────────────────────────────
    val gananciaAnt  = pvCents?.takeIf { it > 0 }?.minus(anteriorCents)
    // Both profits come from the same pvCents check, so they are both null or both set. A sale
    // price of 0 or below counts as missing.
    val gananciaNueva = pvCents?.takeIf { it > 0 }?.minus(nuevoCents)

    // ── Colores de diferencia (costo) ─────────────────────────────────────────
    val diffColor = when {
        // The text colour of the difference follows the same rule as ResumenLineaCard: up is
        // error, down is green.
        diff > 0 -> cs.error
        diff < 0 -> cs.successGreen
        else     -> cs.onSurfaceVariant
    }
    // The lower band's background follows the same sign: error container, green container or a
    // neutral surface.
    val diffFondo = when {
        diff > 0 -> cs.errorContainer
        diff < 0 -> cs.successGreenContainer
        else     -> cs.surfaceContainerLow
    }
    // The text colour drawn on that background; for a drop, green text is used on the green
    // container.
    val diffSobreFondo = when {
        diff > 0 -> cs.onErrorContainer
        diff < 0 -> cs.successGreen
        else     -> cs.onSurfaceVariant
    }

    Column(
        modifier            = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // ── Sección superior: Costo anterior → Costo nuevo → Diferencia ───────
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.small)
                .border(Dimens.borderWidth, cs.outlineVariant, AppTheme.shapes.small)
                .background(cs.surface)
                .padding(horizontal = Dimens.spaceSmall, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The upper block always shows the previous cost, the new cost and the signed
            // difference.
            FilaKV(label = "Costo anterior", valor = anteriorCents.qCentavos())
            FilaKV(label = "Costo nuevo",    valor = nuevoCents.qCentavos())
            AppDivider()
            // A positive difference shows "+" and an up arrow, a negative one a down arrow, and
            // zero no arrow.
            FilaConFlecha(
                label = "Diferencia",
                valor = (if (diff > 0) "+" else "") + diff.qCentavos(),
                color = diffColor,
                icono = flecha(diff)
            )
        }

        // ── Sección inferior: Ganancia anterior → Ganancia nueva ──────────────
        // Usa el mismo ancho que el card superior (fillMaxWidth); la columna
        // izquierda ocupa el espacio sobrante con weight(1f) y la derecha se
        // alinea al final.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.small)
                .background(diffFondo)
                .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // With a sale price, the band shows previous and new profit. Example: sale price 1500,
            // costs 1000 then 1100 give 500 and then 400.
            if (gananciaAnt != null && gananciaNueva != null) {
                // Columna izquierda — ganancia anterior
                Column(
                    modifier            = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppText(
                        "Ganancia ant.",
                        style      = AppTheme.typography.labelSmall,
                        color      = diffSobreFondo.copy(alpha = 0.75f)
                    )
                    AppText(
                        gananciaAnt.qCentavos(),
                        style      = AppTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color      = diffSobreFondo
                    )
                }
                // Columna derecha — ganancia nueva
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    AppText(
                        "Ganancia nueva",
                        style      = AppTheme.typography.labelSmall,
                        color      = diffSobreFondo.copy(alpha = 0.75f)
                    )
                    AppText(
                        gananciaNueva.qCentavos(),
                        style      = AppTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color      = diffSobreFondo
                    )
                }
            } else {
                // pvCents no disponible: muestra solo la diferencia de costo
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppText(
                        "Variación de costo",
                        style      = AppTheme.typography.labelSmall,
                        color      = diffSobreFondo.copy(alpha = 0.75f)
                    )
                    AppText(
                        (if (diff > 0) "+" else "") + diff.qCentavos(),
                        style      = AppTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color      = diffSobreFondo
                    )
                }
            }
        }
    }
}

// A labelled field row with an optional clear action and an error line.
@Composable
fun CampoLinea(
    label: String,
    valor: String,
    icono: ImageVector,
    error: String?,
    enabled: Boolean,
    onAbrir: () -> Unit,
    vacio: String = "Seleccionar...",
    onLimpiar: (() -> Unit)? = null,
) {
    // cs supplies the label, background, border and text colours.
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The label colour is chosen in priority order: error, then enabled, then disabled.
        AppText(
            text = label,
            color = if (error != null) cs.error else if (enabled) cs.onSurface else cs.onSurfaceVariant,
            style = AppTheme.typography.labelLarge,
        )
        // The whole row opens the selector. While disabled, the background switches to
        // surfaceContainer and the tap is turned off.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(if (enabled) campoFondo() else cs.surfaceContainer)
                .border(
                    width = Dimens.borderWidth,
                    color = if (error != null) cs.error else appDividerColor,
                    shape = AppTheme.shapes.small,
                )
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onAbrir)
                .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The leading icon stays grey in every state.
            AppIcon(icono, null, Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
            // Blank text shows the vacio placeholder in a muted colour. Product uses "Seleccionar
            // producto"; the disabled presentation field uses "".
            AppText(
                text = if (valor.isBlank()) vacio else valor,
                modifier = Modifier.weight(1f),
                color = if (valor.isBlank()) cs.onSurfaceVariant else cs.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.bodyMedium,
            )
            // The trailing slot shows the clear X when enabled with a clear action, a chevron when
            // only enabled, and nothing when disabled. The X is its own clickable inside the row,
            // so tapping it clears without opening the selector.
            when {
                onLimpiar != null && enabled -> LimpiarX(onLimpiar)
                enabled -> AppIcon(
                    AppIcons.chevronRight,
                    null,
                    Modifier.size(Dimens.smallIconSize),
                    cs.onSurfaceVariant,
                )
            }
        }
        // The error text appears under the row only when error is set.
        if (error != null) {
            AppText(error, color = cs.error, style = AppTheme.typography.bodySmall)
        }
    }
}

/**
 * Dropdown-style field row: label, a clickable box showing the current value with a leading icon,
 * an optional clear button, the options menu and, if present, the error text.
 */
@Composable
fun DesplegableLinea(
    label: String,
    valor: String,
    icono: ImageVector,
    error: String?,
    enabled: Boolean,
    opciones: List<AppMenuOption>,
    vacio: Boolean,
    onLimpiar: (() -> Unit)? = null,
) {
    // cs supplies the label, border and icon colours.
    val cs = AppTheme.colorScheme
    // The menu's open flag is local to each field instance. It is set by tapping the row and reset
    // by the menu's onDismiss.
    val abierto = remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Unlike CampoLinea, the label here does not turn grey when disabled; only the error
        // changes its colour.
        AppText(
            text = label,
            style = AppTheme.typography.labelLarge,
            color = if (error != null) cs.error else cs.onSurface,
        )
        Box {
            // The background stays campoFondo in every state, while taps, hover and pointer follow
            // enabled.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(campoFondo())
                    .border(
                        width = Dimens.borderWidth,
                        color = if (error != null) cs.error else appDividerColor,
                        shape = AppTheme.shapes.small,
                    )
                    .appHover(enabled = enabled)
                    .desktopPointer(enabled = enabled)
                    .clickable(enabled = enabled) { abierto.value = true }
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(icon = icono, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                // Blank text shows "Seleccionar". vacio only controls the text colour, so a
                // fallback name can still appear greyed.
                AppText(
                    text = valor.ifBlank { "Seleccionar" },
                    modifier = Modifier.weight(1f),
                    style = AppTheme.typography.bodyMedium,
                    color = if (vacio) cs.onSurfaceVariant else cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The clear X replaces the expand arrow when a clear action exists and the field
                // is enabled.
                if (onLimpiar != null && enabled) {
                    LimpiarX(onLimpiar)
                } else {
                    AppIcon(icon = AppIcons.expandMore, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                }
            }
            // The menu sits in the same Box as the row, so it opens anchored to the field.
            AppDropdownMenu(expanded = abierto.value, onDismiss = { abierto.value = false }, options = opciones)
        }
        if (error != null) {
            AppText(
                text = error,
                style = AppTheme.typography.bodySmall,
                color = cs.error,
            )
        }
    }
}

/**
 * Draws one filter chip per line type.
 */
@Composable
private fun TipoLineaChips(
    lf: LineaCompraFormState, bloqueado: Boolean,
    update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit, ty: androidx.compose.material3.Typography
) {
    // Picking a type in TIPOS_SIN_COSTO also sets costoPresentacion to "0". Any other type keeps
    // the current cost text, so going back from a free type leaves "0" in place.
    TIPOS_LINEA_FORM.forEach { tipo ->
        AppFilterChip(lf.tipoLinea == tipo, { if (!bloqueado) update { s -> s.copy(tipoLinea = tipo, costoPresentacion = if (tipo in TIPOS_SIN_COSTO) "0" else s.costoPresentacion) } }, label = { AppText(tipoLineaChipLabel(tipo), style = ty.labelSmall) }, enabled = !bloqueado)
    }
}


/**
 * A clear button with a 48 dp touch area.
 */
@Composable
fun LimpiarX(onLimpiar: () -> Unit) {
    // The tooltip reads "Quitar".
    AppTooltip("Quitar") {
        // clickable comes before padding, so the full 48 dp box takes taps while the 18 dp icon
        // sits in the 24 dp centre.
        Box(modifier = Modifier.size(48.dp).clickable { onLimpiar() }.padding(12.dp), contentAlignment = Alignment.Center) {
            AppIcon(AppIcons.x, null, Modifier.size(18.dp), AppTheme.colorScheme.error)
        }
    }
}

/**
 * Shows the previous presentation cost as a reference line.
 */
@Composable
private fun ReferenciaCosto(lf: LineaCompraFormState, sufijo: String, descompone: Boolean, factor: Double, unidad: String, ty: androidx.compose.material3.Typography, cs: androidx.compose.material3.ColorScheme) {
    // The reference needs a chosen presentation and a previous cost above zero.
    val referencia = lf.costoAnteriorPresentacionValue?.takeIf { lf.presentacionId != null && it > 0.0 }
    if (referencia != null) {
        // When the presentation decomposes, the per-unit reference is added after three spaces.
        AppText("Referencia: ${referencia.qCosto()}$sufijo" + if (descompone) "   ${(referencia / factor).qCosto()} /$unidad" else "", style = ty.labelSmall, color = cs.onSurfaceVariant)
    }
}

/**
 * A tag icon tinted with onSurfaceVariant.
 */
@Composable private fun TagIcon(cs: androidx.compose.material3.ColorScheme) { AppIcon(AppIcons.tag, null, tint = cs.onSurfaceVariant) }

/**
 * A notes icon tinted with onSurfaceVariant.
 */
@Composable private fun NotesIcon(cs: androidx.compose.material3.ColorScheme) { AppIcon(AppIcons.notes, null, tint = cs.onSurfaceVariant) }

/**
 * Reads the state value. Inside a composable, that read subscribes it to changes.
 */
private fun getImpuestoVisible(visible: MutableState<Boolean>): Boolean {
    return visible.value
}

/**
 * Writing the value schedules recomposition of whatever read it.
 */
private fun setImpuestoVisible(visible: MutableState<Boolean>, value: Boolean) {
    visible.value = value
}

/**
 * Reads the open flag of a menu.
 */
private fun getAbierto(abierto: MutableState<Boolean>): Boolean {
    return abierto.value
}

/**
 * Sets the open flag of a menu.
 */
private fun setAbierto(abierto: MutableState<Boolean>, value: Boolean) {
    abierto.value = value
}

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
    // costo is the parsed cost per presentation; null when none has been entered.
    val costo = lf.costoPresentacionValue
    // Without siempre, the label needs decomposition and a positive cost. With siempre, it appears
    // even with no cost.
    val mostrar = siempre || (descompone && costo != null && costo > 0.0)
    // When nothing qualifies, nothing is drawn.
    if (!mostrar) return

    // Example: cost 120 with suffix " /Caja", factor 24 and decomposition gives the qCosto of 120,
    // then "/Caja", then the qCosto of 5 per unit. With no cost the text is "—".
    val texto = if (costo != null) {
        "${costo.qCosto()}$sufijo" +
            if (descompone) "   ${(costo / factor).qCosto()} /$unidad" else ""
    } else "—"

    // The whole string is drawn as a single small label.
    AppText(
        text = "Costo x presentación: $texto",
        style = ty.labelSmall,
        color = cs.onSurfaceVariant
    )
}

/**
 * Declared on RowScope, so it can only be called inside a Row: an add icon, a 4 dp gap, then the
 * label.
 */
@Composable
private fun RowScope.impuestoLineaLabel(label: String) {
    AppIcon(AppIcons.add, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    AppText(label, style = AppTheme.typography.labelMedium)
}

/**
 * Passes the text through soloDecimal with maxDecimales = 4 before calling the receiver function.
 */
private fun ((String) -> Unit).emitDescuentoPct(v: String) =
    this(v.soloDecimal(maxDecimales = 4))

/**
 * A tag icon tinted with the scheme's onSurfaceVariant.
 */
@Composable
private fun bonificacionTagIcon(cs: ColorScheme) {
    AppIcon(AppIcons.tag, null, tint = cs.onSurfaceVariant)
}

/**
 * Content for a Row: add icon, gap, text.
 */
@Composable
private fun RowScope.footerAgregarContent(esCruzada: Boolean) {
    AppIcon(AppIcons.add, null, modifier = Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    // For cross bonuses the text is "Agregar 2 líneas", since a product pair is added.
    AppText(
        text = if (esCruzada) "Agregar 2 líneas" else "Agregar ítem"
    )
}

/**
 * Draws the paired card when a cross-bonus line exists, with the main line as bulkLinea and the
 * bonus as unitarioLinea, and otherwise the single card with its adjustment label. In both cases,
 * delete sends the main line's uid.
 */
@Composable
private fun lineaListItem(
    lineaCruzada: LineaCompraItemForm?,
    indice: Int,
    linea: LineaCompraItemForm,
    bloqueado: Boolean,
    onEliminarLinea: (Long) -> Unit,
    formState: CompraFormState,
): Unit = if (lineaCruzada != null) LineaCruzadaCard(
    index = indice,
    bulkLinea = linea,
    unitarioLinea = lineaCruzada,
    bloqueado = bloqueado,
    onEliminar = { onEliminarLinea(linea.uid) },
) else LineaFormCard(
    index = indice,
    linea = linea,
    bloqueado = bloqueado,
    etiquetaAjuste = formState.etiquetaAjusteDeLinea(linea.uid),
    onEliminar = { onEliminarLinea(linea.uid) },
)

// Small composable helpers: the delete and image icons of a purchase line card,
// and the round clear button of the purchase form.

@Composable
private fun LineaFormCardDeleteIcon(cs: ColorScheme) {
    // An outlined delete icon, tinted with the error colour at 65% alpha.
    AppIcon(AppIcons.deleteOutline, "Eliminar", Modifier.size(18.dp), cs.error.copy(.65f))
}

/**
 * A delete icon button that is disabled while the form is locked.
 */
@Composable
private fun LineaFormCardDeleteButton(
    onEliminar: () -> Unit,
    bloqueado: Boolean,
    cs: ColorScheme
) {
    // The button passes onEliminar straight through and draws the outlined icon.
    AppIconButton(onEliminar, enabled = !bloqueado) { LineaFormCardDeleteIcon(cs) }
}

/**
 * A placeholder image icon at 55% alpha.
 */
@Composable
private fun LineaFormCardImageIcon(cs: ColorScheme) {
    // Sized 22 dp, the same as the fallback icon in the line card.
    AppIcon(AppIcons.image, null, Modifier.size(22.dp), cs.onSurfaceVariant.copy(.55f))
}

/**
 * A round 24 dp clear button whose tap area is the circle itself.
 */
@Composable
private fun LimpiarXContent(onLimpiar: () -> Unit) {
    // Hover and pointer are on unconditionally and the tap has no enabled switch, so callers
    // decide whether to draw it at all.
    Box(
        Modifier.size(24.dp).clip(CircleShape).appHover(true).desktopPointer(true).clickable(onClick = onLimpiar),
        Alignment.Center
    ) {
        // The icon carries "Quitar" as its content description for accessibility.
        AppIcon(AppIcons.close, "Quitar", Modifier.size(16.dp), AppTheme.colorScheme.onSurfaceVariant)
    }
}
