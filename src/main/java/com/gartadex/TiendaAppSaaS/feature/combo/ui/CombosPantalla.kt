/*
 * Draws the combo catalog screen in Compose and routes every user action to CombosViewModel.
 * CombosScreen collects uiState, starts the initial load, and hands the state plus a bundle of
 * permission flags to CombosContentBody. ComboFormPanel draws the editor: a header with Cancel and
 * Save, progress and error lines, general data on the left, and on the right either the levels of
 * a surtido or the fixed product list. Below the card it adds the selector dialogs and the
 * image-crop dialog. Data flows one way: the composables read the form from state and report
 * changes back to the view model, which owns the form.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

// Piezas de la pantalla de combos que ningún otro archivo tiene, escritas desde sus
// llamadas: la pantalla pública, el panel del formulario, los botones de la barra del detalle y el
// stepper de cantidad de los componentes.

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboTipo
import com.gartadex.TiendaAppSaaS.feature.combo.domain.EtiquetaCombo
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaDialog
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.imagen.AppEncuadreImagenDialog
import kotlinx.coroutines.launch
import java.math.RoundingMode
import kotlinx.datetime.LocalDate

/** Pantalla de combos (Catálogo › Combos): listado, detalle y editor de [CombosViewModel]. */
@Composable
fun CombosScreen(
    viewModel: CombosViewModel,
    unidadViewModel: UnidadMedidaViewModel,
) {
    // Every composable below reads from this snapshot and recomposes each time uiState emits.
    val state by viewModel.uiState.collectAsState()
    // Keyed on the view model, so the effect runs when the screen enters composition and again
    // only if a different instance is passed in. Whether anything is fetched is up to
    // cargarSiEsNecesario.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
    // The view model's capability flags are read on every recomposition and bundled into one value
    // for the body.
    val permisos = PermisosCombo(
        crear = viewModel.puedeCrear,
        editar = viewModel.puedeEditar,
        eliminar = viewModel.puedeEliminar,
        historial = viewModel.puedeVerHistorial,
        catalogo = viewModel.catalogoDisponible,
    )
    // The second argument is true only while panelMode is EDITOR. It is the body's signal that the
    // editor is open.
    CombosContentBody(state, state.panelMode == ComboPanelMode.EDITOR, viewModel, unidadViewModel, permisos)
}

/**
 * Draws a history icon button that forwards the tap to callbacks.onHistorial. cs supplies only the
 * onSurfaceVariant tint.
 */
@Composable
internal fun comboDetalleHistorialTooltip(callbacks: ComboDetalleCallbacks, cs: ColorScheme) {
    AppIconButton(onClick = callbacks.onHistorial) {
        AppIcon(AppIcons.history, "Historial de cambios", tint = cs.onSurfaceVariant)
    }
}

/**
 * Only raises the caller-owned flag to true and never lowers it, so the owner of abiertoState has
 * to reset it when whatever it opens is dismissed.
 */
@Composable
internal fun comboDetalleAccionesTooltip(abiertoState: MutableState<Boolean>, cs: ColorScheme) {
    AppIconButton(onClick = { abiertoState.value = true }) {
        AppIcon(AppIcons.moreVert, "Acciones", tint = cs.onSurfaceVariant)
    }
}

/**
 * Close icon button that forwards the tap to callbacks.onCerrar.
 */
@Composable
internal fun comboDetalleCerrarTooltip(callbacks: ComboDetalleCallbacks, cs: ColorScheme) {
    AppIconButton(onClick = callbacks.onCerrar) {
        AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
    }
}

/** Importe con símbolo de moneda. */
internal fun moneda(v: Double): String =
    Decimal(java.math.BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString()).formatCurrencyWithSymbol()

/** Menos, cantidad y más. */
@Composable
internal fun Stepper(cantidad: String, enabled: Boolean, onMenos: () -> Unit, onMas: () -> Unit) {
    // The stepper keeps no state. It shows the text it receives and reports taps, so the number
    // changes only when the caller's state changes.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Both buttons share the single enabled flag, so minus and plus are always enabled or
        // disabled together.
        AppIconButton(onClick = onMenos, enabled = enabled) {
            AppIcon(AppIcons.Remove, "Menos", modifier = Modifier.size(16.dp))
        }
        // cantidad arrives already formatted by the caller. The stepper does not parse it.
        AppText(cantidad, fontWeight = FontWeight.Bold)
        AppIconButton(onClick = onMas, enabled = enabled) {
            AppIcon(AppIcons.Add, "Más", modifier = Modifier.size(16.dp))
        }
    }
}

/** Editor de un combo (nuevo o existente): datos, precio, vigencia, imagen y productos o niveles. */
@Composable
fun ComboFormPanel(
    state: CombosUiState,
    viewModel: CombosViewModel,
    unidadViewModel: UnidadMedidaViewModel,
    modifier: Modifier = Modifier,
) {
    // Every value and flag drawn in the editor comes from this form substate of CombosUiState.
    val form = state.form
    val cs = AppTheme.colorScheme
    // Tied to this composition, so a picker launched from the crop dialog is cancelled if the
    // panel leaves the screen.
    val scope = rememberCoroutineScope()
    // Saving turns editable off, which disables every input and the Cancel button until
    // isSubmitting clears.
    val editable = !form.isSubmitting
    AppElevatedCard(modifier = modifier.padding(Dimens.spaceExtraLarge)) {
        Column(Modifier.fillMaxSize().padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    if (form.isEditing) "Editar combo" else "Nuevo combo",
                    style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f),
                )
                AppTextButton(onClick = viewModel::cerrarEditor, enabled = editable) { AppText("Cancelar") }
                // Save is also blocked while an existing combo is still loading
                // (isLoadingEdicion). This keeps a half-filled form from being submitted.
                AppButton(onClick = viewModel::guardar, enabled = editable && !form.isLoadingEdicion) {
                    AppText(if (form.isSubmitting) "Guardando…" else "Guardar")
                }
            }
            // A single progress bar covers both loading the combo and saving it.
            if (form.isLoadingEdicion || form.isSubmitting) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            // A load error shows with a retry that calls reintentarEdicion, and the form keeps
            // rendering beneath it.
            form.edicionError?.let { ErrorSeccionView(mensaje = it, onReintentar = viewModel::reintentarEdicion) }
            form.formError?.let { AppText(it, color = cs.error) }
            // weight(1f) gives this row all the height left under the header, split into two
            // equal-width columns.
            Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                // Only the left column scrolls. The right column hosts LazyColumns with their own
                // weight, and those need a bounded height that a vertically scrolling parent would
                // not give.
                Column(
                    Modifier.weight(1f).fillMaxSize().verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    ComboFormDatos(form, viewModel, editable)
                }
                Column(Modifier.weight(1f).fillMaxSize(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    // esSurtido picks the level editor; otherwise the fixed list of products is
                    // shown.
                    if (form.esSurtido) ComboFormNiveles(form, viewModel, editable)
                    else ComboFormComponentes(form, viewModel, cs, editable)
                }
            }
        }
    }
    // The dialogs sit outside the card and appear purely from form and state flags, whatever the
    // layout above is doing.
    ComboFormDialogos(state, viewModel, unidadViewModel)
    // The crop dialog shows while imagenPorEncuadrar holds bytes. subiendo and error are fixed, so
    // it never shows upload progress or errors here. "Choose another" relaunches the device picker
    // in this panel's scope.
    form.imagenPorEncuadrar?.let { bytes ->
        AppEncuadreImagenDialog(
            bytes = bytes,
            titulo = "Imagen del combo",
            detalle = form.nombre,
            subiendo = false,
            error = null,
            textoAceptar = "Usar imagen",
            textoAceptando = "Usando…",
            onAceptar = viewModel::aceptarEncuadre,
            onCancelar = viewModel::cancelarEncuadre,
            onElegirOtra = { scope.launch { proponerImagenEquipo(viewModel) } },
        )
    }
}

@Composable
private fun ComboFormDatos(form: ComboFormState, viewModel: CombosViewModel, editable: Boolean) {
    // This scope runs the suspending pick and paste helpers for the image row.
    val scope = rememberCoroutineScope()
    // One tab per ComboTipo entry. ABIERTO is labelled "Surtido" and every other entry "Combo
    // fijo".
    AppTabRow(
        opciones = ComboTipo.entries,
        seleccionada = form.tipo,
        label = { if (it == ComboTipo.ABIERTO) "Surtido" else "Combo fijo" },
        onSelect = viewModel::setTipo,
    )
    // A non-null nombreError both marks the field as an error and supplies the text shown under
    // it.
    AppTextField(form.nombre, viewModel::updateNombre, label = "Nombre", enabled = editable,
        isError = form.nombreError != null, supportingText = form.nombreError, modifier = Modifier.fillMaxWidth())
    AppTextField(form.nombreFacturacion, viewModel::updateNombreFacturacion, label = "Nombre para facturación",
        enabled = editable, modifier = Modifier.fillMaxWidth())
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The code field locks while codigoAuto is checked, but the propose button stays active
        // whenever the form is editable.
        AppTextField(
            form.codigoInterno, viewModel::updateCodigoInterno, label = "Código interno",
            enabled = editable && !form.codigoAuto, modifier = Modifier.weight(1f),
            trailingIcon = {
                AppIconButton(onClick = viewModel::proponerCodigoInterno, enabled = editable) {
                    AppIcon(AppIcons.AutoAwesome, "Proponer código", tint = AppTheme.colorScheme.primary)
                }
            },
        )
        // toggleCodigoAuto receives the new checked value. togglePermitirDescuento, by contrast,
        // gets no argument.
        AppCheckbox(form.codigoAuto, { viewModel.toggleCodigoAuto(it) }, enabled = editable)
        AppText("Automático")
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppTextField(form.codigoBarras, viewModel::updateCodigoBarras, label = "Código de barras",
            enabled = editable, modifier = Modifier.weight(1f))
        AppTextButton(onClick = viewModel::generarBarras, enabled = editable) { AppText("Generar") }
    }
    // Sale price, discount and unit of measure apply only to a fixed combo. Each surtido level
    // carries its own price in the level editor.
    if (!form.esSurtido) {
        // Amounts travel as integer cents between the field and the view model.
        AppMoneyField(cents = form.precioVentaCents, onCentsChange = viewModel::updatePrecioVentaCents,
            label = "Precio de venta", enabled = editable, isError = form.precioError != null,
            supportingText = form.precioError, modifier = Modifier.fillMaxWidth())
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppCheckbox(form.permitirDescuento, { viewModel.togglePermitirDescuento() }, enabled = editable)
            AppText("Permitir descuento")
        }
        // The minimum discounted price field is shown only while discounts are allowed.
        if (form.permitirDescuento) {
            AppMoneyField(cents = form.precioDescuentoCents, onCentsChange = viewModel::updatePrecioDescuentoCents,
                label = "Precio mínimo con descuento", enabled = editable, modifier = Modifier.fillMaxWidth())
        }
        // The field is read-only with a no-op onValueChange. The unit changes only through the
        // dialog opened by abrirSelectorUnidad, which ComboFormDialogos shows while
        // mostrarSelectorUnidad is set.
        AppTextField(
            form.unidadMedidaLabel, {}, label = "Unidad de medida", readOnly = true,
            isError = form.unidadError != null, supportingText = form.unidadError,
            modifier = Modifier.fillMaxWidth(),
            trailingIcon = {
                AppIconButton(onClick = viewModel::abrirSelectorUnidad, enabled = editable) {
                    AppIcon(AppIcons.arrowDropDown, "Elegir unidad")
                }
            },
        )
    }
    // Kept as raw text here; this composable does no parsing.
    AppTextField(form.cantidadMinimaVentaTexto, viewModel::updateCantidadMinimaVenta, label = "Cantidad mínima de venta",
        enabled = editable, modifier = Modifier.fillMaxWidth())
    // The menu's open flag is the only state this composable remembers itself. It lives only as
    // long as this composition.
    var etiquetas by remember { mutableStateOf(false) }
    Box {
        AppTextButton(onClick = { etiquetas = true }, enabled = editable) {
            // The stored value is mapped to its enum label through fromValor. A value with no
            // matching entry is shown raw, and null shows "Sin etiqueta".
            AppText("Etiqueta: " + (form.etiqueta?.let { EtiquetaCombo.fromValor(it)?.label ?: it } ?: "Sin etiqueta"))
        }
        // "Sin etiqueta" sends null, then one option per EtiquetaCombo entry sends its valor. The
        // option whose valor equals form.etiqueta is marked selected.
        AppDropdownMenu(
            expanded = etiquetas,
            onDismiss = { etiquetas = false },
            options = listOf(AppMenuOption(label = "Sin etiqueta", onClick = { viewModel.seleccionarEtiqueta(null) })) +
                EtiquetaCombo.entries.map { e ->
                    AppMenuOption(label = e.label, onClick = { viewModel.seleccionarEtiqueta(e.valor) }, selected = e.valor == form.etiqueta)
                },
        )
    }
    // The field keys "inicio" and "fin" end up in calendarioAbierto. ComboFormDialogos compares
    // them as plain strings, so the spellings must match.
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppTextButton(onClick = { viewModel.abrirCalendario("inicio") }, enabled = editable) {
            // Dates are shown exactly as stored, or "—" when null.
            AppText("Desde: " + (form.fechaInicio ?: "—"))
        }
        AppTextButton(onClick = { viewModel.abrirCalendario("fin") }, enabled = editable) {
            AppText("Hasta: " + (form.fechaFin ?: "—"))
        }
        // "Sin fin" appears only while an end date exists and sets it to null. It has no enabled
        // flag.
        if (form.fechaFin != null) AppTextButton(onClick = { viewModel.updateFechaFin(null) }) { AppText("Sin fin") }
    }
    AppTextField(form.descripcion, viewModel::updateDescripcion, label = "Descripción", singleLine = false,
        enabled = editable, modifier = Modifier.fillMaxWidth())
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The remote image is shown only when no new image is pending. With one pending, the URL
        // passed is null and the text says the new image is ready.
        ComboMiniatura(if (form.imagenPendiente == null) form.urlImagenFull else null, form.nombre, 64.dp)
        AppText(if (form.imagenPendiente != null) "Imagen nueva lista" else "Imagen", modifier = Modifier.weight(1f))
        // Elegir and Pegar run suspending helpers in scope; they report back to the view model
        // rather than to this composable.
        AppTextButton(onClick = { scope.launch { proponerImagenEquipo(viewModel) } }, enabled = editable) { AppText("Elegir") }
        AppTextButton(onClick = { scope.launch { pegarImagenPortapapeles(viewModel) } }, enabled = editable) { AppText("Pegar") }
        // Quitar is offered only while a pending image exists.
        if (form.imagenPendiente != null) {
            AppTextButton(onClick = viewModel::quitarImagenSeleccionada, enabled = editable) { AppText("Quitar") }
        }
    }
}

@Composable
private fun ColumnScope.ComboFormComponentes(form: ComboFormState, viewModel: CombosViewModel, cs: ColorScheme, editable: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The header shows the live count of components.
        AppText("Productos (${form.componentes.size})", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        AppTextButton(onClick = viewModel::abrirSelectorProducto, enabled = editable) { AppText("+ Producto") }
    }
    form.componentesError?.let { AppText(it, color = cs.error) }
    // Builds the row renderer once for this composition. Each lazy item then calls it with its
    // index.
    val fila = ComboFormPanelItemContent(form.componentes, form, viewModel, cs)
    LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
        // The key joins productoId and presentacionId, so product 12 in presentations 3 and 5 gets
        // two rows, "12-3" and "12-5". LazyColumn rejects duplicate keys, so the same pair must
        // never appear twice.
        items(form.componentes.size, key = { "${form.componentes[it].productoId}-${form.componentes[it].presentacionId}" }) { i ->
            fila(i)
        }
    }
    AppDivider()
    // moneda rounds HALF_UP to two decimals before adding the currency symbol: 12.345 becomes
    // "12.35" and then the formatted amount.
    AppText("Precio suelto ${moneda(form.precioSueltoTotal)} · Ahorro ${moneda(form.ahorroCliente)} (${unDecimal(form.ahorroPct)}%)")
    AppText("Costo ${moneda(form.costoCombo)} · Utilidad ${moneda(form.utilidad)} · Margen ${unDecimal(form.margen)}%")
    // The stock line is hidden whenever combosDisponibles is null.
    form.combosDisponibles?.let { AppText("Puedes armar $it combos con el stock actual", color = cs.onSurfaceVariant) }
}

@Composable
private fun ColumnScope.ComboFormNiveles(form: ComboFormState, viewModel: CombosViewModel, editable: Boolean) {
    val cs = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText("Niveles (${form.niveles.size})", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        AppTextButton(onClick = viewModel::agregarNivel, enabled = editable) { AppText("+ Nivel") }
    }
    form.nivelesError?.let { AppText(it, color = cs.error) }
    // Levels are keyed by localKey, not a server id, so unsaved levels still get stable rows.
    // Every view-model call below addresses a level by this key.
    LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        items(form.niveles, key = { it.localKey }) { nivel ->
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppTextButton(onClick = { viewModel.abrirSelectorNombreNivel(nivel.localKey) }, enabled = editable) {
                        // The name is chosen from a dialog, not typed. A blank name shows a
                        // placeholder instead.
                        AppText(nivel.nombre.ifBlank { "Nombre del nivel" })
                    }
                    AppTextButton(onClick = { viewModel.abrirSelectorUnidadNivel(nivel.localKey) }, enabled = editable) {
                        AppText("Reparto: " + nivel.unidadRepartoLabel.ifBlank { "—" })
                    }
                    // An empty weighted box pushes Quitar to the end of the row.
                    Box(Modifier.weight(1f))
                    AppTextButton(onClick = { viewModel.quitarNivel(nivel.localKey) }, enabled = editable) { AppText("Quitar") }
                }
                // Only the errors that exist are shown, name first, then unit.
                listOfNotNull(nivel.nombreError, nivel.unidadError).forEach { AppText(it, color = cs.error) }
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    // The quantity cap and the minimum sale are edited as text. The price is
                    // edited in cents, like the fixed combo's price.
                    AppTextField(nivel.topeTexto, { viewModel.updateNivelTope(nivel.localKey, it) }, label = "Cantidad",
                        isError = nivel.topeError != null, supportingText = nivel.topeError, enabled = editable, modifier = Modifier.weight(1f))
                    AppTextField(nivel.minimaTexto, { viewModel.updateNivelMinima(nivel.localKey, it) }, label = "Venta mínima",
                        enabled = editable, modifier = Modifier.weight(1f))
                    AppMoneyField(cents = nivel.precioVentaCents, onCentsChange = { viewModel.updateNivelPrecioCents(nivel.localKey, it) },
                        label = "Precio", isError = nivel.precioError != null, supportingText = nivel.precioError,
                        enabled = editable, modifier = Modifier.weight(1f))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppCheckbox(nivel.pesoPlano, { viewModel.toggleNivelPesoPlano(nivel.localKey) }, enabled = editable)
                    AppText("Precio plano", modifier = Modifier.weight(1f))
                    // Copying needs a source other than the target, so the button is enabled only
                    // when there are at least two levels. With a single level the copy dialog
                    // would list nothing.
                    AppTextButton(onClick = { viewModel.abrirCopiarFiguras(nivel.localKey) }, enabled = editable && form.niveles.size > 1) {
                        AppText("Copiar de…")
                    }
                    AppTextButton(onClick = { viewModel.pedirFiguraParaNivel(nivel.localKey) }, enabled = editable) { AppText("+ Agregar") }
                }
                nivel.figurasError?.let { AppText(it, color = cs.error) }
                // Figures render with forEach inside the level item, not lazily. Their callbacks
                // identify a figure by productoId alone.
                nivel.figuras.forEach { f ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        ComboMiniatura(f.urlThumbnail, f.nombreProducto, 32.dp)
                        AppText(f.nombreProducto + (f.nombrePresentacion?.let { " · $it" } ?: ""), modifier = Modifier.weight(1f))
                        // The stepper shows formatoCantidad of cantidadDefault. The size of each
                        // step is decided by the view model.
                        Stepper(formatoCantidad(f.cantidadDefault), editable,
                            { viewModel.decrementarFigura(nivel.localKey, f.productoId) },
                            { viewModel.incrementarFigura(nivel.localKey, f.productoId) })
                        AppIconButton(onClick = { viewModel.quitarFigura(nivel.localKey, f.productoId) }, enabled = editable) {
                            AppIcon(AppIcons.deleteOutline, "Quitar", tint = cs.error)
                        }
                    }
                }
                AppDivider()
            }
        }
    }
}

/** Selectores que el formulario abre: producto, presentación, unidades de nivel, copia de figuras, fechas. */
@Composable
private fun ComboFormDialogos(state: CombosUiState, viewModel: CombosViewModel, unidadViewModel: UnidadMedidaViewModel) {
    // Every dialog below is driven by a flag or key in form or state, and closing it is always
    // reported back to the view model.
    val form = state.form
    // La unidad del combo, el nombre del nivel y su unidad de reparto se eligen en el diálogo de unidades.
    if (form.mostrarSelectorUnidad) {
        // No confirm buttons, so a single tap calls seleccionarUnidad. seleccionadaId highlights
        // the current unit.
        UnidadMedidaDialog(
            viewModel = unidadViewModel,
            seleccionadaId = form.unidadMedidaId,
            showConfirmButtons = false,
            onSelect = viewModel::seleccionarUnidad,
            onDismissRequest = viewModel::cerrarSelectorUnidad,
            editable = true,
        )
    }
    // The product picker's query, results and loading flag live on CombosUiState, not on the form.
    if (form.selectorAbierto) {
        AppDialog(onDismissRequest = viewModel::cerrarSelectorProducto) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText("Agregar producto", style = AppTheme.typography.titleLarge)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each keystroke calls buscarProductosSelector with the new query.
                    AppTextField(state.selectorQuery, viewModel::buscarProductosSelector, placeholder = "Buscar producto",
                        modifier = Modifier.weight(1f))
                    // Refresh is disabled while a load is running, so reloads do not overlap.
                    AppIconButton(onClick = viewModel::refrescarProductosSelector, enabled = !state.selectorLoading) {
                        AppIcon(AppIcons.refresh, "Actualizar catálogo")
                    }
                }
                if (state.selectorLoading) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                // The list height is capped at 420dp. A LazyColumn inside the dialog's column
                // needs a bounded height, and the cap keeps the dialog from growing past it.
                LazyColumn(Modifier.heightIn(max = 420.dp).fillMaxWidth()) {
                    // Rows are keyed by product id. Tapping a row hands the product to
                    // seleccionarProducto, and whether the picker then closes is up to the view
                    // model.
                    items(state.productosSelector, key = { it.producto.id }) { p ->
                        AppText(
                            p.producto.nombre,
                            modifier = Modifier.fillMaxWidth().clickable { viewModel.seleccionarProducto(p) }.padding(Dimens.spaceSmall),
                        )
                        AppDivider()
                    }
                }
                AppTextButton(onClick = viewModel::cerrarSelectorProducto) { AppText("Cerrar") }
            }
        }
    }
    // While a product waits for its presentation, this dialog offers one button per eligible
    // presentation.
    state.productoPendientePresentacion?.let { p ->
        AppDialog(onDismissRequest = viewModel::cancelarSeleccionPresentacion) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText("Presentación de ${p.producto.nombre}", style = AppTheme.typography.titleMedium)
                // Only presentations that are active, of type "VENTA" and visible in sales are
                // offered. If none pass, only Cancel remains.
                p.presentaciones.filter { it.activo && it.tipoPresentacion == "VENTA" && it.visibleEnVenta }.forEach { pres ->
                    AppTextButton(onClick = { viewModel.confirmarPresentacion(pres) }) {
                        AppText("${pres.nombrePresentacion} · ${moneda(pres.precioVenta)}")
                    }
                }
                AppTextButton(onClick = viewModel::cancelarSeleccionPresentacion) { AppText("Cancelar") }
            }
        }
    }
    // One unit dialog serves both level selectors. When both keys are set, the name selector wins.
    if (form.selectorNombreNivelKey != null || form.selectorUnidadNivelKey != null) {
        val nombre = form.selectorNombreNivelKey != null
        // Nothing is pre-selected. The title and the callbacks follow the same nombre choice.
        UnidadMedidaDialog(
            viewModel = unidadViewModel,
            seleccionadaId = null,
            showConfirmButtons = false,
            onSelect = { u -> if (nombre) viewModel.seleccionarNombreNivel(u) else viewModel.seleccionarUnidadNivel(u) },
            onDismissRequest = if (nombre) viewModel::cerrarSelectorNombreNivel else viewModel::cerrarSelectorUnidadNivel,
            title = if (nombre) "Nombre del nivel" else "Unidad de reparto",
            editable = true,
        )
    }
    // destino is the level receiving figures. Every other level is listed with its figure count,
    // for example "Base (3)", and a blank name shows "Nivel".
    form.copiarFigurasHaciaKey?.let { destino ->
        AppDialog(onDismissRequest = viewModel::cerrarCopiarFiguras) {
            Column(Modifier.padding(Dimens.spaceLarge)) {
                AppText("Copiar productos de otro nivel", style = AppTheme.typography.titleMedium)
                // Filtering out the target level prevents copying a level onto itself.
                form.niveles.filter { it.localKey != destino }.forEach { n ->
                    AppTextButton(onClick = { viewModel.copiarFigurasDesde(n.localKey) }) {
                        AppText(n.nombre.ifBlank { "Nivel" } + " (${n.figuras.size})")
                    }
                }
                AppTextButton(onClick = viewModel::cerrarCopiarFiguras) { AppText("Cancelar") }
            }
        }
    }
    // The stored date is cut to its first 10 characters and parsed as an ISO date, so a value with
    // a time part keeps only its date. If parsing fails, the picker opens with no initial date.
    form.calendarioAbierto?.let { campo ->
        val actual = (if (campo == "inicio") form.fechaInicio else form.fechaFin)?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }
        // Selecting writes the date's ISO text into the matching field and then closes with
        // abrirCalendario(null). Dismissing only closes the picker.
        AppDatePickerDialog(
            initial = actual,
            onDismiss = { viewModel.abrirCalendario(null) },
            onSelect = { d ->
                if (campo == "inicio") viewModel.updateFechaInicio(d.toString()) else viewModel.updateFechaFin(d.toString())
                viewModel.abrirCalendario(null)
            },
        )
    }
}
