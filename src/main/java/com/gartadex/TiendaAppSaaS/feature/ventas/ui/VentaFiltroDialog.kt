/*
 * Builds a Compose dialog that edits a sales filter draft: every chip, search field and date
 * picker builds a copy of the VentaFiltroDraft and hands it to onUpdateDraft, so the caller owns
 * the draft and passes the new one back on the next recomposition. VentaFiltroDialog counts the
 * active filters and passes everything to VentaFiltroDialogContent, which draws a header, two
 * scrolling columns of sections and the Cancel and Apply buttons. Small wrappers such as
 * productoContent receive the ColumnScope from Seccion and call the matching scoped composable.
 * The only local UI state is in the date section: whether the custom range is on and which field's
 * picker is open. Apply, Clear and Cancel go straight to the caller's callbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import kotlin.Pair
import kotlinx.datetime.LocalDate

/**
 * Entry point of the filter dialog. It derives the active-filter count from the draft, keeps
 * whether filters existed when the dialog first opened, and delegates all layout to
 * VentaFiltroDialogContent. The product lookup parameters have defaults that show no product
 * section and do nothing when called, so callers without product search can omit them.
 */
@Composable
fun VentaFiltroDialog(
    draft: VentaFiltroDraft,
    hoy: LocalDate,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
    onAplicar: () -> Unit,
    onLimpiar: () -> Unit,
    onDismiss: () -> Unit,
    productoDisponible: Boolean = false,
    productoQuery: String = "",
    productoSugerencias: List<ProductoFiltroOpcion> = emptyList(),
    onProductoQueryChange: (String) -> Unit = {},
    onProductoElegido: (ProductoFiltroOpcion?) -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    // listOfNotNull drops every null, and takeIf turns a false flag into null, so only set values
    // count. For example, estado set, desde and hasta both set and pendientesCobro true gives 3.
    // ascendente and productoNombre are not counted, so choosing only a sort direction leaves the
    // count at 0.
    val filtrosCount = listOfNotNull(
        draft.productoId,
        draft.estado,
        draft.tipo,
        draft.modalidad,
        draft.estadoPago,
        // Los flags solo cuentan como filtro aplicado si están activos.
        draft.pendientesCobro.takeIf { it == true },
        draft.conDevolucion.takeIf { it == true },
        draft.estadoLogistico,
        // El rango de fechas cuenta una sola vez, haya desde, hasta o ambos.
        draft.desde ?: draft.hasta,
        draft.orden,
    ).size
    // hayFiltros is recomputed on every recomposition. The remembered copy below is captured only
    // on first composition, so it keeps reporting the filters the dialog opened with even after
    // the user clears them.
    val hayFiltros = filtrosCount > 0
    // Si al abrir el diálogo ya había filtros aplicados.
    val habiaFiltros = remember { hayFiltros }
    // The dialog width comes from Dimens.reportDetailDialogWidth. Dismissing from outside goes to
    // the same onDismiss that the Cancel button uses.
    AppDialog(onDismissRequest = onDismiss, maxWidth = Dimens.reportDetailDialogWidth) {
        // Arguments are positional and must follow VentaFiltroDialogContent's parameter order
        // exactly. onLimpiar, onDismiss and onAplicar share the type () -> Unit, and hayFiltros
        // and habiaFiltros are both Boolean, so swapping them would still compile.
        VentaFiltroDialogContent(
            cs, hayFiltros, onLimpiar, filtrosCount, productoDisponible, draft, onUpdateDraft, productoQuery,
            productoSugerencias, onProductoQueryChange, onProductoElegido, hoy, onDismiss, onAplicar, habiaFiltros,
        )
    }
}

// Sección con título y su contenido en columna.
@Composable
private fun Seccion(
    titulo: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The content lambda runs in ColumnScope. Callers pass that scope on as `this` to wrappers
    // like estadoPagoContent so the scoped section composables can be called.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(
            titulo,
            style = AppTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = AppTheme.colorScheme.onSurface,
        )
        content()
    }
}

/**
 * Has two modes driven only by productoNombre. A non-null name shows the chosen product with a
 * close button. Null shows the search field and the suggestion buttons. The query text and
 * suggestions are owned by the caller, so this composable keeps no state of its own.
 */
@Composable
private fun SeccionProductoFiltro(
    productoNombre: String?,
    query: String,
    sugerencias: List<ProductoFiltroOpcion>,
    onQueryChange: (String) -> Unit,
    onElegido: (ProductoFiltroOpcion?) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // A chosen product is shown as a removable row instead of the search field.
    if (productoNombre != null) {
        Surface(color = cs.secondaryContainer) {
            Row(
                modifier = Modifier.padding(start = Dimens.spaceLarge, end = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon has no content description because the product name next to it carries
                // the meaning.
                AppIcon(AppIcons.inventory2, null, Modifier.size(Dimens.smallIconSize), cs.onSecondaryContainer)
                Spacer(Modifier.width(10.dp))
                AppText(
                    productoNombre,
                    modifier = Modifier.weight(1f),
                    color = cs.onSecondaryContainer,
                    maxLines = 2,
                    style = AppTheme.typography.bodyMedium,
                )
                // Reports null rather than editing the draft. The caller's onProductoElegido
                // decides how removing the product clears productoId and productoNombre.
                AppIconButton(onClick = {
                    onElegido(null)
                }) {
                    AppIcon(AppIcons.close, "Quitar producto", tint = cs.onSecondaryContainer)
                }
            }
        }
        // The early return keeps the chosen-product row and the search field from ever appearing
        // together.
        return
    }
    Column {
        AppTextField(
            value = query,
            onValueChange = onQueryChange,
            label = "Buscar por código o nombre",
            singleLine = true,
            leadingIcon = { AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant) },
            modifier = Modifier.fillMaxWidth(),
        )
        // Shown whenever the suggestion list is empty, including while the query is still blank.
        if (sugerencias.isEmpty()) {
            AppText(
                "Sin resultados",
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
        }
        // Each suggestion is a full-width text button that passes the whole option, not just its
        // id, so the caller can store both id and name.
        sugerencias.forEach { p ->
            AppTextButton(
                onClick = { onElegido(p) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                AppText(
                    p.nombre,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start,
                )
            }
        }
    }
}

/**
 * Thin wrapper over AppFilterChip that puts the label in a plain Text. enabled is the third
 * parameter, which EstadoLogisticoChips relies on when it passes arguments by position.
 */
@Composable
private fun Chip(
    selected: Boolean,
    label: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    AppFilterChip(
        selected = selected,
        onClick = onClick,
        enabled = enabled,
        label = { Text(label) },
    )
}

/**
 * In this generic variant a tap always reports the chip's own value, even when it is already
 * selected, so a chip cannot be cleared here. The ColumnScope overloads further down toggle the
 * value back to null instead.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> SeccionChips(
    titulo: String,
    opciones: List<Pair<T, String>>,
    actual: T,
    onCambio: (T) -> Unit,
) {
    Seccion(titulo = titulo) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(spaceXS),
            verticalArrangement = Arrangement.spacedBy(spaceXS),
        ) {
            opciones.forEach { (valor, label) ->
                Chip(
                    selected = actual == valor,
                    label = label,
                    onClick = { onCambio(valor) },
                )
            }
        }
    }
}

/**
 * Date section with local state. A predefined range counts as active when its dates for hoy equal
 * the draft's desde and hasta strings. A custom-range toggle is remembered, and a nullable field
 * name controls which date picker, if any, is open.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SeccionFecha(
    draft: VentaFiltroDraft,
    hoy: LocalDate,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
) {
    // Chip con rango predefinido activo (si la fecha coincide con uno).
    val rangoActivo = RangoFecha.entries.firstOrNull { r ->
        val (desde, hasta) = r.fechas(hoy)
        // Both ends must match. A draft with the same start as a range but a different end matches
        // no range.
        desde == draft.desde && hasta == draft.hasta
    }
    // "Personalizado" se activa si hay alguna fecha pero no coincide con un rango predefinido.
    val personalizado = remember {
        // Seeded only once, from the draft present at first composition; later draft changes do
        // not re-seed it and only chip taps change it. For example, opening with a desde that fits
        // no predefined range starts the dialog in custom mode.
        mutableStateOf<Boolean>(rangoActivo == null && draft.desde != null)
    }
    // String? = "desde" | "hasta" | null — qué campo está abierto en el DatePicker.
    val eligiendo = remember { mutableStateOf<String?>(null) }

    // The chips go in a FlowRow so they wrap onto new lines in the narrow column instead of being
    // clipped.
    Seccion(titulo = "Fecha de venta") {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(spaceXS),
            verticalArrangement = Arrangement.spacedBy(spaceXS),
        ) {
            // Chip "Todos" — limpia el rango.
            Chip(
                selected = draft.desde == null && !personalizado.value,
                label = "Todos",
                onClick = {
                    personalizado.value = false
                    onUpdateDraft(draft.copy(desde = null, hasta = null))
                },
            )
            // Rangos predefinidos.
            RangoFecha.entries.forEach { r ->
                Chip(
                    selected = rangoActivo == r,
                    label = r.label,
                    onClick = {
                        personalizado.value = false
                        val (f1, f2) = r.fechas(hoy)
                        onUpdateDraft(draft.copy(desde = f1, hasta = f2))
                    },
                )
            }
            // Chip "Personalizado".
            Chip(
                selected = personalizado.value,
                label = "Personalizado",
                onClick = {
                    personalizado.value = true
                    // Limpia fechas para que el usuario las elija explícitamente.
                    onUpdateDraft(draft.copy(desde = null, hasta = null))
                },
            )
        }

        // The from and until buttons exist only while custom mode is on. Leaving custom mode
        // through another chip also clears or replaces the dates.
        if (personalizado.value) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(spaceXS),
            ) {
                // Setting eligiendo to "desde" is what makes the picker block at the end of this
                // function compose.
                OutlinedButton(
                    onClick = { eligiendo.value = "desde" },
                    modifier = Modifier.weight(1f),
                ) {
                    // Shows the stored date string as it is, or a dimmed placeholder while that
                    // end of the range is unset.
                    Text(
                        draft.desde ?: "Desde",
                        color = if (draft.desde != null)
                            MaterialTheme.colors.onSurface
                        else
                            MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                    )
                }
                Text("—", style = MaterialTheme.typography.caption)
                OutlinedButton(
                    onClick = { eligiendo.value = "hasta" },
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        draft.hasta ?: "Hasta",
                        color = if (draft.hasta != null)
                            MaterialTheme.colors.onSurface
                        else
                            MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                    )
                }
            }
        }
    }

    // Selector de fecha según qué campo de "Personalizado" tocó el usuario.
    eligiendo.value?.let { campo ->
        val fechaActual = when (campo) {
            "desde" -> draft.desde
            else -> draft.hasta
        }
        // Una fecha mal formada no debe tumbar la pantalla: si no se puede
        // leer, el selector arranca en hoy.
        val fechaInicial = fechaActual
            ?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: hoy
        // maxDate = hoy keeps future dates out of the range. On selection the field name is
        // cleared before the draft update so the picker closes. LocalDate.toString gives the ISO
        // yyyy-MM-dd form. Any field name other than "desde" writes hasta.
        AppDatePickerDialog(
            initialDate = fechaInicial,
            maxDate = hoy,
            onDismiss = fun () { eligiendo.value = null },
            onDateSelected = { fecha ->
                eligiendo.value = null
                val fechaStr = fecha.toString()
                when (campo) {
                    "desde" -> onUpdateDraft(draft.copy(desde = fechaStr))
                    else    -> onUpdateDraft(draft.copy(hasta = fechaStr))
                }
            },
        )
    }
}


/**
 * Reads the current value held in the given state.
 */
private fun seccionProductoFiltroLambda3(marcada: MutableState<Int>): Int {
    return marcada.value
}

/**
 * Writes i into the given state, replacing the previous value.
 */
private fun seccionProductoFiltroLambda4(marcada: MutableState<Int>, i: Int) {
    marcada.value = i
}

/**
 * Returns the current custom-range flag held in the state.
 */
private fun seccionFechaLambda2(personalizado: MutableState<Boolean>): Boolean {
    return personalizado.value
}

/**
 * Stores z as the custom-range flag.
 */
private fun seccionFechaLambda3(personalizado: MutableState<Boolean>, z: Boolean) {
    personalizado.value = z
}

/**
 * Returns which date field is being chosen, or null when none is.
 */
private fun seccionFechaLambda5(eligiendo: MutableState<String?>): String? {
    return eligiendo.value
}

/**
 * Sets which date field is being chosen; null means no picker.
 */
private fun seccionFechaLambda6(eligiendo: MutableState<String?>, s: String?) {
    eligiendo.value = s
}

/**
 * Takes a query string and does nothing with it.
 */
private fun ventaFiltroDialogLambda00(it: String) {
}

/**
 * Takes a product option and does nothing with it.
 */
private fun ventaFiltroDialogLambda10(it: ProductoFiltroOpcion) {
}

// Composable pieces of the filter dialog's sections (clear button, product section,
// payment state, returns and logistics chips) and the small handlers that update the draft.
// It relies on these members declared elsewhere:
// private fun Chip(selected: Boolean, label: String, enabled: Boolean, onClick: () -> Unit)
// SeccionProductoFiltro

@Composable
private fun RowScope.LimpiarButtonContent(cs: ColorScheme) {
    // The RowScope receiver lets this fill a button's row content. The icon and the text share
    // onSurfaceVariant so they read as one muted action.
    AppIcon(AppIcons.close, null, Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
    AppText("Limpiar", color = cs.onSurfaceVariant)
}

/**
 * Maps the draft's product fields to the single nullable name that SeccionProductoFiltro switches
 * on. For example, productoId 42 with no stored name shows "Producto #42".
 */
@Composable
private fun ColumnScope.ProductoSeccionContent(
    draft: VentaFiltroDraft,
    productoQuery: String,
    productoSugerencias: List<ProductoFiltroOpcion>,
    onProductoQueryChange: (String) -> Unit,
    onProductoElegido: (ProductoFiltroOpcion?) -> Unit
) {
    // Without a stored name, a chosen product is shown by its id.
    val productoNombre = draft.productoId?.let { draft.productoNombre ?: "Producto #$it" }
    // When productoId is null the name is null, so a leftover productoNombre without an id still
    // shows the search field.
    SeccionProductoFiltro(
        productoNombre,
        productoQuery,
        productoSugerencias,
        onProductoQueryChange,
        onProductoElegido
    )
}

/**
 * Null clears the sale-state filter, and the chip section sends null when the selected chip is
 * tapped again.
 */
private fun onEstadoVentaSelected(onUpdateDraft: (VentaFiltroDraft) -> Unit, draft: VentaFiltroDraft, it: EstadoVenta?) {
    onUpdateDraft(draft.copy(estado = it))
}

/**
 * For example, tipo DIRECTA with estadoLogistico ENTREGADO leaves estadoLogistico null. Switching
 * to CON_PREPARACION, or clearing tipo to null, keeps the logistics filter. This matches the
 * logisticoHabilitado rule in the right column.
 */
private fun onTipoVentaSelected(onUpdateDraft: (VentaFiltroDraft) -> Unit, draft: VentaFiltroDraft, nuevo: TipoVenta?) {
    // Direct sales have no logistics state, so that filter is dropped.
    onUpdateDraft(
        draft.copy(
            tipo = nuevo,
            estadoLogistico = if (nuevo == TipoVenta.DIRECTA) null else draft.estadoLogistico
        )
    )
}

/**
 * Null clears the payment-method filter.
 */
private fun onModalidadPagoSelected(onUpdateDraft: (VentaFiltroDraft) -> Unit, draft: VentaFiltroDraft, it: ModalidadPago?) {
    onUpdateDraft(draft.copy(modalidad = it))
}

/**
 * Wraps the payment-state chips in a FlowRow so the FlowRowScope extension below has its receiver.
 */
@Composable
private fun ColumnScope.EstadoPagoSeccionContent(draft: VentaFiltroDraft, onUpdateDraft: (VentaFiltroDraft) -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
    ) {
        EstadoPagoChips(draft, onUpdateDraft)
    }
}

/**
 * Each tap writes a full draft. Tapping "Pendientes de cobro" while it is on only turns it off.
 * Turning it on clears estadoPago. With pendientesCobro true, tapping Pagado sets estadoPago to
 * PAGADO and pendientesCobro to false. Tapping Pagado again sets estadoPago back to null.
 */
@Composable
private fun FlowRowScope.EstadoPagoChips(draft: VentaFiltroDraft, onUpdateDraft: (VentaFiltroDraft) -> Unit) {
    // "Pendientes de cobro" and a concrete payment state exclude each other.
    Chip(
        selected = draft.pendientesCobro,
        label = "Pendientes de cobro",
        onClick = {
            onUpdateDraft(
                if (draft.pendientesCobro) draft.copy(pendientesCobro = false)
                else draft.copy(estadoPago = null, pendientesCobro = true)
            )
        }
    )
    // Only PAGADO and INCOBRABLE get chips here. The unpaid side is expressed through the
    // pendientesCobro flag.
    listOf(
        EstadoPagoVenta.PAGADO to "Pagado",
        EstadoPagoVenta.INCOBRABLE to "Incobrable"
    ).forEach { (ep, label) ->
        Chip(
            selected = draft.estadoPago == ep,
            label = label,
            onClick = {
                onUpdateDraft(
                    if (draft.estadoPago == ep) draft.copy(estadoPago = null)
                    else draft.copy(estadoPago = ep, pendientesCobro = false)
                )
            }
        )
    }
}

/**
 * A plain toggle. The active-filter count includes it only while it is true.
 */
@Composable
private fun ColumnScope.DevolucionSeccionContent(draft: VentaFiltroDraft, onUpdateDraft: (VentaFiltroDraft) -> Unit) {
    Chip(
        selected = draft.conDevolucion,
        label = "Con devolución",
        onClick = { onUpdateDraft(draft.copy(conDevolucion = !draft.conDevolucion)) }
    )
}

/**
 * Chip arguments are positional (selected, label, enabled). Every chip is disabled when
 * logisticoHabilitado is false. Tapping the active state sets estadoLogistico back to null, and
 * tapping another state replaces it.
 */
@Composable
private fun FlowRowScope.EstadoLogisticoChips(
    draft: VentaFiltroDraft,
    logisticoHabilitado: Boolean,
    onUpdateDraft: (VentaFiltroDraft) -> Unit
) {
    listOf(
        EstadoLogistico.PENDIENTE to "Pendiente",
        EstadoLogistico.EN_PREPARACION to "En preparación",
        EstadoLogistico.LISTO to "Listo",
        EstadoLogistico.EN_ENTREGA to "En entrega",
        EstadoLogistico.ENTREGADO to "Entregado",
        EstadoLogistico.NO_ENTREGADO to "No entregado"
    ).forEach { (el, label) ->
        Chip(
            draft.estadoLogistico == el,
            label,
            logisticoHabilitado,
            onClick = {
                onUpdateDraft(draft.copy(estadoLogistico = if (draft.estadoLogistico == el) null else el))
            }
        )
    }
}

// Composables that fill the filter sections: the delivery section, the order chips, the
// direction chips, the order section and the label of the apply button.
// Chip and EntregaOpcionesChips are declared elsewhere in this file.
@Composable
private fun ColumnScope.EntregaFiltroSection(
    logisticoHabilitado: Boolean,
    cs: androidx.compose.material3.ColorScheme,
    draft: VentaFiltroDraft,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
) {
    // The hint appears only while the filter is disabled. The chips are still drawn, disabled, and
    // none of them shows as selected after a switch to DIRECTA because onTipoVentaSelected already
    // cleared the value.
    if (!logisticoHabilitado) {
        AppText(
            "Seleccioná Con preparación o Con prep. y entrega para habilitar este filtro.",
            color = cs.onSurfaceVariant.copy(alpha = 0.55f),
            style = AppTheme.typography.bodySmall,
        )
    }

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        EstadoLogisticoChips(draft, logisticoHabilitado, onUpdateDraft)
    }
}

/**
 * The remember keys include draft, so each click lambda is rebuilt when the draft changes. A
 * lambda kept from an older draft would copy stale fields over newer ones. Tapping the current
 * order sets orden to null.
 */
@Composable
private fun FlowRowScope.OrdenesFiltroChips(
    draft: VentaFiltroDraft,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
) {
    VentaOrden.entries.forEach { op ->
        val selected = draft.orden == op
        Chip(
            selected = selected,
            label = op.label,
            onClick = remember(onUpdateDraft, draft, op) {
                {
                    // Si se vuelve a tocar, deselecciona (queda sin ordenamiento)
                    onUpdateDraft(draft.copy(orden = if (draft.orden == op) null else op))
                }
            },
        )
    }
}

/**
 * Labels come from the chosen order's dir pair. ascendente is kept in the draft even when no order
 * is chosen, and it is not counted as a filter.
 */
@Composable
private fun FlowRowScope.DireccionFiltroChips(
    draft: VentaFiltroDraft,
    orden: VentaOrden,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
) {
    Chip(
        selected = draft.ascendente,
        label = orden.dir.asc,
        onClick = remember(onUpdateDraft, draft) { { onUpdateDraft(draft.copy(ascendente = true)) } },
    )
    Chip(
        selected = !draft.ascendente,
        label = orden.dir.desc,
        onClick = remember(onUpdateDraft, draft) { { onUpdateDraft(draft.copy(ascendente = false)) } },
    )
}

@Composable
private fun ColumnScope.OrdenFiltroSection(
    draft: VentaFiltroDraft,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        OrdenesFiltroChips(draft, onUpdateDraft)
    }

    // The direction row appears only when an order is chosen, because its labels depend on that
    // order.
    draft.orden?.let { orden ->
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            DireccionFiltroChips(draft, orden, onUpdateDraft)
        }
    }
}

/**
 * For example, a count of 3 gives "Aplicar filtros (3)", and 0 gives the plain label.
 */
@Composable
private fun RowScope.FiltrosButtonText(filtrosCount: Int) {
    AppText(
        if (filtrosCount > 0) "Aplicar filtros ($filtrosCount)" else "Aplicar filtros",
    )
}

// Content of the advanced sales filter dialog: header, two columns of sections and action buttons.
@Composable
private fun VentaFiltroDialogContent(
    cs: ColorScheme,
    hayFiltros: Boolean,
    onLimpiar: () -> Unit,
    filtrosCount: Int,
    productoDisponible: Boolean,
    draft: VentaFiltroDraft,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
    productoQuery: String,
    productoSugerencias: List<ProductoFiltroOpcion>,
    onProductoQueryChange: (String) -> Unit,
    onProductoElegido: (ProductoFiltroOpcion?) -> Unit,
    hoy: LocalDate,
    onDismiss: () -> Unit,
    onAplicar: () -> Unit,
    habiaFiltros: Boolean,
) {
    // Sections are spaced by spaceLarge inside the dialog padding. The two-column body is capped
    // at Dimens.dialogMaxHeight and scrolls vertically, so the header and buttons stay outside the
    // scroll.
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // Header
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                vectorIcon = AppIcons.filterList,
                iconOnlyDesc = null,
                tint = cs.primary,
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    text = "Filtros avanzados",
                    textStyle = AppTheme.typography.titleLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                )
                if (filtrosCount > 0) {
                    // Builds the Spanish plural by hand: 1 gives "1 filtro activo", and 2 gives "2
                    // filtros activos".
                    AppText(
                        text = "${filtrosCount} filtro${if (filtrosCount == 1) "" else "s"} activo${if (filtrosCount == 1) "" else "s"}",
                        textStyle = AppTheme.typography.labelSmall,
                        color = cs.primary,
                    )
                }
            }
            // Limpiar appears only while the current draft has counted filters. Resetting the
            // draft is left to the caller's onLimpiar.
            if (hayFiltros) {
                AppTextButton(
                    text = "Limpiar",
                    onClick = onLimpiar,
                )
            }
        }

        AppDivider()

        // Two columns
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge * 2),
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = Dimens.dialogMaxHeight)
                .verticalScroll(rememberScrollState()),
        ) {
            // Left column
            Column(
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                modifier = Modifier.weight(1f),
            ) {
                // The section also shows when a product is already in the draft, so an existing
                // product filter stays visible and removable even if product search is
                // unavailable.
                if (productoDisponible || draft.productoId != null) {
                    Seccion(titulo = "Producto") {
                        productoContent(draft, productoQuery, productoSugerencias, onProductoQueryChange, onProductoElegido, this)
                    }
                }

                // The named arguments titulo, seleccionado and onSeleccion select the generic
                // ColumnScope overload, which toggles. Tapping the selected "Confirmada" chip
                // sends null.
                SeccionChips(
                    titulo = "Estado de venta",
                    opciones = listOf(
                        EstadoVenta.CONFIRMADA to "Confirmada",
                        EstadoVenta.BORRADOR to "Borrador",
                        EstadoVenta.ANULADA to "Anulada",
                    ),
                    seleccionado = draft.estado,
                    onSeleccion = { onUpdateDraft(draft.copy(estado = it)) },
                )

                // Goes through onTipoVentaSelected rather than a plain copy so that choosing
                // DIRECTA also drops the logistics filter.
                SeccionChips(
                    titulo = "Tipo de venta",
                    opciones = listOf(
                        TipoVenta.DIRECTA to "Directa",
                        TipoVenta.CON_PREPARACION to "Con preparación",
                        TipoVenta.CON_PREP_Y_ENTREGA to "Con prep. y entrega",
                    ),
                    seleccionado = draft.tipo,
                    onSeleccion = { onTipoVentaSelected(onUpdateDraft, draft, it) },
                )

                SeccionChips(
                    titulo = "Modalidad de pago",
                    opciones = listOf(
                        ModalidadPago.CONTADO to "Contado",
                        ModalidadPago.ABONADO to "Abonado",
                        ModalidadPago.CREDITO to "Crédito",
                    ),
                    seleccionado = draft.modalidad,
                    onSeleccion = { onUpdateDraft(draft.copy(modalidad = it)) },
                )

                // `this` is the ColumnScope from Seccion, which the wrapper needs in order to call
                // the scoped section composable.
                Seccion(titulo = "Estado de pago") {
                    estadoPagoContent(draft, onUpdateDraft, this)
                }

                Seccion(titulo = "Devoluciones") {
                    devolucionesContent(draft, onUpdateDraft, this)
                }
            }

            // Right column
            Column(
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                modifier = Modifier.weight(1f),
            ) {
                // True when tipo is null or any non-direct type, so logistics filtering is
                // available until DIRECTA is chosen.
                val logisticoHabilitado = draft.tipo != TipoVenta.DIRECTA
                Seccion(titulo = "Estado logístico") {
                    logisticoContent(logisticoHabilitado, cs, draft, onUpdateDraft, this)
                }

                // SeccionFecha draws its own titled Seccion and owns the custom-range and picker
                // state.
                SeccionFecha(draft, hoy, onUpdateDraft)

                Seccion(titulo = "Ordenar por") {
                    ordenarContent(draft, onUpdateDraft, this)
                }
            }
        }

        AppDivider()

        // Buttons
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            AppTextButton(
                text = "Cancelar",
                onClick = onDismiss,
            )
            // Enabled if the draft has filters now, or had them when the dialog opened. For
            // example, opening with 2 filters and clearing them all keeps Apply enabled so the
            // empty filter can be applied, while opening with none and choosing none leaves it
            // disabled.
            AppButton(
                onClick = onAplicar,
                enabled = hayFiltros || habiaFiltros,
                text = if (filtrosCount > 0) "Aplicar filtros ($filtrosCount)" else "Aplicar filtros",
            )
        }
    }
}

// ── Chips reutilizables ───────────────────────────────────────────────────
@Composable
private fun ColumnScope.SeccionChips(
    label: String,
    opciones: List<Pair<Any?, String>>,
    actual: Any?,
    onCambio: (Any?) -> Unit,
) {
    // Values are compared with ==, so enum constants match their own chip. The generic overload at
    // the end of the file casts the Any? result back to its type.
    Seccion(label) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            opciones.forEach { (valor, label) ->
                // Tapping the selected chip clears the filter.
                Chip(
                    selected = actual == valor,
                    label = label,
                    onClick = { onCambio(if (actual == valor) null else valor) },
                )
            }
        }
    }
}

// Date section body: range chips, the custom-range toggle and, when custom is on,
// the from/until buttons that open the date picker.
@Composable
private fun ColumnScope.SeccionFechaContenido(
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
    draft: VentaFiltroDraft,
    rangoActivo: RangoFecha?,
    hoy: LocalDate,
    personalizado: MutableState<Boolean>,
    eligiendo: MutableState<String?>,
) {
    // The range chips and the custom toggle share one wrapping row. The from and until buttons go
    // below it only in custom mode.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
    ) {
        // A range shows as selected only while custom mode is off. personalizado is a MutableState
        // read at click time rather than a remember key, so each lambda sees its current value.
        RangoFecha.entries.forEach { r ->
            Chip(
                selected = !personalizado.value && rangoActivo == r,
                label = r.label,
                onClick = remember(rangoActivo, r, onUpdateDraft, draft, hoy) {
                    {
                        // Tapping the active range again clears the dates
                        if (rangoActivo == r && !personalizado.value) {
                            // Tapping the already active range clears both dates and leaves no
                            // date filter.
                            onUpdateDraft(draft.copy(desde = null, hasta = null))
                        } else {
                            personalizado.value = false
                            val (d, h) = r.fechas(hoy)
                            onUpdateDraft(draft.copy(desde = d, hasta = h))
                        }
                    }
                },
            )
        }
        Chip(
            selected = personalizado.value,
            label = "Personalizado",
            onClick = remember(onUpdateDraft, draft) {
                {
                    // Toggles custom mode. Turning it off clears both dates. Turning it on keeps
                    // whatever dates the draft already holds.
                    personalizado.value = !personalizado.value
                    if (!personalizado.value) {
                        onUpdateDraft(draft.copy(desde = null, hasta = null))
                    }
                }
            },
        )
    }

    // These click lambdas are remembered without keys because they only capture eligiendo, which
    // is the same state object for the composable's lifetime.
    if (personalizado.value) {
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
            AppToolbarButton(
                onClick = remember { { eligiendo.value = "desde" } },
                label = "Desde",
                description = "Desde " + (draft.desde?.let { fechaSoloDia(it) } ?: "Sin límite"),
            )
            AppToolbarButton(
                onClick = remember { { eligiendo.value = "hasta" } },
                label = "Hasta",
                description = "Hasta " + (draft.hasta?.let { fechaSoloDia(it) } ?: "Sin límite"),
            )
        }
    }
}

/**
 * Closes the picker before writing the date, as an ISO string, into the chosen field. Any field
 * name other than "desde" writes hasta.
 */
private fun onFechaElegida(
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
    campo: String,
    draft: VentaFiltroDraft,
    eligiendo: MutableState<String?>,
    fecha: LocalDate,
) {
    eligiendo.value = null
    onUpdateDraft(
        if (campo == "desde") draft.copy(desde = fecha.toString())
        else draft.copy(hasta = fecha.toString()),
    )
}

/**
 * Gap used between chips in the generic SeccionChips and in SeccionFecha. The other chip rows use
 * 6.dp.
 */
private val spaceXS = 4.dp

// Secciones con los nombres que usa VentaFiltroDialogContent.
@Suppress("UNCHECKED_CAST")
@JvmName("seccionChipsConTitulo")
@Composable
private fun <T> ColumnScope.SeccionChips(
    titulo: String,
    opciones: List<Pair<T, String>>,
    seleccionado: T?,
    onSeleccion: (T?) -> Unit,
) = SeccionChips(label = titulo, opciones = opciones, actual = seleccionado, onCambio = { onSeleccion(it as T?) })

/**
 * with(scope) makes the passed ColumnScope the receiver, so a ColumnScope extension can be called
 * from a caller that only holds `this` as a value.
 */
@Composable
private fun productoContent(
    draft: VentaFiltroDraft,
    productoQuery: String,
    productoSugerencias: List<ProductoFiltroOpcion>,
    onProductoQueryChange: (String) -> Unit,
    onProductoElegido: (ProductoFiltroOpcion?) -> Unit,
    scope: ColumnScope,
) = with(scope) { ProductoSeccionContent(draft, productoQuery, productoSugerencias, onProductoQueryChange, onProductoElegido) }

/**
 * Same scope-forwarding pattern, for the payment-state chips.
 */
@Composable
private fun estadoPagoContent(draft: VentaFiltroDraft, onUpdateDraft: (VentaFiltroDraft) -> Unit, scope: ColumnScope) =
    with(scope) { EstadoPagoSeccionContent(draft, onUpdateDraft) }

/**
 * Same scope-forwarding pattern, for the returns toggle.
 */
@Composable
private fun devolucionesContent(draft: VentaFiltroDraft, onUpdateDraft: (VentaFiltroDraft) -> Unit, scope: ColumnScope) =
    with(scope) { DevolucionSeccionContent(draft, onUpdateDraft) }

/**
 * Forwards the enable flag and colors to the delivery section, which uses them for the hint and
 * the disabled chips.
 */
@Composable
private fun logisticoContent(
    logisticoHabilitado: Boolean,
    cs: ColorScheme,
    draft: VentaFiltroDraft,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
    scope: ColumnScope,
) = with(scope) { EntregaFiltroSection(logisticoHabilitado, cs, draft, onUpdateDraft) }

/**
 * Same scope-forwarding pattern, for the order and direction chips.
 */
@Composable
private fun ordenarContent(draft: VentaFiltroDraft, onUpdateDraft: (VentaFiltroDraft) -> Unit, scope: ColumnScope) =
    with(scope) { OrdenFiltroSection(draft, onUpdateDraft) }
