/*
 * Draws the ticket settings screen in Compose, either as a read-only list of values or as an
 * editable form, with an optional preview column beside it. The form state from
 * `ConfiguracionTicketUiState.config` goes down into card sections built by `Seccion`. Edits come
 * back up as transform lambdas (`ConfiguracionTicketFormState.() ->
 * ConfiguracionTicketFormState`). Text fields and the physical print settings pass through the
 * view model's `updateForm`, most switches and radios pass through `toggleFlag`, and preset chips
 * call `aplicarPreset` directly. Three overloads share the name `FormularioTicket` and two share
 * `Seccion`, so each call site picks one by its parameter names.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Main content of the ticket configuration screen: a row with a scrollable form or value list,
// and an optional preview next to it. Draws nothing while there is no configuration loaded.
@Composable
fun ConfiguracionTicketContent(
    state: ConfiguracionTicketUiState,
    viewModel: ConfiguracionTicketViewModel,
    modifier: Modifier = Modifier,
    vistaPrevia: (@Composable (ConfiguracionTicketResponse, Modifier) -> Unit)? = null,
) {
    // `c` is the form state passed to every section and to the preview. The return comes before
    // `Row`, so not even the layout or the preview header is emitted.
    val c = state.config ?: return
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // Both columns use `weight(1f)`, so with a preview the width is split evenly. Without one,
        // this column takes the whole row. The scroll state is remembered here, before the mode
        // branch, so the scroll position survives switching between viewing and editing.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            // `editando` picks between the form and the read-only list. `enabled` is false while
            // `isSubmitting` is true, which locks every control while a save is in progress.
            if (state.editando) {
                FormularioTicket(
                    c = c,
                    vm = viewModel,
                    enabled = !state.isSubmitting,
                )
            } else {
                ValoresTicket(c = c)
            }
        }
        // The preview column and its headers are only composed when the caller supplies a preview
        // lambda.
        if (vistaPrevia != null) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    text = "Vista previa",
                    style = AppTheme.typography.titleSmall,
                    color = AppTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
                // Shows which preset the preview reflects, taken from the same state as the form.
                AppText(
                    text = c.presetTicket.label,
                    style = AppTheme.typography.bodySmall,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(Dimens.SpaceMedium))
                // `comoRespuesta()` is only rerun when `c` changes. Each edit produces a new state
                // through `copy`, so the preview is rebuilt as the user types or toggles.
                val preview = remember(c) { c.comoRespuesta() }
                // `weight(1f)` inside this Column gives the preview all the height left below the
                // two header texts and the spacer.
                vistaPrevia(preview, Modifier.weight(1f).fillMaxWidth())
            }
        }
    }
}

// Secciones de la vista

@Composable
private fun ValoresTicket(c: ConfiguracionTicketFormState) {
    // Nine read-only cards, with the same order, icons and titles as the edit form, so switching
    // modes keeps the layout. No `resumen` is passed, so these headers show only the icon and the
    // title.
    Seccion(
        icono = AppIcons.description,
        titulo = "Preset",
    ) {
        presetContent(c)
    }
    Seccion(
        icono = AppIcons.badge,
        titulo = "Identidad",
    ) {
        identidadContent(c)
    }
    Seccion(
        icono = AppIcons.business,
        titulo = "Empresa",
    ) {
        empresaValuesContent(c)
    }
    Seccion(
        icono = AppIcons.receiptLong,
        titulo = "Datos de venta",
    ) {
        ventaValuesContent(c)
    }
    Seccion(
        icono = AppIcons.person,
        titulo = "Cajero y cliente",
    ) {
        clientesValuesContent(c)
    }
    Seccion(
        icono = AppIcons.formatListBulleted,
        titulo = "Detalle de ítems",
    ) {
        itemsValuesContent(c)
    }
    Seccion(
        icono = AppIcons.payments,
        titulo = "Pago",
    ) {
        pagoValuesContent(c)
    }
    Seccion(
        icono = AppIcons.notes,
        titulo = "Pie",
    ) {
        pieValuesContent(c)
    }
    Seccion(
        icono = AppIcons.print,
        titulo = "Configuración física",
    ) {
        fisicaValuesContent(c)
    }
}
/** Sección con la plantilla de ticket activa. */
@Composable
private fun ColumnScope.presetContent(c: ConfiguracionTicketFormState) {
    // Only the preset label is shown. Choosing a preset is done in the form through the chips.
    Dato("Plantilla activa", c.presetTicket.label)
}

/**
 * Edit-mode entry point, chosen among the `FormularioTicket` overloads by its `vm` parameter. It
 * builds the two edit callbacks once per view model, hands them to each section, and computes each
 * card's header summary from the current state on every recomposition.
 */
@Composable
private fun FormularioTicket(
    c: ConfiguracionTicketFormState,
    vm: ConfiguracionTicketViewModel,
    enabled: Boolean,
) {
    // remember(vm) keeps the same lambda across recompositions and only builds a new one when vm
    // changes. set routes toggles through toggleFlag.
    val set: ((ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit) = remember(vm) { { t -> vm.formularioTicketToggle(t) } }
    // Text fields go through updateForm instead of toggleFlag, so typed values and toggles
    // take separate paths.
    val setText: ((ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit) = remember(vm) { { t -> vm.formularioTicketUpdate(t) } }

    // Presets get the view model itself rather than a transform lambda, because applying a preset
    // goes through `aplicarPreset` instead of a single field copy.
    Seccion(
        icono = AppIcons.description,
        titulo = "Plantilla activa",
    ) {
        presetSection(c = c, vm = vm, enabled = enabled)
    }

    // A blank or whitespace-only title is summarised as a dash.
    val resumenTicket = c.tituloTicket.ifBlank { "—" }

    Seccion(
        icono = AppIcons.badge,
        titulo = "Identidad",
        resumen = resumenTicket,
    ) {
        identidadFormContent(c = c, set = setText, enabled = enabled)
    }
    // For example, with the logo and NIT on and the address and phone off, the header reads "2/4
    // activos".
    Seccion(
        icono = AppIcons.business,
        titulo = "Empresa",
        resumen = activos(c.mostrarLogotipo, c.mostrarNitEmpresa, c.mostrarDireccionEmpresa, c.mostrarTelefonoEmpresa),
    ) {
        empresaSection(c = c, enabled = enabled, set = set)
    }
    Seccion(
        icono = AppIcons.receiptLong,
        titulo = "Datos de venta",
        resumen = activos(c.mostrarFechaHora, c.mostrarNumeroGlobal, c.mostrarNumeroInternoDia),
    ) {
        ventaSection(c = c, enabled = enabled, set = set)
    }
    Seccion(
        icono = AppIcons.person,
        titulo = "Cajero y cliente",
        resumen = activos(c.mostrarNitCliente, c.mostrarNombreCajero, c.mostrarNombreCaja),
    ) {
        clientesSection(c = c, enabled = enabled, set = set)
    }
    // The line format's `codigo` is lowercased and then gets its first letter uppercased, so a
    // code "ABC" with three of the four switches on reads "Abc, 3/4 activos".
    Seccion(
        icono = AppIcons.formatListBulleted,
        titulo = "Detalle de ítems",
        resumen = "${c.formatoLineaItem.codigo.lowercase().replaceFirstChar { it.uppercase() }}, " +
            activos(c.mostrarUnidadMedida, c.mostrarPrecioUnitario, c.mostrarCodigoProducto, c.mostrarDescuentos),
    ) {
        // `itemsSection` passes `set` as both `form` and `flag`, so the item radios and switches
        // all go through `toggleFlag`.
        itemsSection(c = c, enabled = enabled, set = set)
    }
    Seccion(
        icono = AppIcons.payments,
        titulo = "Pago",
        resumen = if (c.mostrarFormaPago) "Activo" else "Inactivo",
    ) {
        pagoSection(c = c, enabled = enabled, set = set)
    }
    // Counts how many of the three footer extras are on, from 0 to 3.
    val extrasPie = listOf(c.mostrarTelefonoEnPie, c.mostrarCorreoEnPie, c.mostrarQrEnPie).count { it }
    Seccion(
        icono = AppIcons.notes,
        titulo = "Pie",
        resumen = buildString {
            // For example, a blank footer text with the phone and QR flags on gives "Sin texto, 2
            // extra".
            append(if (c.textoPie.isBlank()) "Sin texto" else "Con texto")
            if (extrasPie > 0) append(", $extrasPie extra")
        },
    ) {
        // Footer texts go through `setText` (`updateForm`), and the footer switches go through
        // `set` (`toggleFlag`).
        pieFormContent(c = c, set = setText, enabled = enabled, toggle = set)
    }
    Seccion(
        icono = AppIcons.print,
        titulo = "Configuración física",
        resumen = buildString {
            // The raw field texts are used, not parsed numbers. An empty stamp-lines field is
            // summarised as "0", and "3" reads "<paper label>, 3 líneas para sello".
            append("${c.anchoPapel.label}, ${c.lineasCorteText.ifBlank { "0" }} líneas para sello")
            if (c.tieneCopiasActivas) append(", ${c.numeroCopiaText} copias")
            if (c.imprimirCopiaInterna) append(", copia interna")
            // The secondary printer is only mentioned under the same condition that shows its
            // switch in the form: extra copies or an internal copy must be active.
            if (c.usarImpresoraSeparada && (c.tieneCopiasActivas || c.imprimirCopiaInterna)) {
                append(", impresora sec.")
            }
        },
    ) {
        // Only `setText` is passed here, so the paper width, copy and printer switches in this
        // card also go through `updateForm`.
        fisicaFormContent(c = c, setText = setText, enabled = enabled)
    }
}

/** Opciones activas de un grupo, en formato "x/y activos". */
private fun activos(vararg valores: Boolean): String {
    // `total` is the number of flags passed in, so calling with no arguments gives "0/0 activos".
    val total = valores.size
    val activos = valores.count { it }
    return "$activos/$total activos"
}

// Settings section card: a header row with icon, title and optional summary,
// followed by the section's own content.
@Composable
private fun Seccion(
    icono: ImageVector,
    titulo: String,
    resumen: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cs     = MaterialTheme.colorScheme
    AppElevatedCard {
        Column(
            Modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppIcon(icono, null, tint = cs.primary)
                // `weight(1f)` makes the title fill the free width, which pushes the optional
                // summary to the right end of the header.
                AppText(titulo, Modifier.weight(1f), style = AppTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold, color = cs.onSurface)
                // When `resumen` is null nothing is drawn, and the title keeps the whole row.
                resumen?.let {
                    AppText(it, style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
                }
            }
            // Together with the `spacedBy` gap on each side of it, this spacer leaves three
            // `spaceSmall` units between the header and the content.
            Spacer(Modifier.height(Dimens.spaceSmall))
            content()
        }
    }
}

// Label above its value.
@Composable
private fun Dato(rotulo: String, valor: String) {
    // The vertical padding of 2.dp keeps consecutive `Dato` rows from touching.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        AppText(rotulo, color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelMedium)
        AppText(
            valor,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.bodyLarge,
        )
    }
}

// Label with a check icon when enabled or a faded "remove" icon when disabled.
@Composable
private fun Bool(label: String, valor: Boolean) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            label,
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            style = AppTheme.typography.bodyMedium,
        )
        // The content description changes along with the icon, so screen readers announce "Sí" or
        // "No" for the state rather than the label.
        AppIcon(
            imageVector = if (valor) AppIcons.checkCircle else AppIcons.removeCircleOutline,
            contentDescription = if (valor) "Sí" else "No",
            tint = if (valor) cs.primary else cs.onSurfaceVariant.copy(alpha = 0.4f),
        )
    }
}

/** Fila reutilizable: etiqueta a la izquierda, switch a la derecha. */
@Composable
private fun SwitchFila(label: String, checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When disabled, the label is drawn at 50% alpha, matching the disabled switch next to it.
        AppText(
            label,
            Modifier.weight(1f),
            color = AppTheme.colorScheme.onSurface.copy(alpha = if (enabled) 1f else 0.5f),
            style = AppTheme.typography.bodyMedium
        )
        // The switch emits the new checked value. Callers turn it into a one-field `copy` on the
        // form state.
        AppSwitch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}

/** Fila reutilizable de radio button con etiqueta clicable. */
@Composable
private fun OpcionRadio(label: String, seleccionada: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // `clip` comes before `clickable` so the hover and press feedback stay inside the rounded
    // shape. When disabled, the row gets no hover, pointer or click handling at all.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .then(
                if (enabled) Modifier.appHover().desktopPointer().clickable(onClick = onClick) else Modifier
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The whole row handles the click, so the radio button itself has no handler.
        AppRadioButton(selected = seleccionada, onClick = null, enabled = enabled)
        AppText(label, color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.bodyMedium)
    }
}

// Read-only sections of the ticket settings summary; blank texts are shown as a dash.
@Composable
private fun ColumnScope.valoresTicketTextos(c: ConfiguracionTicketFormState) {
    // The title is shown as stored, without the dash substitution used for the optional texts
    // below.
    Dato("Título del ticket", c.tituloTicket)
    Dato("Texto de encabezado", c.textoEncabezado.ifBlank { "—" })
}

@Composable
private fun ColumnScope.valoresTicketLogotipos(c: ConfiguracionTicketFormState) {
    Bool("Mostrar logotipo", c.mostrarLogotipo)
    Bool("Mostrar NIT empresa", c.mostrarNitEmpresa)
    Bool("Mostrar dirección", c.mostrarDireccionEmpresa)
    Bool("Mostrar teléfono empresa", c.mostrarTelefonoEmpresa)
}

@Composable
private fun ColumnScope.valoresTicketFechas(c: ConfiguracionTicketFormState) {
    Bool("Mostrar fecha y hora", c.mostrarFechaHora)
    Bool("Mostrar número global", c.mostrarNumeroGlobal)
    Bool("Mostrar número interno del día", c.mostrarNumeroInternoDia)
}

@Composable
private fun ColumnScope.valoresTicketCliente(c: ConfiguracionTicketFormState) {
    Bool("Mostrar NIT del cliente", c.mostrarNitCliente)
    Bool("Mostrar nombre del cajero", c.mostrarNombreCajero)
    Bool("Mostrar nombre de caja", c.mostrarNombreCaja)
}

@Composable
private fun ColumnScope.valoresTicketLineas(c: ConfiguracionTicketFormState) {
    // The format is shown by its `label`, while the edit card's header summary uses its `codigo`.
    Dato("Formato de línea", c.formatoLineaItem.label)
    Bool("Mostrar unidad de medida", c.mostrarUnidadMedida)
    Bool("Mostrar precio unitario", c.mostrarPrecioUnitario)
    Bool("Mostrar código de producto", c.mostrarCodigoProducto)
    Bool("Mostrar descuentos", c.mostrarDescuentos)
}

@Composable
private fun ColumnScope.valoresTicketPago(c: ConfiguracionTicketFormState) {
    Bool("Mostrar forma de pago", c.mostrarFormaPago)
}

@Composable
private fun ColumnScope.valoresTicketPie(c: ConfiguracionTicketFormState) {
    Dato("Texto pie", c.textoPie.ifBlank { "—" })
    Dato("Texto legal", c.textoLegalPie.ifBlank { "—" })
    Bool("Mostrar teléfono en pie", c.mostrarTelefonoEnPie)
    Bool("Mostrar correo en pie", c.mostrarCorreoEnPie)
    Bool("Mostrar código de rastreo", c.mostrarQrEnPie)
}

@Composable
private fun ColumnScope.valoresTicketCopias(c: ConfiguracionTicketFormState) {
    Dato("Ancho de papel", c.anchoPapel.label)
    // Uses the parsed `lineasCorte` value, not the `lineasCorteText` typed in the form.
    Dato("Líneas para sello", "${c.lineasCorte} líneas")
    // The copies row is left out entirely when `numeroCopias` is null.
    c.numeroCopias?.let { Dato("Copias adicionales", "$it") }
    // Shows the stored flag directly, without the masking the edit form applies to this switch
    // while extra copies are active.
    Bool("Imprimir resumen de entrega", c.imprimirResumenEntrega)
    Bool("Imprimir copia interna", c.imprimirCopiaInterna)
    // Same condition as the form's secondary printer switch, so the row only appears when copies
    // would be printed.
    if (c.tieneCopiasActivas || c.imprimirCopiaInterna) {
        Bool("Usar impresora secundaria para copias", c.usarImpresoraSeparada)
    }
}

/**
 * Thin wrapper so the remembered `set` callback has a named target. It forwards the transform to
 * the view model's `toggleFlag`.
 */
private fun ConfiguracionTicketViewModel.formularioTicketToggle(
    t: (ConfiguracionTicketFormState) -> ConfiguracionTicketFormState,
) = toggleFlag(t)

/**
 * Forwards the transform to the view model's `updateForm`. This is the path the remembered
 * `setText` callback takes.
 */
private fun ConfiguracionTicketViewModel.formularioTicketUpdate(
    t: (ConfiguracionTicketFormState) -> ConfiguracionTicketFormState,
) = updateForm(t)

// One chip per preset; the custom preset can't be picked directly.
@Composable
private fun ConfiguracionTicketViewModel.formularioTicketPresets(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
) =
    PresetTicketUi.entries.forEach { p ->
        AppFilterChip(
            selected = c.presetTicket == p,
            onClick = remember(this, p) { { this.aplicarPreset(p) } },
            label = { AppText(p.label) },
            enabled = enabled && p != PresetTicketUi.CUSTOM,
        )
    }

// Section body that lays out its options in a wrapping row with medium spacing.
@Composable
private fun ColumnScope.SeccionFilaOpciones(
    c: ConfiguracionTicketFormState,
    vm: ConfiguracionTicketViewModel,
    enabled: Boolean
) {
    // `FlowRow` wraps the chips onto extra lines when the column is too narrow to fit all presets
    // in one row.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)
    ) {
        // Called as an extension on the view model, so `this` inside each chip's remembered click
        // lambda is `vm`.
        vm.formularioTicketPresets(c, enabled)
    }
}

// Section body with the ticket title and the optional header text.
@Composable
private fun ColumnScope.SeccionTextos(
    c: ConfiguracionTicketFormState,
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    enabled: Boolean
) {
    // Each keystroke produces a `copy` with the new title, sent through the `form` callback.
    AppTextField(
        c.tituloTicket,
        { v: String -> form { copy(tituloTicket = v) } },
        modifier = Modifier.fillMaxWidth(),
        label = "T\u00edtulo del ticket",
        enabled = enabled
    )
    // Multi-line field, at least three lines tall, for header text that may span several printed
    // lines.
    AppTextField(
        c.textoEncabezado,
        { v: String -> form { copy(textoEncabezado = v) } },
        modifier = Modifier.fillMaxWidth(),
        label = "Texto de encabezado (opcional)",
        enabled = enabled,
        singleLine = false,
        minLines = 3
    )
}

// Section body with the switches for the company data printed on the ticket.
@Composable
private fun ColumnScope.SeccionDatosEmpresa(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
    flag: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit
) {
    // Each switch writes exactly one boolean field through `flag` and leaves the rest of the state
    // as it was.
    SwitchFila("Mostrar logotipo", c.mostrarLogotipo, enabled) { v -> flag { copy(mostrarLogotipo = v) } }
    SwitchFila("Mostrar NIT empresa", c.mostrarNitEmpresa, enabled) { v -> flag { copy(mostrarNitEmpresa = v) } }
    SwitchFila("Mostrar direcci\u00f3n", c.mostrarDireccionEmpresa, enabled) { v ->
        flag { copy(mostrarDireccionEmpresa = v) }
    }
    SwitchFila("Mostrar tel\u00e9fono empresa", c.mostrarTelefonoEmpresa, enabled) { v ->
        flag { copy(mostrarTelefonoEmpresa = v) }
    }
}

// Switch sections of the ticket settings form: date and time, the global and internal
// numbers, the customer NIT, and the cashier and till names.

@Composable
private fun ColumnScope.seccionFechaYNumeros(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
    flag: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
) {
    // `remember(flag)` keeps each switch callback the same instance while `flag` is unchanged.
    // Since `flag` is itself remembered per view model, these lambdas survive ordinary
    // recompositions.
    SwitchFila(
        "Mostrar fecha y hora",
        c.mostrarFechaHora,
        enabled,
        remember(flag) { { v: Boolean -> flag { copy(mostrarFechaHora = v) } } },
    )
    SwitchFila(
        "Mostrar número global",
        c.mostrarNumeroGlobal,
        enabled,
        remember(flag) { { v: Boolean -> flag { copy(mostrarNumeroGlobal = v) } } },
    )
    SwitchFila(
        "Mostrar número interno del día",
        c.mostrarNumeroInternoDia,
        enabled,
        remember(flag) { { v: Boolean -> flag { copy(mostrarNumeroInternoDia = v) } } },
    )
}

@Composable
private fun ColumnScope.seccionNitYNombres(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
    flag: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
) {
    // Same pattern as the date and number switches: one remembered callback per field, keyed on
    // `flag`.
    SwitchFila(
        "Mostrar NIT del cliente",
        c.mostrarNitCliente,
        enabled,
        remember(flag) { { v: Boolean -> flag { copy(mostrarNitCliente = v) } } },
    )
    SwitchFila(
        "Mostrar nombre del cajero",
        c.mostrarNombreCajero,
        enabled,
        remember(flag) { { v: Boolean -> flag { copy(mostrarNombreCajero = v) } } },
    )
    SwitchFila(
        "Mostrar nombre de caja",
        c.mostrarNombreCaja,
        enabled,
        remember(flag) { { v: Boolean -> flag { copy(mostrarNombreCaja = v) } } },
    )
}

/**
 * Formulario de plantilla de ticket.
 * Consume [ConfiguracionTicketFormState] y emite cambios a través de [form] (campos de texto)
 * y [flag] (opciones y switches). Con [enabled] en `false` los controles quedan deshabilitados.
 */
@Composable
private fun FormularioTicket(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    flag: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
) {
    // ─── Formato de línea de ítem ─────────────────────────────────────
    Seccion("Ítems") {
        // Heading for the radio group, since the card's own title is shown in its header.
        AppText(
            "Formato de línea de ítem",
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
        // One radio per `FormatoLineaItemUi` entry. A radio is selected when its entry equals the
        // stored format, so exactly one is on whenever the stored value is one of the entries.
        FormatoLineaItemUi.entries.forEach { f ->
            OpcionRadio(f.label, c.formatoLineaItem == f, enabled) {
                // Choosing a format replaces `formatoLineaItem` through `flag`. Tapping the
                // already selected entry writes the same value again.
                flag { copy(formatoLineaItem = f) }
            }
        }
        // The divider separates the single-choice format from the independent visibility switches.
        AppDivider()
        SwitchFila("Mostrar unidad de medida", c.mostrarUnidadMedida, enabled) { v ->
            flag { copy(mostrarUnidadMedida = v) }
        }
        SwitchFila("Mostrar precio unitario", c.mostrarPrecioUnitario, enabled) { v ->
            flag { copy(mostrarPrecioUnitario = v) }
        }
        SwitchFila("Mostrar código de producto", c.mostrarCodigoProducto, enabled) { v ->
            flag { copy(mostrarCodigoProducto = v) }
        }
        SwitchFila("Mostrar descuentos", c.mostrarDescuentos, enabled) { v ->
            flag { copy(mostrarDescuentos = v) }
        }
    }
}

/**
 * Payment card body. `flag` is just a local name for `set`, and the titled `Seccion` overload
 * below only stacks its content inside the card.
 */
@Composable
private fun pagoSection(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
    set: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
) {
    val flag = set

    // ─── Pago ─────────────────────────────────────────────────────────
    Seccion("Pago") {
        SwitchFila("Mostrar forma de pago", c.mostrarFormaPago, enabled) { v ->
            flag { copy(mostrarFormaPago = v) }
        }
    }
}

// Footer of another version of the form (messages and ticket data); the "Pie" section uses FormularioTicketPie.
@Composable
private fun FormularioTicketPieMensajes(
    c: ConfiguracionTicketFormState,
    enabled: Boolean,
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    flag: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
) {

    // ─── Pie de Página ────────────────────────────────────────────────
    Seccion("Pie de página") {
        // The two footer texts go through `form`. The label "Mensaje de despedida" edits
        // `textoLegalPie`, the same field shown as "Texto legal" elsewhere.
        TextoOriginalInput(
            etiqueta = "Mensaje de pie",
            value = c.textoPie,
            enabled = enabled,
            onValueChange = { v -> form { copy(textoPie = v) } },
        )
        TextoOriginalInput(
            etiqueta = "Mensaje de despedida",
            value = c.textoLegalPie,
            enabled = enabled,
            onValueChange = { v -> form { copy(textoLegalPie = v) } },
        )
        // These switches write `mostrarNombreCajero` and `mostrarNumeroGlobal`, the same fields
        // edited in the cashier and sale-data cards, so both places reflect one shared value.
        SwitchFila("Mostrar cajero", c.mostrarNombreCajero, enabled) { v ->
            flag { copy(mostrarNombreCajero = v) }
        }
        SwitchFila("Mostrar número de ticket", c.mostrarNumeroGlobal, enabled) { v ->
            flag { copy(mostrarNumeroGlobal = v) }
        }
        SwitchFila("Mostrar código QR", c.mostrarQrEnPie, enabled) { v ->
            flag { copy(mostrarQrEnPie = v) }
        }
    }
}

// Footer section of the ticket form: footer texts and the footer visibility switches.
@Composable
private fun ColumnScope.FormularioTicketPie(
    c: ConfiguracionTicketFormState,
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    enabled: Boolean,
    flag: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit
) {
    // Both footer texts are optional multi-line fields and are written through `form`.
    AppTextField(
        value = c.textoPie,
        onValueChange = { v -> form { copy(textoPie = v) } },
        modifier = Modifier.fillMaxWidth(),
        label = "Texto pie (opcional)",
        enabled = enabled,
        singleLine = false,
        minLines = 3
    )
    AppTextField(
        value = c.textoLegalPie,
        onValueChange = { v -> form { copy(textoLegalPie = v) } },
        modifier = Modifier.fillMaxWidth(),
        label = "Texto legal (opcional)",
        enabled = enabled,
        singleLine = false,
        minLines = 3
    )
    // The footer visibility switches go through `flag`, the `set` callback passed from the form.
    SwitchFila("Mostrar teléfono en pie", c.mostrarTelefonoEnPie, enabled) { v ->
        flag { copy(mostrarTelefonoEnPie = v) }
    }
    SwitchFila("Mostrar correo en pie", c.mostrarCorreoEnPie, enabled) { v ->
        flag { copy(mostrarCorreoEnPie = v) }
    }
    SwitchFila("Mostrar código de rastreo", c.mostrarQrEnPie, enabled) { v ->
        flag { copy(mostrarQrEnPie = v) }
    }
}

/**
 * Returns a copy with only the paper width replaced, leaving every other field as it was.
 */
private fun ConfiguracionTicketFormState.anchoPapel(anchoPapel: AnchoPapelUi): ConfiguracionTicketFormState =
    copy(anchoPapel = anchoPapel)

/**
 * Shows the width's `label` text.
 */
@Composable
private fun AnchoPapelLabel(a: AnchoPapelUi) {
    AppText(a.label)
}

// Keeps only the digits, at most two, and clears the field's error.
private fun ConfiguracionTicketFormState.textDigits(state: String): ConfiguracionTicketFormState =
    copy(lineasCorteText = state.filter { it.isDigit() }.take(2), lineasCorteError = null)

/**
 * For example, typing "a1b23" keeps the digits "123", then `take(2)` leaves "12", and any
 * stamp-lines error is cleared.
 */
private fun onTextDigitsChange(
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    v: String
) {
    form { textDigits(v) }
}

// Keeps only the digits, at most two, and clears the field's error.
private fun ConfiguracionTicketFormState.textDigits2(state: String): ConfiguracionTicketFormState =
    copy(numeroCopiaText = state.filter { it.isDigit() }.take(2), numeroCopiaError = null)

/**
 * Same filtering for the copies field: "0x5" becomes "05", and `numeroCopiaError` is reset to
 * null.
 */
private fun onTextDigits2Change(
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    v: String
) {
    form { textDigits2(v) }
}

/**
 * Writes `imprimirResumenEntrega`, the delivery summary flag.
 */
private fun ConfiguracionTicketFormState.setFlagA(state: Boolean): ConfiguracionTicketFormState = copy(imprimirResumenEntrega = state)

/**
 * Applies `setFlagA` through the given `form` callback.
 */
private fun onFlagAChange(
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    v: Boolean
) {
    form { setFlagA(v) }
}

/**
 * Writes `imprimirCopiaInterna`, the internal copy flag.
 */
private fun ConfiguracionTicketFormState.flagB(state: Boolean): ConfiguracionTicketFormState = copy(imprimirCopiaInterna = state)

/**
 * Applies `flagB` through the given `form` callback.
 */
private fun onFlagBChange(
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    v: Boolean
) {
    form { flagB(v) }
}

/**
 * Writes `usarImpresoraSeparada`, the secondary printer flag.
 */
private fun ConfiguracionTicketFormState.flagC(state: Boolean): ConfiguracionTicketFormState = copy(usarImpresoraSeparada = state)

/**
 * Applies `flagC` through the given `form` callback.
 */
private fun onFlagCChange(
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit,
    v: Boolean
) {
    form { flagC(v) }
}

// `form` applies a transformation to the current form state.
@Composable
private fun FormularioTicket(
    state: ConfiguracionTicketFormState,
    enabled: Boolean,
    form: (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit
) {
    // Physical print settings. This overload is reached through `fisicaFormContent`, and every
    // change here goes through the single `form` callback.
    Seccion("Impresión") {
        AppText(
            text = "Ancho de papel",
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top
        ) {
            // One chip per `AnchoPapelUi` entry. The chip text uses the enum `name`, while the
            // summaries elsewhere use `label`.
            AnchoPapelUi.entries.forEach { anchoPapel ->
                val selected = state.anchoPapel == anchoPapel
                AppFilterChip(
                    selected = selected,
                    onClick = { form { copy(anchoPapel = anchoPapel) } },
                    enabled = enabled,
                    label = { AppText(anchoPapel.name) }
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top
        ) {
            // The field only displays `lineasCorteError` and marks itself in error when it is
            // non-null. This callback stores the text unchanged and does not touch the error.
            AppTextField(
                value = state.lineasCorteText,
                onValueChange = { texto -> form { copy(lineasCorteText = texto) } },
                modifier = Modifier.weight(1f),
                label = "Líneas para sello (0 = sin espacio)",
                error = state.lineasCorteError,
                enabled = enabled,
                isError = state.lineasCorteError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            // Same layout as the stamp-lines field. Both fields share the row through `weight(1f)`
            // each.
            AppTextField(
                value = state.numeroCopiaText,
                onValueChange = { texto -> form { copy(numeroCopiaText = texto) } },
                modifier = Modifier.weight(1f),
                label = "Número de copias (vacío = sin copias adicionales)",
                error = state.numeroCopiaError,
                enabled = enabled,
                isError = state.numeroCopiaError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }

        // The delivery summary is disabled while extra copies are active.
        val resumenBloqueado = state.tieneCopiasActivas
        // For example, with copies active and `imprimirResumenEntrega` true, the switch shows off,
        // is disabled and changes its label. The stored flag stays true, so it shows on again once
        // the copies are cleared.
        SwitchFila(
            label = if (resumenBloqueado) "Resumen de entrega (desactivado con copias)" else "Imprimir resumen de entrega",
            checked = state.imprimirResumenEntrega && !resumenBloqueado,
            onCheckedChange = { valor -> form { copy(imprimirResumenEntrega = valor) } },
            enabled = enabled && !resumenBloqueado
        )
        SwitchFila(
            label = "Imprimir copia interna",
            checked = state.imprimirCopiaInterna,
            onCheckedChange = { valor -> form { copy(imprimirCopiaInterna = valor) } },
            enabled = enabled
        )

        // The secondary printer choice only matters when extra or internal copies are printed, so
        // it is hidden otherwise. Its stored value is kept while hidden.
        if (state.tieneCopiasActivas || state.imprimirCopiaInterna) {
            SwitchFila(
                label = "Usar impresora secundaria para copias",
                checked = state.usarImpresoraSeparada,
                onCheckedChange = { valor -> form { copy(usarImpresoraSeparada = valor) } },
                enabled = enabled
            )
        }
    }
}

// Block with its own title that sits inside the card of the section that calls it (the card already
// shows the section title), so it only stacks its content.
@Composable
private fun Seccion(titulo: String, content: @Composable ColumnScope.() -> Unit) =
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), content = content)

// Single-line text field with its label.
@Composable
private fun TextoOriginalInput(etiqueta: String, value: String, enabled: Boolean, onValueChange: (String) -> Unit) =
    AppTextField(value, onValueChange, Modifier.fillMaxWidth(), label = etiqueta, enabled = enabled)

// Names the two screens use for the section bodies above.
@Composable private fun ColumnScope.identidadContent(c: ConfiguracionTicketFormState) = valoresTicketTextos(c)
/**
 * The remaining read-only bodies map one to one onto the `valoresTicket*` helpers above.
 */
@Composable private fun ColumnScope.empresaValuesContent(c: ConfiguracionTicketFormState) = valoresTicketLogotipos(c)
@Composable private fun ColumnScope.ventaValuesContent(c: ConfiguracionTicketFormState) = valoresTicketFechas(c)
@Composable private fun ColumnScope.clientesValuesContent(c: ConfiguracionTicketFormState) = valoresTicketCliente(c)
@Composable private fun ColumnScope.itemsValuesContent(c: ConfiguracionTicketFormState) = valoresTicketLineas(c)
@Composable private fun ColumnScope.pagoValuesContent(c: ConfiguracionTicketFormState) = valoresTicketPago(c)
@Composable private fun ColumnScope.pieValuesContent(c: ConfiguracionTicketFormState) = valoresTicketPie(c)
@Composable private fun ColumnScope.fisicaValuesContent(c: ConfiguracionTicketFormState) = valoresTicketCopias(c)

/**
 * Names the transform-callback type used throughout. Both `set` and `setText` match it, so either
 * can be passed to any section.
 */
private typealias EdicionTicket = (ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) -> Unit

/**
 * Presets need the view model itself, not an `EdicionTicket` callback.
 */
@Composable
private fun ColumnScope.presetSection(c: ConfiguracionTicketFormState, vm: ConfiguracionTicketViewModel, enabled: Boolean) =
    SeccionFilaOpciones(c, vm, enabled)
@Composable
private fun ColumnScope.identidadFormContent(c: ConfiguracionTicketFormState, set: EdicionTicket, enabled: Boolean) =
    SeccionTextos(c, set, enabled)
@Composable
private fun ColumnScope.empresaSection(c: ConfiguracionTicketFormState, enabled: Boolean, set: EdicionTicket) =
    SeccionDatosEmpresa(c, enabled, set)
@Composable
private fun ColumnScope.ventaSection(c: ConfiguracionTicketFormState, enabled: Boolean, set: EdicionTicket) =
    seccionFechaYNumeros(c, enabled, set)
@Composable
private fun ColumnScope.clientesSection(c: ConfiguracionTicketFormState, enabled: Boolean, set: EdicionTicket) =
    seccionNitYNombres(c, enabled, set)
/**
 * Named `form` and `flag` select the four-parameter `FormularioTicket` overload, which draws the
 * item line format and the item switches.
 */
@Composable
private fun itemsSection(c: ConfiguracionTicketFormState, enabled: Boolean, set: EdicionTicket) =
    FormularioTicket(c = c, enabled = enabled, form = set, flag = set)
@Composable
private fun ColumnScope.pieFormContent(c: ConfiguracionTicketFormState, set: EdicionTicket, enabled: Boolean, toggle: EdicionTicket) =
    FormularioTicketPie(c, set, enabled, toggle)
/**
 * The named `state` parameter selects the three-parameter `FormularioTicket` overload with the
 * paper width, copies and printer settings.
 */
@Composable
private fun fisicaFormContent(c: ConfiguracionTicketFormState, setText: EdicionTicket, enabled: Boolean) =
    FormularioTicket(state = c, enabled = enabled, form = setText)
