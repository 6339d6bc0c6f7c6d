/*
 * Builds the create/edit product form from an EdicionProducto snapshot and sends user edits back
 * through ProductoEditorCallbacks, mostly as onCambio with a copy transform of
 * ProductoEdicionForm. ProductoEditorScreen itself only tracks which overlay is open: the unit
 * selector, one catalog selector at a time, or the discard confirmation. CamposProducto lays out
 * the fields, switching them by creando and esServicio, and Atributos adds the category's
 * attributes once a category is set. Department, category and brand are picked in dialogs that
 * take their own ViewModels, while provider and list attributes use the local
 * SelectorOpcionesDialog.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.CategoriaDialog
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.CategoriaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui.DepartamentoDialog
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui.DepartamentoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.MarcaDialog
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.MarcaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Formulario de crear/editar producto. Muestra la carga, el error con reintento, los campos del
 * [ProductoEdicionForm] con sus errores, los selectores de catálogo y los atributos de la
 * categoría. Cancelar con cambios pide confirmación antes de descartar.
 */
@Composable
fun ProductoEditorScreen(
    edicion: EdicionProducto,
    callbacks: ProductoEditorCallbacks,
    state: ProductoUiState,
    puedeCrearUnidad: Boolean = false,
    departamentoViewModel: DepartamentoViewModel,
    categoriaViewModel: CategoriaViewModel,
    marcaViewModel: MarcaViewModel,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // Set only by cerrar when there are unsaved changes; while true, the discard confirmation
    // dialog at the end of this function is drawn.
    var confirmarDescartar by remember { mutableStateOf(false) }
    // Which catalog selector is open. Because it is one nullable value, opening a catalog replaces
    // any other, and null means none is shown.
    var selector by remember { mutableStateOf<CatalogoEdicion?>(null) }
    // The unit selector is tracked apart from the catalog selector because it uses
    // UnidadMedidaSelectorDialog and the callbacks.unidades set rather than a CatalogoEdicion
    // branch.
    var selectorUnidad by remember { mutableStateOf(false) }
    // Shared close action. With hayCambios true it only raises the confirmation, so a single click
    // never drops edits; with no changes it calls onCerrar directly.
    val cerrar: () -> Unit = { if (edicion.hayCambios) { confirmarDescartar = true } else { callbacks.onCerrar() } }

    Column(modifier.fillMaxSize().padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
            AppText(
                if (edicion.creando) "Nuevo producto" else "Editar producto",
                style = AppTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = cs.onSurface,
                modifier = Modifier.weight(1f),
            )
            // Cancel is disabled while guardando, so the editor cannot be closed or discarded in
            // the middle of a save.
            AppTextButton(onClick = cerrar, enabled = !edicion.guardando) { AppText("Cancelar") }
            // Save needs a loaded form and no save in progress. During loading or after a load
            // error the form is null, so the button stays disabled.
            AppButton(onClick = callbacks.onGuardar, enabled = !edicion.guardando && edicion.form != null) {
                AppText(if (edicion.guardando) "Guardando…" else "Guardar")
            }
        }
        // The save error sits above the body and is shown in every branch, including while the
        // form stays visible for correction.
        edicion.errorGuardar?.let { AppText(it, color = cs.error, fontWeight = FontWeight.SemiBold) }
        val form = edicion.form
        // Branch order matters. cargando is checked first, so a load in progress hides any earlier
        // errorCarga. An error or a missing form then shows the retry view, with a fixed message
        // when errorCarga is null. Only a loaded form reaches the scrollable fields.
        when {
            edicion.cargando -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) { AppCircularProgressIndicator() }
            edicion.errorCarga != null || form == null -> ErrorSeccionView(
                message = edicion.errorCarga ?: "No se pudo cargar el producto.",
                onRetry = callbacks.onReintentar,
            )
            else -> Column(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // Opening the unit selector first asks callbacks.unidades to load the units, then
                // shows the dialog. For catalogs, only PROVEEDORES triggers onCargarCatalogo here,
                // with false as its second argument. Departments, categories and brands open
                // dialogs that receive their own ViewModels.
                CamposProducto(
                    edicion = edicion,
                    form = form,
                    callbacks = callbacks,
                    onAbrirUnidad = { callbacks.unidades.onCargar(); selectorUnidad = true },
                    onAbrirCatalogo = { catalogo ->
                        if (catalogo == CatalogoEdicion.PROVEEDORES) callbacks.onCargarCatalogo(catalogo, false)
                        selector = catalogo
                    },
                )
            }
        }
    }

    // The form is read again outside the Column so the dialogs below are drawn over the editor;
    // each dialog is only composed while a form exists.
    val form = edicion.form
    // A unidadId of 0 is passed as no selection. Choosing a unit copies its id, label and
    // abbreviation into the form (a null abbreviation becomes empty) and closes the dialog.
    if (selectorUnidad && form != null) {
        UnidadMedidaSelectorDialog(
            state = state,
            puedeCrear = puedeCrearUnidad,
            seleccionadaId = form.unidadId.takeIf { it != 0L },
            callbacks = callbacks.unidades,
            onElegir = { u: UnidadMedidaComboResponse ->
                callbacks.onCambio { f ->
                    f.copy(unidadId = u.id, unidadNombre = u.etiqueta, unidadAbreviatura = u.abreviatura.orEmpty())
                }
                selectorUnidad = false
            },
            onDismiss = { selectorUnidad = false },
            editable = true,
        )
    }
    // At most one branch is composed for the current selector. For departments, the choice goes
    // through onDepartamento, wrapped as a DepartamentoFiltroResponse, and its name is then copied
    // into the form by a separate onCambio. The current department, if any, is passed as the
    // initial selection.
    when (selector) {
        null -> Unit
        // Departamento, categoría y marca se eligen (y se crean o editan) en sus propios diálogos.
        CatalogoEdicion.DEPARTAMENTOS -> if (form != null) DepartamentoDialog(
            viewModel = departamentoViewModel,
            selectedInicial = form.departamentoId?.let { DepartamentoSimpleResponse(it, form.departamentoNombre) },
            showConfirmButtons = false,
            onSelect = { d ->
                callbacks.onDepartamento(DepartamentoFiltroResponse(d.id, d.nombre))
                callbacks.onCambio { it.copy(departamentoNombre = d.nombre) }
                selector = null
            },
            onDismissRequest = { selector = null },
            editable = true,
        )
        // Categories depend on a department: this branch only draws when form.departamentoId is
        // set, which also smart-casts it to non-null for the dialog. A null result from onSelect
        // leaves the form unchanged and just closes the selector.
        CatalogoEdicion.CATEGORIAS -> if (form?.departamentoId != null) CategoriaDialog(
            viewModel = categoriaViewModel,
            departamentoId = form.departamentoId,
            nombreDepartamento = form.departamentoNombre,
            selectedInicial = form.categoriaId?.let { CategoriaProductoResponse(it, form.departamentoId, form.categoriaNombre) },
            showConfirmButtons = false,
            onSelect = { c ->
                if (c != null) callbacks.onCambio { it.copy(categoriaId = c.id, categoriaNombre = c.nombre) }
                selector = null
            },
            onDismissRequest = { selector = null },
            editable = true,
        )
        // A brand without a name is passed to the dialog as empty text; choosing one copies both
        // its id and name into the form.
        CatalogoEdicion.MARCAS -> if (form != null) MarcaDialog(
            viewModel = marcaViewModel,
            selectedInicial = form.marcaId?.let { MarcaComboResponse(it, form.marcaNombre.orEmpty()) },
            showConfirmButtons = false,
            onSelect = { m ->
                callbacks.onCambio { it.copy(marcaId = m.id, marcaNombre = m.nombre) }
                selector = null
            },
            onDismissRequest = { selector = null },
            editable = true,
        )
        // Each provider is listed under its nombreComercial when that is not blank, otherwise
        // under nombre, with nit as secondary text; for example, a blank nombreComercial with
        // nombre "Distribuidora" shows "Distribuidora". Loading and error come from per-catalog
        // state, and retry reloads with true. On choice, the name is looked up with the same rule;
        // a null id (Quitar) or an id not in the list leaves proveedorNombre null.
        CatalogoEdicion.PROVEEDORES -> if (form != null) SelectorOpcionesDialog(
            titulo = "Proveedor",
            opciones = edicion.proveedores.map { OpcionSelector(it.id, it.nombreComercial?.takeIf { n -> n.isNotBlank() } ?: it.nombre, it.nit) },
            seleccionadaId = form.proveedorId,
            cargando = CatalogoEdicion.PROVEEDORES in edicion.catalogosCargando,
            error = edicion.catalogosError[CatalogoEdicion.PROVEEDORES],
            permiteNinguna = true,
            onReintentar = { callbacks.onCargarCatalogo(CatalogoEdicion.PROVEEDORES, true) },
            onElegir = { id ->
                callbacks.onCambio { f ->
                    f.copy(proveedorId = id, proveedorNombre = edicion.proveedores.firstOrNull { p -> p.id == id }
                        ?.let { p -> p.nombreComercial?.takeIf { n -> n.isNotBlank() } ?: p.nombre })
                }
                selector = null
            },
            onDismiss = { selector = null },
        )
    }
    // Dismissing or choosing to keep editing only hides the dialog. Descartar hides it and then
    // calls onCerrar.
    if (confirmarDescartar) {
        AppDialog(onDismissRequest = { confirmarDescartar = false }) {
            Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                AppText("¿Descartar los cambios?", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                AppText("Los cambios sin guardar se perderán.", color = cs.onSurfaceVariant)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)) {
                    AppTextButton(onClick = { confirmarDescartar = false }) { AppText("Seguir editando") }
                    AppButton(onClick = { confirmarDescartar = false; callbacks.onCerrar() }, destructive = true) { AppText("Descartar") }
                }
            }
        }
    }
}

/**
 * Lays out the fields for one ProductoEdicionForm. Every edit is sent as a copy transform through
 * callbacks.onCambio, and field errors and warnings come from form.errores. Which fields appear
 * depends on creando (new versus existing product) and on esServicio.
 */
@Composable
private fun CamposProducto(
    edicion: EdicionProducto,
    form: ProductoEdicionForm,
    callbacks: ProductoEditorCallbacks,
    onAbrirUnidad: () -> Unit,
    onAbrirCatalogo: (CatalogoEdicion) -> Unit,
) {
    val e = form.errores
    val cambio = callbacks.onCambio
    // One width rule for the single fields: fill the available width, but never more than 640 dp.
    val ancho = Modifier.widthIn(max = 640.dp).fillMaxWidth()
    // The assigned internal code is shown as read-only text only when editing an existing product
    // that has one.
    if (!form.creando) form.codigoInterno?.let { AppText("Código interno: $it", color = AppTheme.colorScheme.onSurfaceVariant) }
    AppTextField(
        value = form.nombre, onValueChange = { v -> cambio { it.copy(nombre = v) } }, modifier = ancho,
        label = "Nombre", isError = e.nombre != null, supportingText = e.nombre,
    )
    // How the internal code is set can only be chosen on creation. The manual code field appears
    // only while automatic generation is off, and its error comes from errores.codigoInterno.
    if (form.creando) {
        FilaInterruptor("Generar el código interno automáticamente", form.codigoAuto) { v -> cambio { it.copy(codigoAuto = v) } }
        if (!form.codigoAuto) {
            AppTextField(
                value = form.codigoManual, onValueChange = { v -> cambio { it.copy(codigoManual = v) } }, modifier = ancho,
                label = "Código interno", isError = e.codigoInterno != null, supportingText = e.codigoInterno,
            )
        }
    }
    AppTextField(
        value = form.nombreFacturacion, onValueChange = { v -> cambio { it.copy(nombreFacturacion = v) } }, modifier = ancho,
        label = "Nombre de facturación", placeholder = "Igual al nombre si se deja vacío",
        isError = e.nombreFacturacion != null, supportingText = e.nombreFacturacion,
    )
    // Description, location and tags report through advertencia instead of isError, so their
    // messages appear as warnings without marking the field invalid.
    AppTextField(
        value = form.descripcion, onValueChange = { v -> cambio { it.copy(descripcion = v) } }, modifier = ancho,
        label = "Descripción", singleLine = false, minLines = 2, supportingText = e.avisoDescripcion, advertencia = e.avisoDescripcion != null,
    )
    AppTextField(
        value = form.ubicacion, onValueChange = { v -> cambio { it.copy(ubicacion = v) } }, modifier = ancho,
        label = "Ubicación", supportingText = e.avisoUbicacion, advertencia = e.avisoUbicacion != null,
    )
    // El texto se guarda tal cual se escribe (con sus comas); el form recibe la lista de etiquetas.
    var etiquetasTexto by remember { mutableStateOf(form.etiquetas.joinToString(", ")) }
    // Each keystroke keeps the raw text and sends a parsed list: split on commas, trim each part,
    // drop empties. For example, "ropa, , oferta," becomes ["ropa", "oferta"]. The remembered text
    // has no key, so it keeps what was typed rather than being rebuilt from form.etiquetas on each
    // change.
    AppTextField(
        value = etiquetasTexto,
        onValueChange = { v -> etiquetasTexto = v; cambio { it.copy(etiquetas = v.split(",").map { t -> t.trim() }.filter { t -> t.isNotEmpty() }) } },
        modifier = ancho, label = "Etiquetas (separadas por coma)", supportingText = e.avisoEtiquetas, advertencia = e.avisoEtiquetas != null,
    )
    // The service and open-price switches are offered only on creation, and open price only once
    // the product is marked as a service.
    if (form.creando) {
        FilaInterruptor("Es un servicio", form.esServicio) { v -> cambio { it.copy(esServicio = v) } }
        if (form.esServicio) FilaInterruptor("Precio abierto", form.precioAbierto) { v -> cambio { it.copy(precioAbierto = v) } }
    }
    // Stock settings are hidden for services. When controlaStock is off, the minimum and
    // replenishment fields stay visible with their values but are disabled; both are held as text
    // in the form.
    if (!form.esServicio) {
        FilaInterruptor("Controla existencias", form.controlaStock) { v -> cambio { it.copy(controlaStock = v) } }
        Row(ancho, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppTextField(
                value = form.stockMinimo, onValueChange = { v -> cambio { it.copy(stockMinimo = v) } },
                modifier = Modifier.weight(1f), label = "Existencia mínima", enabled = form.controlaStock,
            )
            AppTextField(
                value = form.nivelReposicion, onValueChange = { v -> cambio { it.copy(nivelReposicion = v) } },
                modifier = Modifier.weight(1f), label = "Nivel de reposición", enabled = form.controlaStock,
            )
        }
        FilaInterruptor("Requiere fecha de vencimiento", form.requiereVencimiento) { v -> cambio { it.copy(requiereVencimiento = v) } }
    }
    // The unit field shows the unit's name, or its abbreviation when the name is blank. The
    // restore action appears only when editing and the chosen unidadId differs from the original,
    // e.g. original 5 and current 7. With no original, any unit counts as different.
    CampoUnidadMedida(
        unidad = form.unidadNombre.ifBlank { form.unidadAbreviatura },
        label = "Unidad de medida",
        error = e.unidad,
        enabled = true,
        onAbrir = onAbrirUnidad,
        onQuitar = if (!form.creando && form.unidadId != edicion.original?.unidadId) callbacks.onRestaurarUnidad else null,
    )
    // A department name is shown only while its id is set; otherwise the field is empty. Restore
    // follows the same edit-only, differs-from-original rule as the unit.
    val departamento = form.departamentoNombre.takeIf { form.departamentoId != null }.orEmpty()
    CampoCatalogo("Departamento", departamento, e.departamento, { onAbrirCatalogo(CatalogoEdicion.DEPARTAMENTOS) },
        if (!form.creando && form.departamentoId != edicion.original?.departamentoId) callbacks.onRestaurarDepartamento else null)
    // The category is shown and restored the same way. Its field stays disabled until a department
    // is chosen, matching the CATEGORIAS branch that needs departamentoId.
    val categoria = form.categoriaNombre.takeIf { form.categoriaId != null }.orEmpty()
    CampoCatalogo("Categoría", categoria, e.categoria, { onAbrirCatalogo(CatalogoEdicion.CATEGORIAS) },
        if (!form.creando && form.categoriaId != edicion.original?.categoriaId) callbacks.onRestaurarCategoria else null,
        enabled = form.departamentoId != null)
    // Brand and provider apply only to non-service products. Neither has an error or a restore
    // action here. The brand may carry a warning from errores, and the provider field warns when
    // the assigned provider is inactive.
    if (!form.esServicio) {
        CampoCatalogo("Marca", form.marcaNombre.orEmpty(), null, { onAbrirCatalogo(CatalogoEdicion.MARCAS) }, null, aviso = e.avisoMarca)
        CampoCatalogo(
            "Proveedor principal", form.proveedorNombre.orEmpty(), null, { onAbrirCatalogo(CatalogoEdicion.PROVEEDORES) }, null,
            aviso = if (edicion.proveedorInactivo) "El proveedor asignado está inactivo." else null,
        )
    }
    // Attributes come after the regular fields and decide on their own whether to show anything.
    Atributos(edicion, callbacks)
}

@Composable
private fun Atributos(edicion: EdicionProducto, callbacks: ProductoEditorCallbacks) {
    // Attributes belong to a category, so nothing is drawn until the form has one.
    if (edicion.form?.categoriaId == null) return
    val cs = AppTheme.colorScheme
    // Loading wins over error, and error over content. An empty attribute list after loading draws
    // nothing, not even the heading.
    when {
        edicion.atributosCargando -> AppCircularProgressIndicator()
        edicion.atributosError != null -> ErrorSeccionView(message = edicion.atributosError, onRetry = callbacks.onReintentarAtributos)
        edicion.atributos.isNotEmpty() -> {
            AppText("Atributos", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
            // List attributes use a selector with their own options; all others are free text.
            // Every change is routed by propiedadId with a copy transform of that attribute.
            edicion.atributos.forEach { a ->
                if (a.esLista) {
                    CampoCatalogoLista(a) { id -> callbacks.onAtributo(a.propiedadId) { it.copy(opcionId = id) } }
                } else {
                    // Text attributes are kept as typed. When numeroInvalido is set, the field is
                    // marked as an error with a fixed message.
                    AppTextField(
                        value = a.valorTexto,
                        onValueChange = { v -> callbacks.onAtributo(a.propiedadId) { it.copy(valorTexto = v) } },
                        modifier = Modifier.widthIn(max = 640.dp).fillMaxWidth(),
                        label = a.etiqueta,
                        isError = a.numeroInvalido,
                        supportingText = if (a.numeroInvalido) "Ingrese un número válido." else null,
                    )
                }
            }
        }
    }
}

/** Atributo de tipo lista: abre el selector con sus opciones. */
@Composable
private fun CampoCatalogoLista(a: AtributoEdicion, onElegir: (Long?) -> Unit) {
    // Open state is local to each list attribute, so each one opens its own dialog.
    var abierto by remember { mutableStateOf(false) }
    // The shown value is the text of the option pair whose first matches opcionId, or empty when
    // none matches; e.g. opcionId 3 with the option (3, "Rojo") shows "Rojo". The restore slot is
    // used as a clear action that sends null, and it is offered only while an option is set.
    CampoCatalogo(a.etiqueta, a.opciones.firstOrNull { it.first == a.opcionId }?.second.orEmpty(), null, { abierto = true },
        if (a.opcionId != null) ({ onElegir(null) }) else null)
    // The options are already in memory, so the dialog is never loading or in error and its retry
    // does nothing. Choosing sends the value and then closes the dialog.
    if (abierto) {
        SelectorOpcionesDialog(
            titulo = a.etiqueta,
            opciones = a.opciones.map { OpcionSelector(it.first, it.second) },
            seleccionadaId = a.opcionId,
            cargando = false,
            error = null,
            permiteNinguna = true,
            onReintentar = {},
            onElegir = { onElegir(it); abierto = false },
            onDismiss = { abierto = false },
        )
    }
}

/**
 * A switch and its text in one row; the new value goes straight to onCambio.
 */
@Composable
private fun FilaInterruptor(texto: String, valor: Boolean, onCambio: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppSwitch(checked = valor, onCheckedChange = onCambio)
        AppText(texto, color = AppTheme.colorScheme.onSurface)
    }
}

/**
 * A general selector field built on CampoUnidadMedida. onRestaurar becomes its onQuitar, so a null
 * onRestaurar hides that action. An optional aviso appears as small secondary text under the
 * field, within the same 640 dp width.
 */
@Composable
private fun CampoCatalogo(
    label: String,
    valor: String,
    error: String?,
    onAbrir: () -> Unit,
    onRestaurar: (() -> Unit)?,
    enabled: Boolean = true,
    aviso: String? = null,
) {
    Column(Modifier.widthIn(max = 640.dp).fillMaxWidth()) {
        CampoUnidadMedida(unidad = valor, label = label, error = error, enabled = enabled, onAbrir = onAbrir, onQuitar = onRestaurar)
        aviso?.let { AppText(it, color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelSmall) }
    }
}

/** Diálogo de selección con búsqueda; "Aplicar" elige la opción marcada. */
@Composable
private fun SelectorOpcionesDialog(
    titulo: String,
    opciones: List<OpcionSelector>,
    seleccionadaId: Long?,
    cargando: Boolean,
    error: String?,
    permiteNinguna: Boolean,
    onReintentar: () -> Unit,
    onElegir: (Long?) -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    var busqueda by remember { mutableStateOf("") }
    // The marked option is local to the dialog and starts from seleccionadaId. remember has no
    // key, so later changes to seleccionadaId do not reset it while the dialog stays open.
    val seleccion = remember { mutableStateOf(seleccionadaId) }
    // Starts at -1, before any row sets it, and is shared with every row along with seleccion.
    val indiceSeleccionado = remember { mutableStateOf(-1) }
    val searchFocusRequester = remember { FocusRequester() }
    // Filtering runs on each recomposition. A blank search keeps every option; otherwise the
    // trimmed text must appear in titulo, ignoring case, e.g. " lec" matches "Leche entera".
    val visibles = opciones.filter { busqueda.isBlank() || it.titulo.contains(busqueda.trim(), ignoreCase = true) }
    // Focus goes to the search field once, when the dialog first composes. runCatching keeps
    // requestFocus from throwing if the requester is not yet attached.
    LaunchedEffect(Unit) { runCatching { searchFocusRequester.requestFocus() } }
    AppDialog(onDismissRequest = onDismiss) {
        Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText(titulo, style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            AppTextField(
                value = busqueda,
                onValueChange = { busqueda = it },
                placeholder = "Buscar",
                modifier = Modifier.fillMaxWidth().focusRequester(searchFocusRequester),
                leadingIcon = { AppIcon(AppIcons.search, contentDescription = null) },
            )
            // The list area stays between 120 and 360 dp tall. It shows, in order of priority:
            // loading, the error with retry, a message when no option passes the filter, or the
            // list.
            Box(Modifier.fillMaxWidth().heightIn(min = 120.dp, max = 360.dp)) {
                when {
                    cargando -> AppCircularProgressIndicator(Modifier.align(Alignment.Center))
                    error != null -> ErrorSeccionView(message = error, onRetry = onReintentar)
                    visibles.isEmpty() -> AppText("Sin opciones", color = cs.onSurfaceVariant, modifier = Modifier.align(Alignment.Center))
                    else -> LazyColumn(Modifier.fillMaxWidth()) {
                        // Rows are keyed by option id, so ids must be unique within the filtered
                        // list. Each row receives the shared selection state and the search focus
                        // requester.
                        itemsIndexed(visibles, key = { _, op -> op.id }) { index, op ->
                            SelectorOpcionesDialogItem(index, op, seleccion, indiceSeleccionado, searchFocusRequester, cs)
                        }
                    }
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)) {
                // Quitar depends on the value passed in, not on the local mark. It appears only
                // when clearing is allowed and something is already assigned, and it reports null
                // at once without needing Aplicar.
                if (permiteNinguna && seleccionadaId != null) {
                    AppTextButton(onClick = { onElegir(null) }) { AppText("Quitar") }
                }
                AppTextButton(onClick = onDismiss) { AppText("Cancelar") }
                // Aplicar stays disabled until some option is marked, then reports the marked id.
                // Cancelar only dismisses.
                AppButton(onClick = { onElegir(seleccion.value) }, enabled = seleccion.value != null) { AppText("Aplicar") }
            }
        }
    }
}
