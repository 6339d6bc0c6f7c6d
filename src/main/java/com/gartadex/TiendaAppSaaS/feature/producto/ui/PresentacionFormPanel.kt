/*
 * Renders the add or edit form for a product presentation as a Compose panel. Every field edit
 * goes through edicion.onCambio with a copy block on PresentacionForm, so the caller owns the form
 * state. Locally the panel keeps only which unit dialog is open and, inside each price field, the
 * text being typed. While state.gestorAbierto is set, the price manager replaces the whole form.
 * Sale-only fields appear only when form.esVenta, and secondary barcodes appear only when editing
 * an existing presentation. While guardandoPresentacion is set, most inputs are disabled and the
 * save button reads "Guardando…".
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Formulario de una presentación en la tercera columna del detalle: nueva ([p] null) o edición de
 * [p]. Los cambios van a [edicion]; el costo de referencia solo llega con permiso de ver costos y
 * alimenta el gestor de precios.
 */
@Composable
fun PresentacionFormPanel(
    p: PresentacionProductoResponse?,
    form: PresentacionForm,
    state: ProductoUiState,
    permisos: PermisosDetalleProducto,
    costoReferencia: Decimal?,
    onVolver: () -> Unit,
    edicion: PresentacionEdicionCallbacks,
) {
    val cs = AppTheme.colorScheme
    val guardando = state.guardandoPresentacion
    // The form's esNueva flag, not whether p is null, decides the title.
    val titulo = if (form.esNueva) "Nueva presentación" else "Editar presentación"
    Column(Modifier.fillMaxSize()) {
        // For a new presentation p is null, so the subtitle shows the name being typed.
        EncabezadoPanel(titulo, p?.nombrePresentacion ?: form.nombre, onVolver)
        // In price manager mode the panel shows only the header and the manager. The form body and
        // the Cancel/Save row are not drawn.
        if (state.gestorAbierto) {
            // costoInicial is the reference cost times the conversion factor. For example, a cost
            // of 2.50 with factor "12" gives 30.0. A blank or non-numeric factor counts as 1.0,
            // and a null cost, meaning no cost permission, leaves costoInicial null.
            GestorPrecioPanel(
                costoInicial = costoReferencia?.toString()?.toDoubleOrNull()?.times(form.factorConversion.toDoubleOrNull() ?: 1.0),
                nombre = form.nombre,
                precioInicialCents = form.precioVentaCents,
                config = state.configGestor,
                onConfig = edicion.onConfigGestor,
                onUsar = edicion.onUsarPrecio,
                onVolver = edicion.onAbrirGestor,
            )
            return@Column
        }
        // weight(1f) gives the scrolling body all remaining height, so the action row below stays
        // fixed at the bottom.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // A non-null message in errores both marks its field as an error and appears as that
            // field's supporting text.
            val e = form.errores
            AppTextField(
                value = form.nombre, onValueChange = { v -> edicion.onCambio { copy(nombre = v) } },
                label = "Nombre", isError = e.nombre != null, supportingText = e.nombre,
                modifier = Modifier.fillMaxWidth(), enabled = !guardando,
            )
            // Only a new presentation lets the user choose its unit of measure. An existing one
            // keeps its unit.
            if (form.esNueva) {
                // This flag is remembered inside the esNueva branch, so it is dropped whenever the
                // branch leaves composition.
                var elegirUnidad by remember { mutableStateOf(false) }
                CampoUnidadMedida(
                    unidad = form.unidadMedida, label = "Unidad de medida", error = e.unidadMedida,
                    enabled = !guardando, onAbrir = { elegirUnidad = true }, onQuitar = null,
                )
                if (elegirUnidad) {
                    UnidadMedidaSelectorDialog(
                        state = state,
                        puedeCrear = permisos.crearUnidad,
                        seleccionadaId = form.unidadMedidaId.takeIf { it != 0L },
                        callbacks = edicion.unidades,
                        onElegir = { u: UnidadMedidaComboResponse ->
                            edicion.onCambio { copy(unidadMedidaId = u.id, unidadMedida = u.nombre ?: unidadMedida) }
                            elegirUnidad = false
                        },
                        onDismiss = { elegirUnidad = false },
                        editable = permisos.crearUnidad,
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppTextField(
                    value = form.factorConversion, onValueChange = { v -> edicion.onCambio { copy(factorConversion = v) } },
                    label = "Factor de conversión", isError = e.factorConversion != null, supportingText = e.factorConversion,
                    modifier = Modifier.weight(1f), enabled = !guardando,
                )
                AppTextField(
                    value = form.cantidadMinima, onValueChange = { v -> edicion.onCambio { copy(cantidadMinima = v) } },
                    label = "Cantidad mínima", isError = e.cantidadMinima != null, supportingText = e.cantidadMinima,
                    modifier = Modifier.weight(1f), enabled = !guardando,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppTextField(
                    value = form.codigoBarras, onValueChange = { v -> edicion.onCambio { copy(codigoBarras = v) } },
                    label = "Código de barras", isError = e.codigoBarras != null, supportingText = e.codigoBarras,
                    modifier = Modifier.weight(1f), enabled = !guardando && !state.codigoEnCurso,
                )
                // The field and the button share the codigoEnCurso flag, so neither can be used
                // while a code operation is running.
                AppTextButton(onClick = edicion.onGenerarCodigo, enabled = !guardando && !state.codigoEnCurso) { AppText("Generar") }
            }
            if (form.esVenta) {
                // An empty or unparsable price reaches this callback as null and is stored as 0
                // cents.
                CampoPrecio("Precio de venta", form.precioVentaCents, e.precioVenta, !guardando) { c -> edicion.onCambio { copy(precioVentaCents = c ?: 0L) } }
                // The warning receives the check of the price against the minimum quantity and the
                // configured escalones. Its callback writes the suggested cents straight into the
                // form, and CampoPrecio then picks the value up through its LaunchedEffect.
                AvisoFraccion(
                    VerificacionPrecioFraccion.verificarCents(form.precioVentaCents, form.cantidadMinima, state.configuracionVentas.escalones),
                    !guardando,
                ) { c -> edicion.onCambio { copy(precioVentaCents = c) } }
                AppTextButton(onClick = edicion.onAbrirGestor, enabled = !guardando) { AppText("Calcular precio desde el costo") }
                Opcion("Permitir descuento", form.permitirDescuento, !guardando) { v -> edicion.onCambio { copy(permitirDescuento = v) } }
                if (form.permitirDescuento) {
                    // A null discount price is displayed as 0, which shows an empty field. Unlike
                    // the sale price, null from the field is stored as null.
                    CampoPrecio("Precio con descuento", form.precioDescuentoCents ?: 0L, e.precioDescuento, !guardando) { c -> edicion.onCambio { copy(precioDescuentoCents = c) } }
                    Opcion("Descuento automático por cantidad", form.activarDescuentoAutomatico, !guardando) { v -> edicion.onCambio { copy(activarDescuentoAutomatico = v) } }
                    // The quantity field is nested under both checkboxes, so it appears only when
                    // a discount is allowed and automatic discount is on.
                    if (form.activarDescuentoAutomatico) {
                        AppTextField(
                            value = form.cantidadMinDescuentoAut, onValueChange = { v -> edicion.onCambio { copy(cantidadMinDescuentoAut = v) } },
                            label = "Cantidad para activar el descuento", isError = e.cantidadMinDescuentoAut != null,
                            supportingText = e.cantidadMinDescuentoAut, modifier = Modifier.fillMaxWidth(), enabled = !guardando,
                        )
                    }
                }
                Opcion("Precio favorito", form.precioFavorito, !guardando) { v -> edicion.onCambio { copy(precioFavorito = v) } }
                Opcion("Presentación principal", form.esPrincipal, !guardando) { v -> edicion.onCambio { copy(esPrincipal = v) } }
            }
            AppText("Visible en", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
            Opcion("Ventas", form.visibleEnVentas, !guardando) { v -> edicion.onCambio { copy(visibleEnVentas = v) } }
            Opcion("Compras", form.visibleEnCompras, !guardando) { v -> edicion.onCambio { copy(visibleEnCompras = v) } }
            Opcion("Inventarios", form.visibleEnInventarios, !guardando) { v -> edicion.onCambio { copy(visibleEnInventarios = v) } }
            // The level whose unit is being chosen; -1 adds a new level.
            var nivelUnidad by remember { mutableStateOf<Int?>(null) }
            SeccionSubdivisiones(
                unidadBase = form.unidadMedida.ifBlank { p?.unidadNombre.orEmpty() },
                subdivisiones = form.subdivisiones,
                enabled = !guardando,
                onCambio = { lista -> edicion.onCambio { copy(subdivisiones = lista) } },
                onElegirUnidad = { nivelUnidad = it },
            )
            // For a new level (-1), getOrNull returns null, so no unit is preselected.
            nivelUnidad?.let { nivel ->
                UnidadMedidaSelectorDialog(
                    state = state,
                    puedeCrear = permisos.crearUnidad,
                    seleccionadaId = form.subdivisiones.getOrNull(nivel)?.id,
                    callbacks = edicion.unidades,
                    onElegir = { u: UnidadMedidaComboResponse ->
                        val item = SubdivisionItem(id = u.id, nombre = u.etiqueta, cantidad = form.subdivisiones.getOrNull(nivel)?.cantidad ?: 0)
                        edicion.onCambio { copy(subdivisiones = if (nivel < 0) subdivisiones + item else subdivisiones.toMutableList().also { it[nivel] = item }) }
                        nivelUnidad = null
                    },
                    onDismiss = { nivelUnidad = null },
                    editable = permisos.crearUnidad,
                )
            }
            // Secondary codes are listed and added only for an existing presentation.
            if (!form.esNueva) CodigosSecundarios(p, form, state, permisos, edicion)
            // A form-level error, such as one from saving, appears at the end of the scrolling
            // body.
            state.presentacionFormError?.let { AppText(it, color = cs.error, style = AppTheme.typography.bodySmall) }
        }
        // The Cancel/Save row sits outside the scroll area, so it stays visible on long forms.
        Row(
            Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
        ) {
            AppTextButton(onClick = onVolver, enabled = !guardando) { AppText("Cancelar") }
            // Both buttons are disabled while saving, so a second save cannot start until the
            // first one ends.
            AppButton(onClick = edicion.onGuardar, enabled = !guardando) { AppText(if (guardando) "Guardando…" else "Guardar") }
        }
    }
}

/** Códigos de barras secundarios de la presentación: lista con quitar y alta de uno nuevo. */
@Composable
private fun CodigosSecundarios(
    p: PresentacionProductoResponse?,
    form: PresentacionForm,
    state: ProductoUiState,
    permisos: PermisosDetalleProducto,
    edicion: PresentacionEdicionCallbacks,
) {
    // Existing codes come from the loaded presentation p, not from the form, so a null p lists
    // none. The text for a new code lives in the form.
    val cs = AppTheme.colorScheme
    val codigos = p?.listCodigosBarrasecundarios.orEmpty()
    AppText("Códigos secundarios", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
    codigos.forEach { c ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(c.codigoBarras, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            c.descripcionVariante?.let { AppText(it, color = cs.onSurfaceVariant) }
            // Each row's Quitar button is shown only with the quitarCodigos permission, and it
            // passes that code's id to the callback.
            if (permisos.quitarCodigos) {
                AppTextButton(onClick = { edicion.onEliminarCodigo(c.id) }, enabled = !state.codigoEnCurso) { AppText("Quitar") }
            }
        }
    }
    if (codigos.size > 1 && permisos.quitarCodigos) {
        AppTextButton(onClick = edicion.onEliminarTodosCodigos, enabled = !state.codigoEnCurso) { AppText("Quitar todos") }
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Unlike the main form fields, these inputs are disabled only by codigoEnCurso, not by
        // guardando.
        AppTextField(
            value = form.nuevoCodigo, onValueChange = { v -> edicion.onCambio { copy(nuevoCodigo = v) } },
            label = "Nuevo código", modifier = Modifier.weight(1f), enabled = !state.codigoEnCurso,
        )
        AppTextField(
            value = form.nuevoCodigoDescripcion, onValueChange = { v -> edicion.onCambio { copy(nuevoCodigoDescripcion = v) } },
            label = "Descripción", modifier = Modifier.weight(1f), enabled = !state.codigoEnCurso,
        )
        // Agregar stays disabled until a non-blank code is typed. The description may be left
        // empty.
        AppTextButton(onClick = edicion.onAgregarCodigo, enabled = !state.codigoEnCurso && form.nuevoCodigo.isNotBlank()) { AppText("Agregar") }
    }
}

/** Campo de monto en quetzales; entrega centavos, o null si el texto queda vacío o no es número. */
@Composable
private fun CampoPrecio(label: String, cents: Long, error: String?, enabled: Boolean, onCents: (Long?) -> Unit) {
    // Zero or negative cents start as an empty field, not as a formatted amount.
    var texto by remember { mutableStateOf(if (cents > 0L) centavosADecimal(cents).toString() else "") }
    // Un cambio que llega de fuera (gestor de precios, sugerencia de fracción) reemplaza el texto.
    LaunchedEffect(cents) { if ((cantidadONull(texto)?.aCentavos() ?: 0L) != cents) texto = if (cents > 0L) centavosADecimal(cents).toString() else "" }
    AppTextField(
        value = texto,
        onValueChange = { v ->
            texto = v
            onCents(cantidadONull(v)?.aCentavos())
        },
        label = label, isError = error != null, supportingText = error,
        modifier = Modifier.fillMaxWidth(), enabled = enabled,
    )
}

/**
 * A checkbox followed by a label. Only the checkbox reacts to taps, and it is disabled when
 * enabled is false.
 */
@Composable
private fun Opcion(texto: String, marcado: Boolean, enabled: Boolean, onCambio: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppCheckbox(checked = marcado, onCheckedChange = onCambio, enabled = enabled)
        AppText(texto)
    }
}
