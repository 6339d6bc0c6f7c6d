/*
 * Builds the credential designer dialog and its three tabs. ImprimirCredencialPdfDesktop obtains a
 * CredencialDisenadorViewModel from Koin under a fixed key and opens CredencialDisenadorDialog.
 * The dialog initializes the view model with the data and the theme's primary color, collects
 * uiState and saved templates, and shows either the editable canvas or a preview beside the
 * selected tab. Tabs only read CredencialDisenadorUiState and send every change back through view
 * model setters. Local state holds the editor flag, current tab, selected element id and the
 * template awaiting deletion; the editor flag is shared with a key handler and a plantillaGuardada
 * collector that can change it.
 */
@file:OptIn(ExperimentalLayoutApi::class)

package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CamposCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialPlantillaGuardada
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.PlantillaCredencial
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.TamanoCredencial
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckboxRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import org.koin.core.context.GlobalContext

/** Imprimir la credencial en PDF: abre el diseñador, que genera la hoja con [CredencialDisenadorViewModel.imprimir]. */
@Composable
fun ImprimirCredencialPdfDesktop(datos: CredencialDatosBase, onCerrar: () -> Unit) {
    // viewModel with a fixed key returns the instance already stored under that key in the current
    // owner. Only when none exists does the lambda resolve a new one through Koin, where it is
    // registered as a factory.
    val disenador: CredencialDisenadorViewModel = viewModel(key = "credencial-disenador") { GlobalContext.get().get() }
    CredencialDisenadorDialog(disenador, datos, onCerrar)
}

/** Diseñador de la credencial de [datos]: lienzo, plantillas guardadas, contenido, tamaño e impresión (PDF). */
@Composable
fun CredencialDisenadorDialog(viewModel: CredencialDisenadorViewModel, datos: CredencialDatosBase, onCerrar: () -> Unit) {
    // Read here because MaterialTheme is only readable during composition, not inside the effect's
    // coroutine.
    val colorMarca = MaterialTheme.colorScheme.primary.toArgb()
    // Runs on first composition and again whenever datos changes; a theme color change alone does
    // not reinitialize.
    LaunchedEffect(datos) { viewModel.inicializar(datos, colorMarca) }
    val state by viewModel.uiState.collectAsState()
    val plantillas by viewModel.plantillasGuardadas.collectAsState()
    // Kept as a MutableState holder rather than a delegated var so the same object can be handed
    // to the collector and the key handler, which change it outside this function's body.
    val editor = remember { mutableStateOf(false) }
    var tab by remember { mutableStateOf(TabDisenador.PLANTILLA) }
    var seleccion by remember { mutableStateOf<String?>(null) }
    var porEliminar by remember { mutableStateOf<CredencialPlantillaGuardada?>(null) }
    // Collects plantillaGuardada while the dialog is composed, restarting only if the view model
    // instance changes.
    LaunchedEffect(viewModel) { viewModel.plantillaGuardada.collect(CredencialDisenadorCollector(editor)) }
    AppDialog(onDismissRequest = onCerrar, maxWidth = 960.dp) {
        // onPreviewKeyEvent sees key events before the focused child does, including a focused
        // text field.
        Column(
            Modifier.padding(Dimens.spaceLarge).onPreviewKeyEvent(CredencialDisenadorKeyHandler(viewModel, editor)),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppText("Credencial de ${state.nombre}", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                Box(Modifier.weight(1f).height(420.dp), contentAlignment = Alignment.Center) {
                    val layout = state.layoutEfectivo
                    // The canvas editor needs both editor mode and a custom design. With editor on
                    // but no custom design, the read-only preview is shown.
                    if (editor.value && state.tieneDisenoCustom) {
                        // An edited element replaces its counterpart in the current layout via
                        // conElemento, and the whole layout is sent back through setLayout. The
                        // aspect ratio is floored at 0.2 because aspectRatio rejects non-positive
                        // values.
                        CredencialLienzoEditor(
                            layout, state.contenido, state.colorEfectivo, seleccion, { seleccion = it },
                            { viewModel.setLayout(layout.conElemento(it)) }, mostrarGuias = true,
                            Modifier.fillMaxHeight().aspectRatio(layout.tamano.aspecto.coerceAtLeast(0.2f)),
                        )
                    } else {
                        CredencialPreview(state.contenido, layout, state.colorEfectivo, Modifier.fillMaxHeight())
                    }
                }
                Column(Modifier.weight(1f).height(420.dp), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppTabRow(TabDisenador.entries, tab, { it.label }, { tab = it })
                    // Only the tab content scrolls; the tab row above stays fixed.
                    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        when (tab) {
                            // The Plantilla tab can switch editor mode and raise the delete
                            // confirmation; the other two tabs work through the view model alone.
                            TabDisenador.PLANTILLA -> PestanaPlantilla(viewModel, state, plantillas, editor.value, { editor.value = it }, { porEliminar = it })
                            TabDisenador.CONTENIDO -> PestanaContenido(viewModel, state)
                            TabDisenador.TAMANO -> PestanaTamano(viewModel, state)
                        }
                    }
                }
            }
            // Idle shows nothing, Trabajando shows progress text, and Error and Exito show the
            // view model's message.
            when (val e = state.estado) {
                is EstadoCredencial.Error -> AppText(e.mensaje, color = MaterialTheme.colorScheme.error)
                is EstadoCredencial.Exito -> AppText(e.mensaje, color = MaterialTheme.colorScheme.primary)
                EstadoCredencial.Trabajando -> AppText("Generando el PDF…")
                EstadoCredencial.Idle -> {}
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppTextButton(onClick = onCerrar, text = "Cerrar")
                // Imprimir is disabled while state.trabajando is set.
                AppButton(onClick = viewModel::imprimir, enabled = !state.trabajando, text = "Imprimir")
            }
        }
    }
    // Confirming deletes by id and then clears porEliminar. Dismissing or cancelling only clears
    // it.
    porEliminar?.let { p ->
        AppDialog(onDismissRequest = { porEliminar = null }) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText("¿Eliminar la plantilla «${p.nombre}»?")
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppTextButton(onClick = { porEliminar = null }, text = "Cancelar")
                    AppButton(onClick = { viewModel.eliminarPlantilla(p.id); porEliminar = null }, destructive = true, text = "Eliminar")
                }
            }
        }
    }
}

/**
 * Plantilla tab: preset styles, the list of saved templates, and name, edit, new, discard and save
 * controls.
 */
@Composable
private fun PestanaPlantilla(
    viewModel: CredencialDisenadorViewModel,
    state: CredencialDisenadorUiState,
    plantillas: List<CredencialPlantillaGuardada>,
    editando: Boolean,
    onEditar: (Boolean) -> Unit,
    onEliminar: (CredencialPlantillaGuardada) -> Unit,
) {
    AppText("Estilo", style = MaterialTheme.typography.labelLarge)
    // A preset chip shows as selected only when there is no custom design and its style matches.
    // Picking one first leaves editor mode, then selects the style.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        PlantillaCredencial.PRECONFIGURADAS.forEach { p ->
            AppFilterChip(!state.tieneDisenoCustom && state.estilo == p.estilo, { onEditar(false); viewModel.seleccionarEstilo(p.estilo) }, { AppText(p.nombre) })
        }
    }
    AppText("Plantillas guardadas", style = MaterialTheme.typography.labelLarge)
    // With no templates, the message tells a sync in progress apart from an empty result.
    if (plantillas.isEmpty()) AppText(if (state.sincronizandoPlantillas) "Cargando…" else "Sin plantillas guardadas.")
    plantillas.forEach { p ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText("${p.nombre} (${p.dimensionCm})", Modifier.weight(1f))
            AppTextButton(onClick = { viewModel.cargarPlantilla(p) }, text = "Cargar")
            AppTextButton(onClick = { onEliminar(p) }, text = "Eliminar")
        }
    }
    AppTextField(state.nombrePlantilla, viewModel::setNombrePlantilla, label = "Nombre de la plantilla")
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Editar diseño is hidden while editing. It activates a custom design before turning
        // editor mode on, which together meet the canvas condition in the dialog.
        if (!editando) AppOutlinedButton(onClick = { viewModel.activarDisenoCustom(); onEditar(true) }) { AppText("Editar diseño") }
        AppOutlinedButton(onClick = viewModel::nuevaPlantilla) { AppText("Nueva plantilla") }
        // Descartar appears only while the template has unsaved changes.
        if (state.hayCambiosPlantilla) AppTextButton(onClick = viewModel::descartarCambios, text = "Descartar")
        // Guardar needs a custom design and no save already in progress.
        AppButton(onClick = viewModel::guardarPlantilla, enabled = state.tieneDisenoCustom && !state.guardandoPlantilla, text = "Guardar")
    }
}

@Composable
private fun PestanaContenido(viewModel: CredencialDisenadorViewModel, state: CredencialDisenadorUiState) {
    val c = state.campos
    // Each option pairs a label and its current flag with a copy that sets only that flag. For
    // example, ticking Cargo sends setCampos a transform applying copy(mostrarCargo = true) to the
    // current fields.
    val opciones: List<Triple<String, Boolean, CamposCredencial.(Boolean) -> CamposCredencial>> = listOf(
        Triple("Foto", c.mostrarFoto) { copy(mostrarFoto = it) },
        Triple("Logo de la empresa", c.mostrarLogo) { copy(mostrarLogo = it) },
        Triple("Nombre de la empresa", c.mostrarNombreEmpresa) { copy(mostrarNombreEmpresa = it) },
        Triple("Nombre completo", c.mostrarNombreCompleto) { copy(mostrarNombreCompleto = it) },
        Triple("Cargo", c.mostrarCargo) { copy(mostrarCargo = it) },
        Triple("Departamento", c.mostrarDepartamento) { copy(mostrarDepartamento = it) },
        Triple("Rol", c.mostrarRol) { copy(mostrarRol = it) },
        Triple("Código", c.mostrarCodigo) { copy(mostrarCodigo = it) },
        Triple("Texto libre", c.mostrarTextoLibre) { copy(mostrarTextoLibre = it) },
        Triple("Borde", c.mostrarBorde) { copy(mostrarBorde = it) },
    )
    opciones.forEach { (etiqueta, valor, cambio) -> AppCheckboxRow(valor, { v -> viewModel.setCampos { it.cambio(v) } }, etiqueta) }
    AppTextField(state.textoLibre, viewModel::setTextoLibre, label = "Texto libre")
    // The roles section appears only when roles exist. Each chip toggles that role's membership in
    // rolesSeleccionados.
    if (state.roles.isNotEmpty()) {
        AppText("Roles", style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            state.roles.forEach { r -> AppFilterChip(r in state.rolesSeleccionados, { viewModel.toggleRol(r) }, { AppText(r) }) }
        }
    }
    // The logo download is offered only when puedeDescargarLogo is set, and is disabled while a
    // download runs.
    if (state.puedeDescargarLogo) AppTextButton(onClick = viewModel::descargarLogo, enabled = !state.descargandoLogo, text = "Descargar logo")
}

@Composable
private fun PestanaTamano(viewModel: CredencialDisenadorViewModel, state: CredencialDisenadorUiState) {
    AppText("Tamaño de la credencial", style = MaterialTheme.typography.labelLarge)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Chips compare each preset with state.tamano by equality, so a size that equals no preset
        // leaves every chip unselected.
        TamanoCredencial.PRESETS.forEach { t -> AppFilterChip(state.tamano == t, { viewModel.setTamano(t) }, { AppText("${t.etiqueta} ${t.dimensionCm}") }) }
    }
    AppText("Hoja", style = MaterialTheme.typography.labelLarge)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // One chip per TamanoHoja entry, labelled with its etiqueta.
        TamanoHoja.entries.forEach { h -> AppFilterChip(state.tamanoHoja == h, { viewModel.setTamanoHoja(h) }, { AppText(h.etiqueta) }) }
    }
    AppCheckboxRow(state.guiasCorte, viewModel::setGuiasCorte, "Guías de corte")
    // The margin control appears only when a design exists. Margin is a fraction shown as a whole
    // percentage, so 0.25 shows "25 %", and each button moves it by 0.01, one percentage point,
    // through conMargen.
    state.diseno?.let { d ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("Margen ${(d.margen * 100).toInt()} %")
            AppTextButton(onClick = { viewModel.setLayout(d.conMargen(d.margen - 0.01f)) }, text = "−")
            AppTextButton(onClick = { viewModel.setLayout(d.conMargen(d.margen + 0.01f)) }, text = "+")
        }
    }
}
