/*
 * Renders the sales settings screen as two equal panels. The left panel shows either a read-only
 * summary or an editing form, and the right panel shows a preview drawn from the same form state.
 * ConfiguracionVentasContent picks the mode from state.editando. In edit mode, seven cards each
 * host a builder that turns input into view-model calls: mostly updateForm with a transform that
 * copies the form with one field replaced, plus dedicated calls for margins and rounding. The
 * read-only mode draws the same seven cards from label/value and yes/no rows. Every control is
 * disabled while a submission is in progress.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.OrdenPresentacionPos
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.feature.facturacion.ui.ComportamientoItemDuplicado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Two-column layout: the editable form or the current values on the left and the live preview
// on the right. Nothing is shown while the configuration has not been loaded.
@Composable
fun ConfiguracionVentasContent(
    state: ConfiguracionVentasUiState,
    viewModel: ConfiguracionVentasViewModel,
    modifier: Modifier = Modifier
) {
    // An early return from a composable emits nothing, so neither panel appears until config is
    // non-null. Every section below receives this same non-null form state c.
    val c = state.config ?: return

    // Both panels take weight(1f), so each gets half the row width whatever its content.
    // Alignment.Top keeps a short preview from being centred against a long form.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge),
        verticalAlignment = Alignment.Top,
        modifier = modifier
    ) {
        // Panel izquierdo: valores o formulario.
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
        ) {

            // Both branches use the same seven titles and icons in the same order, so switching
            // modes keeps each card in the same position.
            if (state.editando) {
                // habil is false while a submission is in progress. It is passed to every section,
                // so each radio, switch, chip and checkbox is disabled until the save finishes.
                val habil = !state.isSubmitting
                Seccion(AppIcons.PointOfSale, "Tipo de venta") { TiposVentaRadios(c, habil, viewModel) }
                Seccion(AppIcons.ShoppingCart, "Producto") { ProductoDuplicadoSection(c, habil, viewModel) }
                Seccion(AppIcons.Payments, "Pago") { ConmutadoresVenta(c, habil, viewModel) }
                Seccion(AppIcons.Percent, "Márgenes y redondeo") {
                // FormularioVentas gets the color scheme explicitly for its error texts. Its
                // enabled flag comes from the same isSubmitting value as habil.
                FormularioVentas(
                    c = c,
                    vm = viewModel,
                    enabled = !state.isSubmitting,
                    cs = AppTheme.colorScheme
                )
                }
                Seccion(AppIcons.Analytics, "Costos") { SeccionPrecioReventa(c, habil, viewModel) }
                Seccion(AppIcons.Receipt, "Comprobante") { SeccionSelloFormato(c, habil, viewModel) }
                Seccion(AppIcons.CloudOff, "Ventas locales") { SeccionVentasLocales(c, habil, viewModel) }
            } else {
                // ValoresVentas emits its cards directly into this scrolling column, so they share
                // the left panel's spacing and scroll.
                ValoresVentas(c = c)
            }
        }

        // Panel derecho: vista previa.
        Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
            AppText(
                text = "Vista previa",
                style = AppTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = AppTheme.colorScheme.onSurface
            )
            // The subtitle depends only on state.editando. The preview below is always drawn from
            // c in both modes.
            AppText(
                text = if (state.editando) "Se actualiza con cada cambio"
                else "Cómo se comporta el POS con esta configuración",
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(Dimens.SpaceMedium))
            // Only this inner column scrolls, and weight(1f) gives it the height left under the
            // header. The title and subtitle stay fixed while a long preview scrolls.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())
            ) {
                // The preview receives the same c that feeds the left panel, so both sides render
                // from one state object.
                VentasPreview(form = c)
            }
        }
    }

}

// Card with an icon header (title and optional subtitle) followed by the section content.
@Composable
private fun Seccion(
    icono: ImageVector,
    titulo: String,
    subtitulo: String? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description; the title next to it carries the meaning for
            // accessibility.
            Icon(imageVector = icono, contentDescription = null, tint = cs.primary)
            Spacer(modifier = Modifier.width(8.dp))
            Column {
                AppText(text = titulo, style = AppTheme.typography.titleSmall, color = cs.onSurface)
                subtitulo?.let {
                    AppText(text = it, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
                }
            }
        }
        // content runs after the header row inside the card, so each section's rows stack below
        // its title.
        content()
    }
}

/**
 * Field heading with an optional explanatory line. The detail is drawn in onSurfaceVariant at 80%
 * alpha so it reads as secondary to the SemiBold title. A null detalle renders the title alone.
 */
@Composable
private fun Rotulo(titulo: String, detalle: String? = null) {
    val cs = AppTheme.colorScheme
    Column {
        AppText(
            text = titulo,
            style = AppTheme.typography.labelMedium,
            color = cs.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold
        )
        detalle?.let {
            AppText(
                text = it,
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant.copy(alpha = 0.8f)
            )
        }
    }
}

/**
 * Read-only label/value pair. fuerte=true shows the value SemiBold in bodyLarge; fuerte=false uses
 * Normal weight in bodyMedium, which TipoVentaSeccion uses for the longer description text.
 */
@Composable
private fun Dato(rotulo: String, valor: String, fuerte: Boolean = true) {
    val cs = AppTheme.colorScheme
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        AppText(text = rotulo, color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium)
        AppText(text = valor, color = cs.onSurface,
            fontWeight = if (fuerte) FontWeight.SemiBold else FontWeight.Normal,
            style = if (fuerte) AppTheme.typography.bodyLarge else AppTheme.typography.bodyMedium)
    }
}

/**
 * Read-only yes/no row: the label takes the spare width and a trailing icon carries the value.
 * true draws checkCircle tinted primary; false draws removeCircleOutline at 40% alpha. The content
 * description gives screen readers the value, since only the icon shows it.
 */
@Composable
private fun Bool(label: String, valor: Boolean) {
    val cs = AppTheme.colorScheme
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
        AppText(label, modifier = Modifier.weight(1f), color = cs.onSurface, style = AppTheme.typography.bodyMedium)
        AppIcon(
            imageVector = if (valor) AppIcons.checkCircle else AppIcons.removeCircleOutline,
            contentDescription = if (valor) "Sí" else "No",
            tint = if (valor) cs.primary else cs.onSurfaceVariant.copy(alpha = 0.4f)
        )
    }
}

// A row that shows a label and a description beside a switch.
@Suppress("LongParameterList")
@Composable
private fun SwitchFila(
    label: String,
    descripcion: String,
    checked: Boolean,
    enabled: Boolean,
    onChange: (Boolean) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Only the AppSwitch reacts to input; the row has no click handler, so tapping the label or
    // description does not toggle. The text column takes weight(1f), so long descriptions wrap
    // instead of pushing the switch aside.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(label, color = cs.onSurface, style = AppTheme.typography.bodyMedium)
            AppText(
                descripcion,
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
        }
        AppSwitch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

/**
 * Part of the configuracion_ventas content screen: the radio option row
 * with its label and optional description.
 */
@Composable
private fun OpcionRadio(
    label: String,
    descripcion: String?,
    seleccionada: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // When enabled, the whole row is the click target with hover and pointer feedback. When
    // disabled, the added modifier is empty, so the row neither reacts nor highlights. clip comes
    // before clickable so the click indication stays inside the rounded shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .then(
                if (enabled) Modifier
                    .appHover()
                    .desktopPointer()
                    .clickable(onClick = onClick)
                else Modifier,
            )
            .padding(vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // onClick is null, so the radio takes no clicks of its own. Selection comes only from the
        // row's clickable, which gives one handler per tap.
        AppRadioButton(
            selected = seleccionada,
            onClick = null,
            enabled = enabled,
        )

        // The row aligns children to the top, so this top padding moves the label and description
        // down relative to the radio.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(top = Dimens.spaceMedium),
        ) {
            // The selected option's label is drawn SemiBold in addition to the filled radio.
            AppText(
                text = label,
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
                fontWeight = if (seleccionada) FontWeight.SemiBold else FontWeight.Normal,
            )
            if (descripcion != null) {
                AppText(
                    text = descripcion,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Summary of the sale type: its label in bold, with its description in normal weight beneath.
 */
@Composable
private fun ColumnScope.TipoVentaSeccion(c: ConfiguracionVentasFormState) {
    Dato("Tipo de venta", c.tipoVenta.label)
    Dato("Cómo funciona", c.tipoVenta.descripcion, fuerte = false)
}

@Composable
private fun ColumnScope.ProductoSeccion(c: ConfiguracionVentasFormState) {
    Dato("Producto duplicado", c.comportamientoDuplicado.label)
    Dato("Orden de las presentaciones", c.ordenPresentaciones.label)
}

@Composable
private fun ColumnScope.PagoSeccion(c: ConfiguracionVentasFormState) {
    Bool("Auto-rellenar efectivo", c.autorellenarEfectivo)
    Bool("Consumidor Final automático", c.autoSeleccionarCF)
    // guardarLocalPrincipal is shown as the name of the main payment action rather than a yes/no
    // icon: true reads "Guardar en local" and false reads "Procesar pago".
    Dato(
        "Acción principal del pago",
        if (c.guardarLocalPrincipal) "Guardar en local" else "Procesar pago",
    )
}

/**
 * Margins are whole percentages, so a margenMinimo of 15 displays as "15%". The rounding list
 * iterates TipoRedondeo.entries and keeps those in the set, so names appear in enum order, not in
 * the order they were enabled. A label with no "(" is kept whole, and an empty set gives an empty
 * value.
 */
@Composable
private fun ColumnScope.MargenSeccion(c: ConfiguracionVentasFormState) {
    Dato("Margen mínimo", "${c.margenMinimo}%")
    Dato("Margen sugerido", "${c.margenDefault}%")
    // Lista los redondeos activos sin el detalle entre paréntesis de su etiqueta.
    Dato(
        "Redondeo habilitado",
        TipoRedondeo.entries
            .filter { it in c.tiposRedondeo }
            .joinToString(", ") { it.label.substringBefore("(").trim() },
    )
}

/**
 * The costs flag is summarised as a single yes/no row.
 */
@Composable
private fun ColumnScope.CostosSeccion(c: ConfiguracionVentasFormState) {
    Bool("Análisis de costos [F4]", c.mostrarBotonCostos)
}

@Composable
private fun ColumnScope.SelloSeccion(c: ConfiguracionVentasFormState) {
    Bool("Mostrar sello de estado", c.mostrarSelloDetalle)
    Dato("Formato al compartir", c.formatoCompartir.label)
}

@Composable
private fun ColumnScope.RetenidasSeccion(c: ConfiguracionVentasFormState) {
    // A maxVentasLocal of 0 gets its own wording; any other value n reads "n ventas", so 5 gives
    // "5 ventas".
    Dato(
        "Ventas retenidas sin subir",
        if (c.maxVentasLocal == 0) "Ninguna, se suben al confirmar" else "${c.maxVentasLocal} ventas",
    )
    Bool("Cerrar sesión al cerrar turno", c.logoutAlCerrarTurno)
}

/** Fila de chips con opciones mutuamente excluyentes; la opción activa se
 *  distingue por el contorno. */
@Composable
private fun Chips(
    opciones: List<Int>,
    seleccion: Int,
    enabled: Boolean,
    texto: (Int) -> String,
    onClick: (Int) -> Unit,
) {
    // FlowRow wraps chips onto new lines when the width runs out, with the same spacing
    // horizontally and vertically.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Selection is by value: a chip is marked when its option equals seleccion. If seleccion
        // is not among opciones, no chip is marked, and duplicate values would all be marked
        // together.
        opciones.forEach { opcion ->
            val sel = opcion == seleccion
            // selectable with Role.Button exposes the selected state to accessibility and handles
            // the click. When enabled is false, taps are ignored. Every chip shares the test tag
            // chip_opcion, so tests find them as a group.
            Surface(
                modifier = Modifier
                    .selectable(
                        selected = sel,
                        enabled = enabled,
                        role = Role.Button,
                        onClick = { onClick(opcion) },
                    )
                    .testTag("chip_opcion"),
                shape = RoundedCornerShape(Dimens.radiusPill),
                color = MaterialTheme.colorScheme.surfaceVariant,
                contentColor = MaterialTheme.colorScheme.onSurface,
                shadowElevation = 1.dp,
                border = if (sel) {
                    // Only the selected chip gets an outline of focusRing width. All chips share
                    // the same surfaceVariant background, so the border alone marks the choice.
                    BorderStroke(
                        width = Dimens.focusRing,
                        color = MaterialTheme.colorScheme.outline,
                    )
                } else {
                    null
                },
            ) {
                Text(
                    text = texto(opcion),
                    modifier = Modifier.padding(
                        horizontal = Dimens.spaceMedium,
                        vertical = Dimens.spaceSmall,
                    ),
                )
            }
        }
    }
}

/**
 * Returns a copy of the form with tipoVenta replaced and every other field unchanged.
 */
private fun formularioVentasConTipo(o: TipoVenta, it: ConfiguracionVentasFormState) =
    it.copy(tipoVenta = o)

// One radio option per sales type; picking one stores it in the form.
@Composable
private fun ColumnScope.TiposVentaRadios(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    // Each click lambda is remembered keyed on the view model and the option's ordinal. Each radio
    // therefore keeps the same lambda across recompositions and gets a new one only if vm changes.
    TipoVenta.entries.forEach { o ->
        OpcionRadio(
            label = o.label,
            descripcion = o.descripcion,
            seleccionada = c.tipoVenta == o,
            enabled = enabled,
            onClick = remember(vm, o.ordinal) { { vm.updateForm { it.copy(tipoVenta = o) } } },
        )
    }
}

/**
 * Two independent radio groups share one card: duplicate-item behaviour and presentation order.
 * Each group selects by equality with its own field, so a choice in one never changes the other.
 */
@Composable
private fun ColumnScope.ProductoDuplicadoSection(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    Rotulo("Producto duplicado")
    ComportamientoItemDuplicado.entries.forEach { o ->
        OpcionRadio(
            label = o.label,
            descripcion = o.descripcion,
            seleccionada = c.comportamientoDuplicado == o,
            enabled = enabled,
            onClick = remember(vm, o.ordinal) { { vm.updateForm { it.copy(comportamientoDuplicado = o) } } },
        )
    }
    AppDivider()
    Rotulo(
        "Orden de las presentaciones",
        "Cómo se ordena la lista al abrir un producto con varias presentaciones.",
    )
    OrdenPresentacionPos.entries.forEach { o ->
        OpcionRadio(
            label = o.label,
            descripcion = o.descripcion,
            seleccionada = c.ordenPresentaciones == o,
            enabled = enabled,
            onClick = remember(vm, o.ordinal) { { vm.updateForm { it.copy(ordenPresentaciones = o) } } },
        )
    }
}

@Composable
private fun ColumnScope.ConmutadoresVenta(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    // Each switch hands updateForm a transform that copies the form with one boolean replaced. The
    // three callbacks are remembered per vm in a fixed call order, so they keep their lambdas
    // across recompositions.
    SwitchFila("Auto-rellenar efectivo", "Coloca el total en el campo de efectivo recibido al abrir el cobro.", c.autorellenarEfectivo, enabled, remember(vm) { { v: Boolean -> vm.updateForm { it.copy(autorellenarEfectivo = v) } } })
    SwitchFila("Consumidor Final automático", "Preselecciona Consumidor Final como cliente al abrir el cobro.", c.autoSeleccionarCF, enabled, remember(vm) { { v: Boolean -> vm.updateForm { it.copy(autoSeleccionarCF = v) } } })
    SwitchFila("Guardar en local como acción principal", "El botón principal pasa a ser \"Guardar en local\" en vez de \"Procesar pago\".", c.guardarLocalPrincipal, enabled, remember(vm) { { v: Boolean -> vm.updateForm { it.copy(guardarLocalPrincipal = v) } } })
}

// Sección de márgenes (mínimo y sugerido) y de redondeo de precios.
@Composable
private fun ColumnScope.FormularioVentas(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
    cs: ColorScheme,
) {
    Rotulo(
        "Margen mínimo",
        "Piso de los precios sugeridos. También es el piso del descuento por línea.",
    )
    // Unlike most fields on this screen, the minimum margin goes through vm.setMargenMinimo
    // instead of a form copy.
    Chips(
        opciones = OPCIONES_MARGEN_MINIMO,
        seleccion = c.margenMinimo,
        enabled = enabled,
        texto = { "$it%" },
        onClick = { vm.setMargenMinimo(it) },
    )

    AppDivider()

    Rotulo("Margen sugerido", "El que se preselecciona al abrir el análisis.")
    // Suggested-margin options are limited to values at or above the current minimum: with
    // margenMinimo 10, an option 5 is hidden and 10 stays. If margenDefault is below the minimum,
    // no chip shows as selected. Option 0 is labelled "costo" instead of "0%".
    Chips(
        opciones = OPCIONES_MARGEN_DEFAULT.filter { it >= c.margenMinimo },
        seleccion = c.margenDefault,
        enabled = enabled,
        texto = { if (it == 0) "costo" else "$it%" },
        onClick = { vm.setMargenDefault(it) },
    )
    // margenError is read from the form state and shown in the error color only when non-null.
    c.margenError?.let {
        AppText(it, color = cs.error, style = AppTheme.typography.bodySmall)
    }

    AppDivider()

    Rotulo("Redondeo de precios", "Escalones que se ofrecen en las sugerencias. Se pueden combinar.")
    TipoRedondeo.entries.forEach { tipo ->
        val seleccionado = tipo in c.tiposRedondeo
        // Quedarse con al menos un tipo activo: bloquea desmarcar si es el único.
        val habil = enabled && !(seleccionado && c.tiposRedondeo.size == 1)
        // Example: with tiposRedondeo = {A}, A's row is disabled, dimmed and not clickable, while
        // B stays clickable. Once B is added, both rows are enabled again. A click calls
        // vm.toggleRedondeo rather than copying the set here.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.small)
                .then(
                    if (habil) Modifier.appHover().desktopPointer().clickable { vm.toggleRedondeo(tipo) }
                    else Modifier,
                )
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The checkbox has no handler; the row's clickable does the toggling, so a disabled
            // row blocks both.
            AppCheckbox(
                checked = seleccionado,
                onCheckedChange = null,
                enabled = habil,
            )
            // Text is dimmed to 50% alpha whenever the row is not habil, including when the whole
            // form is disabled by a submission.
            AppText(
                tipo.label,
                color = if (habil) cs.onSurface else cs.onSurface.copy(alpha = 0.5f),
                style = AppTheme.typography.bodyMedium,
            )
        }
    }
    // redondeoError appears below the rounding rows, in the error color, only when the form state
    // carries one.
    c.redondeoError?.let {
        AppText(it, color = cs.error, style = AppTheme.typography.bodySmall)
    }
}

@Composable
private fun ColumnScope.SeccionPrecioReventa(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    // A single switch for mostrarBotonCostos; read-only mode shows the same flag under the Costos
    // card.
    SwitchFila(
        label = "Precio y reventa [F4]",
        descripcion = "Muestra el botón que abre el análisis de reventa: a cuánto puede revender el cliente cada nivel (bolsa, unidad…) y cuánto gana.",
        checked = c.mostrarBotonCostos,
        enabled = enabled,
        onChange = remember(vm) { { v -> vm.updateForm { it.copy(mostrarBotonCostos = v) } } },
    )
}

@Composable
private fun ColumnScope.SeccionSelloFormato(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    SwitchFila(
        label = "Mostrar sello de estado",
        descripcion = "Sella el detalle con Pagado, Pendiente o Anulada.",
        checked = c.mostrarSelloDetalle,
        enabled = enabled,
        onChange = remember(vm) { { v -> vm.updateForm { it.copy(mostrarSelloDetalle = v) } } },
    )
    AppDivider()

    Rotulo("Formato al compartir")
    // Each format's click lambda is remembered keyed on the entry itself, giving one lambda per
    // option that stays the same across recompositions.
    FormatoCompartirUi.entries.forEach { fmt ->
        OpcionRadio(
            label = fmt.label,
            descripcion = fmt.descripcion,
            seleccionada = c.formatoCompartir == fmt,
            enabled = enabled,
            onClick = remember(vm, fmt) { { vm.updateForm { it.copy(formatoCompartir = fmt) } } },
        )
    }
}

@Composable
private fun ColumnScope.SeccionVentasLocales(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    Rotulo(
        "Ventas que se conservan sin subir",
        "El dispositivo mantiene un colchón de ventas sin enviar y cada venta nueva empuja la más antigua. Con 0 se sube apenas se confirma.",
    )
    // Chips select by value, so a chip shows as selected only when maxVentasLocal is one of
    // OPCIONES_MAX_VENTAS_LOCAL. texto is remembered without keys because it captures nothing;
    // onClick is remembered per vm.
    Chips(
        opciones = OPCIONES_MAX_VENTAS_LOCAL,
        seleccion = c.maxVentasLocal,
        enabled = enabled,
        // 0 means sales are uploaded right away
        texto = remember { { if (it == 0) "Inmediato" else "$it" } },
        onClick = remember(vm) { { v -> vm.updateForm { it.copy(maxVentasLocal = v) } } },
    )
    AppDivider()

    // Stores logoutAlCerrarTurno through the same copy-and-replace transform as the other
    // switches.
    SwitchFila(
        label = "Cerrar sesión al cerrar turno",
        descripcion = "Al terminar el cierre, en el POS o en el backoffice, el botón Listo cierra la sesión para que nadie más use la cuenta en el equipo.",
        checked = c.logoutAlCerrarTurno,
        enabled = enabled,
        onChange = remember(vm) { { v -> vm.updateForm { it.copy(logoutAlCerrarTurno = v) } } },
    )
}

// Draws one section of the sales settings: a header row with an icon, a title and
// an optional subtitle, followed by the section's own content.
@Composable
private fun ColumnScope.SeccionContent(
    icono: ImageVector, titulo: String, subtitulo: String?, cs: ColorScheme,
    content: @Composable ColumnScope.() -> Unit
) {
    // Unlike Seccion, this draws no card and takes the color scheme as a parameter, so the caller
    // decides the surface. Header and content are padded by spaceExtraLarge and spaced by
    // spaceMedium.
    Column(modifier = Modifier.padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppIcon(icono, null, tint = cs.primary)
            Column {
                AppText(titulo, style = AppTheme.typography.titleSmall, color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold)
                if (subtitulo != null)
                    AppText(subtitulo, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
        }
        content()
    }
}

// Flow-row content of the Chips selector: one filter chip per option,
// marked as selected when it matches the current selection.
@Composable
private fun FlowRowScope.chipsFlowContent(
	opciones: List<Int>,
	seleccion: Int,
	onClick: (Int) -> Unit,
	enabled: Boolean,
	texto: (Int) -> String,
) {
	// Each chip's click lambda is remembered keyed on both onClick and the option, so a new
	// onClick from the caller replaces the cached lambdas instead of keeping old ones.
	opciones.forEach { opcion ->
		AppFilterChip(
			selected = opcion == seleccion,
			onClick = remember(onClick, opcion) { { onClick(opcion) } },
			label = { AppText(texto(opcion)) },
			enabled = enabled,
		)
	}
}

// Modo lectura: los valores vigentes, una tarjeta por sección.
@Composable
private fun ValoresVentas(c: ConfiguracionVentasFormState) {
    // It has no container of its own: the seven cards go straight into the caller's column and
    // take its spacing and scroll. Their order and titles match the editing branch one to one.
    Seccion(AppIcons.PointOfSale, "Tipo de venta") { TipoVentaSeccion(c) }
    Seccion(AppIcons.ShoppingCart, "Producto") { ProductoSeccion(c) }
    Seccion(AppIcons.Payments, "Pago") { PagoSeccion(c) }
    Seccion(AppIcons.Percent, "Márgenes y redondeo") { MargenSeccion(c) }
    Seccion(AppIcons.Analytics, "Costos") { CostosSeccion(c) }
    Seccion(AppIcons.Receipt, "Comprobante") { SelloSeccion(c) }
    Seccion(AppIcons.CloudOff, "Ventas locales") { RetenidasSeccion(c) }
}
