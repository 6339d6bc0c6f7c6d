/*
 * Renders the discount editor for one invoice line: a header with a back button, the presentation
 * name and a live price badge, then a scrollable body whose editor depends on the chosen discount
 * option, then a fixed footer with an offer chip, a summary card and Cancel/Apply buttons. Every
 * figure (percentages, cost, profit, final price, cap) is computed by the caller and only read
 * here. The panel writes back only through the MutableState holders it receives (selected option,
 * manual input text, manual mode, cost warning, authorization price) and through callbacks. Text
 * or cent edits go to helper functions together with the effective cap and list price, and the
 * resulting percentage is reported through onDescuentoChange. While mostrandoAutorizacion is true,
 * the authorization panel replaces the whole editor.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PresentacionUiModel
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlidingTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSuggestionChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import kotlin.math.abs

// Contenido del panel de descuento: encabezado, opciones de descuento y acciones.
// Mientras se pide autorización muestra el panel de autorización en su lugar.
@Composable
internal fun DescuentoPanelContent(
    mostrandoAutorizacion: Boolean,
    precioEnAutorizacionState: MutableState<Double>,
    nombreProducto: String,
    estadoAutorizacion: EstadoAutorizacionPrecio,
    onSolicitarAutorizacion: (nombreProducto: String, presentacionNombre: String, precioUnitOriginal: Double) -> Unit,
    onMostrarAutorizacion: (Boolean) -> Unit,
    hayPresentacion: Boolean,
    onCerrar: () -> Unit,
    presSeleccionada: PresentacionUiModel?,
    precioPresentacion: Double,
    pctDisplay: Double,
    opcionSeleccionadaState: MutableState<OpcionDescuento>,
    mostrarOpcionAlCosto: Boolean,
    costoPresent: Double,
    pctAlCosto: Double?,
    puedeExcederTope: Boolean,
    avisoAlCostoState: MutableState<Boolean>,
    mostrarOpcionUtilidad: Boolean,
    utilidadUnit: Double,
    inputManualState: MutableState<String>,
    modoManualState: MutableState<ModoDescuentoManual>,
    pctPrecioDesdeUtilidad: (Double) -> Double,
    precDesc: Double?,
    pctCatalogo: Double?,
    precioFinal: Double,
    descMonto: Double,
    descuentoPct: Double,
    pctTecleado: Double,
    precioSolicitado: Double,
    topeEfectivoPct: Double,
    onDescuentoChange: (Double) -> Unit,
    onCancelar: () -> Unit,
    descuentoAlAbrir: Double,
    cs: ColorScheme,
    ty: Typography,
    escribirEnCampo: (pct: Double) -> Unit,
    pctDeCampo: (texto: String) -> Double,
    excedeTope: Boolean,
    onUtilidadAplicada: (precioVenta: Double) -> Unit,
) {
    // The authorization view takes the full area, and the return below means the header, body and
    // buttons are not composed at all while it is showing.
    if (mostrandoAutorizacion) {
        // This snapshot only feeds the displayed price; the request lambda reads
        // precioEnAutorizacionState again through solicitarAutorizacion, so it sends the value
        // current at submit time.
        val d = precioEnAutorizacionState.value
        AutorizacionPrecioPanel(
            d,
            nombreProducto,
            estadoAutorizacion,
            { nombre, estado ->
                solicitarAutorizacion(
                    onSolicitarAutorizacion = onSolicitarAutorizacion,
                    precioState = precioEnAutorizacionState,
                    nombre = nombre,
                    estado = estado
                )
            },
            { onMostrarAutorizacion(false) },
            Modifier.fillMaxSize()
        )
        return
    }
    // Three stacked sections: the header, a body with weight(1f) that scrolls, and the action
    // footer outside the scroll so the buttons stay visible however tall the editor gets.
    Column(modifier = Modifier.fillMaxSize()) {
        // ── Header con tooltips ───────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, top = 8.dp, end = 12.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The back arrow calls onCerrar directly and does not restore descuentoAlAbrir, unlike
            // Cancel, which goes through onCancelarOCerrar.
            AppTooltip("Volver") {
                volverTooltipContent(onCerrar, cs)
            }

            // weight(1f) lets the title column absorb the free width, which pushes the price badge
            // and revert button to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    "Descuento",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant.copy(alpha = 0.6f),
                    maxLines = 1
                )
                // Title fallback chain: a blank name shows the unit abbreviation, and no
                // presentation shows "Sin presentación"; for example, name "" with abbreviation
                // "kg" shows "kg".
                AppText(
                    presSeleccionada?.nombre?.ifBlank { presSeleccionada.unidadAbreviatura }
                        ?: "Sin presentación",
                    style = ty.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Precio actual en el header — refleja el descuento aplicado en vivo.
            // Tooltip da contexto y permite revertir el descuento con un clic.
            if (presSeleccionada != null) {
                // Any nonzero percentage counts as moved, including a negative one (a surcharge);
                // this flag drives the badge colours and enables the revert button.
                val precioMovido = pctDisplay != 0.0
                // A positive pctDisplay is a discount and is shown with a minus sign; a negative
                // one is a surcharge and is shown with a plus sign and its sign flipped, so -5.0
                // is formatted from 5.0 after a "+". Zero shows the list price as currency instead
                // of a percentage.
                val precioTextoHeader = if (pctDisplay > 0.0) {
                    "-${formatOneDecimal(pctDisplay)}%"
                } else if (pctDisplay < 0.0) {
                    "+${formatOneDecimal(-pctDisplay)}%"
                } else {
                    // Shows the presentation's own price, not precioPresentacion or precioFinal,
                    // because this branch only runs when no discount is in effect.
                    formatCurrencyWithSymbol(presSeleccionada.precio)
                }
                AppText(
                    text = precioTextoHeader,
                    style = ty.labelMedium,
                    color = if (precioMovido) cs.onTertiaryContainer else cs.onSurfaceVariant,
                    modifier = Modifier
                        .clip(AppTheme.shapes.large)
                        .background(if (precioMovido) cs.tertiaryContainer else cs.onSurfaceVariant.copy(alpha = 0.12f))
                        .padding(horizontal = 10.dp, vertical = 5.dp)
                )
                // The revert button sits in the header so the discount can be cleared from any
                // option tab without switching back to the manual editor.
                AppTooltip("Volver al precio de lista") {
                    volverAListaTooltipContent(onDescuentoChange, inputManualState, precioMovido, cs)
                }
            }
        }

        // ── Cuerpo ───────────────────────────────────────────────────────────
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)
        ) {
            // With no presentation the body shows only this hint and no editor; the footer depends
            // on the separate flag hayPresentacion, not on this null check.
            if (presSeleccionada == null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(80.dp),
                    contentAlignment = Alignment.Center
                ) {
                    AppText(
                        "Selecciona una presentación para aplicar un descuento.",
                        style = ty.bodyMedium,
                        color = cs.onSurfaceVariant,
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                // ── Opciones rápidas de descuento (solo las aplicables) ──
                val precio = presSeleccionada.precio
                // Writes the current discount percentage into the shared text field through
                // escribirEnCampo. It runs on each tab or manual-mode switch so the new editor
                // starts from the discount in effect rather than from text typed under another
                // mode.
                val sincronizarInputManual =
                    {
                        escribirEnCampo(
                            descuentoPct
                        )
                    } // pre-carga el input manual con el descuento vigente
                // MANUAL and PRECIO_FINAL are always offered; UTILIDAD and AL_COSTO appear only
                // when their flags allow, and the insertion order is the tab order.
                val opciones = buildList {
                    add(OpcionDescuento.MANUAL)
                    add(OpcionDescuento.PRECIO_FINAL)
                    if (mostrarOpcionUtilidad) add(
                        OpcionDescuento.UTILIDAD
                    )
                    if (mostrarOpcionAlCosto) add(
                        OpcionDescuento.AL_COSTO
                    )
                }
                // The tab strip and the permission warning below it form one column so the warning
                // sits directly under the tabs.
                if (opciones.size > 1) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
                    ) {
                        // Tab clicks go through opcionDescuentoTabChange, which may refuse
                        // AL_COSTO; the lock icon for each tab is chosen from puedeExcederTope and
                        // the option.
                        AppSlidingTabs(
                            opciones = opciones,
                            seleccionada = opcionSeleccionadaState.value,
                            label = { opcion -> opcionDescuentoTab(opcion) },
                            onSelect = { opcion ->
                                opcionDescuentoTabChange(
                                    puedeExcederTope,
                                    pctAlCosto,
                                    sincronizarInputManual,
                                    avisoAlCostoState,
                                    opcionSeleccionadaState,
                                    opcion
                                )
                            },
                            icono = { opcion ->
                                lockIconFor(puedeExcederTope, opcion)
                            }
                        )
                        // Aviso de permisos
                        if (avisoAlCostoState.value) {
                            // Shown while avisoAlCostoState is true; the only write in this
                            // document sets it to true, on a refused AL_COSTO click.
                            AppText(
                                "Vender al costo necesita permiso de descuento manual",
                                style = ty.labelSmall,
                                color = getWarningAccent(cs)
                            )
                        }
                    }
                }

                // Picks the editor for the stored option. The option state can hold a value whose
                // tab is not listed, and the AL_COSTO branch then renders nothing because of its
                // own guard.
                when (opcionSeleccionadaState.value) {
                    // Read-only card: it shows the cost as the target price and the percentage
                    // below list that it implies. The discount is applied only by the Apply
                    // button, which receives pctAlCosto.
                    OpcionDescuento.AL_COSTO -> if (mostrarOpcionAlCosto) {
                        TarjetaOpcionDescuento(
                            titulo = "Vender al costo",
                            valor = formatCurrencyWithSymbol(costoPresent),
                            pct = "-${formatOneDecimal(pctAlCosto!!)}%",
                            color = cs.errorContainer,
                            onColor = cs.onErrorContainer,
                        )
                    }

                    // Profit mode: the field holds a percentage of the per-unit profit, not of the
                    // price.
                    OpcionDescuento.UTILIDAD -> {
                        // Descuento sobre la utilidad: precio final = precio - utilidad por unidad * pct / 100
                        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                            // This label and the "% de la utilidad" suffix tell the user the typed
                            // number is a share of the profit, not of the price.
                            AppText("Descuento sobre la utilidad", style = ty.labelLarge, fontWeight = FontWeight.SemiBold)
                            // Edits go to onManualInputChanged with the pctPrecioDesdeUtilidad
                            // conversion, the cap and the list price; this is the only editor that
                            // passes that converter.
                            CampoPorcentaje(
                                value = inputManualState.value,
                                suffix = "% de la utilidad",
                                onValueChange = { texto ->
                                    onManualInputChanged(
                                        onDescuentoChange = onDescuentoChange,
                                        inputManual = inputManualState,
                                        pctPrecioDesdeUtilidad = pctPrecioDesdeUtilidad,
                                        topeEfectivoPct = topeEfectivoPct,
                                        precioPresentacion = precioPresentacion,
                                        v = texto
                                    )
                                }
                            )
                            // Showing the profit per unit lets the user see the largest amount a
                            // 100% entry can remove.
                            AppText("Ganancia por unidad: ${formatCurrencyWithSymbol(utilidadUnit)}",
                                style = ty.labelSmall, color = cs.onSurfaceVariant)
                            // Preview parse: empty or non-numeric text gives 0, and the clamp to
                            // 0..100 keeps the preview from removing more than the whole profit.
                            val pctUtilInput =
                                inputManualState.value.toDoubleOrNull()?.coerceIn(0.0, 100.0) ?: 0.0
                            // Preview example: price 100, profit 30 and 33% give 100 - 9.9 = 90.1,
                            // and quarter rounding gives round(360.4)/4 = 90.0. A zero or empty
                            // entry shows 0.0, not the list price.
                            CampoResultadoMoneda("Precio final", value =
                                if (pctUtilInput > 0.0) redondearAlCuarto(
                                    (precio - utilidadUnit * (pctUtilInput / 100.0)).coerceAtLeast(
                                        0.0
                                    )
                                ) else 0.0)
                        }
                    }

                    // Final-price mode: the user types the price to charge, and the discount or
                    // surcharge against list is derived from it.
                    OpcionDescuento.PRECIO_FINAL -> {
                        // Campo único: el precio final que cobraría → la app calcula descuento vs lista
                        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                            // The prompt asks for the price to charge, so a value above list is
                            // accepted here and later shown as a surcharge.
                            AppText("¿En cuánto lo dejamos?", style = ty.labelLarge, fontWeight = FontWeight.SemiBold)
                            // The same text state is converted to cents for display; each cent
                            // edit is passed to onPrecioCentsChanged with the list price and the
                            // cap, and clearing the field reports null instead of zero.
                            AppMoneyField(
                                cents = aCents(inputManualState.value),
                                onCentsChange = { valor ->
                                    onPrecioCentsChanged(
                                        onDescuentoChange = onDescuentoChange,
                                        precio = precio,
                                        topeEfectivoPct = topeEfectivoPct,
                                        inputManual = inputManualState,
                                        precioPresentacion = precioPresentacion,
                                        cents = valor
                                    )
                                },
                                label = "Precio final",
                                modifier = Modifier.fillMaxWidth(),
                                clearBehavior = ClearBehavior.SET_NULL,
                                textAlign = TextAlign.End
                            )
                            // descMonto negativo => recargo: rotulo y signo corresponden
                            val precioTecleado = inputManualState.value.toDoubleOrNull()
                            // descMonto comes from the caller and is shown only once the field
                            // parses to a positive number; otherwise 0 is shown. For example,
                            // descMonto -10 becomes the label "Recargo que se aplica", the value
                            // 10 and the sign "+".
                            val descAplicado = if (precioTecleado != null && precioTecleado > 0.0) descMonto else 0.0
                            CampoResultadoMoneda(
                                if (descAplicado < 0) "Recargo que se aplica" else "Descuento que se aplica",
                                value = abs(descAplicado),
                                sign = if (descAplicado < 0) "+" else "-"
                            )
                        }
                    }

                    // Free discount mode, entered either as a percentage or as a money amount
                    // depending on modoManualState.
                    OpcionDescuento.MANUAL -> {
                        // The header row and the input field share this column; the preview below
                        // reads the same text state under either mode.
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The mode toggle sits on the same row as this label, so switching
                                // units does not move the input field.
                                AppText(
                                    "Descuento manual",
                                    style = ty.labelLarge,
                                    fontWeight = FontWeight.SemiBold
                                )
                                // Toggle % ↔ $
                                AppSlidingTabs(
                                    opciones = listOf(
                                        ModoDescuentoManual.PORCENTAJE,
                                        ModoDescuentoManual.MONTO
                                    ),
                                    seleccionada = modoManualState.value,
                                    label = { modo -> unidadManualLabel(modo) },
                                    onSelect = { modo ->
                                        onModoManualSelected(
                                            sincronizarInputManual,
                                            modoManualState,
                                            modo
                                        )
                                    },
                                    modifier = Modifier.width(96.dp))
                            }

                            // Amount mode: the cent field is capped at the list price in cents, so
                            // price 12.34 gives a maximum of 1234. coerceAtLeast(1) keeps the cap
                            // at one cent or more even when the price is 0.
                            if (modoManualState.value == ModoDescuentoManual.MONTO) {
                                // Campo en centavos
                                AppMoneyField(
                                    cents = aCents(inputManualState.value),
                                    onCentsChange = { valor ->
                                        onMontoCentsChanged(
                                            onDescuentoChange = onDescuentoChange,
                                            precio = precio,
                                            topeEfectivoPct = topeEfectivoPct,
                                            inputManual = inputManualState,
                                            precioPresentacion = precioPresentacion,
                                            cents = valor
                                        )
                                    },
                                    label = "Monto de descuento",
                                    modifier = Modifier.fillMaxWidth(),
                                    clearBehavior = ClearBehavior.SET_NULL,
                                    maxCents = kotlin.math.round(precio * 100).toLong().coerceAtLeast(1L),
                                    textAlign = TextAlign.End
                                )
                            } else {
                                // Percentage mode reuses the shared text field; onPctTextChanged
                                // receives the cap and the list price to turn the text into a
                                // reported discount.
                                CampoPorcentaje(
                                    value = inputManualState.value,
                                    suffix = "% descuento",
                                    onValueChange = { texto ->
                                        onPctTextChanged(
                                            onDescuentoChange = onDescuentoChange,
                                            inputManual = inputManualState,
                                            topeEfectivoPct = topeEfectivoPct,
                                            precioPresentacion = precioPresentacion,
                                            v = texto
                                        )
                                    }
                                )
                            }

                            // The same text means different things by mode. In MONTO it is an
                            // amount turned into a percentage of list, so 25 on a price of 200 is
                            // 12.5%. A value that is zero, negative or unparsable counts as 0.
                            val numInput = inputManualState.value.toDoubleOrNull()
                            val pctInput = when {
                                numInput == null || numInput <= 0.0 -> 0.0
                                modoManualState.value == ModoDescuentoManual.MONTO -> numInput / precio * 100.0
                                else -> numInput
                            }
                            // Preview example: price 200 at 12.5% gives 200 * 0.875 = 175.0,
                            // already on a quarter. With no input, 0.0 is shown instead of the
                            // list price.
                            CampoResultadoMoneda("Precio final", value =
                                if (pctInput > 0.0) redondearAlCuarto(
                                    (precio * (1 - pctInput / 100)).coerceAtLeast(0.0)
                                ) else 0.0)
                        }
                    }
                }

                // ── Aviso común a los modos libres ──
                val bajoCosto = puedeExcederTope && costoPresent > 0.0 &&
                        pctTecleado > 0.0 && precioSolicitado < costoPresent
                // Un espacio reserva la línea cuando no hay aviso -> altura constante
                val opcionActual = opcionSeleccionadaState.value
                // The cost warning applies only to the two free-entry modes. bajoCosto needs
                // puedeExcederTope, a known positive cost, a positive typed percentage and a
                // requested price below cost, so users without that permission never see it.
                if (opcionActual == OpcionDescuento.MANUAL || opcionActual == OpcionDescuento.PRECIO_FINAL) {
                    // The warning accent marks a price below cost as something to check, not as a
                    // blocking error.
                    AppText(
                        if (bajoCosto) "Este precio queda por debajo del costo" else " ",
                        style = ty.labelSmall, color = getWarningAccent(cs)
                    )
                }
            }
        } // fin cuerpo scrolleable

        // ── Acciones (fuera del scroll) ───────────────────────────────────────
        if (hayPresentacion) {
            // The footer appears only when hayPresentacion is true, and sits outside the scrolling
            // body so the buttons stay in view.
            Column(
                modifier = Modifier.padding(
                    start = 20.dp,
                    end = 20.dp,
                    bottom = 16.dp
                ),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The fixed 40dp row keeps the footer height the same whether or not an offer chip
                // is shown.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Chip con la oferta fijada en el catálogo.
                    val oferta = precDesc?.takeIf { pctCatalogo != null }
                    // An offer needs both a discounted price and a catalog percentage; takeIf
                    // drops precDesc when pctCatalogo is null.
                    if (oferta != null) {
                        // Clicking the chip passes the offer price, the field helpers, the cap and
                        // the option and text states to onOfertaUsada, which decides how the offer
                        // is loaded into the editor.
                        AppSuggestionChip(
                            onClick = {
                                onOfertaUsada(
                                    escribirEnCampo,
                                    precioPresentacion,
                                    oferta,
                                    onDescuentoChange,
                                    pctDeCampo,
                                    topeEfectivoPct,
                                    opcionSeleccionadaState,
                                    inputManualState
                                )
                            },
                            label = {
                                UsarOfertaLabel(oferta, pctCatalogo)
                            })
                    }
                }
                // The summary shows the caller's list price, discount amount and final price, not
                // the local previews computed in the body.
                ResumenDescuentoCard(precioPresentacion, descMonto, precioFinal)

                // ── Botones ───────────────────────────────────────────────────
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel hands over descuentoAlAbrir so the discount in effect when the panel
                    // opened can be reported back, together with both close callbacks and the text
                    // state.
                    AppOutlinedButton(
                        onClick = {
                            onCancelarOCerrar(
                                onDescuentoChange, descuentoAlAbrir, onCancelar, onCerrar,
                                inputManualState
                            )
                        },
                        modifier = Modifier.weight(1f),
                        content = { AppText("Cancelar", maxLines = 1) }
                    )
                    // Being on the AL_COSTO tab changes both the Apply path and the button label.
                    val enAlCosto =
                        opcionSeleccionadaState.value == OpcionDescuento.AL_COSTO
                    // Apply receives the cap flag, the requested price, the authorization toggle
                    // and its price state as well as the normal apply callbacks, so the same click
                    // can apply the discount or move to the authorization panel; it also receives
                    // the profit converter and onUtilidadAplicada for profit mode.
                    AppButton(
                        onClick = {
                            onAplicarDescuento(
                                enAlCosto,
                                pctAlCosto,
                                onCerrar,
                                excedeTope,
                                precioSolicitado,
                                onMostrarAutorizacion,
                                onDescuentoChange,
                                precioPresentacion,
                                precioEnAutorizacionState,
                                opcionSeleccionadaState,
                                inputManualState,
                                pctPrecioDesdeUtilidad,
                                topeEfectivoPct,
                                onUtilidadAplicada
                            )
                        },
                        modifier = Modifier.weight(2f),
                        content = { AplicarOPedirLabel(excedeTope, enAlCosto) }
                    )
                }
            }
        }
    } // fin col principal
}

// El panel de autorización entrega la credencial y su código; el precio pedido es el del campo.
private fun solicitarAutorizacion(
    onSolicitarAutorizacion: (String, String, Double) -> Unit,
    precioState: MutableState<Double>,
    nombre: String,
    estado: String,
) = onSolicitarAutorizacion(nombre, estado, precioState.value)

/**
 * The back button is the tooltip's anchor; its label names the action.
 */
@Composable
private fun volverTooltipContent(onCerrar: () -> Unit, cs: ColorScheme) {
    AppIconButton(onClick = onCerrar) {
        AppIcon(AppIcons.arrowBack, "Volver", tint = cs.onSurfaceVariant, modifier = Modifier.size(20.dp))
    }
}

// Quita el descuento aplicado y vacía el campo; sin descuento no hay nada que revertir.
@Composable
private fun volverAListaTooltipContent(
    onDescuentoChange: (Double) -> Unit,
    inputManualState: MutableState<String>,
    precioMovido: Boolean,
    cs: ColorScheme,
) {
    // Reports a 0.0 discount and then empties the field; the selected option and the manual mode
    // stay as they were.
    AppIconButton(onClick = { onDescuentoChange(0.0); inputManualState.value = "" }, enabled = precioMovido) {
        AppIcon(AppIcons.Undo, "Volver al precio de lista", tint = cs.onSurfaceVariant, modifier = Modifier.size(20.dp))
    }
}

/**
 * The tab shows the option's own label property unchanged.
 */
private fun opcionDescuentoTab(opcion: OpcionDescuento): String = opcion.label

// "Al costo" sin permiso para pasar el tope no se elige: muestra el aviso (se oculta solo).
private fun opcionDescuentoTabChange(
    puedeExcederTope: Boolean,
    pctAlCosto: Double?,
    sincronizarInputManual: () -> Unit,
    avisoAlCostoState: MutableState<Boolean>,
    opcionSeleccionadaState: MutableState<OpcionDescuento>,
    opcion: OpcionDescuento,
) {
    // AL_COSTO is refused when the user may not exceed the cap or no cost percentage exists; only
    // the warning is raised and the current tab stays selected. For example, puedeExcederTope true
    // but pctAlCosto null still shows the warning.
    if (opcion == OpcionDescuento.AL_COSTO && (!puedeExcederTope || pctAlCosto == null)) {
        avisoAlCostoState.value = true
    } else if (opcionSeleccionadaState.value != opcion) {
        opcionSeleccionadaState.value = opcion
        // The option is stored first and the field is then refilled with the current discount, so
        // the new editor opens showing the discount already in effect.
        sincronizarInputManual()
    }
}

// Vista previa del precio final redondeada al cuarto (.25) más cercano.
private fun redondearAlCuarto(precio: Double): Double = kotlin.math.round(precio * 4.0) / 4.0
